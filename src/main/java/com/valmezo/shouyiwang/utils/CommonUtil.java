/*
 * Collects static helpers used across the app: toasts, click debouncing, soft keyboard, caller
 * lookup for logs, network and package queries, screen and image tweaks, time display, file paths
 * and the per-account database copy, string length and cleanup, gender and contact helpers, and
 * the alarm that restarts the call service. Helpers without a Context parameter use the
 * application context from NetPhoneApplication. The mutable shared state is lastClickTime, used
 * only by isFastDoubleClick. restartCallManangerServerByAlert and cancalAlert build equal
 * PendingIntents, so a cancel matches the alarm set earlier.
 */
package com.valmezo.shouyiwang.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.icu.text.Transliterator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.shouyiwang.communication.galnefen.P2PService;
import com.valmezo.shouyiwang.constant.CommonConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 公共工具类（提示、软键盘、屏幕、文件路径、字符串、版本等）
 */
public class CommonUtil {

	/** 防连点：上次被接受的点击时间，所有调用方共用 */
	private static long lastClickTime;
	/** 随安装包发布的数据库（assets 下），拷贝到 ROM 后按账号命名 */
	private static final String DB_ASSET_NAME = "netphone.db";
	/** 数据库在 ROM 中的目录，与 DBHelper 打开数据库的目录相同 */
	private static final String ROM_DB_FOLDER = "data/data/com.valmezo.shouyiwang/files/";
	/** 重启通话服务的闹钟延时 */
	private static final long RESTART_CALL_SERVER_DELAY = 5 * 1000;
	/** 昵称、备注中不允许的字符 */
	private static final String ILLEGAL_CHAR_REGEX = "[^\\u4e00-\\u9fa5a-zA-Z0-9_\\-\\s.·@()（）]";

	/**
	 * Bound to the main looper so toasts requested from any thread run on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private static Context getContext() {
		return NetPhoneApplication.getContext();
	}

	// ===================================提示=====================================
	public static void showToast(final String text) {
		final Context context = getContext();
		// Returns silently with no application context or with null or empty text, so no blank
		// toast is shown.
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		// Toast needs a Looper thread: on the main thread it shows at once, elsewhere it is posted
		// to mainHandler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showToast(int resId, Context context) {
		showToast(context.getString(resId));
	}

	// ===================================防连点=====================================
	/**
	 * 是否快速双击（800毫秒内）
	 */
	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(800);
	}

	public static boolean isFastDoubleClick(int periodTime) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Only a gap strictly between 0 and periodTime is a double click; a zero or negative gap
		// is accepted. With 800: accepted at 0, a tap at 500 is rejected, a tap at 900 is
		// accepted, because rejected taps don't move lastClickTime.
		if (0 < timeD && timeD < periodTime) {
			return true;
		}
		// Shared by every caller, so an accepted click on one view blocks a click on another view
		// within the period.
		lastClickTime = time;
		return false;
	}

	// ===================================软键盘=====================================
	public static void hideSoftInputFromWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		// Hiding needs a window token, taken from the focused view; with nothing focused the call
		// does nothing.
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftInputFromWindow(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (imm != null && view != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void toggleSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// A hidden keyboard is shown with SHOW_FORCED; a showing one is hidden with the
			// HIDE_IMPLICIT_ONLY flag.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	// ===================================日志辅助=====================================
	/**
	 * 由在调用方法里新建的异常取调用方的类名与方法名：栈的第0层是新建异常的方法，第1层是它的调用者。
	 *
	 * @return [0] 类名（不含包名），[1] 方法名
	 */
	public static String[] getClassMethod(Exception e, String defaultClass, String defaultMethod) {
		String[] result = new String[] { defaultClass, defaultMethod };
		StackTraceElement[] trace = e.getStackTrace();
		// With one frame or fewer there is no caller frame, so both defaults come back unchanged.
		if (trace != null && trace.length > 1) {
			String className = trace[1].getClassName();
			// Strips the package: "com.example.Foo" gives "Foo"; a name without dots gives
			// lastIndexOf −1 + 1 = 0, the whole name.
			result[0] = className.substring(className.lastIndexOf('.') + 1);
			result[1] = trace[1].getMethodName();
		}
		return result;
	}

	/**
	 * 取新建异常处的调用方法名（栈的第1层），取不到时用 defaultMethod
	 */
	public static String getMethodName(Exception e, String defaultMethod) {
		return getClassMethod(e, "", defaultMethod)[1];
	}

	// ===================================网络=====================================
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network and a network that is not connected both count as unavailable.
		return info != null && info.isConnected();
	}

	// ===================================应用信息=====================================
	public static PackageInfo getPackageInfo() {
		Context context = getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("CommonUtil", "getPackageInfo", "取版本信息失败", e);
			// Callers get an empty PackageInfo instead of null; its versionName is null and
			// versionCode 0.
			return new PackageInfo();
		}
	}

	/**
	 * 栈顶Activity的类名，取不到时为空串
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return "";
	}

	// ===================================屏幕=====================================
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 调整图片亮度，0为原图，负值变暗（按下效果）
	 */
	public static void changeLight(ImageView imageView, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		// A 4×5 color matrix: the last column adds brightness to R, G and B and leaves alpha
		// alone; −50 lowers each channel by 50 on the 0–255 scale.
		matrix.set(new float[] { 1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	// ===================================时间=====================================
	/**
	 * 秒数转为通话时长：不足一小时 mm:ss，否则 HH:mm:ss
	 */
	public static String secToTime(int time) {
		// Zero or negative seconds both show "00:00".
		if (time <= 0) {
			return "00:00";
		}
		// Example: 3725 s gives 1 h, 3725 % 3600 / 60 = 2 min and 3725 % 60 = 5 s, so "01:02:05";
		// 125 s gives "02:05".
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
		}
		return unitFormat(minute) + ":" + unitFormat(second);
	}

	private static String unitFormat(int i) {
		return i < 10 ? "0" + i : String.valueOf(i);
	}

	/**
	 * 视频、语音的时长（秒）显示为 m:ss
	 */
	public static String getDispDuration(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Minutes are neither padded nor capped: 125 gives "2:05", 3725 gives "62:05"; negative
		// input shows "0:00".
		return seconds / 60 + ":" + unitFormat((int) (seconds % 60));
	}

	/**
	 * 通话记录时间：今天显示 HH:mm，昨天显示“昨天”，今年显示 MM-dd，更早显示 yyyy-MM-dd
	 */
	public static String formatDispDateStrForCallRecord(Context context, String dateStr, String pattern) {
		if (TextUtils.isEmpty(dateStr)) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateStr);
		} catch (ParseException e) {
			// Text that doesn't match pattern is returned as given.
			return dateStr;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar now = Calendar.getInstance();
		// Years are compared first, so the day-of-year difference only compares days of one year;
		// a call on the last day of a year seen on the first day of the next shows yyyy-MM-dd, not
		// yesterday.
		if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
		}
		// Days back from today: 0 gives the time, 1 gives yesterday; 2 or more, and negative
		// values for later dates this year, give MM-dd.
		int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		} else if (days == 1) {
			return "昨天";
		}
		return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
	}

	// ===================================文件=====================================
	/**
	 * SD卡根目录，未挂载时为应用私有文件目录
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return getContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * 应用文件根目录（以分隔符结尾）
	 */
	public static String getRootFilePath() {
		// The trailing separator lets callers append a folder or file name directly.
		return getSDPath() + File.separator + CommonConstant.APP_ROOT_FOLDER + File.separator;
	}

	/**
	 * 拍照文件目录
	 */
	public static File getTakePhotoDir() {
		File dir = new File(getRootFilePath() + CommonConstant.FILE_TAKE_PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static String makeCusPhotoFileName() {
		// Resolution is one second, so two photos named within the same second get the same name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
	}

	/**
	 * 调用系统相机拍照，照片保存到 file
	 */
	public static Intent getTakePickIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera writes the full-size photo to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 通知媒体库扫描文件（刷新相册）
	 */
	public static void scanFileAsync(Context context, String filePath) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePath)));
		context.sendBroadcast(scanIntent);
	}

	/**
	 * 账号数据库的文件名，每个账号一个
	 */
	public static String getDBPathName(String loginUserId) {
		// A null or empty id falls back to the asset's own name; id "1001" gives
		// "netphone_1001.db".
		if (TextUtils.isEmpty(loginUserId)) {
			return DB_ASSET_NAME;
		}
		return "netphone_" + loginUserId + ".db";
	}

	/**
	 * 把安装包里的数据库拷贝到 ROM（DBHelper 的数据库目录），文件名为 dbFileName
	 */
	public static void copySqlite2Rom(Context context, String dbFileName) throws IOException {
		File dir = new File(ROM_DB_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The source is always the bundled asset, whatever dbFileName is, so every account's
		// database starts as the same copy.
		InputStream in = context.getAssets().open(DB_ASSET_NAME);
		// FileOutputStream without append truncates, so an existing database with this name is
		// replaced.
		OutputStream out = new FileOutputStream(new File(dir, dbFileName));
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
	}

	// ===================================字符串=====================================
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 字数：汉字等非ASCII字符按2计，其余按1计
	 */
	public static int getWordCount(String s) {
		if (s == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			// Counts per UTF-16 char: "ab汉" is 1 + 1 + 2 = 4, and a character outside the BMP,
			// being two chars, counts 4.
			count += s.charAt(i) < 128 ? 1 : 2;
		}
		return count;
	}

	/**
	 * 按字数（汉字计2）截取，不超过 maxLength
	 */
	public static String getSubStringByMaxLength(String s, int maxLength) {
		if (s == null) {
			return "";
		}
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			count += s.charAt(i) < 128 ? 1 : 2;
			// Stops before the char that crosses the limit: "ab汉字" with maxLength 4 sums 1, 2, 4,
			// 6, so index 3 overflows and "ab汉" is returned.
			if (count > maxLength) {
				return s.substring(0, i);
			}
		}
		return s;
	}

	/**
	 * 超过 maxLength 个字符时截取并加“...”
	 */
	public static String getFormatString(String s, int maxLength) {
		if (s == null) {
			return "";
		}
		// Counts chars, not the weighted count; "abcdefgh" with 6 becomes "abcdef...", so the
		// result can reach maxLength + 3.
		if (s.length() > maxLength) {
			return s.substring(0, maxLength) + "...";
		}
		return s;
	}

	/**
	 * 显示名：去掉首尾空白，isShort 时最多显示6个字符
	 */
	public static String getDisplayName(String name, boolean isShort) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		return isShort ? getFormatString(name, 6) : name;
	}

	/**
	 * 手机号简单格式化：去掉空格、横线和 +86/0086 前缀
	 */
	public static String simpleFormatMoPhone(String number) {
		if (number == null) {
			return "";
		}
		// Prefixes are checked after spaces and dashes are removed, so "+86 12-34" becomes "1234".
		String result = number.replace(" ", "").replace("-", "");
		if (result.startsWith("+86")) {
			result = result.substring(3);
		} else if (result.startsWith("0086")) {
			result = result.substring(4);
		}
		return result;
	}

	/**
	 * 不含非法字符时返回 true
	 */
	public static boolean checkIllegalChar(String s) {
		if (s == null) {
			return true;
		}
		// Equal length after removal means nothing was disallowed; "Tom!" loses "!" and fails.
		// Allowed are CJK ideographs, ASCII letters and digits, _, -, whitespace, ., ·, @ and
		// half- or full-width parentheses.
		return s.replaceAll(ILLEGAL_CHAR_REGEX, "").length() == s.length();
	}

	/**
	 * 去掉非法字符
	 */
	public static String fliteIllegalChar(String s) {
		if (s == null) {
			// Unlike most helpers here, null comes back as null, not an empty string.
			return null;
		}
		return s.replaceAll(ILLEGAL_CHAR_REGEX, "");
	}

	/**
	 * 联系人全拼（排序、搜索用）：取名称、昵称、号码中第一个不为空的，汉字转为拼音，小写，无空格
	 */
	public static String getPymByParams(String name, String nickname, String nubeNumber) {
		String source = !TextUtils.isEmpty(name) ? name : (!TextUtils.isEmpty(nickname) ? nickname : nubeNumber);
		if (TextUtils.isEmpty(source)) {
			return "";
		}
		// Transliteration runs only from API 29; below that Chinese characters stay as they are
		// and only spaces and case change.
		if (Build.VERSION.SDK_INT >= 29) {
			source = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(source);
		}
		// Locale.ENGLISH keeps lowercasing the same on every device locale.
		return source.replace(" ", "").toLowerCase(Locale.ENGLISH);
	}

	// ===================================用户=====================================
	/**
	 * 服务器性别转为数字：1男，2女，0未知
	 */
	public static int getSex(String gender) {
		// "MALE" matches through equalsIgnoreCase; null or any other value falls to 0.
		if ("1".equals(gender) || "男".equals(gender) || "male".equalsIgnoreCase(gender)) {
			return 1;
		}
		if ("2".equals(gender) || "女".equals(gender) || "female".equalsIgnoreCase(gender)) {
			return 2;
		}
		return 0;
	}

	/**
	 * 默认头像：性别已知为彩色头像，未知为灰色头像
	 */
	public static int getHeadIdBySex(String sex) {
		if (getSex(sex) == 0) {
			return R.drawable.contact_head_default_gray;
		}
		return R.drawable.contact_head_default_color;
	}

	/**
	 * 登录号码与上次登录的号码不同（换了账号）时为 "1"，否则 "0"
	 */
	public static String testChangeLoginNumber(String loginNumber) {
		String before = NetPhoneApplication.getPreference().getKeyValue(PrefType.BEFORE_LOGIN_NUMBER, "");
		// TextUtils.equals treats two nulls as equal, so that case also gives "0".
		return TextUtils.equals(before, loginNumber) ? "0" : "1";
	}

	/**
	 * 用号码新建系统联系人（isNew 为 false 时可选择加到已有联系人）
	 */
	public static void InsertLinkmanByNubeNumble(Activity activity, String nubeNumber, boolean isNew) {
		Intent intent;
		// ACTION_INSERT opens the new-contact screen; ACTION_INSERT_OR_EDIT with the contact item
		// type lets the user pick an existing contact. Both prefill the phone field.
		if (isNew) {
			intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		} else {
			intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		}
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, nubeNumber);
		activity.startActivity(intent);
	}

	/**
	 * 是否有可用的SIM卡
	 */
	public static boolean checkSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Absent, locked or unknown SIM states all give false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	// ===================================通话=====================================
	/**
	 * 通过通话SDK给号码发送在线短消息
	 */
	public static void sendSIPShortMSG(Context context, String nubeNumber, String message) {
		// When the static client is null the message is dropped with only a debug log.
		if (AppP2PAgentManager.client == null) {
			LogUtil.d("CommonUtil", "sendSIPShortMSG", "通话SDK未初始化，消息未发送");
			return;
		}
		int ret = AppP2PAgentManager.client.SendOnlineNotify(nubeNumber, message);
		LogUtil.d("CommonUtil", "sendSIPShortMSG", "发送结果:" + ret);
	}

	private static PendingIntent getCallServerIntent(Context context) {
		Intent intent = new Intent(context, P2PService.class);
		// Request code 0 and the same explicit intent give an equal PendingIntent on every call,
		// which lets cancalAlert match the alarm; FLAG_UPDATE_CURRENT refreshes extras on an
		// existing one.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 退出后用闹钟重新拉起通话服务，以便继续接听来电
	 */
	public static void restartCallManangerServerByAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device about 5 s later; setting
		// it again replaces the earlier alarm for the same PendingIntent.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RESTART_CALL_SERVER_DELAY,
				getCallServerIntent(context));
	}

	/**
	 * 取消重启通话服务的闹钟
	 */
	public static void cancalAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getCallServerIntent(context));
	}
}
