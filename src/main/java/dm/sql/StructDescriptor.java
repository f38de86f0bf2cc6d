/*
 * Wraps a TypeDescriptor for a structured type and exposes its size, object ID and nested field
 * descriptors. The descriptor is either fetched from the database by type name or supplied
 * directly. The by-name path validates the name and an open connection before parsing the
 * description.
 */
package dm.sql;

import dm.jdbc.dbaccess.Const;
import dm.jdbc.innerData.DmdbConnAgent;

import java.io.Serializable;
import java.sql.SQLException;

public class StructDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 包含该结构类型所有描述信息的对象
	 */
	public TypeDescriptor m_typeDesc=null;

  /**
   * 结构类型描述类的构造器，根据类型名从数据库获取描述信息
   * @param descName 结构类型的名称
   * @param connAgent 数据库连接，需要根据它发送类型描述信息的请求
   * @throws SQLException
   */
	public StructDescriptor(String descName,DmdbConnAgent connAgent)throws SQLException{
	      // A null or empty name is rejected before the connection is checked.
	      if(descName == null || descName.equalsIgnoreCase("")){
	          throw new SQLException(Const.res.getString("error.invalidDescName"));
	      }
	      if (connAgent == null || connAgent.getRealConn().isClosed()) {
	          throw new SQLException(Const.res.getString("error.connectionClosedOrNotBuild"));
	      }
	      m_typeDesc = new TypeDescriptor(descName,connAgent.getRealConn());
	      // Parsing must follow construction: the descriptor is filled from the database by name
	      // before the constructor returns.
	      m_typeDesc.parseDescByName();  
	 }
	 
	public static StructDescriptor createDescriptor(String descTypeName, DmdbConnAgent connAgent) throws SQLException{
	  return new StructDescriptor(descTypeName,connAgent);
	}
	/**
	 * 结构类型描述类的构造器，供STRUCT中的构造器调用
	 * @param typeDesc 结构类型的描述类的实例
	 */
	public StructDescriptor(TypeDescriptor typeDesc) {
	    // No validation or lookup happens here; the caller supplies an already built description.
	    m_typeDesc = typeDesc;
	}

	/**
	 * 返回自定义结构的大小
	 */
	public int getSize() {
	    // STRUCT compares this with the attribute count, except when the object ID is 4.
	    return m_typeDesc.m_size;
	}
	public int getObjId(){
		return 	m_typeDesc.m_objId;
	}

	public void setMTypeDesc(TypeDescriptor m_typeDesc) {
		this.m_typeDesc = m_typeDesc;
	}
	
	/**
	 * 取下一级子类型描述信息
	 */
	public TypeDescriptor[] getItemsDesc(){
		// Returns the descriptor's field array directly, without copying.
		return m_typeDesc.m_fieldsObj;
	}
}
