/*
 * Packs the four name fields into a NameElement with getNameElement, and getShowName picks the
 * display name from them.
 */
package com.valmezo.netphone.ui.activity;

import android.text.TextUtils;

/**
 * 联系人的显示名：依次取备注名、昵称、手机号、视讯号中第一个不为空的。
 */
public class ShowNameUtil {

	public static class NameElement {
		String name;
		String nickName;
		String phoneNumber;
		String nubeNumber;
	}

	public static NameElement getNameElement(String name, String nickName, String phoneNumber, String nubeNumber) {
		NameElement element = new NameElement();
		element.name = name;
		element.nickName = nickName;
		element.phoneNumber = phoneNumber;
		element.nubeNumber = nubeNumber;
		return element;
	}

	public static String getShowName(NameElement element) {
		if (!TextUtils.isEmpty(element.name)) {
			return element.name;
		}
		if (!TextUtils.isEmpty(element.nickName)) {
			return element.nickName;
		}
		if (!TextUtils.isEmpty(element.phoneNumber)) {
			return element.phoneNumber;
		}
		// The number is the last fallback, and null becomes "", so the result is never null.
		// Example: name "", nickname null and phone "123" give "123".
		return element.nubeNumber == null ? "" : element.nubeNumber;
	}
}
