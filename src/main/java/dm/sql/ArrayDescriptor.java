/*
 * Wraps an array type's TypeDescriptor and reads from it the element descriptor, m_arrObj, and the
 * declared static length.
 */
package dm.sql;

import java.io.Serializable;

public class ArrayDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 包含该数组类型所有描述信息的对象
	 */
	public TypeDescriptor m_typeDesc = null;

	public ArrayDescriptor(TypeDescriptor typeDesc) {
		m_typeDesc = typeDesc;
	}

	/**
	 * 元素的类型描述信息
	 */
	public TypeDescriptor getItemDesc() {
		return m_typeDesc.m_arrObj;
	}

	/**
	 * 静态数组声明的长度, 动态数组为0
	 */
	public int getLength() {
		return m_typeDesc.getStaticArrayLength();
	}
}
