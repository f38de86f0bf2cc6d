/*
 * Collects parameters in a map keyed by index. execute writes them into one request in ascending
 * index order, sends it over the connection and stores the raw bytes of each OUT value by index.
 * The getters check that an index was registered as OUT with the matching SQL type before
 * decoding. Setting an index again replaces its earlier entry, so a later registerOutParameter
 * turns an IN parameter into OUT.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.dbaccess.DmMsgSend;

import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.TreeMap;

/**
 * A statement with IN and OUT parameters. execute sends the SQL and the parameters; the server
 * answers the OUT values, or an error that is raised as an SQLException.
 *
 * Request: short SQL length, SQL, short parameter count, then per parameter short index, short
 * kind (1 IN int, 2 IN string, 3 OUT) and an int, a short length and string, or the OUT sqlType.
 * Answer: short status; 0 gives short count, then per OUT value short index, int length, bytes;
 * 1 gives short length and the server's message.
 */
public class DmdbCallableStatement_bs {
    private static final int IN_INT = 1;
    private static final int IN_STRING = 2;
    private static final int OUT = 3;

    private DmdbConnection_bs m_conn;
    private String m_sql;
    /**
     * A TreeMap keeps its keys sorted, which fixes the order in which parameters are written.
     */
    private TreeMap m_params = new TreeMap();
    private TreeMap m_outValues = new TreeMap();

    DmdbCallableStatement_bs(DmdbConnection_bs conn, String sql) {
        m_conn = conn;
        m_sql = sql;
    }

    public void setInt(int index, int x) {
        m_params.put(index, new Object[] { IN_INT, x });
    }

    public void setString(int index, String x) {
        m_params.put(index, new Object[] { IN_STRING, x });
    }

    public void registerOutParameter(int index, int sqlType) {
        m_params.put(index, new Object[] { OUT, sqlType });
    }

    public boolean execute() throws SQLException {
        String encoding = m_conn.getServerEncoding();
        DmMsgSend msg = new DmMsgSend();
        // Lengths are byte counts in the server encoding, not character counts.
        msg.setShort(Convertion.getBytes(m_sql, encoding).length);
        msg.setString(m_sql, encoding);
        msg.setShort(m_params.size());
        for (Object key : m_params.keySet()) {
            Object[] param = (Object[]) m_params.get(key);
            int kind = (Integer) param[0];
            msg.setShort((Integer) key);
            msg.setShort(kind);
            if (kind == IN_STRING) {
                msg.setShort(Convertion.getBytes((String) param[1], encoding).length);
                msg.setString((String) param[1], encoding);
            } else {
                msg.setInt((Integer) param[1]);
            }
        }

        byte[] res = m_conn.send(msg);
        int off = 2;
        if (Convertion.getShort(res, 0) != 0) {
            // On a status other than 0, the message length is at byte 2 and its text starts at
            // byte 4.
            DBError.throwSQLException(Convertion.getString(res, off + 2, Convertion.getShort(res, off), encoding));
        }
        // Values from an earlier execute are dropped here, once the status is 0.
        m_outValues.clear();
        int count = Convertion.getShort(res, off);
        off += 2;
        // Each entry spans 6 + len bytes. For one entry with index 1 and 3 data bytes, the count
        // is at 2, the index at 4, the length at 6 and the data at 10 to 12, and off ends at 13.
        for (int i = 0; i < count; i++) {
            int index = Convertion.getShort(res, off);
            int len = Convertion.getInt(res, off + 2);
            m_outValues.put(index, Convertion.getBytes(res, off + 6, len));
            off += 6 + len;
        }
        return false;
    }

    private byte[] getOutBytes(int index, int sqlType) throws SQLException {
        Object[] param = (Object[]) m_params.get(index);
        if (param == null || (Integer) param[0] != OUT || (Integer) param[1] != sqlType) {
            // 6036 is raised for an index that is unset, set as IN, or registered with another SQL
            // type.
            DBError.throwSQLException(6036);
        }
        // Returns null when the server sent no value for this index.
        return (byte[]) m_outValues.get(index);
    }

    public String getString(int index) throws SQLException {
        byte[] b = getOutBytes(index, Types.VARCHAR);
        return b == null ? null : Convertion.getString(b, 0, b.length, m_conn.getServerEncoding());
    }

    public Blob getBlob(int index) throws SQLException {
        byte[] b = getOutBytes(index, Types.BLOB);
        return b == null ? null : new DmdbBlob(b, m_conn);
    }

    public void close() {
        // Only the two maps are cleared; the connection stays open.
        m_params.clear();
        m_outValues.clear();
    }
}
