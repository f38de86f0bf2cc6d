/*
 * Encodes a Double through its shortest decimal text, so 0.1 is stored as exactly 0.1; a null
 * becomes "null" and raises 6007.
 */
package dm.jdbc.driver;

import java.sql.SQLException;

/**
 * Encodes a Double through its decimal text, as DmBigDecBinder does; NaN and infinities raise 6007.
 */
public class DmDoubleBinder {

    public static byte[] toDbBytes(Double x, int dType, int prec, int scale, String encoding) throws SQLException {
        return DmBigDecBinder.fromText(String.valueOf(x), dType, prec, scale, encoding);
    }
}
