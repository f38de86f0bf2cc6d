/*
 * Turns a Short into its decimal text, such as 7 into "7", and lets DmBigDecBinder.fromText encode
 * it for the column's type, precision and scale.
 */
package dm.jdbc.driver;

import java.sql.SQLException;

/**
 * Encodes a Short through its decimal text, as DmBigDecBinder does.
 */
public class DmShortBinder {

    public static byte[] toDbBytes(Short x, int dType, int prec, int scale, String encoding, short tz, short dbtz)
            throws SQLException {
        return DmBigDecBinder.fromText(String.valueOf(x), dType, prec, scale, encoding);
    }
}
