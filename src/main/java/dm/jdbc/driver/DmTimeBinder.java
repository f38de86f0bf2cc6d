/*
 * Character types 0 to 2 get the Time's text through DmStringBinder; TIME (15) and TIME WITH TIME
 * ZONE (22) get its local hour, minute and second with zone tz, packed by
 * DmTimestampBinder.encode.
 */
package dm.jdbc.driver;

import dm.jdbc.dbaccess.DBError;

import java.sql.SQLException;
import java.sql.Time;

/**
 * Encodes a Time as TIME or TIME WITH TIME ZONE, or as its text.
 */
public class DmTimeBinder {

    public static byte[] toDbBytes(Time x, int dType, int prec, int scale, String encoding, short tz, short dbtz)
            throws SQLException {
        switch (dType) {
            case 0: case 1: case 2:
                return DmStringBinder.toDbBytes(x.toString(), dType, prec, scale, encoding, tz, dbtz);
            case 15: case 22:
                // The date fields stay 0 and microseconds are 0, so only whole seconds are sent.
                return DmTimestampBinder.encode(DmTimestampBinder.unpack(x, false, true, 0, tz), dType);
        }
        DBError.throwSQLException(6007);
        return null;
    }
}
