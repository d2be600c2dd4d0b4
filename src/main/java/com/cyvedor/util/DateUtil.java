/*
 * Formats timestamps for display through one shared SimpleDateFormat whose pattern each call
 * replaces, so calls must not run at the same time on different threads. formatTime chooses a
 * pattern by year when none is given, and formatRelativeTime compares a seconds timestamp's year,
 * month and day with the current time.
 */
package com.cyvedor.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <li>文件名：com.cyvedor.util.DateUtil.java
 * <li>功能说明：时间处理
 */
public final class DateUtil {

	/**
	 * Public and shared, so a pattern set by any caller stays in place until the next
	 * applyPattern.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat formatter = new SimpleDateFormat();

	/**
	 * 格式化时间，pattern为空时：今年=MM月dd日 HH:mm，其他=yyyy.MM.dd HH:mm
	 * 
	 * @param time
	 *            毫秒时间
	 * @param pattern
	 *            格式
	 */
	public static String formatTime(long time, String pattern) {
		// A blank pattern picks one by year, while a null pattern throws; for example, a time in
		// the current year formats as "MM月dd日 HH:mm".
		if (pattern.trim().equals("")) {
			formatter.applyPattern("yyyy.MM.dd");
			int now = Calendar.getInstance().get(Calendar.YEAR);
			// The year is read back from the first four characters of the formatted text.
			if (now == Integer
					.parseInt(formatter.format(new Date(time)).substring(0, 4))) {
				pattern = "MM月dd日 HH:mm";
			} else {
				pattern = "yyyy.MM.dd HH:mm";
			}
		}
		formatter.applyPattern(pattern);
		Date date = new Date(time);
		return formatter.format(date);
	}

	/**
	 * 格式化秒级时间戳，今天显示时分，昨天显示"昨天"，更早显示年月日
	 * 
	 * @param seconds
	 *            秒级时间戳
	 * @return 非本月或更早：yyyy/MM/dd 昨天："昨天 " 今天：HH:mm 出错：""
	 * 
	 */
	public static String formatRelativeTime(String seconds) {
		try {
			// Seconds are scaled to milliseconds; a null or non-numeric string throws here and
			// ends in "".
			long time = Long.parseLong(seconds) * 1000;
			long timeNow = System.currentTimeMillis();
			String pattern = "";
			Calendar target = Calendar.getInstance();
			target.setTimeInMillis(time);
			int targetyear = target.get(Calendar.YEAR);
			int targetMonth = target.get(Calendar.MONTH);
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(timeNow);
			int nowYear = now.get(Calendar.YEAR);
			int nowMonth = now.get(Calendar.MONTH);
			// A target in an earlier year, or in an earlier month of the same year, shows a full
			// date.
			if (nowYear > targetyear) {
				formatter.applyPattern("yyyy/MM/dd");
				pattern = formatter.format(time);
			} else if (nowMonth > targetMonth) {
				formatter.applyPattern("yyyy/MM/dd");
				pattern = formatter.format(time);
			} else {
				int targetDate = target.get(Calendar.DATE);
				int nowDate = now.get(Calendar.DATE);
				// Only the day of the month is compared. A difference of 0 or less shows the time,
				// 1 shows "昨天 ", and more shows the date; for example, today being the 15th and
				// the target the 14th gives 1.
				int diffDay = nowDate - targetDate;
				if (diffDay <= 0) {
					formatter.applyPattern("HH:mm");
					pattern = formatter.format(time);
				} else if (diffDay > 0 && diffDay <= 1) {
					formatter.applyPattern("HH:mm");
					// Yesterday returns the fixed label alone, with no time.
					pattern = "昨天 ";
				} else {
					formatter.applyPattern("yyyy/MM/dd");
					pattern = formatter.format(time);
				}
			}
			return pattern;
		} catch (Exception e) {
			// Any failure returns "" instead of throwing.
			e.printStackTrace();
		}
		return "";
	}
}
