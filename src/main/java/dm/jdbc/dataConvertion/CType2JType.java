/*
 * Decodes the little-endian server bytes of one scalar member into the Java type a getter asks
 * for, picking the reading by the descriptor's dType. Numeric getters all go through toDecimal,
 * and the integral ones also through toIntegral, so parsing, rounding and range checks live in one
 * place. Date and time getters share dateFields, timeOf and millisOf. Most getters also accept
 * character types (0, 1, 2) as text. A dType a getter has no reading for raises the driver error
 * 6007 through DBError, and the class holds no state.
 */
package dm.jdbc.dataConvertion;

import dm.jdbc.dbaccess.DBError;
import dm.jdbc.desc.CommDesc;
import dm.jdbc.driver.DmdbBlob;
import dm.jdbc.driver.DmdbClob;
import dm.jdbc.driver.DmdbConnection_bs;
import dm.sql.DmdbIntervalDT;
import dm.sql.DmdbIntervalYM;
import dm.sql.DmdbSQLInput;
import dm.sql.DmdbTime;
import dm.sql.DmdbTimeZone;
import dm.sql.STRUCT;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Converts the server bytes of a scalar of the descriptor's dType into Java values.
 */
public class CType2JType {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static boolean isChar(int dType) {
        return dType == 0 || dType == 1 || dType == 2;
    }

    /**
     * The whole array is decoded in the connection's server encoding, so conn must not be null.
     */
    private static String text(byte[] b, DmdbConnection_bs conn) {
        return Convertion.getString(b, 0, b.length, conn.getServerEncoding());
    }

    /**
     * The masking with 0xffffffffL keeps the low half's sign bit from filling the high half: low
     * 0xFFFFFFFF with high 0 gives 4294967295, not -1.
     */
    private static long getLong(byte[] b) {
        return ((long) Convertion.getInt(b, 4) << 32) | (Convertion.getInt(b, 0) & 0xffffffffL);
    }

    /**
     * The value of a numeric, BOOLEAN or character member as a BigDecimal; other types and text
     * that is not a number raise 6007.
     */
    private static BigDecimal toDecimal(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        try {
            switch (desc.getDType()) {
                // Trimming lets padded text such as " 12 " parse.
                case 0: case 1: case 2: return new BigDecimal(text(b, conn).trim());
                // A single signed byte, so 0xFF reads as -1.
                case 3: case 5: return BigDecimal.valueOf(b[0]);
                case 6: return BigDecimal.valueOf(Convertion.getShort(b, 0));
                case 7: return BigDecimal.valueOf(Convertion.getInt(b, 0));
                case 8: return BigDecimal.valueOf(getLong(b));
                case 9: case 24: return new BigDecimal(Convertion.getString(b, 0, b.length, "US-ASCII").trim());
                // Going through Float.toString gives 0.1f the value 0.1 instead of its binary
                // expansion 0.100000001490116119384765625.
                case 10: return new BigDecimal(Float.toString(Float.intBitsToFloat(Convertion.getInt(b, 0))));
                case 11: return new BigDecimal(Double.toString(Double.longBitsToDouble(getLong(b))));
                case 13: return b[0] != 0 ? BigDecimal.ONE : BigDecimal.ZERO;
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        DBError.throwSQLException(6007);
        return null;
    }

    /**
     * The value rounded to an integer; 6007 when it is not one or lies outside [min, max].
     */
    private static long toIntegral(byte[] b, CommDesc desc, DmdbConnection_bs conn, long min, long max)
            throws SQLException {
        try {
            // HALF_UP rounds 2.5 to 3, -2.5 to -3 and 2.4 to 2. longValueExact throws past the
            // long range, and the bounds reject values that fit a long but not the target, such as
            // 200 for getByte.
            long v = toDecimal(b, desc, conn).setScale(0, RoundingMode.HALF_UP).longValueExact();
            if (v >= min && v <= max)
                return v;
        } catch (ArithmeticException e) {
            // too large for a long
        }
        DBError.throwSQLException(6007);
        return 0;
    }

    /**
     * Year, month and day of the 3 packed date bytes at the start of b.
     */
    private static int[] dateFields(byte[] b) {
        // The year is the low 15 bits of the little-endian short. For example, bytes E8 87 79 give
        // 0x87E8 & 0x7fff = 2024. A field above 9999 is read as negative: 32767 becomes -1.
        int year = Convertion.getShort(b, 0) & 0x7fff;
        if (year > 9999)
            year = (short) (year | 0x8000);
        // The month is bit 7 of b[1] plus the low 3 bits of b[2] shifted left, and the day is the
        // top 5 bits of b[2]. For E8 87 79 that gives month 1 + (1 << 1) = 3 and day 0x78 >> 3 =
        // 15.
        int month = (b[1] >> 7 & 1) + ((b[2] & 7) << 1);
        int day = (b[2] & 0xf8) >> 3 & 31;
        return new int[] { year, month, day };
    }

    private static String dateText(byte[] b) {
        int[] d = dateFields(b);
        // The absolute year is padded to four digits and the sign added back, so 5 gives "0005"
        // and -44 gives "-0044"; month and day get a leading zero below 10.
        String y = String.valueOf(Math.abs(d[0]));
        while (y.length() < 4)
            y = "0" + y;
        return (d[0] < 0 ? "-" : "") + y + (d[1] < 10 ? "-0" : "-") + d[1] + (d[2] < 10 ? "-0" : "-") + d[2];
    }

    /**
     * The packed time of a time or datetime type (15, 16, 22, 23), or null for the others.
     */
    private static DmdbTime timeOf(byte[] b, CommDesc desc) {
        switch (desc.getDType()) {
            // Time-only types hold their 5 time bytes at the start of b.
            case 15: case 22: return new DmdbTime(Convertion.getBytes(b, 0, 5), desc.getScale());
            // Datetime types skip the 3 date bytes that dateFields reads.
            case 16: case 23: return new DmdbTime(Convertion.getBytes(b, 3, 5), desc.getScale());
        }
        return null;
    }

    /**
     * Local time (default zone) of the date and time fields; a missing date is 1970-01-01.
     */
    private static long millisOf(int[] date, DmdbTime time) {
        Calendar cal = Calendar.getInstance();
        // Clearing first zeroes the milliseconds and any other unset field, so the result does not
        // pick up the current time. Calendar months count from 0, hence date[1] - 1.
        cal.clear();
        if (date == null)
            cal.set(1970, 0, 1);
        else
            cal.set(date[0], date[1] - 1, date[2]);
        if (time != null) {
            cal.set(Calendar.HOUR_OF_DAY, time.getHour());
            cal.set(Calendar.MINUTE, time.getMinute());
            cal.set(Calendar.SECOND, time.getSecond());
        }
        return cal.getTimeInMillis();
    }

    private static boolean hasDate(int dType) {
        return dType == 14 || dType == 16 || dType == 23;
    }

    public static String getString(byte[] b, CommDesc desc, DmdbConnection_bs conn, boolean ignored)
            throws SQLException {
        int scale = desc.getScale();
        switch (desc.getDType()) {
            // Character types and the CLOB type (19) are decoded as text in the server encoding.
            case 0: case 1: case 2: case 19: return text(b, conn);
            case 3: case 5: return Byte.toString(b[0]);
            case 6: return Short.toString(Convertion.getShort(b, 0));
            case 7: return Integer.toString(Convertion.getInt(b, 0));
            case 8: return Long.toString(getLong(b));
            // toPlainString avoids exponent notation, so 1E+3 prints as 1000.
            case 9: case 24: return toDecimal(b, desc, conn).toPlainString();
            case 10: return Float.toString(Float.intBitsToFloat(Convertion.getInt(b, 0)));
            case 11: return Double.toString(Double.longBitsToDouble(getLong(b)));
            case 13: return b[0] != 0 ? "true" : "false";
            // Each byte becomes two uppercase hex digits, and masking stops negative bytes from
            // sign-extending: {0x0A, (byte) 0xFF} gives "0AFF".
            case 4: case 12: case 17: case 18:
                char[] hex = new char[b.length * 2];
                for (int i = 0; i < b.length; i++) {
                    hex[2 * i] = HEX[(b[i] >> 4) & 0xf];
                    hex[2 * i + 1] = HEX[b[i] & 0xf];
                }
                return new String(hex);
            case 14: return dateText(b);
            case 15: return timeOf(b, desc).toString();
            case 16: return dateText(b) + " " + timeOf(b, desc).toString();
            case 20: return getIntervalYM(b, desc, conn, false).toString();
            case 21: return getIntervalDT(b, desc, conn, false).toString();
            // Kind 1 for 22 and kind 2 for 23 match Convertion.bytesToTimeZone and
            // bytesToDateTimeZone.
            case 22: return new DmdbTimeZone(b, scale, 1).toString();
            case 23: return new DmdbTimeZone(b, scale, 2).toString();
        }
        DBError.throwSQLException(6007);
        return null;
    }

    public static byte getByte(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        // The range check in toIntegral guarantees that this narrowing cast does not change the
        // value.
        return (byte) toIntegral(b, desc, conn, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public static short getShort(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        return (short) toIntegral(b, desc, conn, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public static int getInt(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        return (int) toIntegral(b, desc, conn, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static long getLong(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        return toIntegral(b, desc, conn, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public static float getFloat(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        // A value beyond the float range becomes infinity through BigDecimal.floatValue instead of
        // raising an error.
        return toDecimal(b, desc, conn).floatValue();
    }

    public static double getDouble(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        return toDecimal(b, desc, conn).doubleValue();
    }

    public static BigDecimal getBigDecimal(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        return toDecimal(b, desc, conn);
    }

    /**
     * True for a nonzero number; character types also accept "true" and "false" in any case.
     */
    public static boolean getBoolean(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        if (isChar(desc.getDType())) {
            // Other text, such as "yes", falls through to toDecimal and raises 6007; "0.0" gives
            // false.
            String s = text(b, conn).trim();
            if ("true".equalsIgnoreCase(s))
                return true;
            if ("false".equalsIgnoreCase(s))
                return false;
        }
        return toDecimal(b, desc, conn).signum() != 0;
    }

    /**
     * A copy of the bytes of a binary or BLOB member.
     */
    public static byte[] getBytes(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        int dType = desc.getDType();
        if (dType != 4 && dType != 12 && dType != 17 && dType != 18)
            DBError.throwSQLException(6007);
        // The copy means later changes by the caller never reach b.
        return b.clone();
    }

    public static Date getDate(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        int dType = desc.getDType();
        // For the DATE, DATETIME and zoned types (14, 16, 23), only the date bytes are used, so
        // the date is midnight local time.
        if (hasDate(dType))
            return new Date(millisOf(dateFields(b), null));
        if (isChar(dType)) {
            try {
                // Date.valueOf takes the yyyy-[m]m-[d]d form; any other text ends in 6007.
                return Date.valueOf(text(b, conn).trim());
            } catch (IllegalArgumentException e) {
                // not a date
            }
        }
        DBError.throwSQLException(6007);
        return null;
    }

    public static Time getTime(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        int dType = desc.getDType();
        DmdbTime time = timeOf(b, desc);
        if (time != null)
            return time.getTime();
        if (isChar(dType)) {
            try {
                // Time.valueOf takes hh:mm:ss only; fractions or zones in the text lead to 6007.
                return Time.valueOf(text(b, conn).trim());
            } catch (IllegalArgumentException e) {
                // not a time
            }
        }
        DBError.throwSQLException(6007);
        return null;
    }

    /**
     * A timestamp of the local date and time fields; the zone of 22 and 23 is ignored.
     */
    public static Timestamp getTimestamp(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        int dType = desc.getDType();
        DmdbTime time = timeOf(b, desc);
        // A date-only member (14) gets time 00:00:00, and a time-only member (15, 22) is placed on
        // 1970-01-01.
        if (dType == 14 || time != null) {
            Timestamp ts = new Timestamp(millisOf(hasDate(dType) ? dateFields(b) : null, time));
            if (time != null)
                ts.setNanos(time.getNano() * 1000);
            return ts;
        }
        if (isChar(dType)) {
            try {
                return Timestamp.valueOf(text(b, conn).trim());
            } catch (IllegalArgumentException e) {
                // not a timestamp
            }
        }
        DBError.throwSQLException(6007);
        return null;
    }

    public static InputStream getAsciiStream(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        // String.getBytes replaces characters US-ASCII cannot hold with '?'.
        return new ByteArrayInputStream(Convertion.getBytes(getString(b, desc, conn, false), "US-ASCII"));
    }

    public static InputStream getUnicodeStream(byte[] b, CommDesc desc, DmdbConnection_bs conn)
            throws SQLException {
        return new ByteArrayInputStream(Convertion.getBytes(getString(b, desc, conn, false), "UTF-8"));
    }

    public static InputStream getBinaryStream(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        return new ByteArrayInputStream(getBytes(b, desc, conn));
    }

    public static Reader getCharacterStream(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        return new StringReader(getString(b, desc, conn, false));
    }

    public static Blob getBlob(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        return new DmdbBlob(getBytes(b, desc, conn), conn);
    }

    /**
     * A CLOB over the bytes of a character or CLOB member.
     */
    public static Clob getClob(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        int dType = desc.getDType();
        if (!isChar(dType) && dType != 19)
            DBError.throwSQLException(6007);
        // CLOB bytes are copied for the same reason as in getBytes.
        return new DmdbClob(b.clone(), conn);
    }

    /**
     * The bytes of a scalar are never an array: always raises 6007.
     */
    public static Array getArray(byte[] b, CommDesc desc, DmdbConnection_bs conn) throws SQLException {
        DBError.throwSQLException(6007);
        return null;
    }

    public static DmdbIntervalYM getIntervalYM(byte[] b, CommDesc desc, DmdbConnection_bs conn, boolean ignored)
            throws SQLException {
        int dType = desc.getDType();
        // The 12-byte form is copied as it is.
        if (dType == 20)
            return new DmdbIntervalYM(b.clone());
        if (isChar(dType))
            return new DmdbIntervalYM(text(b, conn));
        DBError.throwSQLException(6007);
        return null;
    }

    public static DmdbIntervalDT getIntervalDT(byte[] b, CommDesc desc, DmdbConnection_bs conn, boolean ignored)
            throws SQLException {
        int dType = desc.getDType();
        if (dType == 21) {
            // The int at offset 20 of the 24-byte form supplies two 4-bit fields to the
            // constructor; w = 0x36 gives 3 and 6.
            int w = Convertion.getInt(b, 20);
            return new DmdbIntervalDT(b.clone(), (w >> 4) & 0xF, w & 0xF);
        }
        if (isChar(dType))
            return new DmdbIntervalDT(text(b, conn));
        DBError.throwSQLException(6007);
        return null;
    }

    /**
     * The STRUCT as an instance of the class the map names for typeName, read through readSQL;
     * the STRUCT itself when the map names no class.
     */
    public static Object getStruct_SQLData(Map map, STRUCT s, String typeName) throws SQLException {
        // A null map, a missing entry or a value that is not a Class all return the STRUCT
        // unchanged.
        Object cls = map == null ? null : map.get(typeName);
        if (!(cls instanceof Class))
            return s;
        try {
            // The mapped class needs a no-argument constructor that reflection can call. A
            // reflection failure, or a class that is not SQLData, is rethrown below as an
            // SQLException with the original cause.
            Object obj = ((Class<?>) cls).getDeclaredConstructor().newInstance();
            ((SQLData) obj).readSQL(new DmdbSQLInput(map, s.getAttributes()), typeName);
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new SQLException(e.getMessage(), null, 0, e);
        } catch (ClassCastException e) {
            throw new SQLException(e.getMessage(), null, 0, e);
        }
    }
}
