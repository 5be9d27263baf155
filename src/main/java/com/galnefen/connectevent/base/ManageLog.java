/*
 * Debug and error lines go only to the Android log, never to a file; String.valueOf turns a null
 * msg into "null".
 */
package com.galnefen.connectevent.base;

import android.util.Log;

/**
 * 通话SDK的日志输出。
 */
public class ManageLog {
	public static void D(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void E(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
