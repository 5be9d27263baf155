/*
 * Answers connectivity questions from ConnectivityManager's active network, turns mobile radio
 * subtypes into this class's NETWORK_TYPE_* codes, and checks nearby WiFi against the networks
 * saved on the device. Every connection check goes through getActiveNetworkInfo, so a missing
 * connectivity service and a missing active network both read as "not connected". The WiFi part is
 * a two-step sequence that shares the static isMyOpenWiFi flag. scanAroundInterNet sets it from
 * the result of startScan. Later, isAroundWifiInternet clears it and compares the scan results
 * with the saved configurations.
 */
package com.valmezo.shouyiwang.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.R;

import java.util.List;

/**
 * 网络状态工具类
 */
public class NetWorkUtil {

	/** 网络类型：无网络 */
	public static final int NETWORK_TYPE_NONE = 0;
	/** 网络类型：未知的移动网络 */
	public static final int NETWORK_TYPE_MOBILE = 1;
	/** 网络类型：WiFi */
	public static final int NETWORK_TYPE_WIFI = 4;
	/** 网络类型：3G（WCDMA/HSPA、CDMA2000 EVDO、TD-SCDMA） */
	public static final int NETWORK_TYPE_3G_WCDMA = 5;
	public static final int NETWORK_TYPE_3G_EVDO = 6;
	public static final int NETWORK_TYPE_3G_TD = 7;
	/** 网络类型：2G（GPRS、CDMA 1x、EDGE） */
	public static final int NETWORK_TYPE_2G_GPRS = 8;
	public static final int NETWORK_TYPE_2G_CDMA = 9;
	public static final int NETWORK_TYPE_2G_EDGE = 10;
	/** 网络类型：4G（LTE） */
	public static final int NETWORK_TYPE_4G = 14;

	/** 由本应用发起了WiFi扫描，扫描结果到达时才检查附近的WiFi */
	public static boolean isMyOpenWiFi = false;

	/**
	 * Returns null when the connectivity service is unavailable; every caller treats null the same
	 * as having no network.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 是否连接的是WiFi
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 有网络，但不是WiFi（流量网络）
	 */
	public static boolean isNotWifiConnected(Context context) {
		return isNetworkConnected(context) && !isWifiConnected(context);
	}

	/**
	 * 是否可以自动下载数据（仅WiFi下）
	 */
	public static boolean isCanDownLoadData() {
		// Uses the application-wide context from com.valmezo.netphone.NetPhoneApplication, so
		// callers need no Context of their own.
		return isWifiConnected(NetPhoneApplication.getContext());
	}

	/**
	 * 当前网络类型，见 NETWORK_TYPE_* 常量
	 */
	public static int checkNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not yet connected counts as NETWORK_TYPE_NONE (0), the same
		// as having no network at all.
		if (info == null || !info.isConnected()) {
			return NETWORK_TYPE_NONE;
		}
		// WiFi is tested first, so a WiFi connection never reaches the subtype switch; every other
		// connected type does.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_TYPE_WIFI;
		}
		// Example: an active mobile connection with subtype NETWORK_TYPE_HSPAP returns 5
		// (NETWORK_TYPE_3G_WCDMA), and NETWORK_TYPE_LTE returns 14.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return NETWORK_TYPE_2G_GPRS;
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return NETWORK_TYPE_2G_CDMA;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return NETWORK_TYPE_2G_EDGE;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NETWORK_TYPE_3G_WCDMA;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NETWORK_TYPE_3G_EVDO;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return NETWORK_TYPE_3G_TD;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NETWORK_TYPE_4G;
		// Any subtype not listed above, including radio types newer than LTE, is reported only as
		// the generic NETWORK_TYPE_MOBILE (1).
		default:
			return NETWORK_TYPE_MOBILE;
		}
	}

	/**
	 * 网络不可用的提示
	 */
	public static void networkError(Context context) {
		CommonUtil.showToast(R.string.no_network_connect, context);
	}

	/**
	 * 网络恢复后，检查各SDK的登录
	 */
	public static void checkNet() {
		// Fully qualified because this is com.valmezo.shouyiwang.NetPhoneApplication, a different
		// class from the imported com.valmezo.netphone.NetPhoneApplication.
		com.valmezo.shouyiwang.NetPhoneApplication.setSDKLogin();
	}

	/**
	 * 未连WiFi时发起WiFi扫描，扫描结果由 android.net.wifi.SCAN_RESULTS 广播送达
	 */
	public static void scanAroundInterNet(Context context) {
		if (isWifiConnected(context)) {
			return;
		}
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			// The flag takes startScan's return value, so a scan request the system refuses leaves
			// isMyOpenWiFi false. If WiFi is disabled, the flag is not touched.
			isMyOpenWiFi = wifiManager.startScan();
		}
	}

	/**
	 * 扫描结果中是否有已保存过的WiFi；有则提示用户可以连接WiFi
	 */
	public static boolean isAroundWifiInternet(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}
		// Clears the flag on every call that gets past the null check, whether or not a match is
		// found, ending the request set by scanAroundInterNet.
		isMyOpenWiFi = false;
		List<ScanResult> results = wifiManager.getScanResults();
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		// If either query returns null, the method returns false and shows no toast.
		if (results == null || configs == null) {
			return false;
		}
		for (ScanResult result : results) {
			for (WifiConfiguration config : configs) {
				// Saved configurations hold the SSID wrapped in double quotes, while
				// ScanResult.SSID is bare, so the quotes are stripped first; "\"Home\"" becomes
				// "Home" and then matches. The first match shows one toast and ends the search.
				if (config.SSID != null && config.SSID.replace("\"", "").equals(result.SSID)) {
					CommonUtil.showToast(R.string.network_in_WIFI, context);
					return true;
				}
			}
		}
		return false;
	}
}
