/*
 * Builds the app's storage paths under a "diary" folder on external storage and creates those
 * folders on disk. Loading either Constants or its nested Directorys class runs a static block
 * that calls makeDirectoriesIngoreMedia, which passes each subfolder path to
 * makeDirectoryIngoreMedia.
 */
package com.valmezo.shouyiwang;

import android.os.Environment;

import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;

public class Constants {
	public static class Directorys {

		/**
		 * Declared first because static fields initialize in textual order, and ROOT and then
		 * every subfolder path are built from it.
		 */
		public static String SDCARD = Environment.getExternalStorageDirectory()
				.toString();

		/** 根目录 */
		public static final String ROOT = SDCARD + File.separator + "diary"
				+ File.separator;
		/** 临时目录 */
		public static final String TEMP = ROOT + "temp" + File.separator;
		/** 缓存目录 */
		public static final String CACHE = ROOT + "cache" + File.separator;
		/** 保存目录 */
		public static final String SAVE = ROOT + "save" + File.separator;
		/** 下载目录 */
		public static final String DOWNLOAD = ROOT + "download"
				+ File.separator;
		/** 拍照目录 */
		public static final String TAKE_PHOTO = ROOT + "takephoto"
				+ File.separator;
		/** 视频存放目录 */
		public static final String VIDEO = ROOT + "videos" + File.separator;
		/** 存放语音的目录 */
		public static final String VOICE = ROOT + "voice" + File.separator;

		static {
			makeDirectoriesIngoreMedia();
		}

	}

	static {
		makeDirectoriesIngoreMedia();
	}

	/**
	 * 创建应用使用的各个目录
	 */
	public static void makeDirectoriesIngoreMedia() {
		makeDirectoryIngoreMedia(Directorys.TEMP);
		makeDirectoryIngoreMedia(Directorys.TAKE_PHOTO);
		makeDirectoryIngoreMedia(Directorys.CACHE);
		makeDirectoryIngoreMedia(Directorys.SAVE);
		makeDirectoryIngoreMedia(Directorys.VIDEO);
		makeDirectoryIngoreMedia(Directorys.DOWNLOAD);
		makeDirectoryIngoreMedia(Directorys.VOICE);
	}

	/**
	 * 创建目录
	 * 
	 * @param location 目录路径
	 */
	public static void makeDirectoryIngoreMedia(String location) {
		LogUtil.begin("");
		try {
			File dirs = new File(location);
			// mkdirs also creates missing parents, so ROOT comes into existence with the first
			// subfolder; a folder that already exists is left untouched.
			dirs.mkdirs();

		} catch (Exception e) {
			LogUtil.d("Constants-->makeDirectoryIngoreMedia", e.toString());
		}
		LogUtil.end("");
	}
}
