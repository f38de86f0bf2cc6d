/*
 * Carries one DmdbConnection_bs, set at construction and returned unchanged by getRealConn, for
 * code that takes an agent, such as StructDescriptor.createDescriptor.
 */
package dm.jdbc.innerData;

import dm.jdbc.driver.DmdbConnection_bs;

/**
 * What the value types hold of a connection: the connection that does the work.
 */
public class DmdbConnAgent {
    private DmdbConnection_bs m_realConn;

    public DmdbConnAgent(DmdbConnection_bs realConn) {
        m_realConn = realConn;
    }

    public DmdbConnection_bs getRealConn() {
        return m_realConn;
    }
}
