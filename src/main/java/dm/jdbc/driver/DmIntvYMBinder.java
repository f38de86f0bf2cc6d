/*
 * Encodes a year-to-month interval as its text in the given encoding for character types, or as
 * its own 20 form at the precision the value reports for the server. Any other dType raises 6007.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.sql.DmdbIntervalYM;

import java.sql.SQLException;

/**
 * Encodes a year-to-month interval as its own type (20, 12 bytes) or as its text.
 */
public class DmIntvYMBinder {

    public static byte[] toDbBytes(DmdbIntervalYM x, int dType, int prec, int scale, String encoding)
            throws SQLException {
        switch (dType) {
            case 0: case 1: case 2: return Convertion.getBytes(x.toString(), encoding);
            case 20: return x.convertStrToBs(x.getPrecForSvr());
        }
        DBError.throwSQLException(6007);
        return null;
    }
}
