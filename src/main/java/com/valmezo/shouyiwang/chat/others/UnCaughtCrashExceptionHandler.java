/*
 * Logs an uncaught exception with the crashing thread's name, then hands the same thread and
 * throwable to the default handler that was set before init installed this one.
 */
package com.valmezo.shouyiwang.chat.others;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录崩溃的异常，再交给原来的处理者
 */
public class UnCaughtCrashExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "UnCaughtCrashExceptionHandler";

	private static UnCaughtCrashExceptionHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private UnCaughtCrashExceptionHandler() {
	}

	public static synchronized UnCaughtCrashExceptionHandler getInstance() {
		if (instance == null) {
			instance = new UnCaughtCrashExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The check keeps a second init from saving this handler as the previous one, which would
		// make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "线程 " + thread.getName() + " 崩溃", ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
