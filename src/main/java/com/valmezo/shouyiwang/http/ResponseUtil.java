/*
 * Two guards throw NullPointerException with a message instead of returning a flag. One fires when
 * a response string is null or empty, the other when a parsed object is null.
 */
package com.valmezo.shouyiwang.http;

import android.text.TextUtils;

public class ResponseUtil {

	/**
	 * 检查服务器返回结果的合法性
	 * 
	 * @param content
	 * @throws NullPointerException
	 */
	@Deprecated
	public static void checkResponse(String content)
			throws NullPointerException {
		if (TextUtils.isEmpty(content)) {
			throw new NullPointerException("服务器返回结果为空!!!");
		}
	}

	/**
	 * 检查服务器返回的bean对象合法性
	 * @param object
	 * @throws NullPointerException
	 */
	public static void checkObjResponse(Object object) throws NullPointerException {
		if (object == null) {
			throw new NullPointerException("JSON解析失败!!!");
		}
	}
}
