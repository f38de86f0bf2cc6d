/*
 * Builds a tree of descriptors for a user-defined SQL type and turns it into three byte forms.
 * parseDescByName calls SF_DESCRIBE_TYPE on the server, reads the returned BLOB, and hands it to
 * unpack. unpack walks the bytes recursively and creates a child descriptor for each array element
 * type and each record or class member. getPackSize and pack measure and write the same tree into
 * a DmMsgSend, and getClassDescChkInfo builds and caches a compact check buffer through
 * calcChkDescLen and makeChkDesc. Every walk dispatches on dType: 117 and 122 are arrays, 121 is a
 * record, 119 is a class, and any other code is a built-in type carrying prec and scale.
 */
package dm.sql;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.dbaccess.DmMsgSend;
import dm.jdbc.desc.DTypeInfo;
import dm.jdbc.desc.LobDesc;
import dm.jdbc.driver.DmdbBlob;
import dm.jdbc.driver.DmdbCallableStatement_bs;
import dm.jdbc.driver.DmdbConnection_bs;

import java.io.Serializable;
import java.sql.SQLException;

public class TypeDescriptor implements Serializable
{
    // 序列化版本号
    private static final long serialVersionUID = 1L;

    /**
     * Set only through the default null and never read by the code here.
     */
    LobDesc m_lobDesc = null;
    DTypeInfo m_dTypeInfo = null;
    SQLName m_sqlName = null;

    /**
     * Object id and version read from the descriptor; an object id of 4 marks a collection class
     * in both the pack and the check formats.
     */
    int m_objId = -1;
    int m_objVersion = -1;
    /**
     * Outer id, outer version and sub id exist only for collection classes (m_objId == 4). They
     * are filled by unpackClnt and written back by packClass.
     */
    int m_outerId = 0, m_outerVer = 0, m_subId = 0;
    /**
     * Collection kind. Kinds 1 and 2 carry a max count and an element descriptor, kind 3 raises an
     * unsupported-feature error, and any other kind carries nothing more.
     */
    int m_cltnType = 0;
    int m_maxCnt = 0;
    /**
     * Holds 0 for dType 117. For 122 it holds the static length read from the buffer.
     */
    int m_length = 0;        // 数组: 长度
    /**
     * Used as the member count of records and normal classes: it bounds m_fieldsObj and is written
     * as a 2-byte count.
     */
    int m_size = 0;        // UDT size

    /**
     * Every child created during unpack gets this same connection, so the whole tree resolves
     * encodings through one connection.
     */
    DmdbConnection_bs m_conn = null;
    /**
     * Set only on the descriptor that runs parseDescByName. Children leave it null and fall back
     * to the connection's encoding.
     */
    private String m_serverEncoding = null;

    /**
     * Element descriptor of an array or a kind-1/2 collection. A null value makes the size, pack
     * and check walks fail with a NullPointerException.
     */
    public TypeDescriptor m_arrObj = null;
    /**
     * Member descriptors of a record or normal class. They must hold at least m_size entries,
     * because every walk indexes from 0 to m_size - 1.
     */
    public TypeDescriptor[] m_fieldsObj = null;

    /**
     * Cache for getClassDescChkInfo. Once set it is returned as is, even if the tree changes
     * later.
     */
    byte[] m_descBuf = null;

    /**
     * Root descriptor for a named type. The name is parsed by SQLName, and parseDescByName later
     * sends its full name to the server.
     */
    public TypeDescriptor(String typeName, DmdbConnection_bs conn) {
        m_sqlName = new SQLName(typeName);
        this.m_dTypeInfo = new DTypeInfo();
        this.m_conn = conn;
    }
    
    /**
     * Nameless descriptor used for children during unpack. The unpack methods later fill the name
     * and schema/package ids of array, record and class nodes.
     */
    public TypeDescriptor(DmdbConnection_bs conn) {
        this.m_dTypeInfo = new DTypeInfo();
        this.m_sqlName = new SQLName(conn);
        this.m_conn = conn;
    }
    
    public DTypeInfo getDTypeInfo() {
        return m_dTypeInfo;
    }

    /**
     * Fills this tree from the server. The statement is closed in finally, so a failure in
     * execute, getBlob or unpack still releases it.
     */
    public void parseDescByName() throws SQLException {
        byte[] DescBlobVal = null;
        int DescBlobLen = 0;

        // Parameter 1 is the function's BLOB result and parameter 2 is the type's full name.
        DmdbCallableStatement_bs stm = this.m_conn.prepareCall("BEGIN ? = SF_DESCRIBE_TYPE(?); END;");
        try {
            stm.setString(2, this.m_sqlName.m_fulName);
            stm.registerOutParameter(1, java.sql.Types.BLOB);
            stm.execute();
            DmdbBlob blob = (DmdbBlob) stm.getBlob(1);

            // The LOB length is narrowed to int, and getBytes reads from 1-based position 1, so
            // the whole descriptor ends up in one array.
            DescBlobLen = (int) blob.getLobLen();
            DescBlobVal = blob.getBytes(1, DescBlobLen);

            // Set before unpack because unpack decodes every embedded name through
            // getServerEncoding.
            m_serverEncoding = this.m_conn.getServerEncoding();
            unpack(DescBlobVal, 0);
        } finally {
            stm.close();
        }
    }

    public String getFulName() throws SQLException {
        return m_sqlName.getFulName();
    }

    public int getDType() {
        return m_dTypeInfo.getDType();
    }

    public String getServerEncoding() {
        // Uses the parsed encoding when present, otherwise asks the connection on every call.
        return m_serverEncoding == null ? this.m_conn.getServerEncoding() : m_serverEncoding;
    }

    public int getObjId() {
        return m_objId;
    }

    public int getObjVersion() {
        return m_objVersion;
    }

    public int getStaticArrayLength() {
        return m_length;
    }
    
    public int getStrctMemSize() {
    	return m_size;
    }
    
    public int getOuterId() {
        return m_outerId;
    }

    public int getCltnType() {
        return m_cltnType;
    }

    public int getOuterVer() {
        return m_outerVer;
    }

    public int getSubId() {
        return m_subId;
    }

    public int getMaxCnt() {
        return m_maxCnt;
    }

    /**
     * Byte count that pack will write for this node and all its descendants. Each branch must
     * match its pack counterpart exactly. A built-in node is 12 bytes (three ints).
     */
    private static int getPackSize(TypeDescriptor describe) throws SQLException {
        int size = 0;

        switch (describe.m_dTypeInfo.getDType()) {
        case 117:
        case 122:
            size = TypeDescriptor.getPackArraySize(describe);
            break;
        case 121:
            size = TypeDescriptor.getPackRecordSize(describe);
            break;
        case 119:
            size = TypeDescriptor.getPackClassSize(describe);
            break;
        default:
            size += 4; // dType
            size += 4; // prec
            size += 4; // scale
            break;
        }
        return size;
    }

    /**
     * Recursive writer in the same order that getPackSize counts. Unlike unpack, it writes no
     * schema or package id after the name.
     */
    private static void pack(TypeDescriptor describe, DmMsgSend msg) throws SQLException {
        switch (describe.m_dTypeInfo.getDType()) {
        case 117:
        case 122:
            packArray(describe, msg);
            break;
        case 121:
            packRecord(describe, msg);
            break;
        case 119:
            packClass(describe, msg);
            break;
        default:
            msg.setInt(describe.m_dTypeInfo.getDType());
            msg.setInt(describe.m_dTypeInfo.getPrec());
            msg.setInt(describe.m_dTypeInfo.getScale());
            break;
        }
    }

    /**
     * Counts the dType, a 2-byte name length, the encoded name, the id, the version and the static
     * length, then the element. For a name that encodes to 2 bytes with a built-in element:
     * 4+2+2+4+4+4+12 = 32.
     */
    public static int getPackArraySize(TypeDescriptor describe) throws SQLException {
        int size = 0;
        String name = describe.m_sqlName.m_name;

        size += 4; // dType
        size += 2; // 名字长度
        size += Convertion.getBytes(name, describe.getServerEncoding()).length;
        size += 4; // obj_id
        size += 4; // ver
        size += 4; // 静态数组大小
        size += TypeDescriptor.getPackSize(describe.m_arrObj);
        return size;
    }

    public static void packArray(TypeDescriptor describe, DmMsgSend msg) throws SQLException {
        msg.setInt(describe.m_dTypeInfo.getDType());
        String name = describe.m_sqlName.m_name;
        // The length prefix is the byte length in the server encoding, not the char count, so
        // multibyte names are measured correctly.
        msg.setShort(Convertion.getBytes(name, describe.getServerEncoding()).length);
        msg.setString(name, describe.getServerEncoding());
        msg.setInt(describe.m_objId);
        msg.setInt(describe.m_objVersion);
        // Written for both array codes, so a 117 array sends its stored 0.
        msg.setInt(describe.m_length);
        TypeDescriptor.pack(describe.m_arrObj, msg);
    }

    /**
     * Writes the header and then m_size as a 2-byte count, followed by each member.
     * getPackRecordSize gives the matching total.
     */
    public static void packRecord(TypeDescriptor describe, DmMsgSend msg) throws SQLException {
        msg.setInt(describe.m_dTypeInfo.getDType());
        String name = describe.m_sqlName.m_name;
        msg.setShort(Convertion.getBytes(name, describe.getServerEncoding()).length);
        msg.setString(name, describe.getServerEncoding());
        msg.setInt(describe.m_objId);
        msg.setInt(describe.m_objVersion);
        msg.setShort(describe.m_size);

        for (int i = 0; i < describe.m_size; i++)
            TypeDescriptor.pack(describe.m_fieldsObj[i], msg);
    }

    /**
     * For a 2-byte name and two built-in members: 4+2+2+4+4+2 + 2×12 = 42 bytes.
     */
    public static int getPackRecordSize(TypeDescriptor describe) throws SQLException {
        int size = 0;
        String name = describe.m_sqlName.m_name;

        size += 4; // dType
        size += 2; // 名字长度
        size += Convertion.getBytes(name, describe.getServerEncoding()).length;
        size += 4; // obj_id
        size += 4; // ver
        size += 2; // 类型个数

        for (int i = 0; i < describe.m_size; i++) {
            size += TypeDescriptor.getPackSize(describe.m_fieldsObj[i]);
        }
        return size;
    }

    /**
     * Class nodes are measured without members. Only the three collection fields are added when
     * m_objId is 4, which matches what both packClass overloads write.
     */
    public static int getPackClassSize(TypeDescriptor describe) throws SQLException {
        int size = 0;
        String name = describe.m_sqlName.m_name;

        size += 4; // dType
        size += 2; // 名字长度
        size += Convertion.getBytes(name, describe.getServerEncoding()).length;
        size += 4; // obj_id
        size += 4; // ver
        if (describe.m_objId == 4) {
            size += 4; // outer_id
            size += 4; // outer_ver
            size += 2; // sub_id
        }

        return size;
    }

    public static void packClass(TypeDescriptor describe, DmMsgSend msg) throws SQLException {
        msg.setInt(describe.m_dTypeInfo.getDType());
        String name = describe.m_sqlName.m_name;
        msg.setShort(Convertion.getBytes(name, describe.getServerEncoding()).length);
        msg.setString(name, describe.getServerEncoding());
        msg.setInt(describe.m_objId);
        msg.setInt(describe.m_objVersion);
        if (describe.m_objId == 4) {
            msg.setInt(describe.m_outerId);
            msg.setInt(describe.m_outerVer);
            msg.setShort(describe.m_subId);
        }
    }

    /**
     * Same layout as the other packClass, but written at absolute positions starting at pos.
     * Returns the offset just past the last byte, so a caller can continue writing there.
     */
    public static int packClass(TypeDescriptor describe, DmMsgSend msg, int pos) throws SQLException {
        int off = pos;
        msg.setInt(describe.m_dTypeInfo.getDType(), off);
        off += 4;

        int length = 0;
        String name = describe.m_sqlName.m_name;
        msg.setShort(Convertion.getBytes(name, describe.getServerEncoding()).length, off);
        off += 2;
        // Advances by the count setString returns rather than by the precomputed encoded length.
        length = msg.setString(name, describe.getServerEncoding(), off);
        off += length;

        msg.setInt(describe.m_objId, off);
        off += 4;
        msg.setInt(describe.m_objVersion, off);
        off += 4;
        if (describe.m_objId == 4) {
            msg.setInt(describe.m_outerId, off);
            off += 4;
            msg.setInt(describe.m_outerVer, off);
            off += 4;
            msg.setShort(describe.m_subId, off);
            off += 2;
        }
        return off;
    }

    /**
     * Reads one node starting at pos and returns the offset just past it, including all children.
     * Callers chain this return value to read sibling nodes one after another.
     */
    public int unpack(byte[] descBuf, int pos) throws SQLException {
        int offset = pos;
        // The first 4 bytes of every node are its dType, stored before dispatch so the branch
        // helpers can check it.
        int dType = Convertion.getInt(descBuf, offset);
        offset += 4;
        this.m_dTypeInfo.setDType(dType);
        switch (dType) {
        case 117:
        case 122:
            offset = unpackArray(descBuf, offset);
            break;
        case 121:
            offset = unpackRecord(descBuf, offset);
            break;
        case 119:
            offset = unpackClass(descBuf, offset);
            break;
        // A built-in node carries only prec and scale, so it takes 12 bytes in total with its
        // dType.
        default:
            int prec = Convertion.getInt(descBuf, offset);
            this.m_dTypeInfo.setPrec(prec);
            offset += 4;
            int scale = Convertion.getInt(descBuf, offset);
            this.m_dTypeInfo.setScale(scale);
            offset += 4;
            break;
        }
        return offset;
    }

    /**
     * Layout after dType: a 2-byte name length, the name, then schema id, package id, object id,
     * version and static length (4 bytes each), then the element node. That is 22 bytes plus the
     * name before the element.
     */
    private int unpackArray(byte[] descBuf, int pos) throws SQLException {
        int offset = pos;
        // 反解array
        short length = Convertion.getShort(descBuf, offset);
        offset += 2;
        // The name length is a signed short, so names longer than 32767 bytes would read as
        // negative.
        String str = Convertion.getString(descBuf, offset, length, getServerEncoding());
        offset += length;
        m_sqlName.m_name = str;
        m_sqlName.m_schId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_sqlName.m_packId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_objId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_objVersion = Convertion.getInt(descBuf, offset);
        offset += 4;
        // A 117 array ignores the stored length, but the 4-byte slot is still skipped below,
        // because the offset increment sits outside the if/else.
        if (m_dTypeInfo.getDType() == 117)
            m_length = 0;
        else
            // 静态数组
            m_length = Convertion.getInt(descBuf, offset);
        offset += 4;
        // The element is unpacked into a fresh child that shares this connection, and it continues
        // from the current offset.
        m_arrObj = new TypeDescriptor(m_conn);
        offset = m_arrObj.unpack(descBuf, offset);

        return offset;
    }

    /**
     * Same header as an array up to the version. After that comes a 2-byte member count and then
     * that many member nodes, back to back.
     */
    private int unpackRecord(byte[] descBuf, int pos) throws SQLException {
        int offset = pos;
        short length = Convertion.getShort(descBuf, offset);
        offset += 2;
        String str = Convertion.getString(descBuf, offset, length, getServerEncoding());
        offset += length;
        m_sqlName.m_name = str;
        m_sqlName.m_schId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_sqlName.m_packId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_objId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_objVersion = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_size = Convertion.getShort(descBuf, offset);
        offset += 2;
        // If the member count is read as a negative short, allocating this array throws
        // NegativeArraySizeException.
        m_fieldsObj = new TypeDescriptor[m_size];
        for (int i = 0; i < m_size; i++) {
            m_fieldsObj[i] = new TypeDescriptor(m_conn);
            offset = m_fieldsObj[i].unpack(descBuf, offset);
        }
        return offset;
    }

    /**
     * Collection kinds 1 and 2 carry a 4-byte max count followed by one element node.
     */
    private int unpackClnt_nestTab(byte[] descBuf, int pos) throws SQLException {
        int offset = pos;
        m_maxCnt = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_arrObj = new TypeDescriptor(m_conn);
        offset = m_arrObj.unpack(descBuf, offset);
        return offset;
    }

    /**
     * Reads the collection-only fields in the order that packClass writes them: outer id, outer
     * version, sub id, then the 2-byte collection kind.
     */
    private int unpackClnt(byte[] descBuf, int pos) throws SQLException {
        int offset = pos;
        m_outerId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_outerVer = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_subId = Convertion.getShort(descBuf, offset);
        offset += 2;
        m_cltnType = Convertion.getShort(descBuf, offset);
        offset += 2;
        switch(m_cltnType) {
        case 1:
        case 2:
            offset = unpackClnt_nestTab(descBuf, offset);
            break;
        case 3:
            // Kind 3 stops parsing with an SQLException, so no offset past this point is returned.
            DBError.throwUnsupportedSQLException();
            break;
        default:
            break;
        }
        return offset;
    }

    /**
     * Shares the array/record header. Then m_objId decides the rest: 4 reads the collection block,
     * and any other value reads a member count and members as a record does.
     */
    private int unpackClass(byte[] descBuf, int pos) throws SQLException {
        int offset = pos;
        int i = 0;
        // 反解class
        short length = Convertion.getShort(descBuf, offset);
        offset += 2;
        String str = Convertion.getString(descBuf, offset, length, getServerEncoding());
        offset += length;
        m_sqlName.m_name = str;

        m_sqlName.m_schId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_sqlName.m_packId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_objId = Convertion.getInt(descBuf, offset);
        offset += 4;
        m_objVersion = Convertion.getInt(descBuf, offset);
        offset += 4;
        if (m_objId == 4) {
            offset = unpackClnt(descBuf, offset);
        } else {
            m_size = Convertion.getShort(descBuf, offset);
            offset += 2;
            m_fieldsObj = new TypeDescriptor[m_size];
            for (i = 0; i < m_size; i++) {
                m_fieldsObj[i] = new TypeDescriptor(m_conn);
                offset = m_fieldsObj[i].unpack(descBuf, offset);
            }
        }
        return offset;
    }

    /**
     * Array entry in the check format: a 2-byte type, a 4-byte length, then the element. With a
     * built-in element that is 2+4+6 = 12 bytes.
     */
    private int calcChkDescLen_array(TypeDescriptor descObj) throws SQLException {
        int chkDescSize = 0;
        /* dType */
        chkDescSize += 2;
        /* arrSize */
        chkDescSize += 4;
        /* Sub memeber */
        chkDescSize += calcChkDescLen(descObj.m_arrObj);

        return chkDescSize;
    }

    private int calcChkDescLen_record(TypeDescriptor descObj) throws SQLException {
        int chkDescSize = 0;
        /* dType */
        chkDescSize += 2;
        /* memSize */
        chkDescSize += 2;
        /* Sub memebers */
        for (int i = 0; i < descObj.m_size; i++)
            chkDescSize += calcChkDescLen(descObj.m_fieldsObj[i]);

        return chkDescSize;
    }

    /**
     * Normal class body: a 2-byte member count plus each member. calcChkDescLen_class adds the
     * class's own dType and flag bytes.
     */
    private int calcChkDescLen_class_normal(TypeDescriptor descObj) throws SQLException {
        int chkDescSize = 0;
        /* memSize */
        chkDescSize += 2;
        /* Sub memebers */
        for (int i = 0; i < descObj.m_size; i++)
            chkDescSize += calcChkDescLen(descObj.m_fieldsObj[i]);

        return chkDescSize;
    }

    /**
     * The max count is always counted, even for kinds that have no element node.
     * makeChkDesc_class_clnt always writes it, so the two stay in step.
     */
    private int calcChkDescLen_class_cnlt(TypeDescriptor descObj) throws SQLException {
        int chkDescSize = 0;
        /* cltn_type */
        chkDescSize += 2;
        /* max_cnt */
        chkDescSize += 4;
        switch(descObj.getCltnType()) {
        case 1:
        case 2:
            chkDescSize += calcChkDescLen(descObj.m_arrObj);
            break;
        case 3:
            DBError.throwUnsupportedSQLException();
            break;
        default:
            break;
        }
        return chkDescSize;
    }

    /**
     * Each class entry starts with a 2-byte type and a 1-byte normal/collection flag. A collection
     * of kind 1 with a built-in element is 2+1+2+4+6 = 15 bytes.
     */
    private int calcChkDescLen_class(TypeDescriptor descObj) throws SQLException {
        int chkDescSize = 0;
        /* dType */
        chkDescSize += 2;
        /* normal/collection class */
        chkDescSize += 1;
        if (descObj.m_objId == 4) {
            /* collection class */
            chkDescSize += calcChkDescLen_class_cnlt(descObj);
        } else {
            /* class */
            chkDescSize += calcChkDescLen_class_normal(descObj);
        }
        return chkDescSize;
    }

    /**
     * A built-in entry is 6 bytes, because prec and scale shrink to shorts in this format.
     */
    private int calcChkDescLen_buildin(TypeDescriptor descObj) {
        int chkDescSize = 0;
        /* dType */
        chkDescSize += 2;
        /* prec */
        chkDescSize += 2;
        /* scale */
        chkDescSize += 2;
        return chkDescSize;
    }

    /**
     * Gives the exact size of the buffer that makeChkDesc fills. Both switches must dispatch
     * identically, or makeChkDesc writes past the end of m_descBuf or leaves bytes unset.
     */
    private int calcChkDescLen(TypeDescriptor descObj) throws SQLException {
        int chkDescSize = 0;
        int dType = descObj.getDType();

        switch (dType) {
        case 117: // Array
        case 122:
            chkDescSize = calcChkDescLen_array(descObj);
            break;

        case 121: // Record
            chkDescSize = calcChkDescLen_record(descObj);
            break;

        case 119: // Class
            chkDescSize = calcChkDescLen_class(descObj);
            break;

        default: // base type and lob type
            chkDescSize = calcChkDescLen_buildin(descObj);
            break;
        }
        return chkDescSize;
    }

    /**
     * Writes into m_descBuf and returns the next free offset. The type short is the literal 117
     * for every array code.
     */
    private int makeChkDesc_array(int offset, TypeDescriptor descObj) throws SQLException {
        // dType
        Convertion.setShort(m_descBuf, offset, (short) 117);
        offset += 2;
        // arrSize
        Convertion.setInt(m_descBuf, offset, descObj.m_length);
        offset += 4;
        // Sub
        offset = makeChkDesc(offset, descObj.m_arrObj);

        return offset;
    }

    private int makeChkDesc_record(int offset, TypeDescriptor descObj) throws SQLException {
        // dType
        Convertion.setShort(m_descBuf, offset, (short) 121);
        offset += 2;
        // memSize
        Convertion.setShort(m_descBuf, offset, (short) descObj.m_size);
        offset += 2;
        // Sub memeber info
        for (int i = 0; i < descObj.m_size; i++)
            offset = makeChkDesc(offset, descObj.m_fieldsObj[i]);
        return offset;
    }

    private int makeChkDesc_buildin(int offset, TypeDescriptor descObj) {
        // dType
        short dType = (short) descObj.getDType();
        Convertion.setShort(m_descBuf, offset, dType);
        offset += 2;
        short val;
        // prec and scale stay 0 for type 12
        // prec
        if (dType == 0x0C) {
            val = (short) 0;
        } else {
            val = (short) descObj.getDTypeInfo().getPrec();
        }

        Convertion.setShort(m_descBuf, offset, val);
        offset += 2;

        if (dType == 0x0C) {
            val = (short) 0;
        } else {
            val = (short) descObj.getDTypeInfo().getScale();
        }
        // scale
        Convertion.setShort(m_descBuf, offset, val);
        offset += 2;
        return offset;
    }

    private int makeChkDesc_class_normal(int offset, TypeDescriptor descObj) throws SQLException {
        // 普通class
        Convertion.setShort(m_descBuf, offset, (short) descObj.m_size);
        offset += 2;

        for (int i = 0; i < descObj.m_size; i++) {
            offset = makeChkDesc(offset, descObj.m_fieldsObj[i]);
        }
        return offset;
    }

    private int makeChkDesc_class_clnt(int offset, TypeDescriptor descObj) throws SQLException {
        // clnt class
        // cltn_type
        Convertion.setShort(m_descBuf, offset, (short) descObj.m_cltnType);
        offset += 2;
        // max_cnt
        Convertion.setInt(m_descBuf, offset, descObj.getMaxCnt());
        offset += 4;
        switch(descObj.m_cltnType) {
        case 1:
        case 2:
            offset = makeChkDesc(offset, descObj.m_arrObj);
            break;
        case 3:
            DBError.throwUnsupportedSQLException();
            break;
        default:
            break;
        }
        return offset;
    }

    private int makeChkDesc_class(int offset, TypeDescriptor descObj) throws SQLException {
        // dType
        Convertion.setShort(m_descBuf, offset, (short) 119);
        offset += 2;
        // The flag byte tells the reader which body follows: 1 for a collection (object id 4), 0
        // for a normal class.
        boolean isClntClass = false;
        if (descObj.m_objId == 4) {
            isClntClass = true;
        }
        // isClntClass
        if (isClntClass) {
            Convertion.setByte(m_descBuf, offset, (byte) 1);
        } else {
            Convertion.setByte(m_descBuf, offset, (byte) 0);
        }
        offset += 1;

        if (isClntClass) {
            offset = makeChkDesc_class_clnt(offset, descObj);
        } else {
            offset = makeChkDesc_class_normal(offset, descObj);
        }

        return offset;
    }

    /**
     * Recursive writer for the check format. It dispatches on the same codes as calcChkDescLen,
     * and each branch returns the offset just past what it wrote.
     */
    private int makeChkDesc(int offset, TypeDescriptor descObj) throws SQLException {
        int dType = descObj.getDType();

        switch (dType) {
        case 117: // Array
        case 122:
            offset = makeChkDesc_array(offset, descObj);
            break;
        case 121: // Record
            offset = makeChkDesc_record(offset, descObj);
            break;
        case 119: // Class
            offset = makeChkDesc_class(offset, descObj);
            break;
        default: // base type and lob type
            offset = makeChkDesc_buildin(offset, descObj);
            break;
        }
        return offset;
    }

    /**
     * Builds the buffer once and reuses it on later calls. The size is computed first so the array
     * is allocated exactly, and then it is filled from offset 0.
     */
    public byte[] getClassDescChkInfo() throws SQLException {
        if (m_descBuf != null)
            return m_descBuf;

        int chkDescSize = calcChkDescLen(this);

        // allocate memory
        m_descBuf = new byte[chkDescSize];
        int offset = 0;
        // make description information
        offset = makeChkDesc(offset, this);
        return m_descBuf;
    }
}
