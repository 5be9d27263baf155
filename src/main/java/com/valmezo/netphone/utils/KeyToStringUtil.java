/*
 * Builds params text by hand. Keys always pass through JSONObject.quote, while value decides from
 * a value's leading bracket whether to embed it or quote it. The quoting switch is one class-wide
 * flag shared by every caller; the setter and the many-key builder both lock on the class, so one
 * build sees one setting throughout.
 */
package com.valmezo.netphone.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * 把键值拼成服务请求的 params（JSON对象文本）。
 * 值本身是JSON数组或对象文本（以 [ 或 { 开头）时原样嵌入，其余的值加引号；
 * setQutos(true) 后所有的值都加引号，直到 setQutos(false)。
 */
public class KeyToStringUtil {

	private static boolean qutos = false;

	public static synchronized void setQutos(boolean allQuoted) {
		qutos = allQuoted;
	}

	public static synchronized String getManyKeyToJsonString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			// Example: {a=1, b=[1,2]} gives {"a":"1","b":[1,2]}; with the flag on it gives
			// {"a":"1","b":"[1,2]"}. Entry order follows the map's iteration order.
			sb.append(JSONObject.quote(entry.getKey())).append(':').append(value(entry.getValue(), qutos));
		}
		return sb.append('}').toString();
	}

	/**
	 * 只有一个键的 params；quoted 为 true 时值一律加引号
	 */
	public static String getOneKeyToJsonString(String key, String value, boolean quoted) {
		// Ignores the class-wide flag and uses only its own quoted argument.
		return "{" + JSONObject.quote(key) + ":" + value(value, quoted) + "}";
	}

	private static String value(String value, boolean quoted) {
		if (value == null) {
			value = "";
		}
		String trimmed = value.trim();
		// Embedded values are the trimmed text and are not checked to be valid JSON. Quoted values
		// keep their original spacing, and null is sent as "".
		if (!quoted && (trimmed.startsWith("[") || trimmed.startsWith("{"))) {
			return trimmed;
		}
		return JSONObject.quote(value);
	}
}
