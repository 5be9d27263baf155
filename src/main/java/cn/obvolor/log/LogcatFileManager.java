/*
 * Keeps one process-wide log file. start builds its path from logDir, the given name and the day,
 * and write (called only through CustomLog) appends one timestamped line per call. setLogDir,
 * start and write are synchronized on the singleton, so lines from different threads never
 * interleave inside the file.
 */
package cn.obvolor.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件：start 之后，CustomLog 的每一行追加到 外部存储/日志目录/名称_日期.log
 */
public class LogcatFileManager {

	private static final LogcatFileManager INSTANCE = new LogcatFileManager();

	private String logDir = "log";
	private File logFile = null;

	public static LogcatFileManager getInstance() {
		return INSTANCE;
	}

	/** 日志目录（外部存储下的目录名） */
	public synchronized void setLogDir(String dir) {
		logDir = dir;
	}

	/** 开始记录，文件名以 name 开头 */
	public synchronized void start(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), logDir);
		// A mkdirs failure is not checked; the first write then fails and switches file logging
		// off.
		dir.mkdirs();
		// The day is fixed at start, so a process running past midnight keeps appending to the
		// file it started with.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		logFile = new File(dir, name + "_" + day + ".log");
	}

	synchronized void write(String level, String tag, String msg) {
		if (logFile == null) {
			return;
		}
		String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// Opening in append mode per line means no stream stays open between writes.
		try (FileWriter out = new FileWriter(logFile, true)) {
			out.write(time + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			// After any write error, file logging stays off until start is called again; the
			// system log is unaffected.
			logFile = null;
		}
	}
}
