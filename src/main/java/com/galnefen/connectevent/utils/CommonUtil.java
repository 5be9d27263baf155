/*
 * SDK-side helpers: a process-wide debounce for SDK calls, a connectivity check, the external
 * storage root and random UUIDs.
 */
package com.galnefen.connectevent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.util.UUID;

/**
 * 通话SDK自己的工具：SDK调用的防连击（自有计时，不受界面点击影响）、网络、SD卡路径、UUID。
 */
public class CommonUtil {
	private static long lastCallTime = 0;

	/**
	 * 距上一次放行的调用不足intervalMs毫秒时返回true（本次不放行）。
	 */
	public static synchronized boolean isFastDoubleClick(int intervalMs) {
		long time = System.currentTimeMillis();
		long timeD = time - lastCallTime;
		// With intervalMs 500: a call at t passes; at t+300 it is rejected and the timer is not
		// reset; at t+600 it passes. A difference of 0 or less always passes.
		if (0 < timeD && timeD < intervalMs) {
			return true;
		}
		lastCallTime = time;
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 外部存储根目录。
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
