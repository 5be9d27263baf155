/*
 * Streams the file through a SHA-1 digest in 8 KB blocks and renders the 20-byte result as 40
 * lowercase hex digits. It compares those with the trimmed expected value, ignoring case. Read
 * errors and a missing algorithm are logged and give false.
 */
package com.valmezo.netphone.utils;

import android.text.TextUtils;

import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 下载文件的SHA-1校验
 */
public class SHA1Validate {

	/**
	 * 文件的SHA-1（十六进制）与 expectedSHA1 一致（不分大小写）时为 true；
	 * 没有给出校验值、文件读不出时为 false
	 */
	public static boolean validationSHA1(String filePath, String expectedSHA1) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(expectedSHA1)) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			in = new FileInputStream(filePath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff turns the byte into 0–255 before formatting, and %02x pads to two
				// digits, so 0x0a prints as "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equalsIgnoreCase(expectedSHA1.trim());
		} catch (IOException e) {
			LogUtil.e("SHA1校验读文件失败", e);
			return false;
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("SHA1校验失败", e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
