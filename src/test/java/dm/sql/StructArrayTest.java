/*
 * Exercises encoding and decoding of composite values against catalog types the server describes:
 * PERSON, which has a nested object member and an array member, the record ITEM that is the
 * element of the array ITEMS, the static array TRIPLE, and SHOP.ITEM. Values are built as STRUCT
 * or ARRAY and turned into an object blob by TypeData.toBytes. They are then read back either
 * whole through objBlobToObj, or through bytesToObj, bytesToRecord, bytesToArray or bytesToSArray
 * once objBlobToBytes has checked the blob against the descriptor and taken out its body. Further
 * tests cover refusal of bad attributes and mismatched blobs, the Java-array and result-set views
 * of an ARRAY, and whether packed descriptors are exactly the size their size methods compute.
 */
package dm.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DmMsgSend;
import dm.jdbc.driver.DmdbBlob;
import dm.jdbc.innerData.DmdbConnAgent;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class StructArrayTest {
    static DmdbConnAgent agent;
    /**
     * Shared by all tests. Its member descriptors from getItemsDesc are reused to build nested
     * ADDRESS values (index 2) and phone arrays (index 3).
     */
    static StructDescriptor person;

    @BeforeClass
    public static void describe() throws Exception {
        agent = StandIn.connect();
        person = StructDescriptor.createDescriptor("PERSON", agent);
    }

    /**
     * Maps the two string members of ADDRESS for SQLData. writeSQL and readSQL must use the same
     * member order, street then city.
     */
    public static class Address implements SQLData {
        /**
         * getSQLTypeName returns typeName. The refusal test sets it to another type's name to make
         * STRUCT reject the value, and readSQL overwrites it with the name the driver passes in.
         */
        String street, city, typeName = "SYSDBA.ADDRESS";

        public String getSQLTypeName() {
            return typeName;
        }

        public void readSQL(SQLInput in, String typeName) throws SQLException {
            street = in.readString();
            city = in.readString();
            this.typeName = typeName;
        }

        public void writeSQL(SQLOutput out) throws SQLException {
            out.writeString(street);
            out.writeString(city);
        }
    }

    static STRUCT encodeDecode(STRUCT value, StructDescriptor desc) throws SQLException {
        byte[] blob = TypeData.toBytes(value, desc.m_typeDesc);
        return (STRUCT) TypeData.objBlobToObj(new DmdbBlob(blob, agent.getRealConn()), desc.m_typeDesc);
    }

    static ARRAY phones(Object... elements) throws SQLException {
        // Member 3 of PERSON is the phone array type. toArray builds the element data against that
        // descriptor before ARRAY wraps it.
        TypeDescriptor desc = person.getItemsDesc()[3];
        return new ARRAY(TypeData.toArray(elements, desc), desc);
    }

    @Test
    public void personWithNestedObjectAndArrayRoundTrips() throws SQLException {
        // The nested object and the array are given as plain Object[]. After decoding, member 2
        // must be a STRUCT and member 3 an ARRAY, as the casts below require.
        STRUCT value = new STRUCT(person, agent,
                new Object[] { 42, "Ada", new Object[] { "1 Main Street", null }, new Object[] { "555-0100", null } });
        Object[] attrs = encodeDecode(value, person).getAttributes();
        assertEquals(42, attrs[0]);
        assertEquals("Ada", attrs[1]);
        assertEquals(Arrays.asList("1 Main Street", null), Arrays.asList(((STRUCT) attrs[2]).getAttributes()));
        assertArrayEquals(new Object[] { "555-0100", null }, (Object[]) ((ARRAY) attrs[3]).getArray());

        // an item after the object refers back to its nested ADDRESS by pack id 1
        byte[] body = TypeData.objToBytes(value, person.m_typeDesc);
        // Five bytes are appended after the body: the byte 1 at body.length, then the four-byte
        // int 1 written by setInt.
        byte[] buf = Arrays.copyOf(body, body.length + 5);
        buf[body.length] = 1;
        Convertion.setInt(buf, body.length + 1, 1);
        // A single TypeData is the read cursor for both calls. It carries the read position and
        // what the first read decoded, and the second read needs both to resolve the reference.
        TypeData cursor = new TypeData(null, null);
        STRUCT first = (STRUCT) TypeData.bytesToObj(buf, cursor, person.m_typeDesc);
        // assertSame proves that the reference yields the very object decoded inside first, not a
        // fresh copy.
        assertSame(first.m_attribs[2].m_dumyData, TypeData.bytesToObj(buf, cursor, person.getItemsDesc()[2]));

        // An all-null attribute array also round-trips, with every member, including the nested
        // object and the array, coming back null.
        Object[] nulls = encodeDecode(new STRUCT(person, agent, new Object[4]), person).getAttributes();
        assertArrayEquals(new Object[4], nulls);
    }

    @Test
    public void nestedValuesAreTakenAsStructSqlDataOrArray() throws SQLException {
        Address address = new Address();
        address.street = "2 High Street";
        address.city = "Leeds";
        // The StructDescriptor is built directly from PERSON's member descriptor instead of by
        // name, which gives a STRUCT of the nested type.
        STRUCT nested = new STRUCT(new StructDescriptor(person.getItemsDesc()[2]), agent, new Object[] { "3 Low Road", "York" });
        // The same person is encoded once with the nested member given as an SQLData object and
        // once as a STRUCT. Both must decode to a STRUCT holding the street that was given.
        for (Object given : new Object[] { address, nested }) {
            Object[] attrs = encodeDecode(new STRUCT(person, agent, new Object[] { 1, "Bo", given, phones("1", "2") }), person)
                    .getAttributes();
            Object[] street = ((STRUCT) attrs[2]).getAttributes();
            assertEquals(given == address ? "2 High Street" : "3 Low Road", street[0]);
            assertArrayEquals(new Object[] { "1", "2" }, (Object[]) ((ARRAY) attrs[3]).getArray());
        }

        // read back through a type map
        Map<String, Class<?>> map = Collections.<String, Class<?>>singletonMap("SYSDBA.ADDRESS", Address.class);
        STRUCT back = encodeDecode(new STRUCT(person, agent, new Object[] { 1, "Bo", address, null }), person);
        // The map sends the qualified name SYSDBA.ADDRESS to Address, so getAttributes(map) builds
        // member 2 as an Address through readSQL instead of returning a STRUCT. The null array
        // member beside it is accepted.
        Address mapped = (Address) back.getAttributes(map)[2];
        assertEquals("2 High Street", mapped.street);
        assertEquals("Leeds", mapped.city);
    }

    @Test
    public void badAttributesAreRefused() throws Exception {
        Address other = new Address();
        other.typeName = "SYSDBA.PERSON";
        // Three cases in order: a one-element array (wrong count, checked by its message), a null
        // array (code 6036), and an SQLData that names another type (code 6007).
        Object[][] attributes = { { 1 }, null, { 1, "Bo", other, null } };
        Object[] expected = { "The number of attributes does not match the members of the type.", 6036, 6007 };
        for (int i = 0; i < attributes.length; i++) {
            try {
                new STRUCT(person, agent, attributes[i]);
                fail("accepted case " + i);
            } catch (SQLException e) {
                // When expected[i] is a String the message is compared, otherwise the boxed error
                // code.
                assertEquals(expected[i], expected[i] instanceof String ? e.getMessage() : (Object) e.getErrorCode());
            }
        }
    }

    @Test
    public void recordArrayAndStaticArrayEncodeAndDecode() throws SQLException {
        // ITEMS is an array type, and its element descriptor m_arrObj is the record ITEM, whose
        // three members hold an int, a decimal and a string.
        TypeDescriptor items = StructDescriptor.createDescriptor("ITEMS", agent).m_typeDesc;
        TypeDescriptor item = items.m_arrObj;
        STRUCT pen = new STRUCT(new StructDescriptor(item), agent, new Object[] { 7, new BigDecimal("12.50"), "pen" });
        byte[] recordBlob = TypeData.toBytes(pen, item);
        // bytesToRecord reads a record body directly, once objBlobToBytes has taken the body out
        // of the blob for the same descriptor.
        STRUCT record = TypeData.bytesToRecord(TypeData.objBlobToBytes(recordBlob, item), null, item);
        assertArrayEquals(new Object[] { 7, new BigDecimal("12.50"), "pen" }, record.getAttributes());
        // a scalar whose 2-byte length holds the null marker 0xFFFE, in place of "pen"
        byte[] marked = TypeData.objBlobToBytes(recordBlob, item);
        // Dropping the last three bytes removes the data of "pen". The two bytes that now end the
        // array held that member's length, and they are overwritten with 0xFE then 0xFF, which
        // reads as 0xFFFE little-endian.
        marked = Arrays.copyOf(marked, marked.length - 3);
        marked[marked.length - 2] = (byte) 0xFE;
        marked[marked.length - 1] = (byte) 0xFF;
        // The marked member decodes as null, while the two members before it keep their values.
        assertArrayEquals(new Object[] { 7, new BigDecimal("12.50"), null }, TypeData.bytesToRecord(marked, null, item).getAttributes());

        // The array mixes an Object[] element, a null element and an existing STRUCT. The Object[]
        // is converted member by member, so 2.5 comes back as BigDecimal 2.5.
        ARRAY list = new ARRAY(TypeData.toArray(new Object[] { new Object[] { 1, 2.5, "ink" }, null, pen }, items), items);
        ARRAY back = TypeData.bytesToArray(TypeData.objBlobToBytes(TypeData.toBytes(list, items), items), null, items);
        Object[] elements = (Object[]) back.getArray();
        assertEquals(3, elements.length);
        assertArrayEquals(new Object[] { 1, new BigDecimal("2.5"), "ink" }, ((STRUCT) elements[0]).getAttributes());
        assertNull(elements[1]);
        assertEquals("pen", ((STRUCT) elements[2]).getAttributes()[2]);

        TypeDescriptor triple = StructDescriptor.createDescriptor("TRIPLE", agent).m_typeDesc;
        // TRIPLE has a declared length of 3, so the three elements fill it, and the null in the
        // middle stays null.
        ARRAY three = new ARRAY(TypeData.toArray(new Object[] { 1, null, 3 }, triple), triple);
        byte[] body = TypeData.objBlobToBytes(TypeData.toBytes(three, triple), triple);
        assertEquals(body.length, Convertion.getInt(body, 0));   // total, then the declared length
        assertEquals(3, Convertion.getInt(body, 4));
        assertArrayEquals(new Object[] { 1, null, 3 }, (Object[]) TypeData.bytesToSArray(body, null, triple).getArray());
    }

    @Test
    public void blobsThatDoNotMatchTheTypeAreRefused() throws SQLException {
        TypeDescriptor item = StructDescriptor.createDescriptor("SHOP.ITEM", agent).m_typeDesc;
        byte[] blob = TypeData.toBytes(new STRUCT(new StructDescriptor(item), agent, new Object[] { 1, null, "x" }), item);
        // The first case changes only the first byte of an otherwise valid blob. The second passes
        // a valid ITEM blob with the PERSON descriptor. Both must give the same message.
        byte[] badMarker = blob.clone();
        badMarker[0]++;
        for (Object[] c : new Object[][] { { badMarker, item }, { blob, person.m_typeDesc } }) {
            try {
                TypeData.objBlobToBytes((byte[]) c[0], (TypeDescriptor) c[1]);
                fail("accepted");
            } catch (SQLException e) {
                assertEquals("The object blob does not match the type descriptor.", e.getMessage());
            }
        }
        // a body cut short fails its length check
        byte[] body = TypeData.objBlobToBytes(blob, item);
        try {
            TypeData.bytesToRecord(Arrays.copyOf(body, body.length - 1), null, item);
            fail("accepted a cut body");
        } catch (SQLException e) {
            assertEquals(6007, e.getErrorCode());
        }
    }

    @Test
    public void arrayIsReadAsJavaArrayAndResultSet() throws SQLException {
        // The phone array holds "a", null, "42" and "d". getArray(2, 2) takes two elements
        // starting at 1-based index 2, which gives null and "42".
        ARRAY array = (ARRAY) encodeDecode(new STRUCT(person, agent, new Object[] { 1, "Bo", null, new Object[] { "a", null, "42", "d" } }), person)
                .getAttributes()[3];
        assertArrayEquals(new Object[] { null, "42" }, (Object[]) array.getArray(2, 2));

        // getResultSet gives one row per element, with column 1 holding the 1-based index and
        // column 2 the value. The cursor starts before the first row.
        ResultSet rs = array.getResultSet();
        assertTrue(rs.isBeforeFirst());
        StringBuilder rows = new StringBuilder();
        // Each row appends its row number, f when first, l when last, then index=value, and (null)
        // when wasNull is set. The expected string therefore records the cursor state of all four
        // rows.
        while (rs.next())
            rows.append(rs.getRow()).append(rs.isFirst() ? "f" : "").append(rs.isLast() ? "l" : "").append(':')
                    .append(rs.getString(1)).append('=').append(rs.getString(2)).append(rs.wasNull() ? "(null)" : "").append(' ');
        assertEquals("1f:1=a 2:2=null(null) 3:3=42 4l:4=d", rows.toString().trim());
        assertTrue(rs.isAfterLast());
        // After the last row, getRow reports 0, and reading a column there is refused.
        assertEquals(0, rs.getRow());
        try {
            rs.getString(2);
            fail("read after the last row");
        } catch (SQLException e) {
            assertEquals("The cursor is not on a row of the result set.", e.getMessage());
        }

        rs = array.getResultSet(3, 5); // only elements 3 and 4 exist
        // last() lands on row 2 of this two-row set, which holds element 4 ("d"). absolute(1) goes
        // back to element 3, whose string "42" getInt reads as 42.
        assertTrue(rs.last());
        assertEquals(2, rs.getRow());
        assertEquals("d", rs.getString(2));
        assertTrue(rs.absolute(1));
        assertEquals(3, rs.getInt(1));
        assertEquals(42, rs.getInt(2));
        // next from row 1 reaches row 2, and the next call runs past the end and returns false.
        assertTrue(rs.next());
        assertFalse(rs.next());
        try {
            rs.updateString(2, "x");
            fail("updated");
        } catch (SQLException e) {
            assertEquals("An array result set cannot be updated.", e.getMessage());
        }
        // Once the set is closed, moving the cursor raises code 6034.
        rs.close();
        try {
            rs.next();
            fail("read a closed result set");
        } catch (SQLException e) {
            assertEquals(6034, e.getErrorCode());
        }
    }

    @Test
    public void packedDescriptorsHaveTheirComputedSizes() throws SQLException {
        TypeDescriptor items = StructDescriptor.createDescriptor("ITEMS", agent).m_typeDesc;
        DmMsgSend msg = new DmMsgSend();
        TypeDescriptor.packArray(items, msg);
        // For each of packArray, packRecord and packClass, the number of bytes written must equal
        // what the matching getPack...Size method computes.
        assertEquals(TypeDescriptor.getPackArraySize(items), msg.getLength());
        msg = new DmMsgSend();
        TypeDescriptor.packRecord(items.m_arrObj, msg);
        assertEquals(TypeDescriptor.getPackRecordSize(items.m_arrObj), msg.getLength());
        msg = new DmMsgSend();
        TypeDescriptor.packClass(person.m_typeDesc, msg);
        assertEquals(TypeDescriptor.getPackClassSize(person.m_typeDesc), msg.getLength());
        DmMsgSend at = new DmMsgSend();
        // The overload taking an offset starts writing at 10 and returns the end offset, 10 plus
        // the length of the plain packClass output. The bytes from offset 10 onward must be
        // identical to that output.
        assertEquals(10 + msg.getLength(), TypeDescriptor.packClass(person.m_typeDesc, at, 10));
        assertArrayEquals(msg.getBytes(), Arrays.copyOfRange(at.getBytes(), 10, at.getLength()));

        // a name's length goes out in bytes of the server encoding (UTF-8), as unpack reads it
        TypeDescriptor renamed = StructDescriptor.createDescriptor("ITEMS", agent).m_typeDesc;
        TypeDescriptor owner = StructDescriptor.createDescriptor("PERSON", agent).m_typeDesc;
        // The same name is set on the array, on its record element and on PERSON, so every pack
        // method sees a multi-byte name. É takes two UTF-8 bytes, so the seven letters make 9
        // bytes.
        for (TypeDescriptor d : new TypeDescriptor[] { renamed, renamed.m_arrObj, owner })
            d.m_sqlName.m_name = "\u00c9L\u00c9MENT"; // 9 bytes
        DmMsgSend[] packed = { new DmMsgSend(), new DmMsgSend(), new DmMsgSend(), new DmMsgSend() };
        TypeDescriptor.packArray(renamed, packed[0]);
        TypeDescriptor.packRecord(renamed.m_arrObj, packed[1]);
        TypeDescriptor.packClass(owner, packed[2]);
        TypeDescriptor.packClass(owner, packed[3], 0);
        // In every packed form the name length is the short at offset 4. It must be 9, the byte
        // count, and not 7, the character count.
        for (DmMsgSend m : packed)
            assertEquals(9, Convertion.getShort(m.getBytes(), 4));

        // check info of ITEM: type 121, 3 members, then dType/prec/scale of each
        byte[] chk = items.m_arrObj.getClassDescChkInfo();
        assertArrayEquals(new byte[] { 121, 0, 3, 0, 7, 0, 10, 0, 0, 0, 9, 0, 12, 0, 2, 0, 2, 0, 30, 0, 0, 0 }, chk);
    }
}
