/*
 * Encodes a day-to-second interval as its text in the given encoding for character types, or as
 * its own 21 form at the precision the value reports for the server. Any other dType raises 6007.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.sql.DmdbIntervalDT;

import java.sql.SQLException;

/**
 * Encodes a day-to-second interval as its own type (21, 24 bytes) or as its text.
 */
public class DmIntvDTBinder {

    public static byte[] toDbBytes(DmdbIntervalDT x, int dType, int prec, int scale, String encoding)
            throws SQLException {
        switch (dType) {
            case 0: case 1: case 2: return Convertion.getBytes(x.toString(), encoding);
            case 21: return x.convertStrToBs(x.getPrecForSvr());
        }
        DBError.throwSQLException(6007);
        return null;
    }
}
