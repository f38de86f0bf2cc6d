/*
 * Feeds a fixed array of attribute values to SQLData.readSQL one at a time. Each supported read
 * checks that index is in range, takes the element at index, advances index and records whether it
 * was null for wasNull. Numeric reads accept a Number or a String and parse its toString form,
 * while reads of dates, LOBs, arrays, bytes and booleans cast the element directly. readObject
 * turns STRUCT elements into mapped objects through the type map; the stream, ref, URL, NClob,
 * NString, SQLXML and RowId reads always throw. There is no way to rewind, so reads must follow
 * the attribute order.
 */
package dm.sql;

import dm.jdbc.dataConvertion.CType2JType;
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
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;

public class DmdbSQLInput implements SQLInput {
    /**
     * Attribute values in declaration order, held as passed in.
     */
    private Object[] m_attribs;
    /**
     * Position of the next attribute; a read that passes checkIndex advances it even when a type
     * check then throws.
     */
    private int index = 0;
    /**
     * Outcome of the last supported read for wasNull; it starts false, so wasNull before any read
     * reports false.
     */
    private boolean isNull = false;
    /**
     * Type map handed to CType2JType when readObject meets a STRUCT.
     */
    private Map map = null;

    public DmdbSQLInput(Map map, Object[] attribs) {
        this.m_attribs = attribs;
        index = 0;
        isNull = false;
        this.map = map;
    }

    public String readString() throws SQLException {
        // The index is checked before it moves, so reading past the end keeps raising 6032 without
        // changing position.
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        String str = null;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            // Structured, LOB and raw byte values are rejected with 6007 rather than turned into
            // text; any other object, such as a Date or a Number, is returned by its toString.
            if (data instanceof Array || data instanceof Struct ||
                    data instanceof Clob || data instanceof Blob || data instanceof byte[]) {
                DBError.throwSQLException(6007);
            }
            str = data.toString();
        }
        return str;
    }

    public boolean readBoolean() throws SQLException {
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        boolean result = false;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            // A non-Boolean element throws ClassCastException, not SQLException; on null the
            // primitive default false is returned.
            result = ((Boolean) data).booleanValue();
        }
        return result;
    }

    public byte readByte() throws SQLException {
        byte result = 0;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            // Only a Byte element passes this cast; a Short or Integer fails even when its value
            // fits in a byte.
            result = ((Byte) data).byteValue();
        }
        return result;
    }

    public short readShort() throws SQLException {
        short result = 0;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            // Going through toString means the value must parse as a whole short: Integer 12
            // becomes "12" and reads as 12, but Integer 70000 or Double 1.0 ("1.0") throws
            // NumberFormatException.
            if (!(data instanceof Number) && !(data instanceof String)) {
                DBError.throwSQLException(6007);
            }
            result = Short.parseShort(data.toString());
        }
        return result;
    }

    public int readInt() throws SQLException {
        int result = 0;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            if (!(data instanceof Number) && !(data instanceof String)) {
                DBError.throwSQLException(6007);
            }
            // Likewise a Long beyond int range, or decimal text such as "2.5", throws
            // NumberFormatException.
            result = Integer.parseInt(data.toString());
        }
        return result;
    }

    public long readLong() throws SQLException {
        long result = 0;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            if (!(data instanceof Number) && !(data instanceof String)) {
                DBError.throwSQLException(6007);
            }
            // Float and Double elements print with a decimal point, so they fail Long.parseLong.
            result = Long.parseLong(data.toString());
        }
        return result;
    }

    public float readFloat() throws SQLException {
        float result = 0;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            if (!(data instanceof Number) && !(data instanceof String)) {
                DBError.throwSQLException(6007);
            }
            // Any integral Number parses here; a Double beyond float range becomes infinity.
            result = Float.parseFloat(data.toString());
        }
        return result;
    }

    public double readDouble() throws SQLException {
        double result = 0;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            if (!(data instanceof Number) && !(data instanceof String)) {
                DBError.throwSQLException(6007);
            }
            result = Double.parseDouble(data.toString());
        }
        return result;
    }

    public BigDecimal readBigDecimal() throws SQLException {
        BigDecimal result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            // A BigDecimal element is returned as the same instance; other numbers pass through
            // their decimal text, so Double 0.1 becomes exactly 0.1 rather than its binary
            // expansion.
            if (data instanceof BigDecimal) {
                result = (BigDecimal) data;
            } else {
                if (!(data instanceof Number) && !(data instanceof String)) {
                    DBError.throwSQLException(6007);
                }
                result = new BigDecimal(data.toString());
            }
        }
        return result;
    }

    public byte[] readBytes() throws SQLException {
        byte[] result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            result = (byte[]) data;
        }
        return result;
    }

    public Date readDate() throws SQLException {
        Date result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            // A Timestamp element fails this cast, since Timestamp extends java.util.Date rather
            // than java.sql.Date.
            result = (Date) data;
        }
        return result;
    }

    public Time readTime() throws SQLException {
        Time result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            result = (Time) data;
        }
        return result;
    }

    public Timestamp readTimestamp() throws SQLException {
        Timestamp result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            result = (Timestamp) data;
        }
        return result;
    }

    public Reader readCharacterStream() throws SQLException {
        // Throws before touching index, so the attribute it would have read stays next in line.
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public InputStream readAsciiStream() throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public InputStream readBinaryStream() throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public Object readObject() throws SQLException {
        Object result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            // Only STRUCT values are converted, using the map and the struct's own SQL type name;
            // every other object, including a ready SQLData, is returned as stored.
            if (data instanceof STRUCT) {
                STRUCT internal_object = (STRUCT) data;
                result = CType2JType.getStruct_SQLData(map, internal_object, internal_object.getSQLTypeName());
            } else {
                result = data;
            }
        }
        return result;
    }

    public Ref readRef() throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public Blob readBlob() throws SQLException {
        Blob result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            result = (Blob) data;
        }
        return result;
    }

    public Clob readClob() throws SQLException {
        Clob result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            result = (Clob) data;
        }
        return result;
    }

    public Array readArray() throws SQLException {
        Array result = null;
        checkIndex(index);
        Object data = m_attribs[index];
        index++;
        if (data == null) {
            isNull = true;
        } else {
            isNull = false;
            result = (Array) data;
        }
        return result;
    }

    public boolean wasNull() throws SQLException {
        // Reflects only the most recent supported read; unsupported reads leave it unchanged.
        return isNull;
    }

    public URL readURL() throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public NClob readNClob() throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public String readNString() throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public SQLXML readSQLXML() throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    public RowId readRowId() throws SQLException {
        DBError.throwUnsupportedSQLException();
        return null;
    }

    private void checkIndex(int i) throws SQLException {
        // Guards every supported read; the array length is the only bound.
        if (i < 0 || i >= m_attribs.length) {
            DBError.throwSQLException(6032);
        }
    }

}
