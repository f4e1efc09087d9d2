/*
 * Turns a due date into the number of days elapsed in a 280-day pregnancy, then into week and day
 * indexes, and lists seven dates for the current week. The day count comes from
 * MyDateUtils.daysBetween_fromtoday on a yyyy-MM-dd string. The one-argument variants read that
 * string from SPUtils under the key ycq, while the String variant takes epoch milliseconds and
 * formats them first. getWeeks and getDays build on getPregnancyDayByYCQ, so its clamping sets
 * their range.
 */
package org.dorraren.mamafan.utils;

import android.app.Activity;
import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * @Description: 孕期计算，第一周1，第二周2，第三周3 ... 第四十一周41 数组下标 0.1.2.3.4.5... 40 weekIndex 1.2.3.4.5.6... 41
 *               dayIndex 0或者1.2.3.4.5.6.7
 */
public class PregnancyCalculation {

	private static final String TAG = "PregnancyCalculation";

	/**
	 * 将每一周的递增天数转换为 周-天的形式 如 第四周的第三天
	 * 
	 * @param day 天数
	 * @return list【周，天】
	 */
	public static List<Integer> getWeekAndroidDay(int day) {
		List<Integer> list = new ArrayList<Integer>();
		// Integer division splits the count: day 24 gives week 3 and day 3 (24 - 21).
		int yun_week = day / 7;// 算出周
		int yun_day = day - yun_week * 7;// 算出天
		list.add(yun_week);
		list.add(yun_day);
		return list;
	}

	/**
	 * 根据预产期计算当前周数
	 * 
	 * @param context
	 * @return 当前周数（1=第一周 数组下标 0.1.2.3.4.5...）
	 */
	public static int getWeeks(Context context) {
		int pregnancyDayByYCQ = PregnancyCalculation.getPregnancyDayByYCQ(context);// 递增天数
		List<Integer> weekAndroidDay = PregnancyCalculation
				.getWeekAndroidDay(pregnancyDayByYCQ);
		// Only the zero-based week is returned: days 0 to 6 all give week 0.
		return weekAndroidDay.get(0);
	}

	/**
	 * 根据预产期计算当前周数
	 * 
	 * @param context
	 * @param ycq
	 * @return 当前周数（1=第一周 数组下标 0.1.2.3.4.5...）
	 */
	public static int getWeeks(Context context, String ycq) {
		int weeks = 0;
		// A null due date yields week 0 without any date work.
		if (ycq != null) {
			int pregnancyDayByYCQ = PregnancyCalculation.getPregnancyDayByYCQ(
					context, ycq);// 递增天数
			List<Integer> weekAndroidDay = PregnancyCalculation
					.getWeekAndroidDay(pregnancyDayByYCQ);
			weeks = weekAndroidDay.get(0);
		}
		return weeks;
	}

	/**
	 * 根据当前时间和预产期进行计算 ---递增天数
	 * 
	 * @param context
	 * @param ycq
	 *            预产期
	 * @return 当前日期的递增天数
	 */
	public static int getPregnancyDayByYCQ(Context context, String ycq) {
		int result;
		try {
			// ycq holds epoch milliseconds; a non-numeric string throws NumberFormatException,
			// which the ParseException catch below does not handle.
			Date date = new Date(Long.parseLong(ycq));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String birthday = null;
			birthday = sdf.format(date);
			int daysBetween = MyDateUtils.daysBetween_fromtoday(birthday);
			// This reduces to 280 - daysBetween: if daysBetween is 30, the result is 250.
			result = 280 - (daysBetween - 1) - 1;
			// Results below zero and above 280 both become 280, so the value stays within 0 to
			// 280.
			if (result < 0) {
				result = 280;
				return result;
			} else if (result > 280) {
				result = 280;
			}
		} catch (ParseException e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据当前时间和预产期进行计算 ---递增天数
	 * 
	 * @param context
	 * @return 当前日期的递增天数
	 */
	public static int getPregnancyDayByYCQ(Context context) {
		int result;
		try {
			String birthday = (String) SPUtils.get(context, "ycq", "");
			int daysBetween = MyDateUtils.daysBetween_fromtoday(birthday);
			// Unlike the String and YCQ1 variants, this one has no upper cap, so a result above
			// 280 is returned unchanged.
			result = 280 - (daysBetween - 1) - 1;// 递增天数
			if (result < 0) {
				result = 280;
				return result;
			}
		} catch (ParseException e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据当前时间和预产期进行计算 ---递增天数
	 * 
	 * @param context
	 * @return 当前日期的递增天数
	 */
	public static int getPregnancyDayByYCQ1(Context context) {
		int result;
		try {
			String birthday = (String) SPUtils.get(context, "ycq", "");
			int daysBetween = MyDateUtils.daysBetween_fromtoday(birthday);
			result = 280 - (daysBetween - 1) - 1;// 递增天数
			if (result < 0) {
				result = 280;
				return result;
			} else if (result > 280) {
				result = 280;
			}
		} catch (ParseException e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 算出一周的日期
	 * 
	 * @param context
	 */
	public static List<String> getDays(Activity context) {
		String birthday = (String) SPUtils.get(context, "ycq", "");// 预产期
		Logger.i(TAG, "birthday:" + birthday);
		List<String> list_rq = new ArrayList<String>();
		int day = getPregnancyDayByYCQ(context);// 递增天数
		List<Integer> list = new ArrayList<Integer>();
		// getPregnancyDayByYCQ(Context) can exceed 280, and in that case the returned list stays
		// empty.
		if (day <= 280) {
			int weekIndex = day / 7;// 算出周
			int dayIndex = day % 7;// 算出天
			// A whole-week count is stored as day 6 of that week index: day 14 gives week 2, day
			// 6. Day 15 gives week 2, day 0.
			if (dayIndex == 0) {// 递增天数是整数周
				list.add(weekIndex);// 周
				list.add(6);// 天
			} else {// 递增天数不是整数周
				list.add(weekIndex);// 周
				list.add(dayIndex - 1);// 天
			}

			DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

			Date date = null;
			try {
				date = fmt.parse(birthday);
			} catch (ParseException e1) {
				e1.printStackTrace();
				return list_rq;
			}
			Date before = null;
			for (int i = 0; i < 7; i++) {
				// 第一次从预产期开始，之后从上一次算出的日期开始
				if (i == 0) {
					before = date;
				}
				Calendar cal = Calendar.getInstance();
				// An unparsable due date returns the empty list before this point.
				cal.setTime(before);
				if (i == 0) {
					// 0.当前周第一天的递增日期
					cal.add(Calendar.DATE, 7 - list.get(1) + (day - 280) - 1);
					before = cal.getTime();
				} else {
					// Each later entry is one day before the previous one, so the seven dates run
					// backwards.
					cal.add(Calendar.DATE, -1);
					before = cal.getTime();
				}
				DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd");
				String time1 = null;
				time1 = fmt1.format(before);
				list_rq.add(time1);
			}
			return list_rq;
		}
		return list_rq;
	}

}
