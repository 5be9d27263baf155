/*
 * Reads device facts for other code: string resources, screen size and density, usable storage,
 * CPU core count and top frequency, total and free memory, and whether a location provider is on.
 * Every method is static and keeps no state. getString and the storage check use the application
 * context from NetPhoneApplication; the rest take a Context from the caller. Reads under /sys fall
 * back to a default value instead of throwing.
 */
package com.valmezo.shouyiwang.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.valmezo.netphone.NetPhoneApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.regex.Pattern;

/**
 * 系统信息工具类（资源、屏幕、存储、CPU、内存、GPS）
 */
public class AndroidUtil {

	/** 存储空间低于此值（10M）视为不足 */
	private static final long MIN_AVAILABLE_STORAGE = 10L * 1024 * 1024;

	/**
	 * 取字符串资源
	 */
	public static String getString(int resId) {
		return NetPhoneApplication.getContext().getString(resId);
	}

	/**
	 * 屏幕尺寸（像素），x 为宽，y 为高
	 */
	public static Point getDeviceSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest instead of truncating: 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 存储卡（未挂载时为应用私有存储）剩余空间是否不少于10M
	 */
	public static boolean availableExStorageMemory() {
		File dir;
		// With the card unmounted, the app's private files dir is measured instead, so there is
		// always a directory to measure.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = NetPhoneApplication.getContext().getFilesDir();
		}
		// getUsableSpace gives the space available to this process; the limit is 10 × 1024 × 1024
		// = 10485760 bytes.
		return dir.getUsableSpace() >= MIN_AVAILABLE_STORAGE;
	}

	/**
	 * CPU核数
	 */
	public static int getNumCores() {
		File[] files = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Whole-name match keeps entries such as cpufreq or cpuidle out, so only cpu0,
				// cpu1, … are counted.
				return Pattern.matches("cpu[0-9]+", pathname.getName());
			}
		});
		// An unreadable directory gives null and no match gives zero entries; both fall back to
		// the JVM's processor count.
		if (files == null || files.length == 0) {
			return Runtime.getRuntime().availableProcessors();
		}
		return files.length;
	}

	/**
	 * CPU最高频率（KHz），读不到时为 "0"
	 */
	public static String getCpuFrequence() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String line = reader.readLine();
			// Only the first line is read; an empty file yields "0", the same as a read failure.
			return line == null ? "0" : line.trim();
		} catch (Exception e) {
			return "0";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 总内存（MB）
	 */
	public static float getTotalMemory(Context context) {
		ActivityManager.MemoryInfo info = getMemoryInfo(context);
		// Bytes to megabytes: 2147483648 / 1024 / 1024 = 2048.0.
		return info.totalMem / 1024f / 1024f;
	}

	/**
	 * 可用内存（MB）
	 */
	public static float getFreeMemory(Context context) {
		ActivityManager.MemoryInfo info = getMemoryInfo(context);
		return info.availMem / 1024f / 1024f;
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/**
	 * GPS或网络定位是否打开
	 */
	public static boolean isGPSOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}
}
