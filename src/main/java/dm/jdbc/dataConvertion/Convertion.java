/*
 * Reads and writes little-endian shorts and ints at an offset, copies byte ranges, and turns
 * strings into bytes and back by charset name. CType2JType, DmMsgSend and the binders build on
 * these helpers. The set methods copy from the array encoders, so a write needs 2 or 4 bytes of
 * room at off or arraycopy throws. The class also turns text into binary or BIT array items and
 * gives the packed forms of time-zone values.
 */
package dm.jdbc.dataConvertion;

import dm.sql.DmdbTimeZone;

import java.nio.charset.Charset;

/**
 * Byte helpers for the server format. Numbers are little-endian: the lowest byte comes first.
 */
public class Convertion {

    /**
     * Bytes 01 02 00 00 give 0x0201 = 513. Each byte is masked so that a negative byte does not
     * set the higher bits.
     */
    public static int getInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    public static short getShort(byte[] b, int off) {
        return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
    }

    public static byte getByte(byte[] b, int off) {
        return b[off];
    }

    public static void setInt(byte[] b, int off, int v) {
        System.arraycopy(IntToByteArray(v), 0, b, off, 4);
    }

    public static void setShort(byte[] b, int off, short v) {
        System.arraycopy(shortToByteArray(v), 0, b, off, 2);
    }

    public static void setByte(byte[] b, int off, byte v) {
        b[off] = v;
    }

    /**
     * A fresh array of len bytes; an out-of-range off or len makes arraycopy throw.
     */
    public static byte[] getBytes(byte[] b, int off, int len) {
        byte[] res = new byte[len];
        System.arraycopy(b, off, res, 0, len);
        return res;
    }

    public static byte[] getBytes(String s, String encoding) {
        // An unknown charset name makes Charset.forName throw, and characters the charset cannot
        // hold become its replacement bytes.
        return s.getBytes(Charset.forName(encoding));
    }

    public static String getString(byte[] b, int off, int len, String encoding) {
        return new String(b, off, len, Charset.forName(encoding));
    }

    public static byte[] IntToByteArray(int v) {
        return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
    }

    public static byte[] shortToByteArray(short v) {
        return new byte[] { (byte) v, (byte) (v >> 8) };
    }

    public static int fourByteToInt(byte[] b) {
        return getInt(b, 0);
    }

    /**
     * The items of a binary or BIT array from text, at least count bytes, zero-padded. For BIT (3)
     * each character is one item, '1' giving 1 and any other 0; for binary (4, 17, 18) the items
     * are the text's bytes in the encoding.
     */
    public static byte[] String_char_2CType(String s, int count, int dType, String encoding) {
        byte[] src = null;
        if (dType == 3) {
            src = new byte[s.length()];
            for (int i = 0; i < src.length; i++)
                src[i] = (byte) (s.charAt(i) == '1' ? 1 : 0);
        } else {
            src = getBytes(s, encoding);
        }
        // The result is never shorter than the text: "101" with dType 3 and count 5 gives {1, 0,
        // 1, 0, 0}, and a longer text keeps every byte.
        byte[] res = new byte[Math.max(count, src.length)];
        System.arraycopy(src, 0, res, 0, src.length);
        return res;
    }

    /**
     * TIME WITH TIME ZONE: the 7 packed bytes of the value's 12-byte form. A value decoded from the
     * server already holds its packed form, which is given back as it is.
     */
    public static byte[] TimeZoneToByteArray(DmdbTimeZone tz) {
        byte[] v = tz.getValueBytes();
        // Only a 12-byte form is packed; any other length is taken to be already packed and
        // copied.
        return v.length == 12 ? DmdbTimeZone.timeZoneEncodeFast(v) : v.clone();
    }

    /**
     * DATETIME WITH TIME ZONE: the 10 packed bytes of the value's 12-byte form, or the packed form
     * of a value decoded from the server.
     */
    public static byte[] DateTimeZoneToByteArray(DmdbTimeZone tz) {
        byte[] v = tz.getValueBytes();
        return v.length == 12 ? DmdbTimeZone.datetimeZoneEncodeFast(v) : v.clone();
    }

    public static DmdbTimeZone bytesToTimeZone(byte[] b, int scale) {
        return new DmdbTimeZone(b, scale, 1);
    }

    public static DmdbTimeZone bytesToDateTimeZone(byte[] b, int scale) {
        return new DmdbTimeZone(b, scale, 2);
    }
}
