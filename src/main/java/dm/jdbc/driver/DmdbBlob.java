/*
 * Wraps a byte array that Blob readers walk by 1-based positions. Reads go through
 * Convertion.getBytes or a ByteArrayInputStream over the array. Every write, search and free
 * raises an unsupported-operation SQLException.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A BLOB value held in memory. Positions are 1-based.
 */
public class DmdbBlob implements Blob, Cloneable {
    /**
     * Held as passed in; the constructor does not copy it.
     */
    private byte[] m_data;
    private DmdbConnection_bs m_conn;

    public DmdbBlob(byte[] data, DmdbConnection_bs conn) {
        m_data = data;
        m_conn = conn;
    }

    public long getLobLen() {
        return m_data.length;
    }

    public long length() throws SQLException {
        return getLobLen();
    }

    /**
     * Returns at most len bytes from pos on.
     */
    public byte[] getBytes(long pos, int len) throws SQLException {
        // Position 1 is index 0, and the length is cut to what remains: with 10 bytes, pos 8 and
        // len 5 give min(5, 10 - 8 + 1) = 3 bytes, indexes 7 to 9.
        return Convertion.getBytes(m_data, (int) pos - 1, Math.min(len, m_data.length - (int) pos + 1));
    }

    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(m_data);
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        // ByteArrayInputStream stops at the array's end, so a length that runs past it is clipped.
        return new ByteArrayInputStream(m_data, (int) pos - 1, (int) length);
    }

    public Object clone() {
        // The copy gets its own byte array but shares the connection.
        return new DmdbBlob(m_data.clone(), m_conn);
    }

    public long position(byte[] pattern, long start) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return 0;
    }

    public long position(Blob pattern, long start) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return 0;
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return 0;
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return 0;
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public void truncate(long len) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void free() throws SQLException {
        DBError.throwUnsupportedSQLException();
    }
}
