/*
 * Orders byte arrays by signed byte values, so (byte) 0x80, which is -128, sorts before 1, and a
 * prefix sorts before the longer array.
 */
package dm.jdbc.util;

public class Comparison {
    /**
     * Compares byte by byte, then by length: 0 when equal, negative when b1 sorts first.
     */
    public static int compareBytes(byte[] b1, byte[] b2) {
        int len = Math.min(b1.length, b2.length);
        for (int i = 0; i < len; i++) {
            if (b1[i] != b2[i])
                return b1[i] - b2[i];
        }
        return b1.length - b2.length;
    }
}
