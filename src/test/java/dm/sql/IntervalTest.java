/*
 * Checks that DmdbIntervalDT and DmdbIntervalYM parse interval literals and print them with
 * zero-padded fields and their precisions. It also checks that they encode to bytes and decode
 * back to equal values, and that they reject malformed text with error code 6005.
 */
package dm.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.Test;

public class IntervalTest {

    /**
     * Lets the constructors be passed in as DmdbIntervalDT::new and DmdbIntervalYM::new.
     */
    interface Parser {
        void parse(String text) throws SQLException;
    }

    static void assertRejected(Parser parser, String... texts) {
        for (String text : texts) {
            try {
                parser.parse(text);
                fail("accepted " + text);
            } catch (SQLException e) {
                // Each text must throw an SQLException with code 6005, including the null entry in
                // each list, and the text serves as the assertion message.
                assertEquals(text, 6005, e.getErrorCode());
            }
        }
    }

    @Test
    public void dayToSecondParsesPrintsAndRoundTripsItsBytes() throws SQLException {
        DmdbIntervalDT dt = new DmdbIntervalDT("interval '3 04:05:06.5' day to second");
        // Lowercase text is accepted; unset precisions print as DAY(2) and SECOND(6), so .5 prints
        // as .500000.
        assertEquals("INTERVAL '03 04:05:06.500000' DAY(2) TO SECOND(6)", dt.toString());
        // (6 << 8) + (2 << 4) + 6 is 1536 + 32 + 6 = 1574: the leading precision 2 sits in bits 4
        // to 7 and the fractional precision 6 in the low bits.
        assertEquals((6 << 8) + (2 << 4) + 6, dt.getPrecForSvr());

        byte[] bytes = dt.convertStrToBs(dt.getPrecForSvr());
        assertEquals(24, bytes.length);
        // Decoding needs the leading and fractional precisions as well as the 24 bytes.
        DmdbIntervalDT back = new DmdbIntervalDT(bytes, dt.getLoadPrec(), dt.getSecPrec());
        assertEquals(dt, back);
        assertEquals(dt.hashCode(), back.hashCode());
        DmdbIntervalDT copy = (DmdbIntervalDT) dt.clone();
        assertEquals(dt, copy);
        assertNotSame(dt, copy);

        // explicit precisions override the text's
        DmdbIntervalDT hm = new DmdbIntervalDT("INTERVAL '123:05' HOUR(2) TO MINUTE", 3, 0);
        assertEquals("INTERVAL '123:05' HOUR(3) TO MINUTE", hm.toString());
        DmdbIntervalDT ms = new DmdbIntervalDT("INTERVAL '3 04:05:06.5' DAY TO SECOND", 2, 3);
        assertEquals("INTERVAL '03 04:05:06.500' DAY(2) TO SECOND(3)", ms.toString());
        // fraction counts microseconds whatever the printed precision, so 0.5 s is 500000 at
        // SECOND(3) too.
        assertEquals(500000, ms.fraction);
        // equal values hash alike whatever their precisions
        DmdbIntervalDT day3 = new DmdbIntervalDT("INTERVAL '3' DAY(3)");
        assertEquals(new DmdbIntervalDT("INTERVAL '3' DAY"), day3);
        assertEquals(new DmdbIntervalDT("INTERVAL '3' DAY").hashCode(), day3.hashCode());
    }

    @Test
    public void dayToSecondSignAndPrecisionRules() throws SQLException {
        // The sign sits outside the quotes and applies to the leading field only: days is -1 and
        // hours is 2.
        DmdbIntervalDT neg = new DmdbIntervalDT("INTERVAL -'1 02' DAY TO HOUR");
        assertEquals(-1, neg.days);
        assertEquals(2, neg.hours);
        assertEquals("INTERVAL -'01 02' DAY(2) TO HOUR", neg.toString());
        // SECOND(2,3) sets the leading and fractional precisions together.
        assertEquals("INTERVAL '07.250' SECOND(2,3)", new DmdbIntervalDT("INTERVAL '7.25' SECOND(2,3)").toString());

        assertRejected(DmdbIntervalDT::new,
                "INTERVAL '123' DAY",              // more digits than DAY(2)
                "INTERVAL '1 24' DAY TO HOUR",     // hour out of range
                "INTERVAL '10:60' HOUR TO MINUTE", // minute out of range
                "INTERVAL -+'1' DAY",              // two signs
                "INTERVAL 3 DAY",                  // no quotes
                "INTERVAL '1' DAY(2",              // unclosed precision
                "INTERVAL '1' WEEK",
                null);
    }

    @Test
    public void yearToMonthParsesPrintsAndRoundTripsItsBytes() throws SQLException {
        DmdbIntervalYM ym = new DmdbIntervalYM("INTERVAL '5-11' YEAR(3) TO MONTH");
        assertEquals("INTERVAL '005-11' YEAR(3) TO MONTH", ym.toString());
        // 304 is (1 << 8) + (3 << 4): the YEAR(3) precision sits in bits 4 to 7, as the DAY
        // precision does above.
        assertEquals(304, ym.getPrecForSvr());
        DmdbIntervalYM back = new DmdbIntervalYM(ym.convertStrToBs(ym.getPrecForSvr()));
        assertEquals(ym, back);
        assertEquals(ym.hashCode(), back.hashCode());
        assertEquals(ym, ym.clone());
        DmdbIntervalYM year3 = new DmdbIntervalYM("INTERVAL '5' YEAR(3)");
        assertEquals(new DmdbIntervalYM("INTERVAL '5' YEAR"), year3);
        assertEquals(new DmdbIntervalYM("INTERVAL '5' YEAR").hashCode(), year3.hashCode());

        assertEquals("INTERVAL -'07' YEAR(2)", new DmdbIntervalYM("INTERVAL -'7' YEAR").toString());
        // The second argument sets the leading precision, so the three-digit 100 is accepted here
        // while '100' YEAR is rejected below, and months are not folded into years.
        assertEquals("INTERVAL '0100' MONTH(4)", new DmdbIntervalYM("INTERVAL '100' MONTH", 4).toString());
    }

    @Test
    public void yearToMonthRules() {
        assertRejected(DmdbIntervalYM::new,
                "INTERVAL '5-13' YEAR TO MONTH",   // month above 12
                "INTERVAL '100' YEAR",             // more digits than YEAR(2)
                "INTERVAL '5' YEAR TO",            // TO without MONTH
                "INTERVAL '5-1' YEAR(2 TO MONTH",
                "INTERVAL '5' DAY",
                null);
    }
}
