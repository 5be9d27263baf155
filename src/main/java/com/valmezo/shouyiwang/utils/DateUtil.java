/*
 * Formats millisecond times by a pattern and counts calendar days between two dates.
 */
package com.valmezo.shouyiwang.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 毫秒时间按 pattern 格式化
	 */
	public static String formatMs2String(long ms, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
	}

	/**
	 * 两个日期相差的自然天数（按日历日计，不看时分秒），end 在 start 之后为正
	 */
	public static int realDateIntervalDay(Date start, Date end) {
		Calendar s = Calendar.getInstance();
		s.setTime(start);
		Calendar e = Calendar.getInstance();
		e.setTime(end);
		clearTime(s);
		clearTime(e);
		long diff = e.getTimeInMillis() - s.getTimeInMillis();
		// Both ends are moved to midnight first; dividing by 86400000 and rounding absorbs 23- or
		// 25-hour days at clock changes. Example: 23:59 one day to 00:01 the next gives 1; end
		// before start gives a negative count.
		return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
