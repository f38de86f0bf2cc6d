/*
 * Throws the driver's SQLExceptions, with messages taken from Const.res by error code. No method
 * returns normally, so a return that follows a call is never reached.
 */
package dm.jdbc.dbaccess;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Raises the driver's errors. Each method always throws.
 */
public class DBError {
    /**
     * The code becomes the vendor code; the message is the bundle's error.<code>.
     */
    public static void throwSQLException(int code) throws SQLException {
        // A code with no error.<code> key makes getString throw MissingResourceException instead
        // of this SQLException.
        throw new SQLException(Const.res.getString("error." + code), null, code);
    }

    public static void throwSQLException(String message) throws SQLException {
        throw new SQLException(message);
    }

    public static void throwUnsupportedSQLException() throws SQLException {
        throw new SQLFeatureNotSupportedException(Const.res.getString("error.unsupported"));
    }
}
