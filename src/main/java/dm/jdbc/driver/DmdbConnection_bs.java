/*
 * Opens a socket, reads the server's greeting frame for its encoding name and zone offset, and
 * works out this machine's zone offset. After that, send writes one length-prefixed frame and
 * waits until the answering frame is read. An I/O failure in either step closes the socket, so
 * later calls fail as closed.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.Const;
import dm.jdbc.dbaccess.DmMsgSend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;
import java.util.TimeZone;

/**
 * A connection to the database server over TCP. Every message is a frame: a 4-byte length, then
 * that many bytes. On connecting the server sends its encoding and its time zone.
 */
public class DmdbConnection_bs {
    private Socket m_socket = null;
    private DataInputStream m_in = null;
    private OutputStream m_out = null;
    private String m_serverEncoding = null;
    private short m_dbTz = 0;
    private short m_tz = 0;

    public DmdbConnection_bs(String host, int port) throws SQLException {
        try {
            m_socket = new Socket(host, port);
            m_in = new DataInputStream(m_socket.getInputStream());
            m_out = m_socket.getOutputStream();
            // The greeting holds a short name length, the name in ASCII, then a short zone offset;
            // for "UTF-8" the name is bytes 2 to 6 and the offset is bytes 7 and 8.
            byte[] hello = readFrame();
            short len = Convertion.getShort(hello, 0);
            m_serverEncoding = Convertion.getString(hello, 2, len, "US-ASCII");
            m_dbTz = Convertion.getShort(hello, 2 + len);
        } catch (IOException e) {
            close();
            throw new SQLException(e.getMessage(), null, 0, e);
        }
        // Takes the offset in force now, daylight saving included, in minutes: UTC+08:00 gives
        // 28800000 / 60000 = 480.
        m_tz = (short) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
    }

    private byte[] readFrame() throws IOException {
        byte[] len = new byte[4];
        m_in.readFully(len);
        // readFully blocks until the whole body arrives, or throws EOFException if the stream ends
        // first.
        byte[] body = new byte[Convertion.getInt(len, 0)];
        m_in.readFully(body);
        return body;
    }

    /**
     * Sends msg as one frame and returns the body of the server's answer.
     */
    synchronized byte[] send(DmMsgSend msg) throws SQLException {
        if (isClosed()) {
            throw new SQLException(Const.res.getString("error.connectionClosedOrNotBuild"));
        }
        try {
            // Because send is synchronized, each request stays paired with its answer on the
            // shared stream, and two callers cannot interleave frames.
            m_out.write(Convertion.IntToByteArray(msg.getLength()));
            m_out.write(msg.getBytes());
            m_out.flush();
            return readFrame();
        } catch (IOException e) {
            close();
            throw new SQLException(e.getMessage(), null, 0, e);
        }
    }

    public DmdbCallableStatement_bs prepareCall(String sql) throws SQLException {
        if (isClosed()) {
            throw new SQLException(Const.res.getString("error.connectionClosedOrNotBuild"));
        }
        return new DmdbCallableStatement_bs(this, sql);
    }

    public String getServerEncoding() {
        return m_serverEncoding;
    }

    /**
     * This machine's zone offset in minutes.
     */
    public short getTz() {
        return m_tz;
    }

    /**
     * The server's zone offset in minutes.
     */
    public short getDbTz() {
        return m_dbTz;
    }

    public boolean isClosed() {
        // True before a socket exists or after close; close does not clear m_socket, so the
        // socket's own isClosed decides.
        return m_socket == null || m_socket.isClosed();
    }

    public void close() {
        try {
            if (m_socket != null)
                m_socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
