/*
 * Character columns get the Timestamp's text, and every other dType goes through two steps. unpack
 * spreads the local calendar fields into a 12-byte array, and encode packs that array for the
 * column. DmTimeBinder and DmdmTimeBinder call the same two methods, so the 12-byte layout is what
 * all three share.
 */
package dm.jdbc.driver;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.sql.DmdbTime;
import dm.sql.DmdbTimeZone;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Encodes a Timestamp as a date/time member or as its text. Also holds the date/time encoding
 * that the other date/time binders share.
 */
public class DmTimestampBinder {

    public static byte[] toDbBytes(Timestamp x, int dType, int prec, int scale, String encoding, short tz, short dbtz)
            throws SQLException {
        if (dType == 0 || dType == 1 || dType == 2)
            return DmStringBinder.toDbBytes(x.toString(), dType, prec, scale, encoding, tz, dbtz);
        // Nanoseconds become microseconds by integer division: 123456789 gives 123456, dropping
        // the last three digits.
        return encode(unpack(x, true, true, x.getNanos() / 1000, tz), dType);
    }

    /**
     * The 12-byte unpacked form of a value's local calendar fields (default zone): year, month,
     * day, hour, minute, second, microseconds and zone minutes. Fields not taken stay 0.
     */
    static byte[] unpack(java.util.Date x, boolean date, boolean time, int micros, short tz) {
        // getInstance uses the default time zone, so the fields are this machine's wall-clock
        // time, not UTC.
        Calendar cal = Calendar.getInstance();
        cal.setTime(x);
        byte[] v = new byte[12];
        if (date) {
            Convertion.setShort(v, 0, (short) cal.get(Calendar.YEAR));
            // Calendar months start at 0, so January (0) is stored as 1.
            v[2] = (byte) (cal.get(Calendar.MONTH) + 1);
            v[3] = (byte) cal.get(Calendar.DAY_OF_MONTH);
        }
        if (time) {
            v[4] = (byte) cal.get(Calendar.HOUR_OF_DAY);
            v[5] = (byte) cal.get(Calendar.MINUTE);
            v[6] = (byte) cal.get(Calendar.SECOND);
            System.arraycopy(Convertion.IntToByteArray(micros), 0, v, 7, 3);
        }
        // The zone is written even when neither date nor time is taken.
        Convertion.setShort(v, 10, tz);
        return v;
    }

    /**
     * Packs the 12-byte unpacked form into the server form of dType: DATE 14 (3 bytes), TIME 15
     * (5), DATETIME 16 (8), TIME WITH TIME ZONE 22 (7), DATETIME WITH TIME ZONE 23 (10). Other
     * types raise 6007.
     */
    static byte[] encode(byte[] value, int dType) throws SQLException {
        switch (dType) {
            // DATE and DATETIME are the first 3 and the first 8 bytes of the DATETIME WITH TIME
            // ZONE encoding.
            case 14: return Convertion.getBytes(DmdbTimeZone.datetimeZoneEncodeFast(value), 0, 3);
            case 15: return DmdbTime.TimeEncodeFast(value);
            case 16: return Convertion.getBytes(DmdbTimeZone.datetimeZoneEncodeFast(value), 0, 8);
            case 22: return DmdbTimeZone.timeZoneEncodeFast(value);
            case 23: return DmdbTimeZone.datetimeZoneEncodeFast(value);
        }
        DBError.throwSQLException(6007);
        return null;
    }
}
