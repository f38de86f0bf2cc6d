/*
 * Checks how the driver converts Java values into each of the 22 members of ALL_TYPES and back.
 * Every case builds a STRUCT, encodes it with TypeData.toBytes and decodes it through
 * objBlobToObj, so each check covers both the write-side conversion and the read-side decoding.
 * Member indexes follow the order of the class comment, so 7 is INT and 18 is TIME TZ. The tests
 * cover equal round trips, conversion across numeric types, parsing of text, printing into
 * character members, and the error codes for refused pairings.
 */
package dm.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import dm.jdbc.driver.DmdbBlob;
import dm.jdbc.driver.DmdbClob;
import dm.jdbc.innerData.DmdbConnAgent;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Java values into the members of the catalog type ALL_TYPES and back, one member of each built-in
 * type: CHAR, VARCHAR, BIT, TINYINT, BINARY, VARBINARY, SMALLINT, INT, BIGINT, DECIMAL, REAL,
 * DOUBLE, BOOLEAN, DATE, TIME, DATETIME, INTERVAL YM, INTERVAL DT, TIME TZ, DATETIME TZ, BLOB, CLOB.
 */
public class ScalarConversionTest {
    static DmdbConnAgent agent;
    static StructDescriptor allTypes;

    @BeforeClass
    public static void describe() throws Exception {
        // Both fields are shared by every test. connect starts the server process only on the
        // first call in the JVM, so all test classes of a run describe their types on the same
        // server.
        agent = StandIn.connect();
        // The member layout fetched here is what every roundTrip call encodes and decodes against.
        allTypes = StructDescriptor.createDescriptor("ALL_TYPES", agent);
    }

    /**
     * Puts value into member idx of ALL_TYPES, encodes and decodes the object, and returns that
     * member read back.
     */
    static Object roundTrip(int idx, Object value) throws SQLException {
        // The other 21 slots stay null, so only member idx carries a value. The array length must
        // equal the member count, because a STRUCT with a different count is refused.
        Object[] attrs = new Object[22];
        attrs[idx] = value;
        return roundTrip(attrs)[idx];
    }

    static Object[] roundTrip(Object[] attrs) throws SQLException {
        // A pairing that cannot be converted raises SQLException either here or during encoding.
        // Callers only look at the error code, so it does not matter which step throws.
        STRUCT value = new STRUCT(allTypes, agent, attrs);
        byte[] blob = TypeData.toBytes(value, allTypes.m_typeDesc);
        // The encoded bytes go back in wrapped as a DmdbBlob, the form objBlobToObj reads. The
        // result is cast to STRUCT because the descriptor describes an object type.
        STRUCT back = (STRUCT) TypeData.objBlobToObj(new DmdbBlob(blob, agent.getRealConn()), allTypes.m_typeDesc);
        return back.getAttributes();
    }

    @Test
    public void everyMemberTypeComesBackEqual() throws SQLException {
        // Each DmdbTimeZone is given the connection's zone, but both texts below carry their own
        // offsets, and those offsets are what the toString checks expect back.
        short tz = agent.getRealConn().getTz();
        // Each slot holds a value of the Java type the decoder returns for that member, so equals
        // can compare them directly. The VARCHAR text holds a non-ASCII letter to exercise the
        // character encoding.
        Object[] in = { "abc", "héllo", (byte) 1, (byte) -7, new byte[] { 1, 2, (byte) 0xff }, new byte[] { 9 },
                (short) 300, -123456, 1234567890123L, new BigDecimal("-12.34"), 1.5f, 0.1, true,
                Date.valueOf("2024-03-05"), Time.valueOf("13:45:59"), Timestamp.valueOf("2024-12-31 23:59:58.123456"),
                new DmdbIntervalYM("INTERVAL -'3-2' YEAR TO MONTH"),
                new DmdbIntervalDT("INTERVAL '3 04:05:06.789' DAY TO SECOND(3)"),
                new DmdbTimeZone("23:59:58.5 +08:00", 1, tz), new DmdbTimeZone("2024-02-29 10:20:30.5 -03:00", 2, tz),
                new DmdbBlob(new byte[] { 0, 1, 2 }, agent.getRealConn()),
                new DmdbClob("naïve €".getBytes(StandardCharsets.UTF_8), agent.getRealConn()) };
        Object[] out = roundTrip(in);

        // Only the first 18 members are compared with equals. The two time-zone values are checked
        // through their text and a second round trip, and the lob members through their content.
        for (int i = 0; i < 18; i++) {
            // Byte arrays need assertArrayEquals, because equals on arrays compares identity.
            if (in[i] instanceof byte[])
                assertArrayEquals("member " + i, (byte[]) in[i], (byte[]) out[i]);
            else
                assertEquals("member " + i, in[i], out[i]);
        }
        // The decoded value prints six fraction digits although the input had one, so these checks
        // pin the decoded form rather than the input text.
        assertEquals("23:59:58.500000 +08:00", out[18].toString());
        assertEquals("2024-02-29 10:20:30.500000 -03:00", out[19].toString());
        Object[] again = roundTrip(out); // decoded time-zone values given back as they came
        assertEquals(out[18], again[18]);
        assertEquals(out[19], again[19]);
        // The same local time with a different offset must not compare equal, which shows that the
        // offset takes part in equality.
        assertNotEquals(out[18], roundTrip(18, new DmdbTimeZone("23:59:58.5 +07:00", 1, tz)));
        // Blob.getBytes and Clob.getSubString count from 1. Here (1, 3) reads all three bytes and
        // (1, 7) reads all seven characters, with the accented letter and the euro sign counting
        // one each.
        assertArrayEquals(new byte[] { 0, 1, 2 }, ((Blob) out[20]).getBytes(1, 3));
        assertEquals("naïve €", ((Clob) out[21]).getSubString(1, 7));
    }

    @Test
    public void numbersAndBooleansConvertAcrossNumericTypes() throws SQLException {
        assertEquals(Integer.valueOf(3), roundTrip(7, new BigDecimal("2.5")));   // rounded half up
        // An int put into the BIGINT member comes back as a Long, so the decoded Java type follows
        // the member and not the value given.
        assertEquals(Long.valueOf(42), roundTrip(8, 42));
        assertEquals(Double.valueOf(7), roundTrip(11, (byte) 7));
        // The double 1.5 becomes BigDecimal 1.5 with scale 1. BigDecimal.equals also compares
        // scale, so 1.50 would fail this check.
        assertEquals(new BigDecimal("1.5"), roundTrip(9, 1.5));
        // true becomes 1 in a SMALLINT member and 0L becomes false in BOOLEAN, so numbers and
        // booleans convert in both directions.
        assertEquals(Short.valueOf((short) 1), roundTrip(6, true));
        assertEquals(Boolean.FALSE, roundTrip(12, 0L));
    }

    @Test
    public void textIsParsedIntoEachFamily() throws SQLException {
        // The spaces around " 42 " are trimmed before the text is parsed as an int.
        assertEquals(Integer.valueOf(42), roundTrip(7, " 42 "));
        assertEquals(new BigDecimal("3.14159"), roundTrip(9, "3.14159"));
        assertEquals(Boolean.TRUE, roundTrip(12, "TRUE"));
        assertEquals(Byte.valueOf((byte) 1), roundTrip(2, "1"));
        // Text put into VARBINARY is stored as the bytes of the text, not parsed as hex.
        assertArrayEquals("ab".getBytes(StandardCharsets.UTF_8), (byte[]) roundTrip(5, "ab"));
        assertEquals(Date.valueOf("2024-02-29"), roundTrip(13, "2024-02-29"));
        assertEquals(Time.valueOf("10:20:30"), roundTrip(14, "10:20:30"));
        assertEquals(Timestamp.valueOf("2024-02-29 10:20:30.5"), roundTrip(15, "2024-02-29 10:20:30.5"));
        assertEquals(new DmdbIntervalYM("INTERVAL '1-6' YEAR TO MONTH"), roundTrip(16, "INTERVAL '1-6' YEAR TO MONTH"));
        assertEquals(new DmdbIntervalDT("INTERVAL '90' MINUTE"), roundTrip(17, "INTERVAL '90' MINUTE"));
        // A time-zone text with no fraction still prints six digits once decoded, and the offset
        // in the text is kept instead of the connection zone.
        assertEquals("10:20:30.000000 -03:00", roundTrip(18, "10:20:30 -03:00").toString());
        assertEquals("2024-02-29 10:20:30.000000 +01:00", roundTrip(19, "2024-02-29 10:20:30 +01:00").toString());
    }

    @Test
    public void valuesBecomeTextInCharacterMembers() throws SQLException {
        // Numbers, dates and intervals put into member 1 (VARCHAR) are stored as their text.
        assertEquals("42", roundTrip(1, 42));
        assertEquals("1.5", roundTrip(1, 1.5f));
        assertEquals("2024-03-05", roundTrip(1, Date.valueOf("2024-03-05")));
        // The interval prints in a normalised form, with the month padded to two digits and the
        // year precision shown, not in the text it was built from.
        assertEquals("INTERVAL '01-06' YEAR(2) TO MONTH", roundTrip(1, new DmdbIntervalYM("INTERVAL '1-6' YEAR TO MONTH")));
        // A Character put into member 0 (CHAR) comes back as the String "x".
        assertEquals("x", roundTrip(0, 'x'));
    }

    @Test
    public void pairingsThatMakeNoSenseAreRejected() throws SQLException {
        // Each pair is {member index, value}, and every pair must fail with code 6007. Examples:
        // 300 lies outside the TINYINT range, an int is not taken by BIT, NaN is not taken by INT,
        // a DAY interval does not fit YEAR TO MONTH, and "true?" is not boolean text.
        Object[][] cases = { { 13, true }, { 7, "abc" }, { 3, 300 }, { 2, 2 }, { 7, Double.NaN },
                { 13, Time.valueOf("10:00:00") }, { 14, Date.valueOf("2024-01-01") }, { 7, new byte[] { 1 } },
                { 4, 5 }, { 16, new DmdbIntervalDT("INTERVAL '1' DAY") }, { 12, "true?" } };
        for (Object[] c : cases) {
            try {
                // The index is cast from Object to Integer and then unboxed, which selects the int
                // overload of roundTrip.
                roundTrip((Integer) c[0], c[1]);
                fail("member " + c[0] + " accepted " + c[1]);
            } catch (SQLException e) {
                assertEquals("member " + c[0] + " given " + c[1], 6007, e.getErrorCode());
            }
        }
        // the parsers' own errors pass through
        try {
            // +14:00 lies beyond +13:00, the largest offset TimeValueTest accepts, so the
            // time-zone parser throws 6014. roundTrip passes that code through instead of turning
            // it into 6007.
            roundTrip(18, "10:00:00 +14:00");
            fail("zone +14:00 accepted");
        } catch (SQLException e) {
            assertEquals(6014, e.getErrorCode());
        }
    }
}
