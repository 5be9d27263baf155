/*
 * Stateless Android helpers for toasts, network checks, reading CPU info, screen orientation and
 * metrics, dp and pixel conversion, click debouncing, update checks and default doctor avatars.
 * The one piece of shared mutable state is lastClickTime, which every isFastDoubleClick caller
 * reads and writes.
 */
package com.valmezo.shouyiwang.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valmezo.shouyiwang.R;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.List;

public class SYWUtils {
	
	public static final String URL_TRAINING = "http://m.vchannel.example/vchannel/gotoIndex.html?publicno=6625";

	public static final String KEY_DOCTORYDETAIL_CONTENT = "DOCTORYDETAIL_CONTENT";

	public static final String TEXT_MESSAGE_FIRST = "欢迎使用视频兽医免费软件，本软件主要为您提供在线视频咨询、疾病防控、科学饲养管理、流行病例分享等服务，使您足不出户即可进行牲畜养殖的医学交流。";

	public static final int TAB_INDEX_DOCTORDETAIL = -1;

	
	public static void showToastText(Context con, String text) {
		Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True for both null and a list of size zero.
	 */
	public static boolean isListEmpty(List<?> list) {
		if (list == null || list.size() == 0) {
			return true;
		}
		return false;
	}

	public static boolean isConnectionNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that is reported as
		// offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isAvailable();
	}

	
	/**
	 * Reads at most the first 1024 bytes of /proc/cpuinfo with a single read, so longer content is
	 * cut off. Any IOException yields an empty string.
	 */
	public static String getCPUInfoText() {

		String cpuInfo = "";
		RandomAccessFile reader = null;

		try {
			byte[] bs = new byte[1024];
			reader = new RandomAccessFile("/proc/cpuinfo", "r");
			reader.read(bs);
			// Decodes with the platform default charset.
			String ret = new String(bs);
			// The buffer starts zero-filled, so the first NUL marks where the bytes actually read
			// end; this strips the unused tail.
			int index = ret.indexOf(0);
			if (index != -1) {
				cpuInfo = ret.substring(0, index);
			} else {
				cpuInfo = ret;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return cpuInfo;

	}

	/**
	 * Equivalent to System.currentTimeMillis.
	 */
	public static long getCurTimestamp() {

		Timestamp now = new Timestamp(System.currentTimeMillis());
		return now.getTime();

	}

	public static void setScreenOrientationLandscape(Activity activity)
			throws Exception {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static void setScreenOrientationPortrait(Activity activity)
			throws Exception {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void switchScreenOrientation(Activity activity) throws Exception {
		// Reads the current orientation from the application context's configuration and requests
		// the opposite one.
		boolean isPortrait = isScreenOriatationPortrait(activity.getApplicationContext());
		if (isPortrait) {
			setScreenOrientationLandscape(activity);
		} else {
			setScreenOrientationPortrait(activity);
		}
	}

	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Display.getSize needs API 13, hence the NewApi suppression. The result is {width, height} in
	 * pixels.
	 */
	@SuppressLint("NewApi")
	public static int[] getScreenResolution(Activity activity) {
		
		Point mPoint = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(mPoint);
		
		Log.d("ScreenUtil--->getScreenResolution", "当前屏幕的分辨率(宽/高):"+mPoint.x+"&&"+mPoint.y);
		
		int[] resolution = new int[] { mPoint.x, mPoint.y};
		
		return resolution;

	}
	
	
	public static void setFullScreen(Activity activity) {
		
		// requestWindowFeature must be called before the activity's content is set, so this
		// belongs early in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
	}
	
	
	public static int getStatusBarHight(Context con) {
		int result = 0;
		// Looks up the platform dimen by name; when it is absent the id is 0 and the height stays
		// 0.
		int resourceId = con.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) 
		{
			result = con.getResources().getDimensionPixelSize(resourceId);
		}
		Log.e("X1PlayerMainActivity-->getStatusBarHight","状态栏高度:"+result);
		return result;
	}
	
	
	public static int dip2px(Context context, int dip) {

		final float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero, so adding ±0.5 rounds half away from zero: dip 3 at
		// density 1.5 gives 4.5+0.5 = 5, and dip -3 gives -5.
		int rs = (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
		return rs;
	}
	
	public static int px2dip(Context context, int px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: px 5 at density 2 gives 2.5+0.5 = 3.
		int rs = (int) (px / scale + (px >= 0 ? 0.5f : -0.5f));
		return rs;
	}
	
	/**
	 * Starts at 0, so the first call always sees a large gap and returns false.
	 */
	private static long lastClickTime;
	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(800);
	}
	
	/**
	 * A click inside the window returns true without updating lastClickTime, so the window runs
	 * from the last accepted click. For example, accepted at 1000 and window 800: a click at 1500
	 * is rejected, and one at 1900 is accepted and recorded. A gap of zero or less also counts as
	 * accepted.
	 */
	public static boolean isFastDoubleClick(int time) {
		long time_s = System.currentTimeMillis();
		long time_d = time_s - lastClickTime;
		if (0 < time_d && time_d < time) {
			Log.e("CommonUtils-->isFastDoubleClick","点击过快");
			return true;
		}
		lastClickTime = time_s;
		return false;
	}
	
	
	public static void updateAuto(Context con){
		// setDefault resets earlier agent settings before update checks are allowed on any network
		// type.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(con);
	}
	
	/**
	 * Same settings as updateAuto, but calls forceUpdate instead of update.
	 */
	public static void updateManual(Context con){
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.forceUpdate(con);
	}
	
	
	public static int getDoctorDefaultImageId(int gender){
		int headId = R.drawable.contact_head_default_man;
		// Only gender 2 gets the female avatar; every other value, including 0, gets the male one.
		if (gender==2) {
			headId = R.drawable.contact_head_default_woman;
		} 
		return headId;
	}
	

}
