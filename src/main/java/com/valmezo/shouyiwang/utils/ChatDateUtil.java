/*
 * Formats a Date as text in the default locale; the one-argument form uses DEFAULT_PATTERN.
 */
package com.valmezo.shouyiwang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间格式化
 */
public class ChatDateUtil {

	/** 聊天消息时间的默认格式 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String formatDatetime(Date date) {
		return formatDatetime(date, DEFAULT_PATTERN);
	}

	public static String formatDatetime(Date date, String pattern) {
		// A new formatter per call keeps SimpleDateFormat's internal state from being shared
		// between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
