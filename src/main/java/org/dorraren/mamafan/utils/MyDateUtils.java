/*
 * Formats and parses dates in the Chinese locale, with millisecond timestamps given as strings.
 * Each call builds its own SimpleDateFormat, so no formatter is shared.
 */
package org.dorraren.mamafan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具；服务器的时间字段为毫秒数字符串
 */
public class MyDateUtils {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static long parseDay(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
	}

	/** 毫秒数转为 mm:ss，满一小时为 H:mm:ss */
	public static String calculatTime(int ms) {
		int seconds = ms / 1000;
		// E.g. 3725000 ms is 3725 s, which gives 1:02:05; 65000 ms gives 01:05.
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.CHINA, "%02d:%02d", m, s);
	}

	/** 两个 yyyy-MM-dd 开头的日期相差的天数（end - start） */
	public static int daysBetween(String start, String end) throws ParseException {
		// Rounding absorbs 23- or 25-hour days at clock changes. parse reads only the leading
		// date, so trailing text is ignored. E.g. 2020-01-01 to 2020-01-11 gives 10.
		return (int) Math.round((parseDay(end) - parseDay(start)) / (double) DAY);
	}

	/** 今天到 yyyy-MM-dd 日期的天数，日期在今天之后为正 */
	public static int daysBetween_fromtoday(String date) throws ParseException {
		return daysBetween(getCurrentDate(), date);
	}

	/** 由出生时间（毫秒）算周岁 */
	public static int getAge(String birthday) {
		Calendar birth = Calendar.getInstance();
		// The birthday string must be a millisecond number; anything else throws
		// NumberFormatException.
		birth.setTimeInMillis(Long.parseLong(birthday));
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Takes one year off while the birthday's day of year is still ahead; a future birthday is
		// clamped to 0.
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return Math.max(age, 0);
	}

	/** 距预产期的天数转为孕周，如 孕12周3天 */
	public static String getGestationalWeeks(int daysToBirth) {
		// Counts back from a 280-day term, clamped to 0..280; e.g. 70 days left gives 210 days,
		// 孕30周0天.
		int days = Math.min(280, Math.max(0, 280 - daysToBirth));
		return "孕" + days / 7 + "周" + days % 7 + "天";
	}

	/** yyyy-MM-dd */
	public static String getCurrentDate() {
		return format("yyyy-MM-dd", System.currentTimeMillis());
	}

	/** yyyy-MM-dd HH:mm */
	public static String getCurrentDate3() {
		return format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
	}

	/** 毫秒数转 yyyy-MM-dd */
	public static String getDateToString(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String getDateToString(String time) {
		return getDateToString(Long.parseLong(time));
	}

	/** MM月dd日 */
	public static String getDateToString2(String time) {
		return format("MM月dd日", Long.parseLong(time));
	}

	/** HH:mm */
	public static String getDateToString3(String time) {
		return format("HH:mm", Long.parseLong(time));
	}

	/** yyyy.MM.dd */
	public static String getDateToString5(String time) {
		return format("yyyy.MM.dd", Long.parseLong(time));
	}

	/** yyyy-MM-dd 转毫秒数，无法解析时为 0 */
	public static long getStringToDate(String date) {
		try {
			return parseDay(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// Callers such as getWeekDay then see time 0 for an unparseable date.
			return 0;
		}
	}

	public static long getStringToDate1(String date) {
		return getStringToDate(date);
	}

	/** yyyy-MM-dd 的星期，如 周一 */
	public static String getWeekDay(String date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getStringToDate(date));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes this string,
		// which starts with Sunday.
		return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/** 毫秒数转 年月日时分秒 yyyy-MM-dd HH:mm:ss */
	public static String getnytsfmTime(String time) {
		return format("yyyy-MM-dd HH:mm:ss", Long.parseLong(time));
	}
}
