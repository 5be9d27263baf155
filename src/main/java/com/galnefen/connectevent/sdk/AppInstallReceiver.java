/*
 * readAssets copies an asset into memory 1024 bytes at a time and decodes it as UTF-8;
 * writeFileSdcardFile encodes a string as UTF-8 and writes it to a path, making parent directories
 * first. Used together they copy a text asset onto external storage.
 */
package com.galnefen.connectevent.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把SDK的配置文件（assets中的butelconnect.ini）释放到SD卡。
 */
public class AppInstallReceiver {
	/**
	 * assets中文件的全部内容（UTF-8）；读不到时返回""。
	 */
	public static String readAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 only at end of stream; each pass copies just the n bytes actually
			// read.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// An empty asset also yields "", so a caller cannot tell a missing asset from an empty
			// one.
			return "";
		}
	}

	/**
	 * 写入文件，先建好上级目录，已有文件被覆盖。
	 */
	public static void writeFileSdcardFile(String fileName, String content) throws IOException {
		File file = new File(fileName);
		// A bare file name such as "a.ini" has no parent and is resolved against the working
		// directory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// If mkdirs failed, this throws FileNotFoundException, an IOException passed to the
		// caller.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			// finally closes the stream even when write throws.
			out.close();
		}
	}
}
