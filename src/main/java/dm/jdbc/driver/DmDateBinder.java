/*
 * Encodes a Date as its yyyy-mm-dd text for character types. For the three date-holding types,
 * DmTimestampBinder unpacks it with the session zone tz and encodes it for that dType. Any other
 * target raises 6007.
 */
package dm.jdbc.driver;

import dm.jdbc.dbaccess.DBError;

import java.sql.Date;
import java.sql.SQLException;

/**
 * Encodes a Date as DATE, DATETIME or DATETIME WITH TIME ZONE (time 00:00:00), or as its text.
 */
public class DmDateBinder {

    public static byte[] toDbBytes(Date x, int dType, int prec, int scale, String encoding, short tz, short dbtz)
            throws SQLException {
        switch (dType) {
            case 0: case 1: case 2:
                return DmStringBinder.toDbBytes(x.toString(), dType, prec, scale, encoding, tz, dbtz);
            case 14: case 16: case 23:
                return DmTimestampBinder.encode(DmTimestampBinder.unpack(x, true, false, 0, tz), dType);
        }
        DBError.throwSQLException(6007);
        return null;
    }
}
