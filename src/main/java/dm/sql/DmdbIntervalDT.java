/*
 * Holds a day-time interval as separate day, hour, minute, second and fraction fields under one of
 * ten qualifier codes, and converts it between a 24-byte buffer, an `INTERVAL '…' …` literal and
 * those fields. Text input flows through parseIntervDTString, which calls checkSign, then one
 * field setter that fixes type and the fields, then setPrecForSvr, which resolves and validates
 * the precisions. getDTString and convertStrToBs turn the fields back into text or bytes. The type
 * code is shared state: equals, getDTString and checkPrec switch on it and ignore fields it does
 * not cover, so a setter must run before any precision check.
 */
package dm.sql;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.util.StringUtil;

import java.sql.SQLException;

/**
 * Implements Cloneable, so super.clone in clone does not throw and clone never returns null.
 */
public class DmdbIntervalDT implements Cloneable
{
    /**
     * Each code is the type assigned by one setter (QUA_D by setDay, QUA_DHMS by setDayToSecond,
     * QUA_S by setSecond and so on). Codes 3–6, 7–9, 10–11 and 12 share a leading field, which the
     * range tests in hashCode rely on.
     */
    public static final byte QUA_D = 3;
    public static final byte QUA_DH = 4;
    public static final byte QUA_DHM = 5;
    public static final byte QUA_DHMS = 6;
    public static final byte QUA_H = 7;
    public static final byte QUA_HM = 8;
    public static final byte QUA_HMS = 9;
    public static final byte QUA_M = 10;
    public static final byte QUA_MS = 11;
    public static final byte QUA_S = 12;
    /**
     * Wire layout, as the getters and convertStrToBs use it: four-byte values at offsets 0, 4, 8,
     * 12 and 16 for days, hours, minutes, seconds and fraction, and the packed precision word at
     * 20. Only the byte constructor fills it; parsed objects leave it untouched.
     */
    private byte[] dt = new byte[24];
    /**
     * Selects which fields are meaningful; fields outside the qualifier stay 0 and are skipped by
     * equals, getDTString and checkPrec.
     */
    public byte type = QUA_D;
    /**
     * Digits the leading field is zero-padded to in getDTString, and the most digits checkPrec
     * allows it; 2 is also getPrec's default when the text has no parentheses.
     */
    private int loadPrec = 2;
    /**
     * Set only by the three-argument string constructor, so getPrec returns the given precision
     * instead of reading the text.
     */
    private boolean isLoadPrecSet = false;
    /**
     * Number of fraction digits getMsecString keeps; 6 shows the full microsecond value.
     */
    private int secPrec = 6;
    private boolean isSecPrecSet = false;
    /**
     * Set by checkSign when a minus precedes the opening quote; each setter negates only the
     * leading field with it.
     */
    private boolean m_negative = false;
    public int days = 0;
    public int hours = 0;
    public int minutes = 0;
    public int seconds = 0;
    /**
     * Millionths of a second. Parsed values are never negative, but a value read from bytes may
     * be, which is why getDTString also tests fraction for a sign.
     */
    public int fraction = 0;
    /**
     * Packed as (type << 8) + (loadPrec << 4) + secPrec after parsing, or read whole from offset
     * 20 of a buffer.
     */
    private int precForSvr = 0;
    
    /**
     * Copies the fields shallowly and then gives the copy its own dt array, so writes to one
     * buffer do not show in the other.
     */
    public final Object clone(){
        DmdbIntervalDT o=null;
        try{
            o=(DmdbIntervalDT)super.clone();
            if (dt != null) o.dt = dt.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return o;
    }
    

    public int hashCode() {
        // Like equals, leaves the precisions out: the qualifier and its leading field.
        return type * 31 + (type <= QUA_DHMS ? days : type <= QUA_HMS ? hours : type <= QUA_MS ? minutes : seconds);
    }

    
    /**
     * Compares only the fields the shared qualifier covers. Fractions are compared as
     * getMsecString output, so each side truncates to its own secPrec; with secPrec 2, fractions
     * 500000 and 509999 both give "50" and compare equal.
     */
    public boolean equals(Object o)
    {
        if(o==null || !(o instanceof DmdbIntervalDT)) return false;
        //比较是否是相同类型的intervalDT
        DmdbIntervalDT iDT=(DmdbIntervalDT)o;
        if(iDT.type!=type) return false;
        switch(type){
        case QUA_D:
            if(this.days==iDT.days) return true;
            break;
        case QUA_DH:
            if(this.days==iDT.days && this.hours==iDT.hours) return true;
            break;
        case QUA_DHM:
            if(this.days==iDT.days && this.hours==iDT.hours && this.minutes==iDT.minutes) return true;
            break;
        case QUA_DHMS:
            if(this.days==iDT.days && this.hours==iDT.hours && this.minutes==iDT.minutes && 
                    this.seconds==iDT.seconds && this.getMsecString().equals(iDT.getMsecString())) return true;
            break;     
        case QUA_H:
            if(this.hours==iDT.hours) return true;
            break;
        case QUA_HM:
            if(this.hours==iDT.hours && this.minutes==iDT.minutes) return true;
            break;
        case QUA_HMS:
            if(this.hours==iDT.hours && this.minutes==iDT.minutes && 
                    this.seconds==iDT.seconds && this.getMsecString().equals(iDT.getMsecString())) return true;
            break;
        case QUA_M:
            if(this.minutes==iDT.minutes) return true;
            break;
        case QUA_MS:
            if(this.minutes==iDT.minutes && this.seconds==iDT.seconds && this.getMsecString().equals(iDT.getMsecString())) return true;
            break;
        case QUA_S:
            if(this.seconds==iDT.seconds && this.getMsecString().equals(iDT.getMsecString())) return true;
            break;
        }
        return false;
    }


    public int getPrecForSvr() {
        return precForSvr;
    }

    /**
     * Decodes a 24-byte buffer; the field getters run before precForSvr is read, and only the
     * fields of the stored qualifier are filled. The loadPrec and secPrec arguments are kept as
     * given and are not compared with the word at offset 20.
     */
    public DmdbIntervalDT(byte[] dt, int loadPrec, int secPrec) {
        this.dt = dt;
        this.loadPrec = loadPrec;
        this.secPrec = secPrec;
        // Byte 21 lies inside the four-byte precision word at offset 20, which is read whole into
        // precForSvr below.
        type = this.dt[21];
        switch (type) {
            case QUA_D:
                this.days = getDay();
                break;
            case QUA_DH:
                this.days = getDay();
                this.hours = getHour();
                break;
            case QUA_DHM:
                this.days = getDay();
                this.hours = getHour();
                this.minutes = getMinute();
                break;
            case QUA_DHMS:
                this.days = getDay();
                this.hours = getHour();
                this.minutes = getMinute();
                this.seconds = getSecond();
                this.fraction = getMsec();
                break;
            case QUA_H:
                this.hours = getHour();
                break;
            case QUA_HM:
                this.hours = getHour();
                this.minutes = getMinute();
                break;
            case QUA_HMS:
                this.hours = getHour();
                this.minutes = getMinute();
                this.seconds = getSecond();
                this.fraction = getMsec();
                break;
            case QUA_M:
                this.minutes = getMinute();
                break;
            case QUA_MS:
                this.minutes = getMinute();
                this.seconds = getSecond();
                this.fraction = getMsec();
                break;
            case QUA_S:
                this.seconds = getSecond();
                this.fraction = getMsec();
                break;
        }
        precForSvr = Convertion.getInt(this.dt,20);
    }

    /**
     * Precisions come from the parentheses in the text, or default to 2 and 6.
     */
    public DmdbIntervalDT(String strVal) throws SQLException {
        parseIntervDTString(strVal);
    }
    
    /**
     * Both flags are set before parsing so getPrec returns these values; checkPrec still rejects a
     * leading field with more digits than loadPrec.
     */
    public DmdbIntervalDT(String str, int loadPrec, int secPrec) throws SQLException{
        this.loadPrec=loadPrec;
        this.secPrec=secPrec;
        isLoadPrecSet=true;
        isSecPrecSet=true;
        parseIntervDTString(str);
    }

    /**
     * Drops the first and last characters, the quotes. Example: "'-3'" gives days -3 from
     * parseInt; "-'3'" reaches here as "'3'" with m_negative set and also gives -3. Non-digits
     * raise NumberFormatException, not SQLException.
     */
    private void setDay(String strVal) {
        type = QUA_D;
        strVal = strVal.substring(1, strVal.length() - 1);
        int temp = Integer.parseInt(strVal);
        if (m_negative)
            temp *= -1;
        days = temp;
    }

    private void setHour(String strVal) {
        type = QUA_H;
        strVal = strVal.substring(1, strVal.length() - 1);
        int temp = Integer.parseInt(strVal);
        if (m_negative)
            temp *= -1;
        hours = temp;
    }

    private void setMinute(String strVal) throws SQLException {
        type = QUA_M;
        strVal = strVal.substring(1, strVal.length() - 1);
        int temp = Integer.parseInt(strVal);
        if (m_negative)
            temp *= -1;
        minutes = temp;
    }

    /**
     * Example: "'6.5'" splits into 6 and 5; "0.5" times 1000000 gives seconds 6 and fraction
     * 500000. With no point, fraction is 0. A negative sign affects seconds only.
     */
    private void setSecond(String strVal) {
        type = QUA_S;
        strVal = strVal.substring(1, strVal.length() - 1);
        String[] timestamp = StringUtil.split(strVal, ".");
        int temp = Integer.parseInt(timestamp[0]);
        if (m_negative)
            temp *= -1;
        int frac = 0;
        if (timestamp.length > 1) {
            StringBuffer str = new StringBuffer(10);
            str.append("0");
            str.append(".");
            str.append(timestamp[1]);
            // The digits after the point are read as a decimal fraction and scaled to microseconds,
            // and anything finer is dropped; getMsecString shows the first secPrec digits.
            // Example: "6.5" gives 500000; "6.1234567" gives 123456.
            frac=(int)(Double.valueOf(str.toString())*1000000);
        }
        seconds = temp;
        fraction = frac;
    }

    /**
     * Example: "'10:20:30.25'" gives hours 10, minutes 20, seconds 30 and fraction 250000; only
     * hours is negated when m_negative is set.
     */
    private void setHourToSecond(String strVal) {
        type = QUA_HMS;
        strVal = strVal.substring(1, strVal.length() - 1);
        String[] timestamp = StringUtil.split(strVal, ":.");
        int tempH = Integer.parseInt(timestamp[0]);
        if (m_negative)
            tempH *= -1;
        int tempM = Integer.parseInt(timestamp[1]);
        int tempS = Integer.parseInt(timestamp[2]);
        int frac = 0;
        if (timestamp.length > 3) {
            StringBuffer str = new StringBuffer(10);
            str.append("0");
            str.append(".");
            str.append(timestamp[3]);
            frac=(int)(Double.valueOf(str.toString())*1000000);
        }
        hours = tempH;
        minutes = tempM;
        seconds = tempS;
        fraction = frac;
    }

    /**
     * Example: "'5:07'" gives hours 5 and minutes 7; ranges are checked later by checkPrec.
     */
    private void setHourToMinute(String strVal) {
        type = QUA_HM;
        strVal = strVal.substring(1, strVal.length() - 1);
        String[] timestamp = StringUtil.split(strVal, ":");
        int tempH = Integer.parseInt(timestamp[0]);
        if (m_negative)
            tempH *= -1;
        int tempM = Integer.parseInt(timestamp[1]);
        hours = tempH;
        minutes = tempM;
    }

    /**
     * Example: "'3:04.5'" gives minutes 3, seconds 4 and fraction 500000.
     */
    private void setMinuteToSecond(String strVal) throws SQLException {
        type = QUA_MS;
        strVal = strVal.substring(1, strVal.length() - 1);
        String[] timestamp = StringUtil.split(strVal, ":.");
        int tempM = Integer.parseInt(timestamp[0]);
        if (m_negative)
            tempM *= -1;
        int tempS = Integer.parseInt(timestamp[1]);
        int frac = 0;
        if (timestamp.length > 2) {
            StringBuffer str = new StringBuffer(10);
            str.append("0");
            str.append(".");
            str.append(timestamp[2]);  
            frac=(int)(Double.valueOf(str.toString())*1000000);
        }
        minutes = tempM;
        seconds = tempS;
        fraction = frac;
    }

    /**
     * Example: "'2 05'" gives days 2 and hours 5.
     */
    private void setDayToHour(String strVal) {
        type = QUA_DH;
        strVal = strVal.substring(1, strVal.length() - 1);
        String[] timestamp = StringUtil.split(strVal, " ");
        int tempD = Integer.parseInt(timestamp[0]);
        if (m_negative)
            tempD *= -1;
        int tempH = Integer.parseInt(timestamp[1]);
        days = tempD;
        hours = tempH;
    }

    /**
     * Space and colon both separate pieces here; "'2 05:30'" gives days 2, hours 5 and minutes 30.
     */
    private void setDayToMinute(String strVal) {
        type = QUA_DHM;
        strVal = strVal.substring(1, strVal.length() - 1);
        String[] timestamp = StringUtil.split(strVal, ": ");
        int tempD = Integer.parseInt(timestamp[0]);
        if (m_negative)
            tempD *= -1;
        int tempH = Integer.parseInt(timestamp[1]);
        int tempM = Integer.parseInt(timestamp[2]);
        days = tempD;
        hours = tempH;
        minutes = tempM;
    }

    /**
     * Example: "'1 02:03:04.5'" splits into 1, 02, 03, 04 and 5, giving days 1, hours 2, minutes
     * 3, seconds 4 and fraction 500000.
     */
    private void setDayToSecond(String strVal) {
        type = QUA_DHMS;
        strVal = strVal.substring(1, strVal.length() - 1);
        String[] timestamp = StringUtil.split(strVal, ": .");
        int tempD = Integer.parseInt(timestamp[0]);
        if (m_negative)
            tempD *= -1;
        int tempH = Integer.parseInt(timestamp[1]);
        int tempM = Integer.parseInt(timestamp[2]);
        int tempS = Integer.parseInt(timestamp[3]);
        int frac = 0;
        if (timestamp.length > 4) {
            StringBuffer str = new StringBuffer(10);
            str.append("0");
            str.append(".");
            str.append(timestamp[4]);  
            frac=(int)(Double.valueOf(str.toString())*1000000);
        }
        days = tempD;
        hours = tempH;
        minutes = tempM;
        seconds = tempS;
        fraction = frac;
    }

    /**
     * The field getters copy four bytes from their dt offset (0, 4, 8, 12, 16) and decode them
     * with Convertion.fourByteToInt; they give meaningful results only on an object built from
     * bytes.
     */
    public final int getDay() {
        byte[] day = new byte[4];
        System.arraycopy(dt, 0, day, 0, 4);
        return Convertion.fourByteToInt(day);
    }

    public final int getHour() {
        byte[] hour = new byte[4];
        System.arraycopy(dt, 4, hour, 0, 4);
        return Convertion.fourByteToInt(hour);
    }

    public final int getMinute() {
        byte[] minute = new byte[4];
        System.arraycopy(dt, 8, minute, 0, 4);
        return Convertion.fourByteToInt(minute);
    }

    public final int getSecond() {
        byte[] second = new byte[4];
        System.arraycopy(dt, 12, second, 0, 4);
        return Convertion.fourByteToInt(second);
    }

    public final int getMsec() {
        byte[] fraction = new byte[4];
        System.arraycopy(dt, 16, fraction, 0, 4);
        return Convertion.fourByteToInt(fraction);
    }

    public final byte getDTType() {
        return type;
    }

    public final int getSecPrec() {
        return secPrec;
    }

    public final int getLoadPrec() {
        return loadPrec;
    }

    /**
     * Integer.MIN_VALUE stays negative, since its negation overflows back to itself.
     */
    public final int abs(int day) {
        if (day < 0) {
            day = -day;
        }
        return day;
    }

    /**
     * Builds the literal the parser reads back. The sign goes before the quote whenever any
     * covered field is negative, and digits are printed as absolute values. The leading field is
     * padded to loadPrec and the others to two digits. Example: days 1, hours 2, minutes 3,
     * seconds 4, fraction 500000, precisions 2 and 6 give "INTERVAL '01 02:03:04.500000' DAY(2) TO
     * SECOND(6)".
     */
    public final String getDTString() {
        String intervDTStr = "INTERVAL ";
        String ldname = "";
        String currentField = "";
        String frac = "";
        switch (type) {
            case QUA_D:
                ldname = String.valueOf(abs(days));
                if (days < 0) {
                    intervDTStr += "-";
                }
                // The loop prepends loadPrec minus length zeros: days 5 with loadPrec 3 runs twice
                // and gives "005". Longer values are never cut.
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                intervDTStr += "'" + ldname + "' DAY(" + this.loadPrec + ")";
                break;
            case QUA_H:
                ldname = String.valueOf(abs(hours));
                if (hours < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                intervDTStr += "'" + ldname + "' HOUR(" + this.loadPrec + ")";
                break;
            case QUA_S:
                frac = getMsecString();
                ldname = String.valueOf(abs(seconds));
                // The fraction is tested too, since a buffer may carry the sign there when seconds
                // is 0.
                if (seconds < 0 || fraction < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                // The point is added only when StringUtil.isNotEmpty accepts the digits, for
                // example when secPrec is above 0.
                intervDTStr += "'" + ldname + (StringUtil.isNotEmpty(frac) ? "."
                        + frac : "") + "' SECOND(" + this.loadPrec + ","
                        + secPrec + ")";
                break;
            case QUA_MS:
                frac = getMsecString();
                ldname = String.valueOf(abs(minutes));
                currentField = String.valueOf(abs(seconds));
                if (minutes < 0 || seconds < 0 || fraction < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                // Non-leading fields get one zero at most, matching checkPrec's limits of 59 and
                // 23.
                if (currentField.length() < 2) {
                    currentField = "0" + currentField;
                }
                intervDTStr += "'" + ldname + ":" + currentField
                        + (StringUtil.isNotEmpty(frac) ? "." + frac : "")
                        + "' MINUTE(" + this.loadPrec + ") TO SECOND(" + secPrec
                        + ")";
                break;
            case QUA_M:
                ldname = String.valueOf(abs(minutes));
                if (minutes < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                intervDTStr += "'" + ldname + "' MINUTE(" + this.loadPrec + ")";
                break;
            case QUA_HMS:
                frac = getMsecString();
                ldname = String.valueOf(abs(hours));
                currentField = String.valueOf(abs(minutes));
                String ld3 = String.valueOf(abs(seconds));
                if (hours < 0 || minutes < 0 || seconds < 0 || fraction < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                if (currentField.length() < 2) {
                    currentField = "0" + currentField;
                }
                if (ld3.length() < 2) {
                    ld3 = "0" + ld3;
                }
                intervDTStr += "'" + ldname + ":" + currentField + ":" + ld3
                        + (StringUtil.isNotEmpty(frac) ? "." + frac : "")
                        + "' HOUR(" + this.loadPrec + ") TO SECOND(" + secPrec
                        + ")";
                break;
            case QUA_HM:
                ldname = String.valueOf(abs(hours));
                currentField = String.valueOf(abs(minutes));
                if (hours < 0 || minutes < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                if (currentField.length() < 2) {
                    currentField = "0" + currentField;
                }
                // The trailing field carries no precision in the literal, unlike the TO SECOND
                // forms.
                intervDTStr += "'" + ldname + ":" + currentField + "' HOUR("
                        + this.loadPrec + ") TO MINUTE";
                break;
            case QUA_DHMS:
                ldname = String.valueOf(abs(days));
                currentField = String.valueOf(abs(hours));
                ld3 = String.valueOf(abs(minutes));
                String ld4 = String.valueOf(abs(seconds));
                frac = getMsecString();
                if (days < 0 || hours < 0 || minutes < 0 || seconds < 0
                        || fraction < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {// 补前缀0
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                if (currentField.length() < 2) {
                    currentField = "0" + currentField;
                }
                if (ld3.length() < 2) {
                    ld3 = "0" + ld3;
                }
                if (ld4.length() < 2) {
                    ld4 = "0" + ld4;
                }
                intervDTStr += "'" + ldname + " " + currentField + ":" + ld3
                        + ":" + ld4
                        + (StringUtil.isNotEmpty(frac) ? "." + frac : "")
                        + "' DAY(" + this.loadPrec + ") TO SECOND(" + secPrec
                        + ")";
                break;
            case QUA_DHM:
                ldname = String.valueOf(abs(days));
                currentField = String.valueOf(abs(hours));
                ld3 = String.valueOf(abs(minutes));
                if (days < 0 || hours < 0 || minutes < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                if (currentField.length() < 2) {
                    currentField = "0" + currentField;
                }
                if (ld3.length() < 2) {
                    ld3 = "0" + ld3;
                }
                intervDTStr += "'" + ldname + " " + currentField + ":" + ld3
                        + "' DAY(" + this.loadPrec + ") TO MINUTE";
                break;
            case QUA_DH:
                ldname = String.valueOf(abs(days));
                currentField = String.valueOf(abs(hours));
                if (days < 0 || hours < 0) {
                    intervDTStr += "-";
                }
                if (ldname.length() < this.loadPrec) {
                    int i = ldname.length();
                    for (int k = loadPrec; k-- > i;) {
                        ldname = "0" + ldname;
                    }
                }
                if (currentField.length() < 2) {
                    currentField = "0" + currentField;
                }
                intervDTStr += "'" + ldname + " " + currentField + "' DAY("
                        + this.loadPrec + ") TO HOUR";
        }
        return intervDTStr;
    }

    /**
     * Pads the absolute fraction to six digits, then keeps the first secPrec. Example: fraction
     * 1234 becomes "001234", and with secPrec 3 gives "001"; with secPrec 0 it gives an empty
     * string.
     */
    private String getMsecString() {
        String frac = new StringBuffer().append("").append(abs(fraction)).toString();
        for (int i = 6 - frac.length(); i > 0; i--) {
            frac = "0" + frac;
        }
        if (frac.length() > secPrec) {
            frac=frac.substring(0,secPrec);
        }
        return frac;
    }

    public final String toString() {
        return getDTString();
    }

    /**
     * Validates the fields against the precisions packed in typePrec, then writes the same layout
     * the byte constructor reads: days, hours, minutes, seconds and fraction at offsets 0 to 16,
     * and typePrec itself at 20.
     */
    public byte[] convertStrToBs(int typePrec) throws SQLException {
        // Bits 4–7 give the leading precision and bits 0–3 the fraction precision. Example: 1574
        // (0x626) gives 2 and 6.
        checkPrec(typePrec >> 4 & 0xF, typePrec & 0xF);

        byte[] byteBuf = new byte[24];
        System.arraycopy(Convertion.IntToByteArray(days), 0, byteBuf, 0, 4);
        System.arraycopy(Convertion.IntToByteArray(hours), 0, byteBuf, 4, 4);
        System.arraycopy(Convertion.IntToByteArray(minutes), 0, byteBuf, 8, 4);
        System.arraycopy(Convertion.IntToByteArray(seconds), 0, byteBuf, 12, 4);
        System.arraycopy(Convertion.IntToByteArray(fraction), 0, byteBuf, 16, 4);
        System.arraycopy(Convertion.IntToByteArray(typePrec), 0, byteBuf, 20, 4);

        return byteBuf;
    }

    /**
     * Leaves type, the precisions and precForSvr unchanged; only the field values return to 0.
     */
    public void clear() {
        days = 0;
        hours = 0;
        minutes = 0;
        seconds = 0;
        fraction = 0;
    }

    /**
     * A preset precision wins. Otherwise the text between the first "(" and first ")" is trimmed
     * and parsed: "DAY(3) " gives 3. A lone parenthesis or "()" raises an SQLException. With no
     * parentheses the default is 2 for leading and 6 for fraction, which also covers the empty
     * fraction text of qualifiers without seconds.
     */
    private int getPrec(String str, boolean isLDPrec) throws SQLException {
        if(isLDPrec){
            if(isLoadPrecSet)
                return loadPrec;
        }
        else{
            if(isSecPrecSet)
                return secPrec;
        }
        int retValue;
        int leftParen = -1;
        int rightParen = -1;
        retValue = 0;
        leftParen = str.indexOf("(");
        rightParen = str.indexOf(")");
        if(rightParen!=-1||leftParen!=-1){
            if(rightParen!=-1&&leftParen!=-1&&rightParen>leftParen+1){
                String tempStr = str.substring(leftParen + 1, rightParen);
                tempStr = tempStr.trim();
                retValue = Integer.parseInt(tempStr);
            }
            else DBError.throwSQLException(6005);
        }
        if(rightParen==-1&&leftParen==-1){
            if(isLDPrec)    retValue = 2;
            else    retValue = 6;
        }
        return retValue;
    }

    /**
     * Switches on type, so it must run after a setter has set type. The leading field may have at
     * most ldlen digits, counted without its sign. Other fields must be at most 23 for hours and
     * 59 for minutes and seconds. Example: DAY(2) with days 123 fails.
     */
    private void checkPrec(int ldlen, int fracLen) throws SQLException {
        switch (type) {
            case QUA_D:
                if (ldlen < String.valueOf(abs(days)).length())
                    DBError.throwSQLException(6005);
                break;
            case QUA_H:
                if (ldlen < String.valueOf(abs(hours)).length())
                    DBError.throwSQLException(6005);
                break;
            case QUA_S:
                if (ldlen < String.valueOf(abs(seconds)).length())
                    DBError.throwSQLException(6005);
                break;
            case QUA_MS:
                if (ldlen < String.valueOf(abs(minutes)).length())
                    DBError.throwSQLException(6005);
                if (abs(seconds) > 59)
                    DBError.throwSQLException(6005);
                break;
            case QUA_M:
                if (ldlen < String.valueOf(abs(minutes)).length())
                    DBError.throwSQLException(6005);
                break;
            case QUA_HMS:
                if (ldlen < String.valueOf(abs(hours)).length())
                    DBError.throwSQLException(6005);
                if (abs(minutes) > 59 || abs(seconds) > 59)
                    DBError.throwSQLException(6005);
                break;
            case QUA_HM:
                if (ldlen < String.valueOf(abs(hours)).length())
                    DBError.throwSQLException(6005);
                if (abs(minutes) > 59)
                    DBError.throwSQLException(6005);
                break;
            case QUA_DHMS:
                if (ldlen < String.valueOf(abs(days)).length())
                    DBError.throwSQLException(6005);
                if (abs(hours) > 23 || abs(minutes) > 59 || abs(seconds) > 59)
                    DBError.throwSQLException(6005);
                break;
            case QUA_DHM:
                if (ldlen < String.valueOf(abs(days)).length())
                    DBError.throwSQLException(6005);
                if (abs(hours) > 23 || abs(minutes) > 59)
                    DBError.throwSQLException(6005);
                break;
            case QUA_DH:
                if (ldlen < String.valueOf(abs(days)).length())
                    DBError.throwSQLException(6005);
                if (abs(hours) > 23)
                    DBError.throwSQLException(6005);
        }
    }

    /**
     * Resolves both precisions, validates the already parsed fields, then packs them. Example:
     * type 6, loadPrec 2, secPrec 6 give 1536 + 32 + 6 = 1574.
     */
    private void setPrecForSvr(String leadingPrec, String fracPrec)
            throws SQLException {
        loadPrec = getPrec(leadingPrec, true);
        secPrec = getPrec(fracPrec, false);
        checkPrec(loadPrec, secPrec);
        precForSvr = (type << 8) + (loadPrec << 4) + secPrec;
    }

    /**
     * Needs at least two quotes. Signs are looked for only at or before the first quote, so a
     * minus inside the quotes is left for Integer.parseInt. A minus and a plus both present raise
     * an SQLException; a lone plus is removed and leaves m_negative false.
     */
    private String checkSign(String intervDTStr) throws SQLException {
        String retString = intervDTStr;
        int sIndex = -1;
        int sIndex1 = -1;
        int sIndex2 = -1;
        int sIndex3 = -1;
        sIndex = retString.indexOf("'");
        sIndex2 = retString.lastIndexOf("'");
        if (sIndex == sIndex2 || sIndex == -1) {
            DBError.throwSQLException(6005);
        }
        sIndex1 = retString.lastIndexOf("-", sIndex);
        if (sIndex1 != -1) {
            m_negative = true;
            retString = retString.replaceFirst("-", "");
        }
        sIndex3 = retString.lastIndexOf("+", sIndex);
        if ((sIndex1 != -1) && (sIndex3 != -1)) {
            DBError.throwSQLException(6005);
        }
        if (sIndex3 != -1) {
            m_negative = false;
            retString = retString.replaceFirst("\\+", "");
        }
        return retString;
    }

    /**
     * Upper-cases and trims the text, then matches DAY, HOUR, MINUTE and SECOND in that order.
     * Testing the leading words this way means "HOUR TO MINUTE" is caught by HOUR before MINUTE is
     * tried. Each branch calls one setter and then setPrecForSvr.
     */
    private void parseIntervDTString(String str) throws SQLException {
        if (str == null) {
            DBError.throwSQLException(6005);
        }
        String intervStr = str.toUpperCase();
        intervStr=intervStr.trim();
        String[] temp=intervStr.split(" ");
        // At least three space-separated tokens starting with INTERVAL are required, for example
        // INTERVAL, the quoted value and the qualifier.
        if(temp.length<3||!temp[0].equalsIgnoreCase("INTERVAL")){
            DBError.throwSQLException(6005);
        }
        intervStr = checkSign(intervStr);
        String leadingPrec = "";
        String secPrec = "";
        int start = 0;
        int end = 0;
        int t = 0;
        String tempStr = "";
        // The value runs from the first space to the qualifier word. For "INTERVAL '1 02' DAY(3)
        // TO HOUR", tempStr is "'1 02'" and leadingPrec is "DAY(3)".
        start = intervStr.indexOf(" ");
        if ((end = intervStr.indexOf("DAY")) != -1) {
            t = intervStr.indexOf("TO", end);
            tempStr = intervStr.substring(start, end).trim();
            if (t == -1) {
                leadingPrec = intervStr.substring(end).trim();
                setDay(tempStr);
            } else {
                leadingPrec = intervStr.substring(end, t).trim();
                // Searching from the TO position keeps the leading word from matching; the
                // fraction text is set only for SECOND, so other forms let getPrec fall back to
                // its default.
                if (intervStr.indexOf("HOUR", t) != -1) {
                    setDayToHour(tempStr);
                } else if (intervStr.indexOf("MINUTE", t) != -1) {
                    setDayToMinute(tempStr);
                } else if ((t=intervStr.indexOf("SECOND", t)) != -1) {
                    secPrec = intervStr.substring(t);
                    setDayToSecond(tempStr);
                } else {
                    DBError.throwSQLException(6005);
                }
            }
            // This runs after the field setter, which scales the fraction to microseconds
            // whatever the precision.
            setPrecForSvr(leadingPrec, secPrec);
        } else if ((end = intervStr.indexOf("HOUR")) != -1) {
            t = intervStr.indexOf("TO", end);
            tempStr = intervStr.substring(start, end).trim();
            if (t == -1) {
                // Without TO the rest of the string is the leading precision text, such as
                // "HOUR(3)"; getPrec trims inside the parentheses.
                leadingPrec = intervStr.substring(end);
                setHour(tempStr);
            } else {
                leadingPrec = intervStr.substring(end, t);
                if (intervStr.indexOf("MINUTE", t) != -1) {
                    setHourToMinute(tempStr);
                } else if ((t=intervStr.indexOf("SECOND", t)) != -1) {
                    secPrec = intervStr.substring(t);
                    setHourToSecond(tempStr);
                } else {
                    DBError.throwSQLException(6005);
                }
            }
            setPrecForSvr(leadingPrec, secPrec);
        } else if ((end = intervStr.indexOf("MINUTE")) != -1) {
            t = intervStr.indexOf("TO", end);
            tempStr = intervStr.substring(start, end).trim();
            if (t == -1) {
                leadingPrec = intervStr.substring(end);
                setMinute(tempStr);
            } else {
                leadingPrec = intervStr.substring(end, t);
                if ((t=intervStr.indexOf("SECOND", t)) != -1) {
                    secPrec = intervStr.substring(t);
                    setMinuteToSecond(tempStr);
                } else {
                    DBError.throwSQLException(6005);
                }
            }
            setPrecForSvr(leadingPrec, secPrec);
        } else if ((end = intervStr.indexOf("SECOND")) != -1) {
            setSecond(intervStr.substring(start, end).trim());
            intervStr = intervStr.substring(end).trim();
            end = intervStr.indexOf(",");
            if (end == -1) {
                leadingPrec = intervStr;
                secPrec = "";
            } else {
                leadingPrec = intervStr.substring(0, end).trim() + ")";
                secPrec = "(" + intervStr.substring(end + 1).trim();
            }
            setPrecForSvr(leadingPrec, secPrec);
        } else {
            DBError.throwSQLException(6005);
        }
    }
}
