package com.valmezo.netphone.utils;

/**
 * 短信多个收件人号码之间的分隔符
 */
public class SmsSeparators {

	/** smsto: 中多个号码用 ";" 分隔（系统短信应用的约定） */
	public static String getSmsSeparators() {
		return ";";
	}
}
