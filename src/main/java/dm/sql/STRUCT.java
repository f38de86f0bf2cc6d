/*
 * Represents a structured database value as a java.sql.Struct, holding a descriptor of its type
 * and one TypeData per attribute. Values either arrive already converted or are checked against
 * the descriptor and converted from Java objects. Reads go back through toJavaArray, optionally
 * mapping nested structs with a type map. Single attributes are fetched by a 1-based index.
 */
package dm.sql;

import dm.jdbc.dataConvertion.CType2JType;
import dm.jdbc.dbaccess.Const;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.innerData.DmdbConnAgent;

import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

public class STRUCT extends TypeData implements Struct {
	/**
	 * 描述这个结构类型的信息
	 */
	StructDescriptor m_strctDesc;
  /**
   *存储结构类型体内自定义的类型数据
   */
  TypeData[] m_attribs;
  
  /**
   * 未使用
   */
  int m_objCount=0;
  
  /**
   * 未使用
   */
  int m_strCount=0;

	/**
	 * Wraps already-converted attribute data without any null, count or connection checks,
	 * building the descriptor around typeDesc.
	 */
	public STRUCT(TypeData[] attribs, TypeDescriptor typeDesc){
		super(null,null);
		m_strctDesc = new StructDescriptor(typeDesc);
		m_attribs=attribs;
	}  

  /**
   * @return 返回m_attribs
   */
  public TypeData[] getAttribsTypeData()
  {
		return m_attribs;
	}
    
  /**
   * 在用户调用时调用
   * @param strctDesc 结构类型的描述信息
   * @param conn 数据库连接，需要根据它发送类型描述信息的请求
   * @param attribs 传入的参数数组，存储在m_attribs变量里，供自定义类型处理时调用
   * @throws SQLException
   */
  public STRUCT(StructDescriptor strctDesc, DmdbConnAgent conn, Object[] attribs) throws SQLException {
  	super (null,null);
  	if(null == strctDesc || null == attribs){
    	DBError.throwSQLException(6036);//客户端错误
    }
    
  	// Checked after the null checks, so a null descriptor or attribute array reports error 6036
  	// before any connection problem.
  	if (conn == null || conn.getRealConn().isClosed()) {
      throw new SQLException(Const.res.getString("error.connectionClosedOrNotBuild"));
    }

  	// 对象类型(objId 为 4)不要求成员个数一致
  	if(strctDesc.getSize() != attribs.length && strctDesc.getObjId() != 4){
      throw new SQLException(Const.res.getString("error.structMemNotMatch"));
    }
    
  	this.m_strctDesc = strctDesc;
  	// Conversion is driven by the descriptor's TypeDescriptor, so each Java object is turned into
  	// TypeData per the described type.
  	this.m_attribs = TypeData.toStruct(attribs,m_strctDesc.m_typeDesc);
  }
  
  /**
   * 返回该结构类型的完整SQL类型名
   * @return 结构类型的完整名称
   * @throws SQLException
   */
  public String getSQLTypeName() throws SQLException {
    return m_strctDesc.m_typeDesc.getFulName();
  }

  public Object[] getAttributes() throws SQLException {
  	return toJavaArray(this);
  }

  public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
  	Object[] oList = getAttributes();
  	STRUCT tmp;

  	// A null or empty map returns the converted attributes unchanged.
  	if(map == null || map.size() == 0){
  		return oList;
		}
  	
  	// Only top-level elements that are STRUCT are replaced, each resolved through the map by its
  	// full SQL type name; other elements stay as converted.
  	for (int i = 0; i < oList.length; i++) {
  		if (oList[i] instanceof STRUCT) {
  			tmp = (STRUCT) oList[i];
  			oList[i] = CType2JType.getStruct_SQLData(map, tmp, tmp.getSQLTypeName());
  		}
  	}
  	
  	return oList;
  }
  
	/**
	 * Indices are 1-based as in JDBC: with 3 attributes, 1 to 3 pass while 0 or 4 raise error
	 * 6032.
	 */
	private void checkCol(int col) throws SQLException {
    if (col < 1 || col > m_attribs.length) {
      DBError.throwSQLException(6032);
    }
  }
	
  TypeData getAttrValue(int i) throws SQLException {
  	checkCol(i);
    // Shifts the 1-based index to its 0-based array slot.
    return m_attribs[i - 1];
  }

}
