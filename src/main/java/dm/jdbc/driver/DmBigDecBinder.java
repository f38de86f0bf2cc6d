/*
 * Encodes a BigDecimal in the server form of the target dType: decimal text for character and the
 * numeric types 9 and 24, and little-endian integers, IEEE bits or a single 0/1 byte for the rest.
 * Integer targets round first and then require an exact fit. The boxed-number binders reach here
 * through fromText, so every number is checked the same way and any failure becomes error 6007.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

/**
 * Encodes a number as a member of a numeric, BOOLEAN or character type. Every other number binder
 * goes through here.
 */
public class DmBigDecBinder {

    public static byte[] toDbBytes(BigDecimal x, int dType, int prec, int scale, String encoding)
            throws SQLException {
        try {
            switch (dType) {
                // Plain text keeps character members free of exponents: 1E+3 is stored as "1000".
                case 0: case 1: case 2: return Convertion.getBytes(x.toPlainString(), encoding);
                case 9: case 24: return Convertion.getBytes(x.toPlainString(), "US-ASCII");
                case 3: case 5: case 6: case 7: case 8:
                    // HALF_UP rounding makes 2.5 become 3 before the exact conversion. A value
                    // outside the type's range, such as 300 for dType 5, throws
                    // ArithmeticException, which is caught below.
                    return integerBytes(x.setScale(0, RoundingMode.HALF_UP), dType);
                case 10: return Convertion.IntToByteArray(Float.floatToIntBits(x.floatValue()));
                case 11: return longBytes(Double.doubleToLongBits(x.doubleValue()));
                case 13: return new byte[] { (byte) (x.signum() != 0 ? 1 : 0) };
            }
        } catch (ArithmeticException e) {
            // the value does not fit the integer type
        }
        DBError.throwSQLException(6007);
        return null;
    }

    /**
     * The number in a decimal text, such as String.valueOf of a boxed number; text that is not a
     * number (NaN, Infinity, garbage) raises 6007.
     */
    static byte[] fromText(String text, int dType, int prec, int scale, String encoding) throws SQLException {
        BigDecimal x = null;
        try {
            // "NaN", "Infinity" and the text "null" made by String.valueOf of a null box all throw
            // here. DBError always throws, so toDbBytes never sees a null x.
            x = new BigDecimal(text);
        } catch (NumberFormatException e) {
            DBError.throwSQLException(6007);
        }
        return toDbBytes(x, dType, prec, scale, encoding);
    }

    private static byte[] integerBytes(BigDecimal r, int dType) throws SQLException {
        switch (dType) {
            case 3:
                // BIT takes only 0 or 1 after rounding: 0.4 is stored as 0, while 2 raises 6007.
                int bit = r.intValueExact();
                if (bit != 0 && bit != 1)
                    DBError.throwSQLException(6007);
                return new byte[] { (byte) bit };
            case 5: return new byte[] { r.byteValueExact() };
            case 6: return Convertion.shortToByteArray(r.shortValueExact());
            case 7: return Convertion.IntToByteArray(r.intValueExact());
            default:
                return longBytes(r.longValueExact());
        }
    }

    /**
     * Low 32 bits first and then the high 32 bits, the same layout that CType2JType.getLong reads.
     */
    private static byte[] longBytes(long v) {
        byte[] b = new byte[8];
        Convertion.setInt(b, 0, (int) v);
        Convertion.setInt(b, 4, (int) (v >> 32));
        return b;
    }
}
