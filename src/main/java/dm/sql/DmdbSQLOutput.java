/*
 * Collects the attribute values that SQLData.writeSQL hands over, in call order, into a growing
 * list, and getAttribs copies them out as an Object array. Primitive writes box their argument,
 * while object writes, null included, store the value as given. The stream, ref, URL, NString,
 * NClob, RowId and SQLXML writes always throw without adding anything, so they take no slot. The
 * resulting order is the positional order DmdbSQLInput reads from.
 */
package dm.sql;

import dm.jdbc.dbaccess.DBError;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLOutput;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

public class DmdbSQLOutput implements SQLOutput {
    /**
     * Grows by exactly one element per supported write and is never cleared.
     */
    private ArrayList m_attribs = new ArrayList();

    public void writeString(String s) throws SQLException {
        m_attribs.add(s);
    }

    public void writeBoolean(boolean b) throws SQLException {
        // Autoboxing stores a Boolean, which DmdbSQLInput.readBoolean casts back.
        m_attribs.add(b);
    }

    public void writeByte(byte b) throws SQLException {
        // Printing and reparsing yields a Byte equal to b; the same holds for the numeric writes
        // below, since each type's toString output parses back to the same value.
        m_attribs.add(Byte.valueOf(String.valueOf(b)));
    }

    public void writeShort(short i) throws SQLException {
        m_attribs.add(Short.valueOf(String.valueOf(i)));
    }

    public void writeInt(int i) throws SQLException {
        m_attribs.add(Integer.valueOf(String.valueOf(i)));
    }

    public void writeLong(long l) throws SQLException {
        m_attribs.add(Long.valueOf(String.valueOf(l)));
    }

    public void writeFloat(float f) throws SQLException {
        m_attribs.add(Float.valueOf(String.valueOf(f)));
    }

    public void writeDouble(double d) throws SQLException {
        m_attribs.add(Double.valueOf(String.valueOf(d)));
    }

    public void writeBigDecimal(BigDecimal bigDecimal) throws SQLException {
        m_attribs.add(bigDecimal);
    }

    public void writeBytes(byte[] bytes) throws SQLException {
        m_attribs.add(bytes);
    }

    public void writeDate(Date date) throws SQLException {
        m_attribs.add(date);
    }

    public void writeTime(Time time) throws SQLException {
        m_attribs.add(time);
    }

    public void writeTimestamp(Timestamp timestamp) throws SQLException {
        m_attribs.add(timestamp);
    }

    public void writeCharacterStream(Reader reader) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void writeAsciiStream(InputStream inputStream) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void writeBinaryStream(InputStream inputStream) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void writeObject(SQLData sqlData) throws SQLException {
        // Stored as given; DmdbSQLInput.readObject hands such a value back unchanged, since only
        // STRUCT values are converted there.
        m_attribs.add(sqlData);
    }

    public void writeRef(Ref ref) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void writeBlob(Blob blob) throws SQLException {
        m_attribs.add(blob);
    }

    public void writeClob(Clob clob) throws SQLException {
        m_attribs.add(clob);
    }

    public void writeStruct(Struct struct) throws SQLException {
        m_attribs.add(struct);
    }

    public void writeArray(Array array) throws SQLException {
        m_attribs.add(array);
    }

    public void writeURL(URL url) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void writeNString(String s) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void writeNClob(NClob nClob) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void writeRowId(RowId rowId) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    public void writeSQLXML(SQLXML sqlxml) throws SQLException {
        DBError.throwUnsupportedSQLException();
    }

    /**
     * Builds a new array on each call, so later writes do not show in arrays already returned,
     * though the elements themselves are shared.
     */
    public Object[] getAttribs() {
        return m_attribs.toArray(new Object[m_attribs.size()]);
    }
}
