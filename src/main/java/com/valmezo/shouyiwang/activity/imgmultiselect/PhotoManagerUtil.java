/*
 * Shrinks a picture before sending. It reads only the size first, then picks a power-of-two sample
 * size that brings the longest side to at most 1280 pixels. The picture is decoded at that size
 * and written as a JPEG at quality 80 into a new temp file in the chat cache directory. Any
 * failure returns null.
 */
package com.valmezo.shouyiwang.activity.imgmultiselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valmezo.shouyiwang.utils.ChatSdCardUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发送图片前的处理：大图缩小后存为 JPEG
 */
public class PhotoManagerUtil {
	private static final String TAG = "PhotoManagerUtil";
	/** 发送图片的最长边（像素） */
	private static final int SEND_IMAGE_MAX_SIDE = 1280;
	private static final int SEND_IMAGE_QUALITY = 80;

	/**
	 * 要发送的图片：isOriginal 为 false 时缩小到最长边不超过 1280 像素、存为 JPEG 放在聊天缓存目录；
	 * 为 true 或图片读不出时返回 null（用原图）
	 */
	public static File getSendImage(Context context, String picPath, boolean isOriginal) {
		if (isOriginal || picPath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the size without allocating pixels; if the file cannot be
		// read, the out sizes stay non-positive and the method stops.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= 0) {
			LogUtil.d(TAG, "图片读不出：" + picPath);
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Example: a 4000x3000 picture gives side 4000; sample 2 leaves 2000, still over 1280, so
		// sample 4 decodes it at 1000x750. A picture whose longest side is exactly 1280 keeps
		// sample 1.
		while (side / options.inSampleSize > SEND_IMAGE_MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
		if (bitmap == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			// createTempFile adds a unique part between send_ and .jpg, so repeated sends do not
			// overwrite each other.
			File out = File.createTempFile("send_", ".jpg", new File(ChatSdCardUtil.getCacheDir(context)));
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, SEND_IMAGE_QUALITY, fos);
			return out;
		} catch (Exception e) {
			LogUtil.e(TAG, "图片保存失败", e);
			return null;
		} finally {
			// The bitmap is recycled once the JPEG is written, or on failure, since the returned
			// file is all the caller gets.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
