/*
 * Decodes the given bytes once, in the connection's server encoding, and serves every read from
 * the resulting String, so lengths and positions count Java chars. Writes, searches and free raise
 * unsupported-operation SQLExceptions.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A CLOB value held in memory, built from its bytes in the server encoding. Lengths and positions
 * count characters and are 1-based.
 */
public class DmdbClob implements Clob, Cloneable {
    private String m_str;
    private DmdbConnection_bs m_conn;

    public DmdbClob(byte[] data, DmdbConnection_bs conn) {
        // conn must not be null, because its encoding is read here.
        m_str = Convertion.getString(data, 0, data.length, conn.getServerEncoding());
        m_conn = conn;
    }

    public long getLobLen() {
        return m_str.length();
    }

    public long length() throws SQLException {
        return getLobLen();
    }

    /**
     * Returns at most len characters from pos on.
     */
    public String getSubString(long pos, int len) throws SQLException {
        // For "abcdef", pos 5 and len 10 give substring(4, min(6, 14)), which is "ef".
        return m_str.substring((int) pos - 1, Math.min(m_str.length(), (int) pos - 1 + len));
    }

    public Reader getCharacterStream() throws SQLException {
        return new StringReader(m_str);
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        // length is cast to int before getSubString cuts the text.
        return new StringReader(getSubString(pos, (int) length));
    }

    public InputStream getAsciiStream() throws SQLException {
        // Encodes with US-ASCII, whatever the server encoding is.
        return new ByteArrayInputStream(Convertion.getBytes(m_str, "US-ASCII"));
    }

    public Object clone() {
        // Re-encodes the text in the server encoding so that the constructor can decode it again
        // into a separate Clob on the same connection.
        return new DmdbClob(Convertion.getBytes(m_str, m_conn.getServerEncoding()), m_conn);
    }

    public long position(String searchstr, long start) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return 0;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return 0;
    }

    public int setString(long pos, String str) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return 0;
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return 0;
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public Writer setCharacterStream(long pos) throws SQLException {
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
