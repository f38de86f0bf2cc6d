/*
 * Holds an INTERVAL YEAR TO MONTH value in one of three shapes chosen by type: years only, years
 * and months, or months only. It is built either from the server's 12-byte form, which fills
 * years, months, type and prec from the bytes, or from a literal such as INTERVAL '3-5' YEAR(2) TO
 * MONTH. For a literal, parseIntervYMString finds the qualifier and precision, getTimeValue reads
 * the numbers, and checkPrec validates them. getYMString renders the fields back into literal
 * form, padding with zeros to prec, and convertStrToBs packs years, months and a precision word
 * into a fresh 12-byte array.
 */
package dm.sql;

import dm.jdbc.dataConvertion.Convertion;
import dm.jdbc.dbaccess.DBError;

import java.sql.SQLException;

/**
 * 表示INTERVAL YEAR TO MONTH类型
 */
public class DmdbIntervalYM implements Cloneable {

	/**
	 * super.clone copies fields shallowly, so the byte array is cloned separately to keep the copy
	 * from sharing it; the catch only prints, leaving null as the result.
	 */
	public final Object clone() {
		DmdbIntervalYM clone = null;
		try {
			clone = (DmdbIntervalYM) super.clone();
			if (this.ym != null) {
				clone.ym = this.ym.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	private byte[] ym = new byte[12];
	/**
	 * Qualifier codes kept in type; they decide which of years and months the other methods read
	 * and compare.
	 */
	public static final byte QUA_Y = 0;
	public static final byte QUA_YM = 1;
	public static final byte QUA_MO = 2;
	/**
	 * Leading precision: the digit count allowed for the leading field, used both for range checks
	 * and for zero padding in getYMString.
	 */
	private int prec = 0;
	/**
	 * When true, getLeadPrec returns prec as given and ignores any parenthesised precision in the
	 * literal.
	 */
	private boolean isPrecSet = false;

	/*
	* ym按以下方式存放： 从低位到高位：
	* 1. ym[0] ~ ym[3]: 年数
	* 2. ym[4] ~ ym[7]: 月数
	* 3. ym[8] ~ ym[11]: 格式控制信息
	* */
	public byte type = 0;
	public int years = 0;
	public int months = 0;
	/**
	 * Packs type into bits 8 and up and prec into bits 4..7; for example type QUA_YM with prec 2
	 * gives (1 << 8) + (2 << 4) = 288.
	 */
	private int precForSvr = 0;

	public DmdbIntervalYM(byte[] arr) {
		ym = arr;
		// The third 4-byte group holds the precision word; bits 4..7 give the leading precision.
		precForSvr = Convertion.getInt(ym, 8);
		prec = (precForSvr >> 4) & 0xF;
		// The qualifier is taken from byte 9 alone; an unknown code matches no case and leaves
		// years and months at 0.
		type = ym[9];
		switch (type) {
			case QUA_Y:
				years = getYear();
				break;
			case QUA_YM:
				years = getYear();
				months = getMonth();
				break;
			case QUA_MO:
				months = getMonth();
				break;
		}
	}

	public int hashCode() {
		// Like equals, leaves prec out and takes only the fields the qualifier uses.
		return type * 31 + (type == QUA_Y ? years : type == QUA_MO ? months : years * 12 + months);
	}

	/**
	 * Only the fields the qualifier uses are compared and prec is ignored, so '3' YEAR(2) equals
	 * '3' YEAR(4).
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof DmdbIntervalYM))
			return false;
		DmdbIntervalYM ym = (DmdbIntervalYM) obj;
		if (ym.type == this.type) {
			switch (this.type) {
				case QUA_Y:
					if (this.years == ym.years)
						return true;
					else
						return false;
				case QUA_YM:
					if (this.years == ym.years && this.months == ym.months)
						return true;
					else
						return false;
				case QUA_MO:
					if (this.months == ym.months)
						return true;
					else
						return false;
			}
		}
		return false;
	}

	/**
	 * Precision comes from the literal, or is 2 when the literal has no parentheses.
	 */
	public DmdbIntervalYM(String str) throws SQLException {
		isPrecSet = false;
		parseIntervYMString(str);
	}

	/**
	 * The given prec overrides any precision written in the literal.
	 */
	public DmdbIntervalYM(String str, int prec) throws SQLException {
		isPrecSet = true;
		this.prec = prec;
		parseIntervYMString(str);
	}

	/**
	 * Decodes bytes 0..3 of ym with Convertion.fourByteToInt; the string constructors set years
	 * without writing these bytes.
	 */
	public final int getYear() {
		byte[] year_bytes = new byte[4];
		System.arraycopy(ym, 0, year_bytes, 0, 4);
		return Convertion.fourByteToInt(year_bytes);
	}

	/**
	 * Same as getYear, for bytes 4..7.
	 */
	public final int getMonth() {
		byte[] month_bytes = new byte[4];
		System.arraycopy(ym, 4, month_bytes, 0, 4);
		return Convertion.fourByteToInt(month_bytes);
	}

	public final byte getYMType() {
		return type;
	}

	public final int getLoadPrec() {
		return prec;
	}

	/**
	 * Returns the internal array itself, so changes made by the caller change this object.
	 */
	public final byte[] getByteArrayValue() {
		return ym;
	}

	/**
	 * 求一个整数的绝对值
	 *
	 */
	public final int abs(int a) {
		// Integer.MIN_VALUE negates to itself, so that one input comes back negative.
		if (a < 0) {
			a = 0 - a;
		}
		return a;
	}

	/**
	 * 将成员变量ym的值组成一个表示interval类型数据的字符串
	 *
	 */
	public final String getYMString() {
		String str = "INTERVAL ";
		int prec_temp;
		switch (type) {
			case QUA_Y: {
				// The sign goes outside the quotes and the digits are padded with zeros up to
				// prec; years 7 with prec 3 gives INTERVAL '007' YEAR(3).
				String y = String.valueOf(abs(years));
				if (years < 0)
					str += "-";

				if (prec > y.length()) {
					for (prec_temp = y.length(); prec_temp < prec; prec_temp++) {
						y = "0" + y;
					}
				}
				str += "'" + y + "' YEAR(" + prec + ")";
				break;
			}

			case QUA_YM: {
				String y = String.valueOf(abs(years));
				String month = String.valueOf(abs(months));
				// Either field being negative puts one minus in front; years -3, months 5, prec 2
				// gives INTERVAL -'03-05' YEAR(2) TO MONTH.
				if (years < 0 || months < 0) {
					str += "-";
				}
				if (prec > y.length()) {
					for (prec_temp = y.length(); prec_temp < prec; prec_temp++) {
						y = "0" + y;
					}
				}

				// Months are padded to two digits regardless of prec.
				if (month.length() < 2)
					month = "0" + month;
				str += "'" + y + "-" + month + "' YEAR(" + prec + ") TO MONTH";
				break;
			}

			case QUA_MO: {
				String month = String.valueOf(abs(months));
				if (months < 0) {
					str += "-";
				}
				if (prec > month.length()) {
					for (prec_temp = month.length(); prec_temp < prec; prec_temp++) {
						month = "0" + month;
					}
				}
				str += "'" + month + "' MONTH(" + prec + ")";
				break;
			}
		}
		return str;
	}

	public final String toString() {
		return getYMString();
	}

	/**
	 * 将成员变量years、months表示的interval类型数值 转化成位流的形式， 以供服务器使用
	 *
	 */
	public byte[] convertStrToBs(int precAll) throws SQLException {
		// Only the leading-precision bits of precAll are checked against the current values;
		// precAll 288 checks against 2.
		checkPrec(((precAll >> 4) & 0xF));
		byte[] result_byte = new byte[12];

		// Groups are written in the order the class comment gives: years, months, then the
		// precision word, each as 4 bytes from Convertion.IntToByteArray.
		System.arraycopy(Convertion.IntToByteArray(this.years), 0, result_byte, 0, 4);
		System.arraycopy(Convertion.IntToByteArray(this.months), 0, result_byte, 4, 4);
		System.arraycopy(Convertion.IntToByteArray(precAll), 0, result_byte, 8, 4);
		return result_byte;
	}

	/**
	 * type, prec and the byte array keep their values.
	 */
	public void clear() {
		this.years = 0;
		this.months = 0;
	}

	private int getLeadPrec(String strTemp, int start) throws SQLException {
		// A precision passed to the constructor wins over anything in the literal.
		if (isPrecSet) {
			return prec;
		}
		int leftInd = -1;
		int rightInd = -1;
		int prec_ret = 0;
		/********* get precision ********/
		leftInd = strTemp.indexOf("(", start);
		rightInd = strTemp.indexOf(")", start);
		// With no parentheses after start the default is 2; with both and at least one character
		// between, the trimmed text is parsed, so YEAR(4) gives 4; any other mix raises 6005.
		if (rightInd == -1 && leftInd == -1) {
			prec_ret = 2;
		} else if (rightInd != -1 && leftInd != -1 && rightInd > leftInd + 1) {
			// Integer.parseInt throws NumberFormatException rather than SQLException for
			// non-numeric text such as (x).
			prec_ret = Integer.parseInt(strTemp.substring(leftInd + 1, rightInd).trim());
		} else {
			DBError.throwSQLException(6005);
		}
		return prec_ret;
	}

	private int[] getTimeValue(String str, int type) throws SQLException {
		int isNegative = 0;

		// A sign before the opening quote is removed and remembered; the quotes are then dropped
		// by position, so -'3-5' becomes 3-5.
		if (str.startsWith("-")) {
			isNegative = 1;
			str = str.substring(1);
		} else if (str.startsWith("+")) {
			isNegative = 0;
			str = str.substring(1);
		}
		str = str.substring(1, str.length() - 1);
		str = str.trim();
		// The last dash splits year from month, so a sign inside the quotes stays with the year
		// part: -3-5 splits into -3 and 5, while -3 alone (dash at 0) stays whole.
		int indexOfLine = str.lastIndexOf("-");

		String[] pos_str = new String[2];
		if (indexOfLine == -1 || indexOfLine == 0) {
			pos_str[0] = str;
			pos_str[1] = "";
		} else {
			pos_str[0] = str.substring(0, indexOfLine);
			pos_str[1] = str.substring(indexOfLine + 1);
		}

		int years, months;
		/********* get year, month ********/
		if (type == QUA_YM) {
			years = Integer.parseInt(pos_str[0]);
			if (pos_str[1].equalsIgnoreCase("")) {
				months = 0;
			} else {
				months = Integer.parseInt(pos_str[1]);
			}

			// Only years carries the outer sign. Months are checked later by checkPrec to lie in
			// 0..11.
			if (isNegative != 0) {
				years = years * (-1);
			}
			// The bound is 10^prec - 1 on either side, so with prec 2 years must lie in -99..99.
			if (years > (Math.pow(10D, prec) - 1) || years < 1 - Math.pow(10D, prec)) {
				DBError.throwSQLException(6005);
			}
		} else if (type == QUA_Y) {
			years = Integer.parseInt(pos_str[0]);
			months = 0;
			if (isNegative != 0) {
				years = years * (-1);
			}
			if (years > (Math.pow(10D, prec) - 1) || years < 1 - Math.pow(10D, prec)) {
				DBError.throwSQLException(6005);
			}
		} else {
			years = 0;
			months = Integer.parseInt(pos_str[0]);
			if (isNegative != 0) {
				months = months * (-1);
			}
			if (months > (Math.pow(10D, prec) - 1) || months < 1 - Math.pow(10D, prec)) {
				DBError.throwSQLException(6005);
			}
		}
		int[] re = new int[2];
		re[0] = years;
		re[1] = months;
		return re;
	}

	private void parseIntervYMString(String str) throws SQLException {
		if (str == null) {
			DBError.throwSQLException(6005);
		}
		// Upper-casing lets the keywords match in any case; splitting on single spaces means the
		// quoted value must be the second token and the qualifier must start the third.
		str = str.toUpperCase();
		String slice[] = str.split(" ");
		if (slice.length < 3 || !slice[0].equalsIgnoreCase("INTERVAL") ||
				!slice[2].startsWith("YEAR") && !slice[2].startsWith("MONTH")) {
			DBError.throwSQLException(6005);
		}
		type = QUA_YM;
		int offset1 = str.indexOf("YEAR");
		int offset2 = str.indexOf("MONTH");
		// Without TO exactly one of YEAR or MONTH may appear; with TO both must, and the precision
		// is read after YEAR.
		if (str.indexOf("TO") == -1) {
			if (offset1 != -1 && offset2 == -1) {
				type = QUA_Y;
				prec = getLeadPrec(str, offset1);
			} else if (offset2 != -1 && offset1 == -1) {
				type = QUA_MO;
				prec = getLeadPrec(str, offset2);
			} else {
				DBError.throwSQLException(6005);
			}
		} else {
			if (offset1 == -1 || offset2 == -1) {
				DBError.throwSQLException(6005);
			}
			type = QUA_YM;
			prec = getLeadPrec(str, offset1);
		}
		// Built from the prec just found, before the value is parsed; the low four bits stay 0.
		precForSvr = ((type << 8) + (prec << 4) + 0);
		int[] re = getTimeValue(slice[1], type);
		this.years = re[0];
		this.months = re[1];
		// Runs after years and months are set, since it checks their digit counts against prec.
		checkPrec(prec);
	}

	/**
	 * Counts the digits of the leading field's absolute value; under YEAR(1) a value of 12 has two
	 * digits and raises 6005.
	 */
	private void checkPrec(int precTmp) throws SQLException {
		switch (type) {
			case QUA_Y:
				if (precTmp < String.valueOf(abs(this.years)).length()) {
					DBError.throwSQLException(6005);
				}
				break;
			case QUA_YM:
				if (precTmp < String.valueOf(abs(this.years)).length())
					DBError.throwSQLException(6005);
				// Month 12 or above, or a negative month, raises 6005.
				if (this.months < 0 || this.months > 11)
					DBError.throwSQLException(6005);
				break;
			case QUA_MO:
				if (precTmp < String.valueOf(abs(this.months)).length()) {
					DBError.throwSQLException(6005);
				}
				break;
		}
	}

	/**
	 * For an object built from bytes this is the stored word; for one built from a string it is
	 * the value packed in parseIntervYMString.
	 */
	public int getPrecForSvr() {
		return precForSvr;
	}
}
