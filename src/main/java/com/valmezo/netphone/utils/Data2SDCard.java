/*
 * Copies one file byte for byte, 8 KB at a time, into a fixed folder under external storage,
 * creating the folder when missing. A missing source file is reported as an IOException, as is any
 * write failure.
 */
package com.valmezo.netphone.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把应用私有目录中的数据库文件复制到SD卡的 ipNetphone/sqlite/ 目录（排查问题用）
 */
public class Data2SDCard {

	public static final String SDCARD_DIR = "ipNetphone" + File.separator + "sqlite";

	/**
	 * 复制 romDir 下的 fileName 到 SD卡 ipNetphone/sqlite/fileName；源文件不存在或写入失败时抛出异常
	 */
	public static void copyDataFromRom2SDCard(String romDir, String fileName) throws IOException {
		File source = new File(romDir, fileName);
		if (!source.exists()) {
			throw new IOException("文件不存在:" + source.getPath());
		}
		File dir = new File(Environment.getExternalStorageDirectory(), SDCARD_DIR);
		// Fails only when the folder is absent and cannot be created.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录:" + dir.getPath());
		}
		InputStream in = new FileInputStream(source);
		OutputStream out = null;
		try {
			// FileOutputStream empties an existing file of the same name, so an earlier copy is
			// overwritten.
			out = new FileOutputStream(new File(dir, fileName));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
