/*
 * Formats a millisecond timestamp string as a relative-time label and converts a day count into a
 * week number and a day within that week; all date formatting shares one per-thread yyyy-MM-dd
 * formatter.
 */
package org.dorraren.mamafan.utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 天数计算
 */
public class DataUtils {

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * 将时间戳转为字符串
	 *            毫秒
	 */

	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);

		if (time == null) {
			return "Unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();

		// 判断是否是同一天
		String curDate = dateFormater2.get().format(cal.getTime());
		String paramDate = dateFormater2.get().format(time);
		if (curDate.equals(paramDate)) {
			// Integer division truncates, so anything under an hour takes the minutes branch,
			// where Math.max shows at least 1, e.g. 20 seconds ago gives 1.
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - time.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
			return ftime;
		}

		// Days are counted as whole 86400000 ms UTC epoch days, not local calendar days.
		long lt = time.getTime() / 86400000;
		long ct = cal.getTimeInMillis() / 86400000;
		int days = (int) (ct - lt);
		if (days == 0) {
			int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - time.getTime()) / 60000, 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
		} else if (days == 1) {
			ftime = "昨天";
		} else if (days == 2) {
			ftime = "前天";
		} else if (days > 2 && days <= 10) {
			ftime = days + "天前";
		} else if (days > 10) {
			ftime = dateFormater2.get().format(time);
		}
		return ftime;
	}

	/**
	 * 字符串转时间
	 * 
	 * @param sdate
	 * @return
	 */
	public static Date toDate(String sdate) {
		Date time = null;
		try {
			// Null or non-numeric input throws here and the catch returns null, which
			// friendly_time turns into Unknown.
			time = new Date(Long.parseLong(sdate));
		} catch (Exception e) {

		}
		return time;
	}

	public static String getweek(String days) {
		// Example: 15 gives remainder 1 and week 15/7+1=3; 14 gives remainder 0 and week 2.
		int weekday = Integer.parseInt(days) % 7;
		int baseweek = Integer.parseInt(days);
		if (weekday == 0) {
			return baseweek / 7 + "周";
		} else {
			return (baseweek / 7) + 1 + "周";
		}

	}

	public static String getday(String days) {
		int weekday = Integer.parseInt(days) % 7;
		if (weekday == 0) {
			return "7";
		} else {
			return String.valueOf(weekday);
		}

	}
}
