/*
 * Returns the app's own versionCode from its package info, or 0 when the lookup throws
 * NameNotFoundException.
 */
package com.valmezo.shouyiwang.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本工具类（版本检查用）
 */
public class ChatAppUtil {

	/**
	 * 版本号，取不到时为 0
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
