/*
 * Hashes a UTF-8 string with MD5 and writes the 16-byte digest as 32 lowercase hex digits.
 */
package com.valmezo.shouyiwang.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制串
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 对字符串（UTF-8）做一次MD5
	 */
	public static String computeOnce(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Masking after the shift drops sign extension: byte 0xA5 (−91) >> 4 is −6, & 0x0f
				// gives 10, so 'a'; the low nibble gives '5'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are available on every Java platform, so these checked exceptions are
			// wrapped as unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 密码等的MD5
	 */
	public static String getMd5(String s) {
		return computeOnce(s);
	}
}
