package com.valmezo.netphone.utils;

import com.valmezo.shouyiwang.utils.CommonUtil;

/**
 * 提示：即 CommonUtil.showToast（任意线程可调）
 */
public class ToastUtil {

	public static void showToast(String text) {
		CommonUtil.showToast(text);
	}
}
