/*
 * Connects to a database server, fetches the catalog description of PERSON, and builds a PERSON
 * value whose address and phones are plain Object arrays. It then round-trips the value through
 * TypeData's encoder and decoder and prints what comes back: the nested address as a STRUCT and
 * the phones as an ARRAY, read both whole and row by row. Last, it parses a day-to-second interval
 * and a time-with-zone value and prints them. The connection is closed only when nothing throws.
 */
import dm.jdbc.driver.DmdbBlob;
import dm.jdbc.driver.DmdbConnection_bs;
import dm.jdbc.innerData.DmdbConnAgent;
import dm.sql.ARRAY;
import dm.sql.DmdbIntervalDT;
import dm.sql.DmdbTimeZone;
import dm.sql.STRUCT;
import dm.sql.StructDescriptor;
import dm.sql.TypeData;

import java.sql.ResultSet;
import java.util.Arrays;

/**
 * Example: describes the catalog type PERSON on the database server, builds a PERSON with a
 * nested ADDRESS and a PHONES array, encodes and decodes it, and reads it back.
 *
 * Run: java -cp target/dm-sql-1.0-SNAPSHOT.jar example/Example.java [host] [port]
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "localhost";
        // A second argument that is not an integer makes parseInt throw before any connection is
        // attempted.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5236;
        DmdbConnection_bs conn = new DmdbConnection_bs(host, port);
        DmdbConnAgent agent = new DmdbConnAgent(conn);

        // The descriptor is looked up on the server through the agent, so the connection must
        // already be open here.
        StructDescriptor person = StructDescriptor.createDescriptor("PERSON", agent);
        Object[] address = { "1 Main Street", "Springfield" };
        Object[] phones = { "555-0100", null, "555-0199" };
        // The attribute order is id, name, address and phones, and it must match PERSON's declared
        // member order; the nested arrays stand for the ADDRESS struct and the PHONES array.
        STRUCT value = new STRUCT(person, agent, new Object[] { 42, "Ada", address, phones });

        byte[] blob = TypeData.toBytes(value, person.m_typeDesc);
        System.out.println("encoded " + blob.length + " bytes");
        // The decoder reads from a BLOB wrapper around the encoded bytes and uses the same type
        // description that produced them.
        STRUCT decoded = (STRUCT) TypeData.objBlobToObj(new DmdbBlob(blob, conn), person.m_typeDesc);

        Object[] attrs = decoded.getAttributes();
        System.out.println(decoded.getSQLTypeName() + ": id " + attrs[0] + ", name " + attrs[1]);
        STRUCT addr = (STRUCT) attrs[2];
        System.out.println(addr.getSQLTypeName() + ": " + Arrays.toString(addr.getAttributes()));

        ARRAY phoneArr = (ARRAY) attrs[3];
        System.out.println("getArray: " + Arrays.toString((Object[]) phoneArr.getArray()));
        ResultSet rs = phoneArr.getResultSet();
        while (rs.next()) {
            // Column 1 holds the row number and column 2 the element; wasNull refers to the last
            // getString, so the null middle phone prints as NULL.
            int row = rs.getInt(1);
            String phone = rs.getString(2);
            System.out.println("row " + row + ": " + (rs.wasNull() ? "NULL" : phone));
        }

        DmdbIntervalDT interval = new DmdbIntervalDT("INTERVAL '3 04:05:06.5' DAY TO SECOND(3)");
        System.out.println("interval: " + interval);
        DmdbTimeZone time = new DmdbTimeZone("12:30:45.25 +08:00", 1, conn.getTz());
        // The packed bytes from timeZoneEncodeFast are decoded again with scale 2 as kind 1, the
        // kind Convertion.bytesToTimeZone uses.
        System.out.println("time with zone: "
                + new DmdbTimeZone(DmdbTimeZone.timeZoneEncodeFast(time.getValueBytes()), 2, 1));
        conn.close();
    }
}
