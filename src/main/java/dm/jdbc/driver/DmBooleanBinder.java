/*
 * Encodes a Boolean by passing ONE or ZERO to DmBigDecBinder, so a BOOLEAN gets byte 1 or 0 and
 * character types get "1" or "0".
 */
package dm.jdbc.driver;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Encodes a Boolean as the number 1 or 0, as DmBigDecBinder does.
 */
public class DmBooleanBinder {

    public static byte[] toDbBytes(Boolean x, int dType, int prec, int scale, String encoding) throws SQLException {
        return DmBigDecBinder.toDbBytes(x.booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO, dType, prec, scale,
                encoding);
    }
}
