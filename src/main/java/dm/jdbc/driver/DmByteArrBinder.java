/*
 * Accepts only binary targets (4, 17, 18), raising 6007 otherwise, and returns a copy that is
 * unaffected by later changes to the caller's array.
 */
package dm.jdbc.driver;

import dm.jdbc.dbaccess.DBError;

import java.sql.SQLException;

/**
 * Encodes a byte[] as a member of a binary type (4, 17, 18): a copy of the bytes.
 */
public class DmByteArrBinder {

    public static byte[] toDbBytes(byte[] x, int dType, int prec, int scale) throws SQLException {
        if (dType != 4 && dType != 17 && dType != 18)
            DBError.throwSQLException(6007);
        return x.clone();
    }
}
