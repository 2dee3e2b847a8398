/*
 * Converts between strings and Dates using a SimpleDateFormat pattern chosen by mode. parse and
 * parseDate share one path, and formatDate uses the same pattern table. Each call builds its own
 * formatter, so no formatter instance is shared.
 */
package com.renvomex.videostore.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 按模式解析和格式化日期：1 日期键（yyyy-MM-dd，与服务器的curDate一致），
 * 2 发布时间（yyyy-MM-dd HH:mm:ss），104 日期行的日期（M月d日）。
 */
public final class DateParser {

	private static String pattern(int mode) {
		switch (mode) {
		case 1:
			return "yyyy-MM-dd";
		case 104:
			// This pattern has no year, so a parsed date falls in 1970.
			return "M月d日";
		// Any mode other than 1 or 104 uses the full timestamp pattern, so an unknown mode still
		// yields a result.
		default:
			return "yyyy-MM-dd HH:mm:ss";
		}
	}

	/**
	 * 解析失败或text为null时返回null
	 */
	public static Date parse(String text, int mode) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern(mode), Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date parseDate(String text, int mode) {
		return parse(text, mode);
	}

	/**
	 * date为null时返回空串
	 */
	public static String formatDate(Date date, int mode) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern(mode), Locale.CHINA).format(date);
	}

	/**
	 * 前一天的同一时刻
	 */
	public static Date previousDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal.getTime();
	}

}
