/*
 * Each level method writes the message to the Android log, then hands the same level letter, tag
 * and text to the LogcatFileManager singleton, which drops it until start has named a file.
 */
package cn.obvolor.log;

import android.util.Log;

/**
 * 日志输出：写到系统日志，LogcatFileManager 启动后同时写入其日志文件
 */
public class CustomLog {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it reaches Log.
		Log.d(tag, String.valueOf(msg));
		LogcatFileManager.getInstance().write("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		LogcatFileManager.getInstance().write("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		LogcatFileManager.getInstance().write("W", tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		LogcatFileManager.getInstance().write("E", tag, msg);
	}
}
