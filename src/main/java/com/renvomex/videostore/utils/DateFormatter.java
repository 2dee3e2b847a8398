/*
 * Turns a publish date into display text; relative wins over exact when both flags are set.
 */
package com.renvomex.videostore.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 发布时间的显示文字。
 */
public final class DateFormatter {

	/**
	 * @param date 发布时间，为null时返回空串
	 * @param exact true时给出具体时刻：今天的只显示“HH:mm”，更早的显示“M月d日 HH:mm”
	 * @param relative true时显示相对时间（“3小时前”），超过一周时按exact显示日期或周数
	 */
	public static String formatTime(Date date, boolean exact, boolean relative) {
		if (date == null) {
			return "";
		}
		if (relative) {
			return VideoUtils.formatTimeAgo(date.getTime(), exact);
		}
		if (exact) {
			// Today means same year and day-of-year in the default time zone, so yesterday at any
			// hour gets month and day prefixed.
			Calendar now = Calendar.getInstance();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			boolean today = now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
					&& now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
			return new SimpleDateFormat(today ? "HH:mm" : "M月d日 HH:mm", Locale.CHINA).format(date);
		}
		// With neither flag set, output is zero-padded year, month and day.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

}
