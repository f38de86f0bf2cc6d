/*
 * Describes user-defined types over one agent that is opened once before the tests and shared by
 * all of them. The tests check the described type codes, object ids, members and full names. They
 * also check that bad names and bad connections fail with the expected messages.
 */
package dm.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dm.jdbc.driver.DmdbConnection_bs;
import dm.jdbc.innerData.DmdbConnAgent;

import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class DescribeTypeTest {
    static DmdbConnAgent agent;

    @BeforeClass
    public static void connect() throws Exception {
        agent = StandIn.connect();
    }

    static String members(TypeDescriptor desc) {
        // Each member prints as dType/prec/scale, separated by spaces; trim drops the last space.
        StringBuilder sb = new StringBuilder();
        for (TypeDescriptor m : desc.m_fieldsObj)
            sb.append(m.getDType()).append('/').append(m.getDTypeInfo().getPrec()).append('/')
                    .append(m.getDTypeInfo().getScale()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void describesANamedTypeWithItsNestedTypes() throws SQLException {
        StructDescriptor person = StructDescriptor.createDescriptor("sysdba.person", agent);
        TypeDescriptor desc = person.m_typeDesc;
        assertEquals(119, desc.getDType());
        assertEquals(1203, person.getObjId());
        assertEquals(1, desc.getObjVersion());
        assertEquals(4, person.getSize());
        // There are four members, and the last two are nested types that items 2 and 3 describe in
        // full below.
        assertEquals("7/10/0 2/40/0 119/0/0 117/0/0", members(desc));

        TypeDescriptor address = person.getItemsDesc()[2];
        assertEquals(1201, address.getObjId());
        assertEquals("2/50/0 2/30/0", members(address));
        TypeDescriptor phones = person.getItemsDesc()[3];
        assertEquals(1202, phones.getObjId());
        assertEquals(2, phones.m_arrObj.getDType());
        // A collection's element type is held in m_arrObj: here dType 2 with precision 20.
        assertEquals(20, phones.m_arrObj.getDTypeInfo().getPrec());

        TypeDescriptor triple = StructDescriptor.createDescriptor("TRIPLE", agent).m_typeDesc;
        assertEquals(122, triple.getDType());
        assertEquals(3, new ArrayDescriptor(triple).getLength());
        assertEquals(7, new ArrayDescriptor(triple).getItemDesc().getDType());
    }

    @Test
    public void fullNamesOfNestedTypesComeFromTheirPackageOrSchema() throws SQLException {
        StructDescriptor person = StructDescriptor.createDescriptor("PERSON", agent);
        // The top-level name stays as written, while nested types come back qualified, such as
        // SYSDBA.ADDRESS, and the element of SHOP.ITEMS is qualified by SHOP.
        assertEquals("PERSON", person.m_typeDesc.getFulName());
        assertEquals("SYSDBA.ADDRESS", person.getItemsDesc()[2].getFulName());
        assertEquals("SYSDBA.PHONES", person.getItemsDesc()[3].getFulName());
        TypeDescriptor items = StructDescriptor.createDescriptor("SHOP.ITEMS", agent).m_typeDesc;
        assertEquals("SHOP.ITEM", items.m_arrObj.getFulName());
    }

    @Test
    public void missingNamesAndConnectionsAreRefused() throws Exception {
        // The cases line up by index across expected, agents and names: an empty name, a null
        // name, a null agent, an unknown type, and an agent over a connection that was opened and
        // then closed.
        String[] expected = { "The type name is empty.", "The type name is empty.",
                "The connection is closed or was never opened.", "type NOPE not found",
                "The connection is closed or was never opened." };
        // Opened on the same port and closed at once, so this agent wraps a connection whose
        // isClosed is true.
        DmdbConnection_bs closed = new DmdbConnection_bs("localhost", StandIn.port());
        closed.close();
        DmdbConnAgent[] agents = { agent, agent, null, agent, new DmdbConnAgent(closed) };
        String[] names = { "", null, "PERSON", "NOPE", "PERSON" };
        for (int i = 0; i < names.length; i++) {
            try {
                StructDescriptor.createDescriptor(names[i], agents[i]);
                fail("described " + names[i]);
            } catch (SQLException e) {
                assertEquals(expected[i], e.getMessage());
            }
        }
    }
}
