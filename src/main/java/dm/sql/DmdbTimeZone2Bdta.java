/*
 * Turns the unpacked 12-byte time-with-zone layout into text of the form "yyyy-mm-dd hh:mm:ss.ff
 * +hh:mm". The year is a 2-byte short at 0, month through second are unsigned bytes 2-6,
 * microseconds are in bytes 7-9, and the zone in minutes is a short at 10. The date part appears
 * only when ctype is 2, and prec sets how many fraction digits show.
 */
package dm.sql;

import dm.jdbc.dataConvertion.Convertion;

/**
 * 
 * 带时区属性代数据类型
 * 
 * 包括年 月 日 小时 分钟 秒 毫秒 时区
 */

public class DmdbTimeZone2Bdta {
	// 存储 年(2字节),月 日 小时 分钟 秒(各1字节),毫秒(3字节),时区(2字节)
	byte value[] = new byte[12];

	// 字符串表示
	private int ctype;// datetime -> DATETIME_TZ, time TIME_TZ
	private int prec = 0;// 时间精度

	public DmdbTimeZone2Bdta(byte[] value, int prec, int timestamptype) {
		// Reads the unpacked 12-byte layout directly; DmdbTimeZone.getStrFromTZ reads packed forms
		// and passes the unpacked one here. The array is kept, not copied.
		this.value = value;
		this.ctype = timestamptype;
		this.prec = prec;
	}

	private int getYear() {
		return Convertion.getShort(value, 0);
	}
	
	private short getMonth() {
		return (short) (value[2] & 0xFF);
	}
	
	private short getDay() {
		return (short) (value[3] & 0xFF);
	}

	private short getHour() {
		return (short) (value[4] & 0xFF);
	}

	private short getMin() {
		return (short) (value[5] & 0xFF);
	}

	private short getSec() {
		return (short) (value[6] & 0xFF);
	}

	/**
	 * Low byte first: bytes 0x40, 0xE2, 0x01 give 0x01E240 = 123456.
	 */
	private int getMsec() {
		return (value[7] & 0xFF)
				+ ((value[8] & 0xFF) << 8)
				+ ((value[9] & 0xFF) << 16);
	}

	private int getTz() {
		return Convertion.getShort(value, 10);
	}

	public String getStrFromTZ() {
		int year = this.getYear();
		short month = this.getMonth();
		short day = this.getDay();
		
		short hour = this.getHour();
		short min = this.getMin();
		short sec = this.getSec();

		int msec = this.getMsec();
		int tz = this.getTz();

		String str = "";
		String hourS = "" + hour;
		String minS = "" + min;
		String secS = "" + sec;
		String msS = "" + msec;
		if (hourS.length() < 2) {
			hourS = "0" + hourS;
		}
		if (minS.length() < 2) {
			minS = "0" + minS;
		}
		if (secS.length() < 2) {
			secS = "0" + secS;
		}

		// Pads the fraction to six digits, then cuts it to prec: 42 with prec 4 gives "0000". A
		// prec above 6 keeps all six digits.
		if (this.prec > 0) {// 毫秒截取最大精度为6
			int len = msS.length();
			if (len < 6) {
				for (int i = 0; i < 6 - len; i++) {
					msS = "0" + msS;
				}
			}
			if (msS.length() > this.prec) {
				msS = msS.substring(0, this.prec);
			}
		}
		// The year is not zero-padded, unlike month and day.
		if (this.ctype == 2) {
			String yearS = "" + year;

			String monthS = "" + month;
			if (monthS.length() < 2) {
				monthS = "0" + monthS;
			}

			String dayS = "" + day;
			if (dayS.length() < 2) {
				dayS = "0" + dayS;
			}
			str = yearS + "-" + monthS + "-" + dayS + " ";

		}
		if (this.prec == 0) {
			str = str + hourS + ":" + minS + ":" + secS;
		} else {
			str = str + hourS + ":" + minS + ":" + secS + "." + msS;
		}

		// 符号
		if (tz >= 0) {
			str = str + " +";
		} else {
			str = str + " -";
		}

		// 时区
		int tzhour = Math.abs(tz / 60);
		int tzmin = Math.abs(tz % 60);
		String tzhourS = "" + tzhour;
		String tzminS = "" + tzmin;
		if (tzhourS.length() < 2) {
			tzhourS = "0" + tzhourS;
		}

		if (tzminS.length() < 2) {
			tzminS = "0" + tzminS;
		}

		str = str + tzhourS + ":" + tzminS;

		return str;
	}

	public String toString() {
		return this.getStrFromTZ();
	}
}
