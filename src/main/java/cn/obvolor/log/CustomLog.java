package cn.obvolor.log;

import android.util.Log;

/**
 * The log of the cn.obvolor libraries: android.util.Log under the caller's tag. A null message
 * (an exception's getMessage()) is logged as "null".
 */
public class CustomLog {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
