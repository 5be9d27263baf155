/*
 * Configures and wraps the Universal Image Loader singleton. One shared options object supplies a
 * placeholder avatar, memory and disc caching and RGB_565 decoding. initImageLoader builds the
 * global configuration around those options and a cache size scaled to the device. The loadImage
 * overloads only pass a URL and ImageView to the same singleton, so initImageLoader must run
 * before either is called.
 */
package com.valmezo.shouyiwang.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.valmezo.shouyiwang.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoadUtils {
	/**
	 * The same drawable serves as the empty-URI, failure and loading image. resetViewBeforeLoading
	 * clears a recycled ImageView so it never briefly shows an earlier picture.
	 */
	public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.contact_head_default_man)
			.showImageOnFail(R.drawable.contact_head_default_man)
			.showImageOnLoading(R.drawable.contact_head_default_man)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
	public static void initImageLoader(Context context) {
		// Disc files go under this subdirectory of the app's own cache location, one file per URL
		// named by its MD5 hash.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"imageloader_BZBM/Cache");

		int memoryCacheSize;
		// ActivityManager.getMemoryClass exists from API level 5, so older devices get a fixed 2
		// MiB.
		if (Build.VERSION.SDK_INT >= 5) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// The memory class is in megabytes and is divided with integer division: 64 gives 6,
			// so 6 MiB.
			memoryCacheSize = (memClass / 10) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}

		// LIFO ordering loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.memoryCacheSize(memoryCacheSize)
				.discCacheFileCount(100).threadPoolSize(5)
				.memoryCache(new WeakMemoryCache())
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Uses the shared options.
	 */
	public static void loadImage(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv, options);
	}
	
	/**
	 * Used when a caller needs its own placeholder or caching.
	 */
	public static void loadImage(String url, ImageView iv,DisplayImageOptions userOptions) {
		ImageLoader.getInstance().displayImage(url, iv, userOptions);
	}

}
