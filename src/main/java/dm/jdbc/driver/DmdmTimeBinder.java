/*
 * Character types get the DmdbTime's text. TIME and TIME WITH TIME ZONE take its 12-byte value,
 * set the zone in bytes 10 and 11 to tz, and pack it through DmTimestampBinder.encode.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.sql.DmdbTime;

import java.sql.SQLException;

/**
 * Encodes a DmdbTime as TIME or TIME WITH TIME ZONE (zone tz), or as its text.
 */
public class DmdmTimeBinder {

    public static byte[] toDbBytes(DmdbTime x, int dType, int prec, int scale, String encoding, short tz, short dbtz)
            throws SQLException {
        switch (dType) {
            case 0: case 1: case 2:
                return DmStringBinder.toDbBytes(x.toString(), dType, prec, scale, encoding, tz, dbtz);
            case 15: case 22:
                byte[] value = x.getByteArrayValue();
                // Any zone the value held is replaced by tz.
                Convertion.setShort(value, 10, tz);
                return DmTimestampBinder.encode(value, dType);
        }
        DBError.throwSQLException(6007);
        return null;
    }
}
