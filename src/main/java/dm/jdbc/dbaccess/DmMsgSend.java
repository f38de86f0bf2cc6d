/*
 * Builds an outgoing message in one array that grows as needed, where m_len marks the end of the
 * written message. Appends go at m_len; positioned writes may overwrite earlier bytes, such as a
 * length written after its content.
 */
package dm.jdbc.dbaccess;

import dm.jdbc.dataConvertion.Convertion;

/**
 * A growing message buffer, little-endian. The set methods without a position append; those with
 * one write at that position and extend the message when they pass its end.
 */
public class DmMsgSend {
    private byte[] m_buf = new byte[256];
    private int m_len = 0;

    private void write(byte[] b, int pos) {
        // The buffer doubles, or grows to exactly fit if doubling is too small. Writing 4 bytes at
        // 300 into a 256-byte buffer grows it to 512; bytes 256 to 299 stay zero and the length
        // becomes 304.
        if (pos + b.length > m_buf.length) {
            byte[] tmp = new byte[Math.max(m_buf.length * 2, pos + b.length)];
            System.arraycopy(m_buf, 0, tmp, 0, m_len);
            m_buf = tmp;
        }
        System.arraycopy(b, 0, m_buf, pos, b.length);
        // The length only grows, so overwriting inside the message keeps its end.
        m_len = Math.max(m_len, pos + b.length);
    }

    public void setInt(int v) {
        write(Convertion.IntToByteArray(v), m_len);
    }

    public void setShort(int v) {
        write(Convertion.shortToByteArray((short) v), m_len);
    }

    /**
     * Appends the string's bytes only; callers write the length first.
     */
    public void setString(String s, String encoding) {
        write(Convertion.getBytes(s, encoding), m_len);
    }

    public void setInt(int v, int pos) {
        write(Convertion.IntToByteArray(v), pos);
    }

    public void setShort(int v, int pos) {
        write(Convertion.shortToByteArray((short) v), pos);
    }

    /**
     * Returns the number of bytes written.
     */
    public int setString(String s, String encoding, int pos) {
        byte[] b = Convertion.getBytes(s, encoding);
        write(b, pos);
        return b.length;
    }

    public int getLength() {
        return m_len;
    }

    public byte[] getBytes() {
        // A copy trimmed to m_len, so later writes do not change arrays already returned.
        return Convertion.getBytes(m_buf, 0, m_len);
    }
}
