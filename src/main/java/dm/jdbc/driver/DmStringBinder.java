/*
 * Chooses an encoding by the column's dType. Character types 0 to 2 take the string's bytes in the
 * given encoding, and numeric and boolean types go to DmBigDecBinder.fromText. Types 4, 17 and 18
 * go to Convertion.String_char_2CType, date/time types parse through DmdbTimeZone and are packed
 * by DmTimestampBinder.encode, and 20 and 21 parse as intervals and are passed to their own
 * binders.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.sql.DmdbIntervalDT;
import dm.sql.DmdbIntervalYM;
import dm.sql.DmdbTimeZone;

import java.sql.SQLException;

/**
 * Encodes a String as a member of any scalar type: character types take its bytes, the others
 * parse it. Text that does not parse raises 6007; errors the value parsers raise themselves (6005,
 * 6014) pass through.
 */
public class DmStringBinder {

    public static byte[] toDbBytes(String x, int dType, int prec, int scale, String encoding, short tz, short dbtz)
            throws SQLException {
        try {
            switch (dType) {
                case 0: case 1: case 2: return Convertion.getBytes(x, encoding);
                case 3: case 5: case 6: case 7: case 8: case 9: case 24: case 10: case 11:
                    return DmBigDecBinder.fromText(x.trim(), dType, prec, scale, encoding);
                case 13:
                    // For 13, true and false in any letter case give the single byte 1 or 0; any
                    // other text, such as "1", is read as a number.
                    if ("true".equalsIgnoreCase(x.trim()))
                        return new byte[] { 1 };
                    if ("false".equalsIgnoreCase(x.trim()))
                        return new byte[] { 0 };
                    return DmBigDecBinder.fromText(x.trim(), dType, prec, scale, encoding);
                case 4: case 17: case 18: return Convertion.String_char_2CType(x, 0, dType, encoding);
                case 14: case 16: case 23:
                    String s = x.trim();
                    // Text with no colon carries no time of day, so midnight is appended before
                    // DmdbTimeZone parses it.
                    if (s.indexOf(':') < 0)
                        s = s + " 00:00:00";
                    return DmTimestampBinder.encode(new DmdbTimeZone(s, 2, tz).getValueBytes(), dType);
                case 15: case 22:
                    return DmTimestampBinder.encode(new DmdbTimeZone(x.trim(), 1, tz).getValueBytes(), dType);
                case 20: return DmIntvYMBinder.toDbBytes(new DmdbIntervalYM(x), dType, prec, scale, encoding);
                case 21: return DmIntvDTBinder.toDbBytes(new DmdbIntervalDT(x), dType, prec, scale, encoding);
            }
        } catch (RuntimeException e) {
            DBError.throwSQLException(6007);
        }
        // Reached when no case matches dType.
        DBError.throwSQLException(6007);
        return null;
    }
}
