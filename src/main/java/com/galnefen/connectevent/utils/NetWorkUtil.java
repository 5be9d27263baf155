/*
 * Maps the active connection to the SDK's network type code: connectivity first, then Wi-Fi by
 * connection type, then the mobile subtype.
 */
package com.galnefen.connectevent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 通话SDK初始化时报告的网络类型：0 无网络，1 其他移动网络，4 WiFi，5-7 3G，8-10 2G，14 4G。
 */
public class NetWorkUtil {
	public static int checkNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Not connected, or no active network, gives 0 before the type is looked at.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Wi-Fi is decided by type, before the subtype, which is only looked at for the remaining
		// connections.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 4;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return 5;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return 6;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return 7;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return 8;
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return 9;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return 10;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 14;
		// Unlisted mobile subtypes, and any other connected type such as ethernet, give 1.
		default:
			return 1;
		}
	}
}
