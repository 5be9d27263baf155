package com.umeng.analytics;

// Stand-in for the Umeng analytics SDK's MobclickAgent: analytics records nothing here, and there
// are no online parameters.

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** No online parameter is set, so every one is empty. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
