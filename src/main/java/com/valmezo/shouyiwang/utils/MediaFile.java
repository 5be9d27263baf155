/*
 * Classifies a file name as image or video by its extension, matched against two fixed sets.
 */
package com.valmezo.shouyiwang.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 按文件扩展名判断媒体类型
 */
public class MediaFile {

	private static final Set<String> IMAGE_TYPES = new HashSet<String>(Arrays.asList(
			"jpg", "jpeg", "png", "gif", "bmp", "webp"));
	private static final Set<String> VIDEO_TYPES = new HashSet<String>(Arrays.asList(
			"mp4", "3gp", "3gpp", "3g2", "m4v", "avi", "mkv", "mov", "wmv", "asf", "webm", "flv", "rmvb"));

	private static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		// Uses the last dot: "a.tar.gz" gives "gz"; with no dot, or a null name, the extension is
		// empty and matches neither set.
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		// Lower-cased in English locale so "PHOTO.JPG" matches "jpg" on any device locale.
		return fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	public static boolean isImageFileType(String fileName) {
		return IMAGE_TYPES.contains(getExtension(fileName));
	}

	public static boolean isVideoFileType(String fileName) {
		return VIDEO_TYPES.contains(getExtension(fileName));
	}
}
