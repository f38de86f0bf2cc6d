/*
 * Presents the elements of an ARRAY as a JDBC result set that can be read but not changed. An int
 * cursor moves over a window of element indexes fixed at construction. Each reading getter checks
 * the cursor and fetches the element's TypeData. It returns the element's stored Java object when
 * that already has the wanted type, and otherwise converts the raw buffer through CType2JType with
 * the element descriptor and the connection. Each such read records in a shared flag whether the
 * element was null, and wasNull reports that flag. close drops the array and connection, after
 * which getters and cursor moves throw through checkClose, while position queries answer from the
 * emptied window.
 */
package dm.sql;

import dm.jdbc.dataConvertion.CType2JType;
import dm.jdbc.dbaccess.Const;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.desc.CommDesc;
import dm.jdbc.driver.DmdbConnection_bs;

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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Read-only result set over the elements of an ARRAY. m_curRowNum is the 1-based index of the
 * current element, passed straight to m_array.getData; the rows of the set are the elements
 * m_startIndex .. m_startIndex - 1 + m_rowCount, and getRow reports the position among them. Every
 * update and row-state method ends in checkUpdatable, which always throws.
 */
public class DmdbArrayDataResultSet implements ResultSet
{
	/**
	 * Connection read from the array's item descriptor at construction and passed to every
	 * CType2JType conversion. release sets it to null.
	 */
	private DmdbConnection_bs	m_conn;

	/**
	 * Null after close. Getters only reach it after checkCurrentRow, whose closed check runs
	 * first, so a closed set raises an error instead of dereferencing null.
	 */
	private ARRAY				m_array				= null;
	/**
	 * 1-based element index of the first row. The field initializers give 1 and 0, and both
	 * constructors assign them again.
	 */
	private long				m_startIndex		= 1;
	/**
	 * Size of the window, which the three-argument constructor can make smaller than the array
	 * length. Every bound check and getRow compare against it.
	 */
	private int				m_rowCount			= 0;
	/**
	 * Starts one below m_startIndex, the before-first position, so the first successful next()
	 * lands on element m_startIndex.
	 */
	private int				m_curRowNum			= (int) (m_startIndex - 1);
	private boolean			m_isClosed			= false;
	/**
	 * Holds the result of the latest checkIsNull. A getter that throws before checkIsNull leaves
	 * the earlier value in place, so wasNull keeps reporting the previous read.
	 */
	private boolean			m_wasPrivColNull	= false;

	/**
	 * The four settings below are returned by their getters. Only the two setters change any of
	 * them. No navigation method reads them, so the forward-only type does not stop absolute or
	 * previous from moving.
	 */
	private int				m_direction			= ResultSet.FETCH_FORWARD;
	private int				m_type				= ResultSet.TYPE_FORWARD_ONLY;
	private int				m_conCurrency		= ResultSet.CONCUR_READ_ONLY;
	/**
	 * Stays -1 until setFetchSize is called. It is stored and returned only.
	 */
	private int				m_fetchSize			= -1;

	/**
	 * The window covers the whole array: m_rowCount is the number of entries in m_arrData, and the
	 * cursor starts before element 1. Reading itemDesc.m_conn needs a non-null array whose
	 * descriptor has an item descriptor.
	 */
	DmdbArrayDataResultSet(ARRAY array) {
		this.m_array = array;

		TypeDescriptor itemDesc = m_array.m_arrDesc.getItemDesc();
		m_rowCount = m_array.m_arrData.length;
		m_conn = itemDesc.m_conn;

		m_startIndex = 1;
		m_curRowNum = (int) (m_startIndex - 1);

	}

	public DmdbArrayDataResultSet(ARRAY array, long startIndex, int rowCount) {
		// The delegated constructor puts the full array length into m_rowCount, which the min
		// below needs. It also resets m_startIndex to 1 before the assignment here overwrites it.
		this(array);
		// A start index more than one past the end makes m_rowCount negative: 4 elements with
		// startIndex 7 give -2. The m_rowCount > 0 and <= 0 checks then make navigation behave as
		// for an empty set.
		m_startIndex = startIndex;
		// Never exposes more rows than the array holds from the start index on. With an array of 10
		// elements and rowCount 4 the set has 4 rows. With 4 elements, startIndex 3 and rowCount 5
		// it has 2.
		m_rowCount = Math.min(m_rowCount - (int) m_startIndex + 1, rowCount);
		// Re-derives the before-first position from the new start index. With startIndex 3 the
		// cursor sits at 2, so the first next() reads element 3.
		m_curRowNum = (int) (m_startIndex - 1);
	}

	/**
	 * Guards the cursor moves and, through checkCurrentRow, every element read. The error is
	 * raised through DBError.throwSQLException with a fixed code.
	 */
	private void checkClose() throws SQLException {
		if (this.m_isClosed)
			DBError.throwSQLException(6034);
	}

	/**
	 * Rejects reads while getRow is 0, that is before the first row, after the last, on an empty
	 * window or after close. This way getData only ever receives an index inside the window. The
	 * closed check comes first, so a closed set reports that error rather than the position error.
	 */
	private void checkCurrentRow() throws SQLException {
		checkClose();
		if (getRow() == 0)
		{
			throw new SQLException(Const.res.getString("error.cursorNotInResultSet"));
		}
	}

	/**
	 * An element counts as SQL null only when it has neither a raw buffer nor a stored Java
	 * object. Either one alone counts as a value. The result is returned and also kept for
	 * wasNull.
	 */
	private boolean checkIsNull(TypeData data) {
		if ((null == data.m_dataBuf) && (null == data.m_dumyData))
			this.m_wasPrivColNull = true;
		else
			this.m_wasPrivColNull = false;

		return this.m_wasPrivColNull;
	}

	/**
	 * Empties the window as well as dropping references. With m_rowCount 0, getRow, isFirst,
	 * isLast and the before-first and after-last tests answer 0 or false after close without
	 * touching the array. m_wasPrivColNull is not reset.
	 */
	private void release() {
		this.m_conn = null;
		this.m_array = null;
		this.m_rowCount = 0;
		this.m_startIndex = 1;
		this.m_isClosed = true;
	}

	/**
	 * Unconditional throw shared by the update methods, the row-state methods and getStatement.
	 * None of them can change rows or report on them.
	 */
	private void checkUpdatable() throws SQLException {
		throw new SQLException(Const.res.getString("error.arrayRsUptNotSpt"));
	}

	/**
	 * Advances only while m_curRowNum is below m_startIndex - 1 + m_rowCount, so the rows are the
	 * elements m_startIndex onward. From the initial 0 with 3 rows it returns true three times,
	 * leaving m_curRowNum at 3, and false after that, leaving the cursor after the last row.
	 */
	public boolean next() throws SQLException {
		checkClose();
		if(m_startIndex - 1 + m_rowCount > m_curRowNum)
		{
			m_curRowNum++;
			return true;
		}
		// Parks at m_startIndex + m_rowCount, the same spot afterLast uses, so isAfterLast becomes
		// true and previous can step back onto the last row. An empty window starting at element 1
		// parks at 1, which getRow still reports as 0.
		m_curRowNum = (int) m_startIndex + m_rowCount;
		return false;
	}

	public void close() throws SQLException {
		// A second close returns at once. wasNull and isClosed still answer afterwards, since
		// neither checks the closed state.
		if (this.m_isClosed)
		{
			return;
		}
		release();
	}

	public boolean wasNull() throws SQLException {
		return m_wasPrivColNull;
	}

	public String getString(int columnIndex) throws SQLException {
		// Every reading getter follows this order: cursor check, element fetch, null test, stored
		// object if it has the wanted type, and only then a descriptor lookup and conversion of
		// the raw buffer.
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return null;
		}
		if (data.m_dumyData instanceof String)
		{
			return (String) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getString(data.m_dataBuf, dataDesc, this.m_conn, false);
	}

	/**
	 * A null element gives false, and the numeric primitive getters give 0. Only wasNull tells
	 * such a default apart from a real false or zero.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return false;
		}
		if (data.m_dumyData instanceof Boolean)
		{
			return ((Boolean) data.m_dumyData).booleanValue();
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getBoolean(data.m_dataBuf, dataDesc, m_conn);
	}

	/**
	 * A stored Byte is unboxed directly. A stored object of any other type is not cast; the raw
	 * buffer is converted instead.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return 0;
		}
		if (data.m_dumyData instanceof Byte)
		{
			return (Byte) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getByte(data.m_dataBuf, dataDesc, m_conn);
	}

	public short getShort(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return 0;
		}
		if (data.m_dumyData instanceof Short)
		{
			return (Short) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getShort(data.m_dataBuf, dataDesc, m_conn);
	}

	/**
	 * getDataDesc runs only when no stored Integer exists, so elements that already carry the Java
	 * value skip the descriptor lookup.
	 */
	public int getInt(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return 0;
		}
		if (data.m_dumyData instanceof Integer)
		{
			return (Integer) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getInt(data.m_dataBuf, dataDesc, m_conn);
	}

	/**
	 * Only a stored Long short-circuits. A stored Integer is not widened and goes through buffer
	 * conversion like any other type.
	 */
	public long getLong(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return 0;
		}
		if (data.m_dumyData instanceof Long)
		{
			return (Long) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getLong(data.m_dataBuf, dataDesc, m_conn);
	}

	/**
	 * The int literal 0 widens to 0.0f for a null element, and getDouble returns 0.0 the same way.
	 */
	public float getFloat(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return 0;
		}
		if (data.m_dumyData instanceof Float)
		{
			return (Float) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getFloat(data.m_dataBuf, dataDesc, m_conn);
	}

	public double getDouble(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return 0;
		if (data.m_dumyData instanceof Double)
		{
			return (Double) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getDouble(data.m_dataBuf, dataDesc, m_conn);
	}

	/**
	 * Rounds the read value half-up to the requested scale: 1.235 with scale 2 gives 1.24, 2.5
	 * with scale 0 gives 3, and 1.5 with scale 3 gives 1.500. A null read passes through, and
	 * wasNull stays true.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal bigDecimal = this.getBigDecimal(columnIndex);
		if (bigDecimal == null)
		{
			return null;
		}
		return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * A stored byte[] is returned as the same array object held by the fetched TypeData, without
	 * copying.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		if (data.m_dumyData instanceof byte[])
		{
			return (byte[]) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getBytes(data.m_dataBuf, dataDesc, m_conn);
	}

	/**
	 * Any stored java.sql.Date, including a subclass, short-circuits. A stored Timestamp is not a
	 * java.sql.Date, so it goes through buffer conversion.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		if (data.m_dumyData instanceof Date)
		{
			return (Date) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getDate(data.m_dataBuf, dataDesc, m_conn);
	}

	public Time getTime(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		if (data.m_dumyData instanceof Time)
		{
			return (Time) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getTime(data.m_dataBuf, dataDesc, m_conn);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		if (data.m_dumyData instanceof Timestamp)
		{
			return (Timestamp) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getTimestamp(data.m_dataBuf, dataDesc, m_conn);
	}

	/**
	 * Stream getters never look at the stored Java object. Once the null test passes they always
	 * build the stream from m_dataBuf, even when only the stored object is present.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getAsciiStream(data.m_dataBuf, dataDesc, m_conn);
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getUnicodeStream(data.m_dataBuf, dataDesc, m_conn);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getBinaryStream(data.m_dataBuf, dataDesc, m_conn);
	}

	/**
	 * Each label overload resolves the label through findColumn first and hands the result to the
	 * matching index method.
	 */
	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	/**
	 * No warning chain is kept, and the call is rejected as unsupported.
	 */
	public SQLWarning getWarnings() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public void clearWarnings() throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	public String getCursorName() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	/**
	 * No metadata object is built, so the column count and types cannot be discovered from this
	 * set.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	/**
	 * Returns the stored Java object without any conversion. When an element holds only a raw
	 * buffer, the result is null while wasNull reports false.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		return data.m_dumyData;
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	/**
	 * Column labels are never resolved. Every label-based getter and updater that delegates here
	 * ends in this unsupported error before reaching its index method.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return 0;
	}

	/**
	 * getNCharacterStream also routes here. Like the other stream getters, it converts the raw
	 * buffer only.
	 */
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getCharacterStream(data.m_dataBuf, dataDesc, m_conn);
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	/**
	 * Called directly and by the scale overload. A stored BigDecimal is returned with whatever
	 * scale it already carries.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
			return null;
		if (data.m_dumyData instanceof BigDecimal)
		{
			return (BigDecimal) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getBigDecimal(data.m_dataBuf, dataDesc, m_conn);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	/**
	 * Position predicates read the cursor only, without checkClose. Before-first means m_curRowNum
	 * is below m_startIndex.
	 */
	public boolean isBeforeFirst() throws SQLException {
		// The m_rowCount > 0 test makes an empty window never count as before-first, even though
		// the cursor then sits below m_startIndex.
		if (m_rowCount > 0 && m_curRowNum < m_startIndex)
			return true;
		return false;
	}

	/**
	 * True once m_curRowNum is past the last row, for example after next() has returned false.
	 */
	public boolean isAfterLast() throws SQLException {
		if (m_rowCount > 0 && m_curRowNum >= m_startIndex + m_rowCount)
			return true;
		return false;
	}

	/**
	 * getRow is 0 everywhere off the window, so this is false before the first row, after the
	 * last, and on an empty or closed set.
	 */
	public boolean isFirst() throws SQLException {
		if (getRow() == 1)
			return true;
		return false;
	}

	public boolean isLast() throws SQLException {
		// The m_rowCount > 0 test stops an empty window from matching getRow's 0 against
		// m_rowCount 0.
		if (m_rowCount > 0 && getRow() == m_rowCount)
			return true;
		return false;
	}

	/**
	 * On an empty set the cursor is left as is. Otherwise m_startIndex - 1 makes getRow report 0.
	 */
	public void beforeFirst() throws SQLException {
		checkClose();
		if (m_rowCount <= 0)
			return;
		m_curRowNum = (int) m_startIndex - 1;
	}

	/**
	 * On an empty set the cursor is left as is. Otherwise m_curRowNum is one past the last row, so
	 * getRow reports 0.
	 */
	public void afterLast() throws SQLException {
		checkClose();
		if (m_rowCount <= 0)
			return;
		m_curRowNum = (int) m_startIndex + m_rowCount;
	}

	/**
	 * m_startIndex itself is the first row, so getRow then reports 1. On an empty window the
	 * cursor stays where it was.
	 */
	public boolean first() throws SQLException {
		checkClose();
		if (m_rowCount > 0)
		{
			m_curRowNum = (int) m_startIndex;
			return true;
		}
		return false;
	}

	/**
	 * Sets m_curRowNum to the last row's element, so with 5 rows getRow reports 5.
	 */
	public boolean last() throws SQLException {
		checkClose();
		if (m_rowCount > 0)
		{
			m_curRowNum = (int) m_startIndex - 1 + m_rowCount;
			return true;
		}
		return false;
	}

	/**
	 * The 1-based position of the current row in the set, or 0 where there is no current row.
	 */
	public int getRow() throws SQLException {
		// The difference is computed in long because m_startIndex is long. With m_startIndex 3 and
		// 4 rows, m_curRowNum 4 gives row 2, while m_curRowNum 2 or 7 gives 0.
		long row = m_curRowNum - m_startIndex + 1;
		return row < 1 || row > m_rowCount ? 0 : (int) row;
	}

	/**
	 * Returns false and leaves the cursor unchanged for 0 or any position beyond the row count in
	 * either direction. With 5 rows from element 1, absolute(2) sets m_curRowNum to 2 and
	 * absolute(-1) sets it to 5.
	 */
	public boolean absolute(int rowNum) throws SQLException {
		checkClose();
		if (Math.abs(rowNum) > m_rowCount || rowNum == 0)
			return false;
		if (rowNum < 0)
		{ // negative positions count back from the end
			// With m_startIndex 3 and 4 rows, absolute(-1) gives 3 + 4 - 1 = 6, the last element,
			// and absolute(-4) gives 3, the first.
			m_curRowNum = (int) m_startIndex + m_rowCount + rowNum;
			return true;
		}
		else
		{
			// absolute(1) maps to m_startIndex itself, so m_startIndex 3 with absolute(2) gives
			// element 4.
			m_curRowNum = (int) m_startIndex - 1 + rowNum;
			return true;
		}
	}

	public boolean relative(int rows) throws SQLException {
		checkClose();
		// A step of 0 never moves the cursor and only reports whether it is on a row, so it
		// returns false before-first or after-last.
		if (rows == 0)
			return getRow() != 0;

		// The sum starts from the raw cursor, so relative can also leave before-first or
		// after-last. From the before-first 0 with m_startIndex 1, relative(1) lands on row 1.
		int newRowNum = m_curRowNum + rows;
		// The target must be one of the set's rows, and otherwise the cursor stays put. With 5
		// rows from element 1 and m_curRowNum 2, relative(3) moves to 5 and relative(4) returns
		// false.
		if (newRowNum < m_startIndex || newRowNum >= m_startIndex + m_rowCount)
			return false;

		m_curRowNum = newRowNum;
		return true;
	}

	/**
	 * Steps back only when the result stays on one of the set's rows. From the first row it
	 * returns false and the cursor does not move.
	 */
	public boolean previous() throws SQLException {
		checkClose();
		// From after-last, m_startIndex + m_rowCount, the step lands on the last row. From
		// before-first the target falls below m_startIndex and nothing moves.
		int index = m_curRowNum - 1;
		if (index < m_startIndex || index >= m_startIndex + m_rowCount)
			return false;

		m_curRowNum = index;
		return true;
	}

	public void setFetchDirection(int direction) throws SQLException {
		// Any int is stored without validation and returned by getFetchDirection.
		m_direction = direction;
	}

	public int getFetchDirection() throws SQLException {
		return m_direction;
	}

	public void setFetchSize(int rows) throws SQLException {
		// Accepted as given, negative values included, and only returned by getFetchSize.
		m_fetchSize = rows;
	}

	public int getFetchSize() throws SQLException {
		return m_fetchSize;
	}

	public int getType() throws SQLException {
		// m_type is never assigned after its initializer, so this is always TYPE_FORWARD_ONLY.
		return m_type;
	}

	public int getConcurrency() throws SQLException {
		// Always CONCUR_READ_ONLY, which matches every update method throwing.
		return m_conCurrency;
	}

	public boolean rowUpdated() throws SQLException {
		// Row-state queries throw rather than answer false, because checkUpdatable always throws
		// and the return is never reached.
		checkUpdatable();
		return false;
	}

	public boolean rowInserted() throws SQLException {
		checkUpdatable();
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		checkUpdatable();
		return false;
	}

	public void updateNull(int columnIndex) throws SQLException {
		checkUpdatable();
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		checkUpdatable();
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		checkUpdatable();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		checkUpdatable();
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		checkUpdatable();
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		checkUpdatable();
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		checkUpdatable();
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		checkUpdatable();
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		checkUpdatable();
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		checkUpdatable();
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		checkUpdatable();
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		checkUpdatable();
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		checkUpdatable();
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		checkUpdatable();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		checkUpdatable();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		checkUpdatable();
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		checkUpdatable();
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		checkUpdatable();
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		checkUpdatable();
	}

	public void updateNull(String columnLabel) throws SQLException {
		// Label-based updaters call findColumn first, so they fail with its unsupported error, not
		// with checkUpdatable's error.
		updateNull(findColumn(columnLabel));

	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		updateBoolean(findColumn(columnLabel), x);

	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		updateByte(findColumn(columnLabel), x);

	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		updateShort(findColumn(columnLabel), x);

	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		updateInt(findColumn(columnLabel), x);

	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		updateLong(findColumn(columnLabel), x);

	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		updateFloat(findColumn(columnLabel), x);

	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		updateDouble(findColumn(columnLabel), x);

	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(columnLabel), x);

	}

	public void updateString(String columnLabel, String x) throws SQLException {
		updateString(findColumn(columnLabel), x);

	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		updateBytes(findColumn(columnLabel), x);

	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		updateDate(findColumn(columnLabel), x);

	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		updateTime(findColumn(columnLabel), x);

	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnLabel), x);

	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);

	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);

	}

	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader, length);

	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		updateObject(findColumn(columnLabel), x, scaleOrLength);

	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		updateObject(findColumn(columnLabel), x);

	}

	public void insertRow() throws SQLException {
		checkUpdatable();
	}

	public void updateRow() throws SQLException {
		checkUpdatable();
	}

	public void deleteRow() throws SQLException {
		checkUpdatable();
	}

	public void refreshRow() throws SQLException {
		checkUpdatable();
	}

	public void cancelRowUpdates() throws SQLException {
		checkUpdatable();
	}

	public void moveToInsertRow() throws SQLException {
		checkUpdatable();
	}

	public void moveToCurrentRow() throws SQLException {
		checkUpdatable();
	}

	public Statement getStatement() throws SQLException {
		// Raises the same array-update error as the update methods, not an unsupported error or
		// null.
		checkUpdatable();
		return null;
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// Type maps are not applied. The String form below also throws directly instead of going
		// through findColumn.
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public Ref getRef(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return null;
		}
		// A stored Blob is returned as is. A buffer-only element is turned into a Blob by
		// CType2JType with the connection.
		if (data.m_dumyData instanceof Blob)
		{
			return (Blob) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getBlob(data.m_dataBuf, dataDesc, m_conn);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return null;
		}
		if (data.m_dumyData instanceof Clob)
		{
			return (Clob) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getClob(data.m_dataBuf, dataDesc, m_conn);
	}

	public Array getArray(int columnIndex) throws SQLException {
		this.checkCurrentRow();
		TypeData data = m_array.getData(this.m_curRowNum, columnIndex, null);
		if (this.checkIsNull(data))
		{
			return null;
		}
		// The stored object is tested against the driver's ARRAY class and returned through the
		// Array interface. Any other stored object goes to buffer conversion.
		if (data.m_dumyData instanceof ARRAY)
		{
			return (Array) data.m_dumyData;
		}
		CommDesc dataDesc = m_array.getDataDesc(this.m_curRowNum, columnIndex);
		return CType2JType.getArray(data.m_dataBuf, dataDesc, m_conn);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	public Array getArray(String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {

		// A null calendar falls back to Calendar.getInstance. A caller's calendar is cleared and
		// left holding the read instant, and the returned Date has the same millisecond value as
		// the one read.
		Date date = getDate(columnIndex);
		if (null == date)
		{
			return null;
		}
		if (cal == null)
		{
			cal = Calendar.getInstance();
		}

		cal.clear();

		cal.setTime(date);

		return new Date(cal.getTimeInMillis());
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	/**
	 * Same round trip as getDate but through setTimeInMillis. A supplied calendar is modified as a
	 * side effect.
	 */
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		Time time = getTime(columnIndex);
		if (time == null)
		{
			return null;
		}
		if (cal == null)
		{
			cal = Calendar.getInstance();
		}

		cal.clear();

		cal.setTimeInMillis(time.getTime());

		return new Time(cal.getTimeInMillis());
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	/**
	 * Rebuilt from getTime() milliseconds, so any sub-millisecond part of the read value's
	 * nanoseconds is not carried into the new Timestamp.
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		Timestamp timestamp = getTimestamp(columnIndex);
		if (null == timestamp)
		{
			return null;
		}
		if (cal == null)
		{
			cal = Calendar.getInstance();
		}

		cal.clear();

		cal.setTimeInMillis(timestamp.getTime());

		return new Timestamp(cal.getTimeInMillis());
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return this.getTimestamp(findColumn(columnLabel), cal);
	}

	public URL getURL(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		checkUpdatable();
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		updateRef(findColumn(columnLabel), x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		checkUpdatable();
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		checkUpdatable();
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		checkUpdatable();
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		updateArray(findColumn(columnLabel), x);
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		checkUpdatable();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		updateRowId(findColumn(columnLabel), x);
	}

	public int getHoldability() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return 0;
	}

	public boolean isClosed() throws SQLException {
		// Reads only the flag, so it answers normally after close.
		return m_isClosed;
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		checkUpdatable();
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		updateNString(findColumn(columnLabel), nString);
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		checkUpdatable();
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		updateNClob(findColumn(columnLabel), nClob);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		// NClob reads are unsupported here, even though getClob converts elements.
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		checkUpdatable();
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		updateSQLXML(findColumn(columnLabel), xmlObject);
	}

	public String getNString(int columnIndex) throws SQLException {
		// National-character reads reuse getString, so they share its null handling, its
		// stored-String shortcut and its conversion.
		return getString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		checkUpdatable();
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), reader, length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		checkUpdatable();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		checkUpdatable();
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		checkUpdatable();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader, length);
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		checkUpdatable();
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		updateBlob(findColumn(columnLabel), inputStream, length);
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		checkUpdatable();
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		updateClob(findColumn(columnLabel), reader, length);
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		checkUpdatable();
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		updateNClob(findColumn(columnLabel), reader, length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		checkUpdatable();
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), reader);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		checkUpdatable();
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		checkUpdatable();
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		checkUpdatable();
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader);
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		checkUpdatable();
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		updateBlob(findColumn(columnLabel), inputStream);
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		checkUpdatable();
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		updateClob(findColumn(columnLabel), reader);
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		checkUpdatable();
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		updateNClob(findColumn(columnLabel), reader);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True for any class or interface this object is an instance of, such as ResultSet. It
		// reads no state, so it also answers after close.
		return iface.isInstance(this);
	}
}
