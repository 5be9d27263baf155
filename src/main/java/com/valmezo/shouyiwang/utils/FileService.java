/*
 * Appends timestamped lines to a daily log file and to an event file under getFilePath(), and can
 * read back and remove the event file. saveLogToFile and saveEventToFile build a line and hand it
 * to append; both do nothing unless LogUtil.bOpenSaveLogToFile is set. One static LOCK serializes
 * appends and takeSavedEvents across all instances, so no append lands between the read and the
 * delete.
 */
package com.valmezo.shouyiwang.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志文件：日志按天写入 Log&lt;yyyyMMdd&gt;.txt，重要事件写入 Event.txt，都在 getFilePath() 目录下。
 * 只在 LogUtil.bOpenSaveLogToFile 打开时写文件。
 */
public class FileService {

	private static final String EVENT_FILE_NAME = "Event.txt";
	private static final Object LOCK = new Object();

	/**
	 * 日志目录（以分隔符结尾）
	 */
	public static String getFilePath() {
		return CommonUtil.getRootFilePath() + "log" + File.separator;
	}

	public void saveLogToFile(String logLevel, String TAG, String method, String event, String action, String strMessage) {
		if (!LogUtil.bOpenSaveLogToFile) {
			return;
		}
		Date now = new Date();
		// Fields are joined with | in the order time, level, TAG, method, event, action, message.
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(now)
				+ "|" + logLevel + "|" + TAG + "|" + method + "|" + event + "|" + action + "|" + strMessage;
		// The file's day comes from the same now as the line's time, so a line written around
		// midnight goes into the file of its own timestamp.
		append("Log" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(now) + ".txt", line);
	}

	public void saveEventToFile(String strMessage) {
		if (!LogUtil.bOpenSaveLogToFile) {
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) + "|" + strMessage;
		append(EVENT_FILE_NAME, line);
	}

	/**
	 * 取出已记录的重要事件并删除事件文件
	 */
	public List<String> takeSavedEvents() {
		List<String> events = new ArrayList<String>();
		synchronized (LOCK) {
			File file = new File(getFilePath(), EVENT_FILE_NAME);
			if (!file.exists()) {
				return events;
			}
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					events.add(line);
				}
			} catch (IOException e) {
				android.util.Log.e("FileService", "读取事件文件失败", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
			// Deleted inside the lock once reading ends, so events saved later start a new file.
			file.delete();
		}
		return events;
	}

	private void append(String fileName, String line) {
		synchronized (LOCK) {
			Writer writer = null;
			try {
				File dir = new File(getFilePath());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// true opens in append mode; UTF-8 text with \n line ends matches the UTF-8 reader
				// in takeSavedEvents.
				writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true), "UTF-8");
				writer.write(line);
				writer.write("\n");
			} catch (IOException e) {
				// 写日志失败只打印，不再写文件，避免循环
				android.util.Log.e("FileService", "写日志文件失败", e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
