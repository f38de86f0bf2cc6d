/*
 * Carries one member's type description for the converters. The dType, precision and scale getters
 * read through BaseInfo to its DTypeInfo, so replacing that DTypeInfo changes what they return.
 */
package dm.jdbc.desc;

/**
 * Describes one scalar value for the converters: its type info and, for a LOB, its LOB
 * descriptor.
 */
public class CommDesc {
    private BaseInfo m_baseInfo = new BaseInfo();
    private LobDesc m_lobDesc = null;

    public static class BaseInfo {
        /**
         * Starts as an all-zero DTypeInfo, which the converters read as a character type.
         */
        private DTypeInfo m_dTypeInfo = new DTypeInfo();

        public DTypeInfo getDTypeInfo() {
            return m_dTypeInfo;
        }

        public void setDTypeInfo(DTypeInfo dTypeInfo) {
            m_dTypeInfo = dTypeInfo;
        }
    }

    public BaseInfo getBaseInfo() {
        return m_baseInfo;
    }

    public void setLobDesc(LobDesc lobDesc) {
        m_lobDesc = lobDesc;
    }

    public int getDType() {
        return m_baseInfo.getDTypeInfo().getDType();
    }

    public int getPrec() {
        return m_baseInfo.getDTypeInfo().getPrec();
    }

    public int getScale() {
        return m_baseInfo.getDTypeInfo().getScale();
    }
}
