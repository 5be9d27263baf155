/*
 * Sets up process-wide state when the app starts and exposes it through static accessors: the
 * application context, the preference store, a file task manager, the notification manager and a
 * device performance score. The static helpers below read the context or preference store that
 * onCreate assigns, so they depend on onCreate having run. Startup also forces a Simplified
 * Chinese locale, starts crash capture and schedules daily pruning of log files. The remaining
 * static methods are session actions: logOff wipes stored login data and signals background
 * services to stop, and npsChanged swaps the access server address and discards data cached from
 * the old one.
 */
package com.valmezo.netphone;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.shouyiwang.CrashHandler;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.FileService;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.valmezo.sip.constant.CallManageConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NetPhoneApplication extends Application{

	public static final String ARMEABI_CPU = "armeabi";	
	
	private static Context context;
	public static NotificationManager mNotificationManager;
	/**
	 * Builds a manager from the stored context only if none exists yet; onCreate normally assigns
	 * one before any caller gets here.
	 */
	public static FileTaskManager getFileTaskManager() {
		if (filetaskManager == null) {
			filetaskManager = new FileTaskManager(context);
		}
		return filetaskManager;
	}

	private static FileTaskManager filetaskManager=null;

	//手机性能值
	public static float phonePerformValue = 0.0f;
	
	/**
	 * 获取AndroidManifest.xml中的meta-data信息
	 */
	public static final class ManifestMetaData {
		
		/**
		 * Reads one meta-data entry from this package's application info and returns null when the
		 * package lookup fails. The typed getters below cast the result, so an entry of another
		 * type throws ClassCastException, and getInt throws NullPointerException when unboxing a
		 * null.
		 */
		private static Object readKey(Context context, String keyName){
			Object o = null;
			try {
				ApplicationInfo appi = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = appi.metaData;
				o = bundle.get(keyName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return o;
		}
		
		public static int getInt(Context context, String keyName){
			return (Integer)ManifestMetaData.readKey(context, keyName);
		}
		
		public static String getString(Context context, String keyName){
			return (String)ManifestMetaData.readKey(context, keyName);
		}
		
		public static Boolean getBoolean(Context context, String keyName){
			return (Boolean)ManifestMetaData.readKey(context, keyName);
		}
		
		public static Object get(Context context, String keyName){
			return ManifestMetaData.readKey(context, keyName);
		}
		
	}
	
	private static DaoPreference mDaoPreference = null;
	public static DaoPreference getPreference(){
		return mDaoPreference;
	}
	
	public static String LOGIN_NUMBER_CHANGE = "-1";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Kept in a static field so static helpers across the app can reach a context without
		// holding an Activity.
		context=getApplicationContext();
		Log.d("NetPhoneApplication","NetPhoneApplication onCreate start.  SDK Ver:"+Build.VERSION.SDK_INT + " APK Ver:"+CommonUtil.getPackageInfo().versionName);
		
		//平台统一初始化图片缓存器
		ImageLoadUtils.initImageLoader(this);
		
		//百度MAP初始化
		SDKInitializer.initialize(this);
		
		//强制指定使用中文
		Locale.setDefault(Locale.CHINESE);
		// The locale is set in the resource configuration as well as the JVM default, so strings
		// loaded from resources follow Simplified Chinese whatever the device language is.
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		config.locale = Locale.SIMPLIFIED_CHINESE;
		getResources().updateConfiguration(config, dm);
		
		mDaoPreference = DaoPreference.getInstance(context);
		// Replaces any manager that getFileTaskManager may have built earlier.
		filetaskManager =new FileTaskManager(context);
		mNotificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		//更新友盟在线参数
		MobclickAgent.updateOnlineConfig(context);
		
		// 页面停留的起始点要关闭
		MobclickAgent.openActivityDurationTrack(false);
		
		// 启动崩溃日志处理
		CrashHandler crashHandler = CrashHandler.getInstance();  
        // 注册crashHandler  
        crashHandler.init(this);  
		
		//定时删除多余的日志文件
		new Timer().scheduleAtFixedRate(new TimerTask(){
               // Runs at once (delay 0) and then every 24 * 60 * 60 * 1000 = 86,400,000 ms, on the
               // Timer's own background thread.
               @Override   
               public void run() {   
                  Log.d("NetPhoneApplication","进入删除多余的日志文件线程");
	                try{
	                	File path= new File(FileService.getFilePath());
			        	if(path.exists() && path.isDirectory()){
			        		// Only files whose names start with Log and end with .txt are
			        		// candidates for deletion.
			        		List<File> files = Arrays.asList(path.listFiles(new FilenameFilter() {
					            @Override
					            public boolean accept(File dir, String filename) {
					                if(filename.startsWith("Log") && filename.endsWith(".txt")){
					                	return true;
					                }
					                return false;
					            }
					        }));
			        		
			        		//日志文件名称升序排序
			        		Collections.sort(files, new Comparator<File>() {  
			                    public int compare(File arg0, File arg1) {  
			                    	// Names are compared with every '-' removed, and the ascending
			                    	// order decides which files the loop below deletes from the
			                    	// front.
			                    	return arg0.getName().replace("-", "").compareTo(arg1.getName().replace("-", ""));
			                    }  
			                });  
			        		
			        		// Example: with 13 matching files the loop deletes indices 0, 1 and 2,
			        		// keeping the last 10 in sort order.
			        		if(files!=null && files.size()>10){//只保留最新的10个日志文件
			        			for(int i=0; i< files.size()-10;i++){
					        		boolean success = files.get(i).delete();
					        		Log.d("NetPhoneApplication","delete log file:"+files.get(i).getName() + "|success:" + success);
					        	}
			        		}
			        	}
	                }catch(Exception e){
	                	// Any failure, including listFiles returning null so that Arrays.asList
	                	// throws, is only logged; the next daily run tries again.
	                	Log.e("NetPhoneApplication","delete log file error",e);
	                }
               }   
             }, 0, 24 * 60 * 60 * 1000);   
        
		Log.d("NetPhoneApplication","NetPhoneApplication onCreate end");

		//检测手机性能
		try {
			int cores = AndroidUtil.getNumCores();
			// The frequency string is parsed as a float and divided by 1000, so "1800000" becomes
			// 1800.0.
			float cpuHZ = Float.parseFloat(AndroidUtil.getCpuFrequence()) / 1000;
			float totalSize = AndroidUtil.getTotalMemory(this);
			float freeSize = AndroidUtil.getFreeMemory(this);
			// Any non-positive reading sets the score to -1, the same value used when probing
			// throws, so -1 marks a score that could not be measured.
			if (cores < 1 || cpuHZ <= 0 || totalSize <= 0 || freeSize <= 0) {
				phonePerformValue = -1;
			}else {
				phonePerformValue = getPhonePerformanceValue(cores, cpuHZ, totalSize, freeSize);
			}
			
		}catch (Exception e){
			LogUtil.e("手机性能检测异常",e);
			phonePerformValue = -1;
		}
		// Shows a short notice when the primary ABI is exactly armeabi; startup carries on either
		// way.
		if (ARMEABI_CPU.equals(Build.CPU_ABI)){
			Toast.makeText(this, getString(R.string.not_support_for_ipcall), Toast.LENGTH_SHORT).show();;
		}
		Log.d("NetPhoneApplication","onCreate end");
	}
	
	public static Context getContext(){
		return context;
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		
	}
	
	/**
	 * 计算手机性能值
	 * @param cores         手机内核
	 * @param cpuHZ         单内核频率
	 * @param totalSize     总的RAM
	 * @param freeSize      可用的RAM
	 */
	private float getPhonePerformanceValue(int cores, float cpuHZ, float totalSize, float freeSize){
		// Weighted sum: half of cores times per-core frequency, plus 5% of total RAM, plus 45% of
		// free RAM. Example: 4 cores, cpuHZ 1.5, totalSize 2000 and freeSize 1000 give 4*1.5*0.5 +
		// 100 + 450 = 553. Free RAM counts nine times as much as total RAM.
		float rate = 0.5f;
		float rate1 = 0.05f;
		float rate2 = 0.45f;
		float p = cores * cpuHZ * rate + rate1 * totalSize + rate2 * freeSize;
		return p;
	}
	
	/**
	 * Signs out: if a user is logged in, the SDK of the same-named application class in the
	 * shouyiwang package is turned off and the user logged out. Then stored credentials and
	 * profile are blanked, notifications are cancelled, cached online statuses are reset, the P2P
	 * agent logs out and a broadcast tells the business service to stop.
	 */
	public static void logOff(){
		// 只有一个账号：应用也退出登录，如应用自己的退出（GalnefenInfoActivity）
		if (UserUtil.hasLogin()) {
			com.valmezo.shouyiwang.NetPhoneApplication.setSDKOff();
			UserUtil.logout();
		}
		//同步状态为离线
		NetPhoneDao mNetPhoneDao = new NetPhoneDaoImpl(context);
		// Blanking these keys makes later reads with a "" default see no stored login, which is
		// the check AppAuthManager.invalidToken makes before logging in again.
		getPreference().setKeyValue(PrefType.LOGIN_PASSWORD, "");
		getPreference().setKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
		getPreference().setKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		getPreference().setKeyValue(PrefType.LOGIN_USER_UUID, "");
		getPreference().setKeyValue(PrefType.USER_NICKNAME, "");
		getPreference().setKeyValue(PrefType.USER_PASSWORD, "");
		getPreference().setKeyValue(PrefType.USER_NAME, "");
		getPreference().setKeyValue(PrefType.USER_SEX, "");
		getPreference().setKeyValue(PrefType.USER_HEAD_ICON_URL, "");
		getPreference().setKeyValue(PrefType.USER_INFO_GET_SUCC, "");
		getPreference().setKeyValue(PrefType.LOGIN_MSG_SERVER, "");
		// These flags get explicit "false", "true" or "0" values rather than being blanked, so
		// later reads see a definite setting.
		getPreference().setKeyValue(PrefType.KEY_IS_ACTIVITY_POPED, "false");
		getPreference().setKeyValue(PrefType.NOT_WIFI_DATACONSUME_ALERT, "true");
		getPreference().setKeyValue(PrefType.NOT_WIFI_DATACONSUME_ALERT_4_NOTICE, "true");
		getPreference().setKeyValue(PrefType.ONEKEYVISIT_FIRST_LOGIN,"0");
		getPreference().setKeyValue(PrefType.HAS_SHOW_NEW_VERSION_DIALOG,"false");
		NotificationUtil.cancelNotifacationForMsg();
		NotificationUtil.cancelNotifacationForFriend();
		NotificationUtil.cancelAllNotifacation();
		// The batch status update runs only when at least one record counts as online.
		int count = mNetPhoneDao.queryOnlineConunt();
		if(count>0){
			mNetPhoneDao.batchUpdateOnlineStatus();
		}
		LogUtil.d( "注销登录发送停掉sip和bizservice结束广播");
		AppP2PAgentManager.getInstance().Logout();
		Intent intent = new Intent("action_kill_bizservice");
		context.sendBroadcast(intent);
	}

	/**
	 * 停止后台Service
	 */
	public static void stopBackService() {
		// Stopping is refused while a call is marked running: the user sees a toast and no
		// broadcast is sent.
		String isPhoneCallRunning = NetPhoneApplication
				.getPreference()
				.getKeyValue(
						PrefType.PHONE_CALL_RUNNING, "false");
		if("true".equals(isPhoneCallRunning)){
			 //正在通话时，提示用户先挂断
			 CommonUtil.showToast(context.getString(R.string.on_calling_handup_first));
			 return;
		 }
		
		 // The exit broadcast goes out before the broadcast that stops the business service.
		 Intent broadcast_exit=new Intent(CallManageConstant.ACTION_EXIT_APP_ING);
		 context.sendBroadcast(broadcast_exit);
		//停止bizservice服务
		Intent broadcast_intent=new Intent("action_kill_bizservice");
		context.sendBroadcast(broadcast_intent);
	}
	
	/**
	 * Stores the new access server address and blanks the login service URL, the time of the last
	 * successful fetch, and the server version, download URL, SHA-1 and forced-upgrade fields, so
	 * no value cached from the previous server remains.
	 */
	public static void npsChanged(String newNpsAddress){
		getPreference().setKeyValue(PrefType.KEY_LOGIN_SERVICE_URL, "");
		getPreference().setKeyValue(PrefType.ACCESS_DEVNET, newNpsAddress);
		getPreference().setKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME, "");
		getPreference().setKeyValue(PrefType.KEY_SERVER_SOFT_VERSION, "");
		getPreference().setKeyValue(PrefType.KEY_SERVER_APK_DOWNLOAD_URL, "");
		getPreference().setKeyValue(PrefType.KEY_SERVER_APK_SHA1, "");
		getPreference().setKeyValue(PrefType.FORCE_UPGRADE, "");
		getPreference().setKeyValue(PrefType.FORCE_UPGRADE_CONTENT, "");
	}
}
