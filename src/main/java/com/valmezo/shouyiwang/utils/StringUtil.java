/*
 * Small string helpers: a blank test that trims whitespace, an email check against one precompiled
 * pattern, and joining a list with a single-character separator.
 */
package com.valmezo.shouyiwang.utils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmail(String s) {
		// Trims before matching, so surrounding spaces are accepted; null is false.
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * 用分隔符连接列表各项，空列表为空串
	 */
	public static String list2String(List<String> list, char separator) {
		if (list == null || list.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// The separator goes only between items: ["a","b","c"] with ',' gives "a,b,c". A null
		// element is appended as the text "null".
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
