/*
 * Builds a qualified object name by prefixing the bare name with its package or schema name. That
 * name is looked up by ID in SYS.SYSOBJECTS over the held connection, and the joined result is
 * cached in m_fulName.
 */
package dm.sql;

import dm.jdbc.driver.DmdbCallableStatement_bs;
import dm.jdbc.driver.DmdbConnection_bs;

import java.sql.SQLException;
import java.sql.Types;

public class SQLName {
	String m_name=""; 
	String m_pkgName="";//package
	String m_schName="";//schema
	/**
	 * Cached result: once it is non-empty, getFulName returns it without querying.
	 */
	String m_fulName="";
	int m_schId=-1;
    int m_packId=-1;
    DmdbConnection_bs m_conn=null;

    SQLName(String fullName){ 
    	m_fulName=fullName;    	
    }

    public SQLName(DmdbConnection_bs conn)
    {
    	m_conn=conn;
    }
    
    /**
     * Returns the full name of this SQLName, looking up the package or schema name if needed.
     *
     * @return the full name
     * @throws SQLException
     */
    String getFulName() throws SQLException
    {
    	if(m_fulName.length()>0)
    		return m_fulName;
    	
    	if(m_name!=null && m_name.length()>0)
    	{
    		DmdbCallableStatement_bs   stmt= m_conn.prepareCall("SELECT NAME INTO ? FROM SYS.SYSOBJECTS WHERE ID=?");
    		try {
    	
	    		// A non-zero package ID is used before the schema ID, and the fetched name is
	    		// joined with a dot, so package P and name N give P.N.
	    		if(m_packId != 0){      			           
			        stmt.setInt(2, m_packId);
			        stmt.registerOutParameter(1, Types.VARCHAR);
			        stmt.execute();
			        m_pkgName = stmt.getString(1);
			        m_fulName = m_pkgName + "." + m_name;
			    }else if(m_schId != 0){   
			        stmt.setInt(2, m_schId);
			        stmt.registerOutParameter(1, Types.VARCHAR);
			        stmt.execute();
			        m_schName = stmt.getString(1);
			        m_fulName = m_schName + "." + m_name;
			    }
    		} finally {
		    // Closed in finally so the statement is released even when execute or getString
		    // throws.
		    stmt.close();
    		}
    		// If both IDs are zero, no query runs and m_fulName stays empty, so the bare name is
    		// returned.
    		return (m_fulName.length()>0?m_fulName:m_name);
    	}
    	// Reached only when there is neither a cached full name nor a bare name.
    	return null;    	
    }
}
