package dm.sql;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;
import dm.jdbc.util.StringUtil;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * 
 * 带时区属性代数据类型
 * 
 * 包括小时 分钟 秒 毫秒 时区 字符串表示为: hh:mm:ss.ms +00:00 值用byte[]表示
 * 
 */
public class DmdbTimeZone implements Cloneable {

	// timezone 12 bytes
	byte value[] = new byte[12];
	
	byte value_timestamp_tz[] = new byte[9];

	// 字符串表示
	int ctype;// datetime -> DATETIME_TZ, time TIME_TZ
	/**
	 * Input text for the string constructor. getValueFromTZ strips the sign and the date part from
	 * it as it goes.
	 */
	String str;
	int prec = 0;// 时间精度 如prec2 则毫秒保留2位

	public int getTzType() {
		// ctype 1 gives 22. Every other ctype, including 2, gives 23.
		if (this.ctype == 1) {
			return 22;
		} else
			return 23;
	}

	public int getScale() {
		return this.prec;
	}

	public byte[] getValueBytes() {
		return this.value;
	}

	public final Object clone() {
		DmdbTimeZone copy = null;
		try {
			copy = (DmdbTimeZone) super.clone();
			if (this.value != null)
				copy.value = this.value.clone();
			if (this.value_timestamp_tz != null)
				copy.value_timestamp_tz = this.value_timestamp_tz.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return copy;
	}

	public DmdbTimeZone(String str, int tstype, short timezone)
			throws SQLException {
		this.str = str;
		this.ctype = tstype;
		// Produces the unpacked 12-byte layout: year(2), month, day, hour, minute, second,
		// fraction(3) and zone minutes(2).
		this.value = this.getValueFromTZ(timezone);
	}

	public DmdbTimeZone(byte[] value, int prec, int timestamptype) {
		// The array is kept, not copied.
		this.value = value;
		this.ctype = timestamptype;
		this.prec = prec;
	}

	public int hashCode() {
		// equals compares the bytes both values hold, at least the 7 of a packed TIME WITH TIME
		// ZONE, and not prec or ctype.
		return Arrays.hashCode(Arrays.copyOf(this.value, 7));
	}

	public boolean equals(Object thatObj) {
		if (thatObj == null)
			return false;
		if (!(thatObj instanceof DmdbTimeZone)) {
			return false;
		} else {
			DmdbTimeZone tz = (DmdbTimeZone) thatObj;
			byte[] ds = tz.value;
			for (int i = 0; i < Math.min(this.value.length, ds.length); i++) {
				if (this.value[i] != ds[i]) {
					return false;
				}
			}
			return true;
		}
	}

	// 根据value 返回字符串
	public String getStrFromTZ() {
		// Decodes packed forms. ctype 1 expects timeZoneEncodeFast output (5 bytes of time, zone
		// at 5). ctype 2 expects datetimeZoneEncodeFast output (3 bytes of date, 5 of time, zone
		// at 8). Any other ctype leaves every field 0. The unpacked 12 bytes of a value made from
		// text are read by DmdbTimeZone2Bdta.
		if (this.value.length == 12)
			return new DmdbTimeZone2Bdta(this.value, this.prec, this.ctype).getStrFromTZ();
		String str = "";

		// 小时(5Bit),分钟(6Bit),秒(6Bit),毫秒(20Bit),时区(2字节)
		int hour = 0;
		short min = 0;
		short sec = 0;

		int ms = 0;
		int tzhour = 0;
		short tzmin = 0;
		short tz = 0;

		// 年(15Bit)月(4Bit)日(5Bit),小时(5Bit),分钟(6Bit),秒(6Bit),毫秒(20Bit),时区(2字节)
		int year = 0;
		short month = 0;
		short day = 0;

		if (ctype == 1) {// time zone
			byte tmp0 = value[0];
			hour = (short) (tmp0 & 31);// 只取hour
			byte tmp1 = value[1];
			min = (short) ((tmp0 >> 5 & 7) + ((tmp1 & 7) << 3));// 取 分钟
			byte tmp2 = value[2];
			sec = (short) ((tmp1 >> 3 & 31) + ((tmp2 & 1) << 5));
			byte tmp3 = value[3];
			byte tmp4 = value[4];
			ms = ((tmp2 >> 1) & 127) + ((tmp3 & 255) << 7)
					+ ((tmp4 & 31) << 15);

			tz = Convertion.getShort(value, 5);
		} else if ((ctype == 2)) {
			// Bit 15 carries the month's low bit, so only 15 bits hold the year. Values above 9999
			// are read back as negative: 0x7FFF with bit 15 forced on gives -1.
			year = Convertion.getShort(value, 0) & 0x7fff;
			if (year > 9999) {
				year = (short) (year | 0x8000);
			}

			byte tmp1 = value[1];
			byte tmp2 = value[2];
			month = (short) ((tmp1 >> 7 & 1) + ((tmp2 & 7) << 1));
			day = (short) ((tmp2 & 0xf8) >> 3 & 31);

			byte tmp3 = value[3];
			hour = (short) (tmp3 & 31);// hour

			byte tmp4 = value[4];
			min = (short) ((tmp3 >> 5 & 7) + ((tmp4 & 7) << 3));// min

			byte tmp5 = value[5];
			sec = (short) ((tmp4 >> 3 & 31) + ((tmp5 & 1) << 5));
			byte tmp6 = value[6];
			byte tmp7 = value[7];
			ms = ((tmp5 >> 1) & 127) + ((tmp6 & 255) << 7)
					+ ((tmp7 & 31) << 15);

			tz = Convertion.getShort(value, 8);
		}

		String hourS = "" + hour;
		String minS = "" + min;
		String secS = "" + sec;
		String msS = "" + ms;
		if (hourS.length() < 2)
			hourS = "0" + hourS;
		if (minS.length() < 2)
			minS = "0" + minS;
		if (secS.length() < 2)
			secS = "0" + secS;

		if (this.prec > 0) {// 毫秒截取最大精度为6
			int len = msS.length();
			// The fraction is padded to 6 digits and then cut to prec: 1500 with prec 3 gives
			// "001500", then "001".
			if (len < 6) {
				for (int i = 0; i < 6 - len; i++) {
					msS = "0" + msS;
				}
			}
			if (msS.length() > this.prec)
				msS = msS.substring(0, this.prec);
		}

		if (ctype == 2) {
			String yearS = "" + year;
			String monthS = "" + month;
			if (monthS.length() < 2)
				monthS = "0" + monthS;
			String dayS = "" + day;
			if (dayS.length() < 2)
				dayS = "0" + dayS;
			str = yearS + "-" + monthS + "-" + dayS + " ";
		}
		if (this.prec == 0) {
			str = str + hourS + ":" + minS + ":" + secS;
		} else {
			str = str + hourS + ":" + minS + ":" + secS + "." + msS;
		}

		// 时区
		if (tz >= 0)
			str = str + " +";
		else
			str = str + " -";
		// The sign is written separately because tz/60 truncates toward zero. So -30 gives
		// "-00:30" and -330 gives "-05:30".
		tzhour = Math.abs(tz / 60);
		tzmin = (short) Math.abs(tz % 60);
		String tzhourS = "" + tzhour;
		String tzminS = "" + tzmin;
		if (tzhourS.length() < 2)
			tzhourS = "0" + tzhourS;
		if (tzminS.length() < 2)
			tzminS = "0" + tzminS;
		str = str + tzhourS + ":" + tzminS;
		return str;
	}

	public byte[] getValueFromTZ(short timezone) throws SQLException {
		byte val[] = new byte[12];
		byte hour = 0;
		byte min = 0;
		byte sec = 0;
		byte timehour = 0;

		// Bytes 0-3, the date, stay zero for a time-only value.
		if (ctype == 1) {
			val[0] = 0;
			val[1] = 0;
			val[2] = 0;
			val[3] = 0;
		}

		if (ctype == 2) {
			int negative = 0;
			// A leading sign applies only to the year, so "-0044-03-15 ..." gives year -44.
			if (str.startsWith("-")) {
				str = str.substring(1).trim(); // 支持负数
				negative = 1;
			} else if (str.startsWith("+")) {
				str = str.substring(1).trim();
				negative = 0;
			}
			String[] newary = StringUtil.split(str, "-: .");
			short year = Short.parseShort(newary[0]); // 这里假设日期型数据的格式固定
			if (negative == 1) {
				year = (short) (0 - year);
			}
			byte month = Byte.parseByte(newary[1]); // 不固定的话比较难转换
			byte day = Byte.parseByte(newary[2]);
			byte year_b[] = Convertion.shortToByteArray(year);
			val[0] = year_b[0];
			val[1] = year_b[1];
			val[2] = month;
			val[3] = day;
			// From here str holds only the text after the first space, so hyphens in the date no
			// longer count as a zone sign.
			int pos = str.indexOf(" ");
			str = str.substring(pos + 1, str.length()).trim();
		}

		{// 时间及时区
			String[] newary = StringUtil.split(str, ":. +-");
			hour = Byte.parseByte(newary[0]);
			min = Byte.parseByte(newary[1]);
			sec = Byte.parseByte(newary[2]);
			val[4] = hour;
			val[5] = min;
			val[6] = sec;
			int tzmin_i = 0;
			int index;
			if (newary.length > 3) { // 如果大于3 那么一定有毫秒
				StringBuffer ns = new StringBuffer(10);
				ns.append("0");
				ns.append(".");
				ns.append(newary[3]);
				Double d = Double.valueOf(ns.toString());
				int ms_i = (int) (d * 1000000);
				byte[] tmp = Convertion.IntToByteArray(ms_i);// 只取前3个字节
				System.arraycopy(tmp, 0, val, 7, 3);
				index = 4;
			} else {
				val[7] = 0;
				val[8] = 0;
				val[9] = 0;
				index = 3;
			}
			// Skips empty tokens left by adjacent separators, such as a space followed by "+".
			while (newary.length > index && newary[index].equals("")) {
				index++;
			}
			if (newary.length > index) { // 有时区部分
				// Any "-" left in the time text makes both the zone hour and the zone minute
				// negative: "-05:30" gives -5*60 + -30 = -330.
				if (str.indexOf("-") != -1) {
					timehour = Byte.parseByte("-" + newary[index++]);
					if (newary.length > index) {
						tzmin_i = Byte.parseByte("-" + newary[index++]);
					}

				} else {
					timehour = Byte.parseByte(newary[index++]);
					if (newary.length > index) {
						tzmin_i = Byte.parseByte(newary[index++]);
					}
				}
				// Zone text, when present, overrides the timezone argument.
				timezone = (short) (timehour * 60 + tzmin_i);
			}
			// The allowed range is -720 to 780 minutes (-12:00 to +13:00). It also applies to the
			// argument when there is no zone text.
			if (timezone > 780 || timezone < -720) {// 时区范围不对
				DBError.throwSQLException(6014);
			}
			byte[] tmp = Convertion.shortToByteArray(timezone);
			val[10] = tmp[0];
			val[11] = tmp[1];
		}
		return val;
	}

	/**
	 * DmdbTimeZone -> DmdbTimeEncoded ...
	 * 
	 * @param item
	 * @return
	 */
	public static byte[] timeZoneEncodeFast(byte[] item) {
		// item为带时区 不去除时区部分
		byte[] encoded = new byte[5 + 2];
		// Uses the same 5-byte time packing as DmdbTime.TimeEncodeFast, then copies the zone bytes
		// unchanged. The result is 7 bytes.
		byte hour = item[4];
		byte minute = item[5];
		byte sec = item[6];

		int msec = (item[7] & 0xff) + ((item[8] & 0xff) << 8)
				+ ((item[9] & 0xff) << 16);
		encoded[0] = (byte) (hour | (minute & 0x07) << 5);
		encoded[1] = (byte) ((minute & 0x38) >> 3 | (sec & 0x1f) << 3);
		encoded[2] = (byte) ((sec & 0x20) >> 5 | (msec & 0x7f) << 1);
		msec = msec >> 7;
		encoded[3] = (byte) (msec & 0xff);
		msec = msec >> 8;
		encoded[4] = (byte) (msec & 0xff);
		System.arraycopy(item, 10, encoded, 5, 2);
		return encoded;// 5字节时间 + 2字节时区
	}

	/**
	 * DmdbTimeZone(datetime) -> 10字节编码
	 * 
	 * @param item
	 * @return
	 */
	public static byte[] datetimeZoneEncodeFast(byte[] item) {
		// item为带时区 不去除时区部分
		byte[] encoded = new byte[10];
		// The date is packed into 3 bytes: 15 bits of year, 4 bits of month split across bytes 1
		// and 2, and 5 bits of day at the top of byte 2. For month 12, bit 0 (0) goes to byte 1
		// bit 7 and bits 1-3 (6) go to byte 2 bits 0-2. The year's high byte keeps its low 7 bits,
		// so a negative year leaves bit 7 to the month.
		short year = Convertion.getShort(item, 0);
		byte month = item[2];
		byte day = item[3];
		encoded[0] = item[0];
		encoded[1] = (byte) ((year >> 8 & 0x7f) | (month & 1) << 7);
		encoded[2] = (byte) ((month & 0xE) >> 1 | day << 3);

		byte hour = item[4];
		byte minute = item[5];
		byte sec = item[6];

		int msec = (item[7] & 0xff) + ((item[8] & 0xff) << 8)
				+ ((item[9] & 0xff) << 16);
		encoded[3] = (byte) (hour | (minute & 0x07) << 5);
		encoded[4] = (byte) ((minute & 0x38) >> 3 | (sec & 0x1f) << 3);
		encoded[5] = (byte) ((sec & 0x20) >> 5 | (msec & 0x7f) << 1);
		msec = msec >> 7;
		encoded[6] = (byte) (msec & 0xff);
		msec = msec >> 8;
		encoded[7] = (byte) (msec & 0xff);
		System.arraycopy(item, 10, encoded, 8, 2);
		return encoded;// 保留TimeZone部分
	}

	public String toString() {
		return getStrFromTZ();
	}
	

}
