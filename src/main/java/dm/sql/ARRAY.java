/*
 * Holds the element values and an ArrayDescriptor built from the array's TypeDescriptor. getArray
 * hands the elements to toJavaArray with the element dType. getResultSet wraps the array in a
 * DmdbArrayDataResultSet, which reads cells through getData and getDataDesc. The overloads that
 * take a map drop it and call the plain ones.
 */
package dm.sql;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.desc.CommDesc;
import dm.jdbc.desc.DTypeInfo;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * An array value: its elements as TypeData, converted by the item descriptor. Read as a result
 * set, row n holds the element's 1-based index n (an INT) in column 1 and the element in column 2.
 */
public class ARRAY extends TypeData implements Array {
	ArrayDescriptor m_arrDesc;

	TypeData[] m_arrData;

	/**
	 * A Java array that getArray returns as it is, when set.
	 */
	Object m_objArray = null;

	/**
	 * Header fields of the encoded array: element count, element size, and the counts of the
	 * object and string offsets in m_objStrOffs.
	 */
	int m_itemCount = 0;
	int m_itemSize = 0;
	int m_objCount = 0;
	int m_strCount = 0;
	int[] m_objStrOffs = null;

	public ARRAY(TypeData[] data, TypeDescriptor desc) {
		// The array as a whole has no value or bytes of its own; its contents live in m_arrData.
		super(null, null);
		m_arrDesc = new ArrayDescriptor(desc);
		m_arrData = data;
		// A null data array counts as zero elements.
		m_itemCount = (data == null) ? 0 : data.length;
	}

	public String getBaseTypeName() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return null;
	}

	public int getBaseType() throws SQLException {
		DBError.throwUnsupportedSQLException();
		return 0;
	}

	public Object getArray() throws SQLException {
		return toJavaArray(this, m_arrData.length, m_arrDesc.getItemDesc().getDType());
	}

	public Object getArray(Map<String, Class<?>> map) throws SQLException {
		return getArray();
	}

	/**
	 * index is 1-based.
	 */
	public Object getArray(long index, int count) throws SQLException {
		return toJavaArray(this, index, count, m_arrDesc.getItemDesc().getDType());
	}

	public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
		return getArray(index, count);
	}

	public ResultSet getResultSet() throws SQLException {
		return new DmdbArrayDataResultSet(this);
	}

	public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
		return getResultSet();
	}

	public ResultSet getResultSet(long index, int count) throws SQLException {
		return new DmdbArrayDataResultSet(this, index, count);
	}

	public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
		return getResultSet(index, count);
	}

	public void free() throws SQLException {
		DBError.throwUnsupportedSQLException();
	}

	private void checkRowCol(int row, int col) throws SQLException {
		// Valid cells are rows 1 to the element count and columns 1 and 2; anything else raises
		// 6032, so an empty array has no valid row.
		if (row < 1 || row > m_arrData.length || col < 1 || col > 2) {
			DBError.throwSQLException(6032);
		}
	}

	/**
	 * Column 1 is the 1-based element index row, column 2 the element itself.
	 */
	TypeData getData(int row, int col, Map map) throws SQLException {
		checkRowCol(row, col);
		if (col == 1) {
			// Row 3 gives a TypeData holding Integer 3 and the int bytes of 3.
			return new TypeData(Integer.valueOf(row), Convertion.IntToByteArray(row));
		}
		// Row n maps to element n - 1.
		return m_arrData[row - 1];
	}

	CommDesc getDataDesc(int row, int col) throws SQLException {
		checkRowCol(row, col);
		CommDesc desc = new CommDesc();
		if (col == 1) {
			DTypeInfo indexType = new DTypeInfo();
			// dType 7 describes the INT index column.
			indexType.setDType(7);
			desc.getBaseInfo().setDTypeInfo(indexType);
		} else {
			TypeDescriptor itemDesc = m_arrDesc.getItemDesc();
			// Column 2 takes its type info and LOB description from the item descriptor, so every
			// element shares one description.
			desc.getBaseInfo().setDTypeInfo(itemDesc.getDTypeInfo());
			desc.setLobDesc(itemDesc.m_lobDesc);
		}
		return desc;
	}
}
