/*
 * Handles uncaught exceptions for the whole process through a lazily created singleton. init
 * installs it as the default handler and remembers the handler it replaced. On a crash it builds a
 * text report (time, thread, device, stack trace) and sends it to logcat, to a timestamped file
 * and to the analytics error report. It then passes the exception on to the remembered handler.
 */
package com.valmezo.shouyiwang;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.valmezo.shouyiwang.utils.FileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入日志目录的 Crash&lt;时间&gt;.txt 并上报统计，再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping this when the handler is already installed stops a repeated init from storing
		// this object as its own fallback, which would make uncaughtException call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String report = buildReport(thread, ex);
			Log.e(TAG, report);
			saveReport(report);
			MobclickAgent.reportError(mContext, report);
		} catch (Throwable t) {
			Log.e(TAG, "记录崩溃信息失败", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
		pw.println("thread=" + thread.getName());
		pw.println("model=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	private void saveReport(String report) throws Exception {
		File dir = new File(FileService.getFilePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name has one-second resolution, so a second crash within the same second overwrites
		// the earlier file.
		String name = "Crash" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".txt";
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			out.write(report.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
