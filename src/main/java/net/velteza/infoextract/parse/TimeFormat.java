/*
 * Finds the first year-month-day date in free text with one regex and rewrites it as zero-padded
 * yyyy-MM-dd, adding the time when the text has one. The digit lookarounds stop a match from
 * starting or ending inside a longer run of digits.
 */
package net.velteza.infoextract.parse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间格式化类，从文本中找出日期
 * 
 */
public class TimeFormat {

	/** 年月日（2012-03-05、2012/3/5、2012.3.5、2012年3月5日），其后可带时分秒 */
	private static final Pattern DATE = Pattern
			.compile("(?<!\\d)(\\d{4})\\s*[-/.年]\\s*(1[0-2]|0?[1-9])\\s*[-/.月]\\s*(3[01]|[12]\\d|0?[1-9])(?!\\d)\\s*日?"
					+ "(?:\\s*(2[0-3]|[01]?\\d)\\s*[:：时]\\s*([0-5]\\d)(?:\\s*[:：分]\\s*([0-5]\\d))?)?");

	/**
	 * 从文本中找出日期
	 * 
	 * @param text
	 * @return yyyy-MM-dd，文本中有时刻时其后跟 HH:mm[:ss]；没有日期时返回null
	 */
	public static String timeStringToDate(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = DATE.matcher(text);
		// Only the first match counts, and later dates in the text are ignored.
		if (!m.find()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(m.group(1)).append('-').append(pad(m.group(2))).append('-')
				.append(pad(m.group(3)));
		// Hour (group 4) and minutes (group 5) appear together, while seconds (group 6) are
		// optional. For example, "2012年3月5日 9时05分" gives "2012-03-05 09:05".
		if (m.group(4) != null) {
			sb.append(' ').append(pad(m.group(4))).append(':')
					.append(m.group(5));
			if (m.group(6) != null) {
				sb.append(':').append(m.group(6));
			}
		}
		return sb.toString();
	}

	/**
	 * Pads a one-digit month, day or hour, so "3" becomes "03". Minutes and seconds already match
	 * two digits.
	 */
	private static String pad(String s) {
		return s.length() == 1 ? "0" + s : s;
	}

}
