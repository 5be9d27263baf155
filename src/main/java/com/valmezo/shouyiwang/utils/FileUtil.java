/*
 * Reads a whole file into memory and returns it Base64-encoded on one line.
 */
package com.valmezo.shouyiwang.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 文件内容转为Base64串（不换行）
	 */
	public static String file2Base64(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// NO_WRAP leaves out the line breaks the default flags insert every 76 chars.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}
}
