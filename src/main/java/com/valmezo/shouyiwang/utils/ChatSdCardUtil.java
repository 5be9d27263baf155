/*
 * Resolves the cache directory for chat files, creating it when absent, and returns its absolute
 * path.
 */
package com.valmezo.shouyiwang.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 聊天文件（语音等）的缓存目录
 */
public class ChatSdCardUtil {

	/**
	 * 存储卡挂载时为应用的外部缓存目录，否则为内部缓存目录；目录不存在时创建
	 */
	public static String getCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage reports mounted, so the internal
		// cache dir is the fallback.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
