/*
 * Turns a Long into its decimal text, such as 42 into "42", and lets DmBigDecBinder.fromText
 * encode it for the column's type, precision and scale.
 */
package dm.jdbc.driver;

import java.sql.SQLException;

/**
 * Encodes a Long through its decimal text, as DmBigDecBinder does.
 */
public class DmLongBinder {

    public static byte[] toDbBytes(Long x, int dType, int prec, int scale, String encoding, short tz, short dbtz)
            throws SQLException {
        return DmBigDecBinder.fromText(String.valueOf(x), dType, prec, scale, encoding);
    }
}
