/*
 * Holds a time of day packed into 5 bytes of bit fields, counted from bit 0 of byte 0: hour in
 * bits 0-4, minute in 5-10, second in 11-16 and microseconds in 17-36. The text constructor writes
 * the fields with setBit, and the getters read them with getBit; the text, Time and Timestamp
 * outputs are built from those getters. getByteArrayValue expands the value into a 12-byte layout
 * with one slot per field, and TimeEncodeFast packs that layout back into these 5 bytes.
 */
package dm.sql;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.Const;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.util.StringUtil;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 对于DmdbTime数据类型来讲， 5字节表示 小时5bit 分6bit 秒6bit 毫秒20bit
 * 
 */
public class DmdbTime implements Cloneable {

	/**
	 * Each POS is the previous POS plus its LEN, so the fields touch without gaps.
	 */
	final int DMDT_HOUR_POS = 0;
	final int DMDT_HOUR_LEN = 5;
	final int DMDT_MIN_POS = 5;
	final int DMDT_MIN_LEN = 6;
	final int DMDT_SEC_POS = 11;
	final int DMDT_SEC_LEN = 6;
	final int DMDT_MSEC_POS = 17;
	final int DMDT_MSEC_LEN = 20;

	byte[] times = new byte[5];// 内部存储
	/**
	 * Only changes text output; equals and hashCode ignore it.
	 */
	int prec = 0;// 精度 time(2) time(4)

	public DmdbTime() {
		super();
	}

	public final Object clone() {
		DmdbTime copy = null;
		try {
			copy = (DmdbTime) super.clone();
			if (this.times != null)
				copy.times = this.times.clone();
			copy.prec = this.prec;
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return copy;
	}

	public int hashCode() {
		// equals compares the bytes alone, so prec stays out of the hash.
		String hstr = this.getTimeWithoutNano() + "." + this.getNano();
		return hstr.hashCode();
	}

	/**
	 * Compares the five packed bytes only, so values that differ just in prec are equal.
	 */
	public boolean equals(Object thatObj) {
		if (thatObj == null)
			return false;
		if (!(thatObj instanceof DmdbTime)) {
			return false;
		} else {
			DmdbTime sd = (DmdbTime) thatObj;
			byte[] stime = sd.times;
			for (int i = 0; i < 5; i++) {
				if (this.times[i] != stime[i]) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Keeps the caller's array rather than a copy; getBit reads bytes 0-4, so the array needs at
	 * least 5 bytes.
	 */
	public DmdbTime(byte[] timeValue, int prec) {
		times = timeValue;
		this.prec = prec;
	}

	/**
	 * 时间对象转换
	 * 
	 * @param s
	 * @param prec
	 *            精度
	 */
	public DmdbTime(String s, int prec) throws SQLException {
		this.prec = prec;
		// Text with a space in it, such as a date before the time, keeps only the part after the
		// space.
		String[] date_time = s.split(" ");
		if (date_time.length == 2)
			s = date_time[1];
		String[] ss1 = StringUtil.split(s, ":.");
		try {
			byte ti = Byte.parseByte(ss1[0]);
			byte tm = Byte.parseByte(ss1[1]);
			byte ts = Byte.parseByte(ss1[2]);
			int tns = 0;
			if (ss1.length > 3) {
				StringBuffer ns = new StringBuffer(10);
				ns.append("0");
				ns.append(".");
				ns.append(ss1[3]);
				// The fraction is read as a decimal and scaled to microseconds: "25" becomes 0.25
				// and then 250000, which fits the 20-bit field (at most 1048575).
				Double d = Double.valueOf(ns.toString());
				tns = (int) (d * 1000000);
			}
			// Hour must be written first: its field lies inside byte 0, so setBit clears that
			// whole byte and would wipe any minute bits already stored there. Values are not
			// masked to their field width, so an out-of-range number spills into the next field.
			setBit(times, DMDT_HOUR_POS, DMDT_HOUR_LEN, ti);
			setBit(times, DMDT_MIN_POS, DMDT_MIN_LEN, tm);
			setBit(times, DMDT_SEC_POS, DMDT_SEC_LEN, ts);
			setBit(times, DMDT_MSEC_POS, DMDT_MSEC_LEN, tns);
		}catch(Exception se){
			// Any parse failure, including fewer than three parts, becomes SQL error 6007.
			DBError.throwSQLException(6007);
		}

	}

	/**
	 * 获得时间类型数据字节数组表示
	 * 
	 * @return
	 * @throws SQLException
	 */
	public final byte[] getByteArrayValue() throws SQLException {
		// Bytes 0-3 stay zero, bytes 4-6 take hour, minute and second, and bytes 7-9 take three
		// bytes of the microsecond int. The value is built from getTimeWithNano, so the fraction
		// is cut to prec digits first: 123456 with prec 2 becomes "12", then 0.12, then 120000.
		Double d;
		String date;
		byte t[] = null;
		int tns = 0;
		date = this.getTimeWithNano();
		t = new byte[12];
		String[] ss1 = StringUtil.split(date, ":.");
		byte ti = Byte.parseByte(ss1[0]);
		byte tm = Byte.parseByte(ss1[1]);
		byte ts = Byte.parseByte(ss1[2]);
		if (ti > 24 || ti < 0 || tm > 60 || tm < 0 || ts > 60 || ts < 0) {
			throw new SQLException(Const.res
					.getString("error.invalidDateTimeTypeFormat"));
		}
		t[4] = ti;
		t[5] = tm;
		t[6] = ts;
		if (ss1.length > 3) {
			StringBuffer ns = new StringBuffer(10);
			ns.append("0");
			ns.append(".");
			ns.append(ss1[3]);
			d = Double.valueOf(ns.toString());
			tns = (int) (d * 1000000);
		}
		byte[] tmp = Convertion.IntToByteArray(tns);
		System.arraycopy(tmp, 0, t, 7, 3);
		return t;
	}

	/**
	 * 获得小时
	 * 
	 * @return
	 */
	public final byte getHour() {
		return ((byte) getBit(times, DMDT_HOUR_POS, DMDT_HOUR_LEN));
	}

	/**
	 * 获得分钟
	 * 
	 * @return
	 */
	public final byte getMinute() {
		return ((byte) getBit(times, DMDT_MIN_POS, DMDT_MIN_LEN));
	}

	/**
	 * 获得秒值
	 * 
	 * @return
	 */
	public final byte getSecond() {
		return ((byte) getBit(times, DMDT_SEC_POS, DMDT_SEC_LEN));
	}

	/**
	 * 获得纳秒值
	 * 
	 * @return
	 */
	public final int getNano() {
		// Returns microseconds, not nanoseconds; getTimestamp multiplies by 1000.
		return getBit(times, DMDT_MSEC_POS, DMDT_MSEC_LEN);
	}

	/**
	 * 获得时间对象
	 * 
	 * @return
	 */
	public final Time getTime() {
		// The deprecated Time(int,int,int) constructor gives a 1970-01-01 date in the default time
		// zone and drops the fraction.
		return new Time(getHour(), getMinute(), getSecond());
	}

	/**
	 * 获得不含纳秒的时间字符串
	 * 
	 * @return
	 */
	public final String getTimeWithoutNano() {

		byte h = getHour();
		byte m = getMinute();
		byte s = getSecond();
		StringBuffer sb = new StringBuffer(15);
		String sh = new Integer(h).toString();
		String sm = new Integer(m).toString();
		String ss = new Integer(s).toString();
		if (sh.length() < 2) {
			sh = "0" + sh;
		}
		if (sm.length() < 2) {
			sm = "0" + sm;
		}
		if (ss.length() < 2) {
			ss = "0" + ss;
		}
		sb.append(sh).append(":").append(sm).append(":").append(ss);
		return sb.toString();
	}

	/**
	 * 获得含纳秒的时间字符串
	 * 
	 * @return
	 */
	public final String getTimeWithNano() {

		int ns = getNano();
		StringBuffer sb = new StringBuffer(15);
		String sn = new Integer(ns).toString();
		String addzero = "";
		// The microseconds are left-padded to six digits, then cut to prec digits, so 5000 with
		// prec 3 gives "005".
		for (int i = 0; i < 6 - sn.length(); i++) {
			addzero = addzero.concat("0");// 先补0再处理n位精度
		}
		sn = addzero.concat(sn);
		// With prec 0 the fraction is empty and the string ends in a dot, which toString avoids by
		// calling getTimeWithoutNano.
		if (sn.length() > prec)
			sn = sn.substring(0, prec);

		sb.append(this.getTimeWithoutNano()).append(".").append(sn);
		return sb.toString();
	}

	/**
	 * 获取字符串信息
	 * 
	 * @return
	 */
	public final String toString() {
		if (this.prec == 0)
			return this.getTimeWithoutNano();
		else
			return this.getTimeWithNano();
	}

	public final Timestamp getTimestamp() {
		long ms = getTime().getTime();
		Timestamp ts = new Timestamp(ms);
		// The Time carries no fraction, so setNanos supplies it: 250000 microseconds become
		// 250000000 nanoseconds.
		ts.setNanos(this.getNano() * 1000);
		return ts;
	}

	/*
	 * 获取从指定的位置pos开始往前len长度的位表示的数值
	 */
	int getBit(byte[] d, int pos, int len) {
		// my_len is the number of bytes the field spans and my_offset is its first byte. Up to
		// three bytes are combined low byte first, then shifted right by the start bit and masked
		// to len bits. For minute (pos 5, len 6) the field spans bytes 0-1, so the result is b0 +
		// (b1 << 8), then >> 5 and & 0x3F.
		int result = 0;
		int val = 0;
		int my_pos = pos & 7;
		int my_len = ((pos + len - 1) >> 3) - (pos >> 3) + 1;
		int my_offset = pos >> 3;

		byte tmp[];
		if (my_len == 1) {
			tmp = new byte[4];
			System.arraycopy(d, my_offset, tmp, 0, 1);
			val = Convertion.fourByteToInt(tmp);
			result = val;
		} else if (my_len == 2) {
			tmp = new byte[4];
			System.arraycopy(d, my_offset, tmp, 0, 1);
			val = Convertion.fourByteToInt(tmp);
			result += val;
			System.arraycopy(d, my_offset + 1, tmp, 0, 1);
			val = Convertion.fourByteToInt(tmp);
			result += ((val << 8) & 0xffffff00);

		} else if (my_len == 3) {

			tmp = new byte[4];
			System.arraycopy(d, my_offset, tmp, 0, 1);
			val = Convertion.fourByteToInt(tmp);
			result += val;
			System.arraycopy(d, my_offset + 1, tmp, 0, 1);
			val = Convertion.fourByteToInt(tmp);
			result += ((val << 8) & 0xffffff00);
			System.arraycopy(d, my_offset + 2, tmp, 0, 1);
			val = Convertion.fourByteToInt(tmp);
			result += ((val << 16) & 0xffffff00);
		}
		result = result >> my_pos;
		result = result & (0xffffffff >>> (32 - len));
		return result;

	}

	/*
	 * 从pos开始，往后占len位置填充数据i
	 */
	void setBit(byte d[], int pos, int len, int i) {
		// my_len here is one past the last byte's index, not a count, and my_pos2 is where the
		// field ends in that byte. Before val is ORed in, the first byte keeps its bits below
		// my_pos and the last byte keeps its bits from my_pos2 up; middle bytes are overwritten,
		// and val[k] goes to byte my_offset + k.
		byte val[];
		int my_pos = pos & 7;
		int my_pos2 = (pos + len) & 7;
		int my_offset = pos >> 3;
		int my_len = ((pos + len - 1) >> 3) + 1;
		i = i << my_pos;
		val = Convertion.IntToByteArray(i);
		// 先清空要赋值的地方
		for (int ii = my_offset; ii < my_len; ii++) {
			if (ii == my_offset) {
				d[ii] &= ((0xff) >>> (8 - my_pos));
				d[ii] |= val[ii - my_offset];
			} else if (ii == my_len - 1) {
				d[ii] &= (0xff << my_pos2);
				d[ii] |= val[ii - my_offset];
			} else {
				d[ii] = val[ii - my_offset];
			}
		}
	}
	/**
	 * 将12字节的时间值编码为5字节
	 * 
	 * @param arg
	 * 
	 * @return
	 */

	public static byte[] TimeEncodeFast(byte arg[]) {
		// Packs the fields into the same bits getBit reads. For 12:30:45 with no fraction, byte 0
		// = 12 | 6 << 5 = 204, byte 1 = 3 | 13 << 3 = 107, and byte 2 = 1, which is the top bit of
		// 45.
		byte[] encoded = new byte[5];
		byte hour = arg[4];
		byte minute = arg[5];
		byte sec = arg[6];
		int msec = (arg[7] & 0xff) + ((arg[8] & 0xff) << 8)
				+ ((arg[9] & 0xff) << 16);
		encoded[0] = (byte) (hour | (minute & 0x07) << 5);
		encoded[1] = (byte) ((minute & 0x38) >> 3 | (sec & 0x1f) << 3);
		encoded[2] = (byte) ((sec & 0x20) >> 5 | (msec & 0x7f) << 1);
		msec = msec >> 7;
		encoded[3] = (byte) (msec & 0xff);
		msec = msec >> 8;
		encoded[4] = (byte) (msec & 0xff);
		return encoded;
	}

}
