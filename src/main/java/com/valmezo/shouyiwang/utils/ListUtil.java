/*
 * Null-tolerant emptiness check for any List.
 */
package com.valmezo.shouyiwang.utils;

import java.util.List;

/**
 * 列表工具类
 */
public class ListUtil {

	/**
	 * null 或没有元素时为 true
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
