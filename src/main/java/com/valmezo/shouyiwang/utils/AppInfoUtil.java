/*
 * Returns the app's own version name from its package info, or an empty string when the lookup
 * throws NameNotFoundException.
 */
package com.valmezo.shouyiwang.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppInfoUtil {

	/**
	 * 版本名，取不到时为空串
	 */
	public static String getVsersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
