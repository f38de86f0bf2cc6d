/*
 * Holds the dType code, precision and scale that the converters branch on. All three start at
 * zero, so an unset value reports dType 0, a character type for CType2JType.
 */
package dm.jdbc.desc;

import java.io.Serializable;

/**
 * A member's built-in type: its dType code, precision and scale.
 */
public class DTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int m_dType = 0;
    private int m_prec = 0;
    private int m_scale = 0;

    public int getDType() {
        return m_dType;
    }

    public void setDType(int dType) {
        m_dType = dType;
    }

    public int getPrec() {
        return m_prec;
    }

    public void setPrec(int prec) {
        m_prec = prec;
    }

    public int getScale() {
        return m_scale;
    }

    public void setScale(int scale) {
        m_scale = scale;
    }
}
