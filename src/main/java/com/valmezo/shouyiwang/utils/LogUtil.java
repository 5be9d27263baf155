/*
 * Wraps Android's Log so that each level method writes to logcat and then hands the same fields
 * (level, tag, method, event, action, message) to a lazily created FileService through
 * saveLogToFile. The error methods that take a Throwable also send a combined text to
 * MobclickAgent.reportError. The single-message variants take their tag and method from the array
 * CommonUtil.getClassMethod returns for a new Exception. saveEventToFile and removeEventToUmeng
 * store and later report events through the same FileService.
 */
package com.valmezo.shouyiwang.utils;

import android.text.TextUtils;
import android.util.Log;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 描 述：多功能日志记录与调式工具类，除记录日志文件根据日志级别进行日志打印以外，可以重新定义打印输出和模块关键业务点的打印记<br>
 */
public class LogUtil {
	/**
	 * 日志级别--冗余（最详细信息）：V<br>
	 * 日志级别--调试信息：D<br>
	 * 日志级别--普要（一般状态信息）：I<br>
	 * 日志级别--警告：W<br>
	 * 日志级别--错误：E<br>
	 */	
	public final static boolean bOpenLog = true; 
	
	public final static boolean bOpenSaveLogToFile = false; 
	public static final String LOG_V = "V";
	public static final String LOG_D = "D";
	public static final String LOG_I = "I";
	public static final String LOG_W = "W";
	public static final String LOG_E = "E";
	public static final String LOG_BEGIN = "begin";
	public static final String LOG_END = "end";
	
	/**
	 * Shared by saveLogToFile, saveEventToFile and removeEventToUmeng; each creates it on first
	 * use, so no setup call is needed before logging.
	 */
	private static FileService fileService = null;
	
	public static int d(String msg){
		// Element 0 of the returned array becomes the tag and element 1 the method; the names
		// "LogUtil" and "d" are passed along with the new Exception.
		String[] clazzParams = CommonUtil.getClassMethod(new Exception(), "LogUtil", "d");
		return d(clazzParams[0], clazzParams[1],msg);
	}
	
	public static int d(String tag, String msg) {
		// Null or empty messages become "" so logcat and the file both receive a string.
		if(TextUtils.isEmpty(msg)) msg = "";
		int intDebug = Log.d(tag, msg);
		// With no method name, the tag fills the method field and "#" the event field, giving the
		// same file layout as the three-argument form.
		saveLogToFile(LOG_D, tag, tag, "#", msg);
		return intDebug;
	}
	
	public static int d(String TAG, String method, String msg) {
		if(TextUtils.isEmpty(msg)) msg = "";
		// Logcat shows "method-msg"; for example, d("Net","send","ok") prints "send-ok" under tag
		// Net, while the file keeps method and message as separate fields.
		int intDebug = Log.d(TAG, method + "-" + msg);
		saveLogToFile(LOG_D, TAG, method, "#", msg);
		return intDebug;
	}
	
	public static int e(String msg) {
		String[] clazzParams = CommonUtil.getClassMethod(new Exception(), "LogUtil", "e");
		return e(clazzParams[0], clazzParams[1], msg);
	}
	
	public static int e(String TAG, String method, String msg) {
		if(TextUtils.isEmpty(msg)) msg = "";
		int intError = Log.e(TAG, method + "-" + msg);
		saveLogToFile(LOG_E, TAG, method, "#", msg);
		return intError;
	}
	
	public static int e(String TAG,String msg) {
		if(TextUtils.isEmpty(msg)) msg = "";
		int intError = Log.e(TAG, TAG + "-" + msg);
		saveLogToFile(LOG_E, TAG, TAG, "#", msg);
		return intError;
	}
	
	public static int w(String TAG, String msg) {
		if (TextUtils.isEmpty(msg)) msg = "";
		int intWarn = Log.w(TAG, TAG + "-" + msg);
		saveLogToFile(LOG_W, TAG, TAG, "#", msg);
		return intWarn;
	}
	
	public static int w(String TAG, String method, String msg) {
		if (TextUtils.isEmpty(msg)) msg = "";
		int intWarn = Log.w(TAG, method + "-" + msg);
		saveLogToFile(LOG_W, TAG, method, "#", msg);
		return intWarn;
	}
	
	public static int i(String TAG, String msg) {
		if(TextUtils.isEmpty(msg)) msg = "";
		int intIfo = Log.i(TAG, msg);
		saveLogToFile(LOG_I, TAG, TAG, "#", msg);
		return intIfo;
	}
	
	public static int i(String TAG, String method, String mMeetingId, String action, String msg) {
		if (TextUtils.isEmpty(msg)) msg = "";
		// Fields are joined with "-": i("Net","send","#","begin","ok") prints "send-#-begin-ok",
		// while the file gets them as separate fields including the action.
		int intIfo = Log.i(TAG, method + "-" + mMeetingId + "-" + action + "-" + msg);
		saveLogToFile(LOG_I, TAG, method, mMeetingId, action, msg);
		return intIfo;
	}
	
	public static int v(String TAG, String msg) {
		if(TextUtils.isEmpty(msg)) msg = "";
		int intVerbose = Log.v(TAG, msg);
		saveLogToFile(LOG_V, TAG, TAG, "#", msg);
		return intVerbose;
	}	
	
	public static int v(String TAG, String method, String msg) {
		int intVerbose = Log.v(TAG, method + "-" + msg);
		saveLogToFile(LOG_V, TAG, method, "#", msg);
		return intVerbose;
	}			
	
	public static int begin(String msg) {
		if(TextUtils.isEmpty(msg)) msg = "";
		String[] clazzParams = CommonUtil.getClassMethod(new Exception(), "LogUtil", "begin");
		// Logs at info level with "#" as event and LOG_BEGIN as action, which marks the file entry
		// as a begin point; end does the same with LOG_END.
		return i(clazzParams[0], clazzParams[1], "#", LOG_BEGIN, msg);
	}
	
	public static int end(String msg) {
		String[] clazzParams = CommonUtil.getClassMethod(new Exception(), "LogUtil", "end");
		return i(clazzParams[0], clazzParams[1], "#", LOG_END, msg);
	}	
	
	public static int e(String msg, Throwable e) {
		if(TextUtils.isEmpty(msg)) msg = "";
		String[] clazzParams = CommonUtil.getClassMethod(new Exception(), "LogUtil", "e");
		return e(clazzParams[0], clazzParams[1],  msg, e);
	}
	
	public static int e(String TAG, String msg, Throwable e) {
		if(TextUtils.isEmpty(msg)) msg = "";
		int intError = Log.e(TAG, msg, e);
		// Reports "TAG-msg-" plus the exception's localized message as an error string; the file
		// entry instead appends ":" and that message to msg.
		MobclickAgent.reportError(NetPhoneApplication.getContext(), TAG + "-" + msg + "-" + e.getLocalizedMessage());
		saveLogToFile(LOG_E, TAG, TAG, "#", msg + ":" + e.getLocalizedMessage());
		return intError;
	}	
	
	public static int e(String TAG, String method, String msg, Throwable e) {
		if(TextUtils.isEmpty(msg)) msg = "";
		int intError = Log.e(TAG, method + "-" + msg, e);
		MobclickAgent.reportError(NetPhoneApplication.getContext(), TAG + "-" + method + "-" + msg + "-" + e.getLocalizedMessage());
		saveLogToFile(LOG_E, TAG, method, "#", msg + ":" + e.getLocalizedMessage());
		return intError;
	}
	
	/**
	 * 重新定义打印输出
	 */
	public static int testD_JMeetingManager(String msg){
		if(TextUtils.isEmpty(msg)) msg = "";
		String[] clazzParams = CommonUtil.getClassMethod(new Exception(), "LogUtil", "d");
		// Uses the fixed tag JMmanager and folds the looked-up class and method into one
		// "class-method" method field.
		return d("JMmanager", clazzParams[0] + "-" + clazzParams[1], msg);
	}
	
	/**
	 * 重新定义打印输出
	 */
	public static int testE_JMeetingManager(String msg, Throwable e){
		if(TextUtils.isEmpty(msg)) msg = "";
		String[] clazzParams = CommonUtil.getClassMethod(new Exception(), "LogUtil", "d");
		return e("JMmanager", clazzParams[0] + "-" + clazzParams[1], msg, e);
	}
	
	/**
	 * 日志记录到文件，方法1
	 * @param logLevel
	 * @param TAG
	 * @param method
	 * @param event
	 * @param strMessage
	 */
	public static void saveLogToFile(String logLevel, String TAG, String method, String event, String strMessage) {
		// Passes "" as the action so both overloads reach FileService with the same six fields.
		saveLogToFile(logLevel, TAG, method, event, "", strMessage);
	}
	
	/**
	 * 日志记录到文件，方法2
	 * @param logLevel
	 * @param TAG
	 * @param method
	 * @param event
	 * @param action
	 * @param strMessage
	 */
	public static void saveLogToFile(String logLevel, String TAG, String method, String event, String action, String strMessage) {
		if(fileService == null) {
			fileService = new FileService();
		}
		fileService.saveLogToFile(logLevel, TAG, method, event, action, strMessage);
	}
	
	/**
	 * 把已记录的重要信息上报到统计后删除
	 */
	public static void removeEventToUmeng() {
		if(fileService == null) {
			fileService = new FileService();
		}
		// Each saved event is sent as its own reportError call, in the order takeSavedEvents
		// returns them.
		for (String event : fileService.takeSavedEvents()) {
			MobclickAgent.reportError(NetPhoneApplication.getContext(), event);
		}
	}
	
	/**
	 * 重要信息记录，代入方法分析确定业务流程中曾经发生过的点
	 * @param strMessage
	 */
	public static void saveEventToFile(String strMessage) {
		if(fileService == null) {
			fileService = new FileService();
		}
		fileService.saveEventToFile(strMessage);		
	}
}
