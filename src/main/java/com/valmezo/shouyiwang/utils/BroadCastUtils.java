/*
 * Sends app broadcasts built from an action string: one ordered with no receiver permission, the
 * other a normal broadcast carrying one string extra.
 */
package com.valmezo.shouyiwang.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 广播发送工具类
 */
public class BroadCastUtils {

	/** 通话广播携带的数据（JSON串）的键 */
	public static final String KEY_BROADCAST_INTENT_DATA = "KEY_BROADCAST_INTENT_DATA";

	/**
	 * 发送有序广播
	 */
	public static void sendOrderedBroadcast(Context context, String action) {
		// A null permission lets any receiver registered for the action get it, one after another
		// in priority order.
		context.sendOrderedBroadcast(new Intent(action), null);
	}

	/**
	 * 发送通话状态广播，content 放在 KEY_BROADCAST_INTENT_DATA 中
	 */
	public static void sendCallBroadcase(Context context, String action, String content) {
		Intent intent = new Intent(action);
		intent.putExtra(KEY_BROADCAST_INTENT_DATA, content);
		context.sendBroadcast(intent);
	}
}
