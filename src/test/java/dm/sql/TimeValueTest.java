/*
 * Tests DmdbTime and DmdbTimeZone without a server. The cases cover parsing from text, the
 * unpacked byte form from getByteArrayValue or getValueBytes, the packed form from the
 * ...EncodeFast methods, and printing at a given precision. packAndPrint packs a time-zone value
 * and builds a new one from the packed bytes, so a check on its text covers both packing and
 * unpacking. Invalid text must fail with code 6007, and offsets outside the accepted range with
 * 6014.
 */
package dm.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.sql.Time;

import org.junit.Test;

public class TimeValueTest {

    @Test
    public void timeParsesPacksAndPrints() throws SQLException {
        // At precision 2, toString keeps .25 as two digits. getNano reports 250000, while the
        // Timestamp view holds 250000000 nanoseconds, a factor of 1000 apart for the same
        // fraction.
        DmdbTime t = new DmdbTime("01:09:00.25", 2);
        assertEquals(1, t.getHour());
        assertEquals(9, t.getMinute());
        assertEquals(0, t.getSecond());
        assertEquals(250000, t.getNano());
        assertEquals("01:09:00.25", t.toString());
        // getTime equals a Time with no fraction, so the .25 is dropped there but kept by
        // getTimestamp.
        assertEquals(Time.valueOf("01:09:00"), t.getTime());
        assertEquals(250000000, t.getTimestamp().getNanos());

        byte[] unpacked = t.getByteArrayValue();
        assertArrayEquals(new byte[] { 0, 0, 0, 0, 1, 9, 0, (byte) 0x90, (byte) 0xd0, 0x03, 0, 0 }, unpacked);
        // TimeEncodeFast turns the unpacked form into the shorter packed one. The constructor
        // taking bytes reads the packed form, so back must equal t.
        byte[] packed = DmdbTime.TimeEncodeFast(unpacked);
        assertArrayEquals(new byte[] { 0x21, 0x01, 0x20, (byte) 0xa1, 0x07 }, packed);
        DmdbTime back = new DmdbTime(packed, 2);
        assertEquals(t, back);
        // Equal values must have equal hashes, and a clone must be equal to its source.
        assertEquals(t.hashCode(), back.hashCode());
        assertEquals(t, t.clone());
        // the date part before a space is dropped
        assertEquals("23:59:59", new DmdbTime("2024-01-02 23:59:59", 0).toString());
    }

    @Test
    public void timePrintsItsFractionAtItsPrecision() throws SQLException {
        // The fraction prints at exactly the given precision. .005 keeps its leading zeros, and
        // .789123 at precision 3 shows .789.
        assertEquals("12:30:45.005", new DmdbTime("12:30:45.005", 3).toString());
        assertEquals("12:30:45.789", new DmdbTime("12:30:45.789123", 3).toString());
        assertEquals("12:30:45.789123", new DmdbTime("12:30:45.789123", 6).toString());
    }

    @Test
    public void malformedTimeIsRejected() {
        // Text with a non-digit, a missing seconds field or no digits at all is refused with 6007.
        for (String text : new String[] { "12:3x:00", "12:30", "noon" }) {
            try {
                new DmdbTime(text, 0);
                fail("accepted " + text);
            } catch (SQLException e) {
                assertEquals(text, 6007, e.getErrorCode());
            }
        }
    }

    static String packAndPrint(DmdbTimeZone tz, int prec) {
        // A value built with kind 1 reports type 22, as the asserts below show. The packing method
        // and the kind passed to the byte constructor therefore follow the value's own type.
        byte[] packed = tz.getTzType() == 22 ? DmdbTimeZone.timeZoneEncodeFast(tz.getValueBytes())
                : DmdbTimeZone.datetimeZoneEncodeFast(tz.getValueBytes());
        return new DmdbTimeZone(packed, prec, tz.getTzType() == 22 ? 1 : 2).getStrFromTZ();
    }

    @Test
    public void timeZoneValuesPackAndPrintBack() throws SQLException {
        // The text carries its own offset, so the zone argument 0 is not used.
        DmdbTimeZone time = new DmdbTimeZone("12:30:45.25 +08:00", 1, (short) 0);
        assertEquals(22, time.getTzType());
        assertEquals(7, DmdbTimeZone.timeZoneEncodeFast(time.getValueBytes()).length);
        assertEquals("12:30:45.25 +08:00", packAndPrint(time, 2));

        DmdbTimeZone datetime = new DmdbTimeZone("2024-12-31 23:59:58.123456 -05:30", 2, (short) 0);
        assertEquals(23, datetime.getTzType());
        // The text had six fraction digits, but printed at precision 3 after packing, it shows
        // three.
        assertEquals("2024-12-31 23:59:58.123 -05:30", packAndPrint(datetime, 3));
        // values made from text print from their unpacked bytes
        assertEquals("12:30:45 +08:00", time.toString());
        assertEquals("2024-12-31 23:59:58 -05:30", datetime.toString());
        // DmdbTimeZone2Bdta prints the unpacked bytes at an explicit precision. At 6 the full
        // fraction from the text is still there.
        assertEquals("2024-12-31 23:59:58.123456 -05:30",
                new DmdbTimeZone2Bdta(datetime.getValueBytes(), 6, 2).toString());
        // a leading sign belongs to the year
        DmdbTimeZone bc = new DmdbTimeZone("-0044-03-15 00:00:00 +00:30", 2, (short) 0);
        // The year -0044 prints as -44, without its leading zeros.
        assertEquals("-44-03-15 00:00:00 +00:30", new DmdbTimeZone2Bdta(bc.getValueBytes(), 0, 2).toString());
        // A negative year still prints with its sign after packing and unpacking.
        assertEquals("-44-02-15 00:00:00 +00:30", packAndPrint(new DmdbTimeZone("-0044-02-15 00:00:00 +00:30", 2, (short) 0), 0));
        // A negative offset of less than one hour keeps its minus sign after packing.
        assertEquals("23:59:58 -00:30", packAndPrint(new DmdbTimeZone("23:59:58 -00:30", 1, (short) 0), 0));
    }

    @Test
    public void zoneComesFromTheTextOrTheArgumentWithinRange() throws SQLException {
        // With no offset in the text, the argument of 480 minutes becomes +08:00.
        assertEquals("08:00:00 +08:00", packAndPrint(new DmdbTimeZone("08:00:00", 1, (short) 480), 0));
        // +13:00 and -12:00 are the accepted ends of the range. Anything past either end, such as
        // the cases below, fails with 6014.
        assertEquals("08:00:00 +13:00", packAndPrint(new DmdbTimeZone("08:00:00 +13:00", 1, (short) 0), 0));
        assertEquals("08:00:00 -12:00", packAndPrint(new DmdbTimeZone("08:00:00 -12:00", 1, (short) 0), 0));
        String[] outOfRange = { "08:00:00 +13:01", "08:00:00 -12:30", "2024-01-01 08:00:00 +14:00" };
        for (String text : outOfRange) {
            try {
                // Texts longer than 15 characters carry a date, so they are built as kind 2.
                // "08:00:00 +13:01" is exactly 15 characters and stays kind 1.
                new DmdbTimeZone(text, text.length() > 15 ? 2 : 1, (short) 0);
                fail("accepted " + text);
            } catch (SQLException e) {
                assertEquals(text, 6014, e.getErrorCode());
            }
        }
        try {
            // The zone argument is range-checked too: 781 minutes is one minute past +13:00, which
            // is 780 minutes.
            new DmdbTimeZone("08:00:00", 1, (short) 781);
            fail("accepted zone 781");
        } catch (SQLException e) {
            assertEquals(6014, e.getErrorCode());
        }
    }
}
