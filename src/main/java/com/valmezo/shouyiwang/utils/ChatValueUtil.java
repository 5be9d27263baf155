/*
 * Tests a string for null, empty or whitespace-only content.
 */
package com.valmezo.shouyiwang.utils;

/**
 * 聊天内容判空
 */
public class ChatValueUtil {

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isEmpty(String value) {
		// trim drops only chars up to U+0020, so a full-width space U+3000 counts as content.
		return value == null || value.trim().length() == 0;
	}
}
