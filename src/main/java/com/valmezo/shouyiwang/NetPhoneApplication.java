/*
 * Application entry point that, on process start, builds the shared SDK managers for calls, Smack
 * chat and push, forces Simplified Chinese resources, and sets up image loading, analytics and
 * crash handling. The static managers and context it fills are then used by setSDKLogin, setSDKOff
 * and setSDKUnLogin, so those must only run after onCreate. setSDKLogin checks the network and the
 * stored login through UserUtil, then logs the three SDKs in on separate threads. setSDKOff logs
 * them out, or, when offline, setSDKUnLogin only resets their local login flags.
 */
package com.valmezo.shouyiwang;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.valmezo.shouyiwang.base.ScreenManager;
import com.valmezo.shouyiwang.chat.others.SmackManager;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.shouyiwang.communication.galnefen.OutCallUtil;
import com.valmezo.shouyiwang.push.PushManager;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class NetPhoneApplication extends com.valmezo.netphone.NetPhoneApplication {
	public static PushManager ps;
	public static SmackManager smackMange;
	public static AppP2PAgentManager p2pAgentMgr;
	// 适用CPU架构armeabi
	public static final String ARMEABI_CPU = "armeabi";
	/**
	 * 手机性能值
	 */
	public static float phonePerformValue = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because the managers built below and other callers reach the context through
		// getContext and this static field.
		context = getApplicationContext();
		// 打开着的界面的堆栈（账号在其它设备登录时用它关闭界面）
		registerActivityLifecycleCallbacks(ScreenManager.getScreenManager());
		LogUtil.d("NetPhoneApplication", "NetPhoneApplication onCreate start." +

		"  SDK Ver:" + Build.VERSION.SDK_INT + " APK Ver:"
				+ CommonUtil.getPackageInfo().versionName);
		// ImageLoader配置
		ImageLoadUtils.initImageLoader(this);
		// 通话SDK管理类
		p2pAgentMgr = new AppP2PAgentManager(this);
		// Smack框架管理类
		smackMange = new SmackManager(this);
		// 消息推送SDK管理类
		ps = new PushManager(this);
		DisplayMetrics dm;
		// Both the JVM default locale and the resource configuration are switched, so Chinese
		// strings load whatever the device language is; updateConfiguration is what applies the
		// changed locale.
		Locale.setDefault(Locale.CHINESE);
		Configuration config = getResources().getConfiguration();
		dm = getResources().getDisplayMetrics();
		config.locale = Locale.SIMPLIFIED_CHINESE;
		getResources().updateConfiguration(config, dm);
		// 友盟统计
		MobclickAgent.updateOnlineConfig(context);
		// Turns off the analytics SDK's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		LogUtil.d("NetPhoneApplication", "onCreate end");
	}

	public static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/** 在子线程中检查各SDK的登录状态 */
	public static void setSDKLogin() {
		LogUtil.begin("");
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (UserUtil.hasLogin()) {
				// The outer thread loads the user from the database first, so the three SDK logins
				// below start only after the call SDK has been given the current user; the three
				// then run concurrently with no order among them.
				new Thread(new Runnable() {
					public void run() {
						UserUtil.initUserInfo();
						AppP2PAgentManager.setCurUI(UserUtil.userInfo); // the call SDK logs in as this user
						new Thread(new Runnable() {
							@Override
							public void run() {
								LogUtil.d(
										"NetPhoneApplication--->setSDKLogin",
										"开始检查推送SDK");
								ps.autoLogin();
							}
						}).start();
						new Thread(new Runnable() {
							@Override
							public void run() {
								LogUtil.d(
										"NetPhoneApplication--->setSDKLogin",
										"开始检查Smack");
								smackMange.autoLogin();
							}
						}).start();
						new Thread(new Runnable() {
							@Override
							public void run() {
								LogUtil.d(
										"NetPhoneApplication--->setSDKLogin",
										"开始检查ButelSDK");
								p2pAgentMgr.autoLogin();
							}
						}).start();
					}
				}).start();
			}
		} else {
			CommonUtil.showToast(R.string.no_network_connect, context);
		}
		LogUtil.end("");
	}

	public static void setSDKOff() {
		LogUtil.begin("");
		// Online, each SDK is logged out in turn on the calling thread, after initUserInfo has
		// reloaded the stored user.
		if (NetWorkUtil.isNetworkConnected(context)) {
			UserUtil.initUserInfo();
			p2pAgentMgr.autoLogOut();
			ps.autoLogout();
			smackMange.autoLogout();
		} else {
			// Offline, no SDK logout call is made; only the local login state is reset.
			setSDKUnLogin();
			CommonUtil.showToast(R.string.no_network_connect, context);
		}
		LogUtil.end("");
	}

	public static void setSDKUnLogin() {
		LogUtil.begin("");
		CommonUtil.showToast("网络未连接");
		// Runs in the background and only changes local state: Smack is marked logged out, push
		// reporting is turned off, no call is in progress, and the call SDK state is set to
		// OutCallUtil.BS_UNInit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 设置三种SDK为未登录状态
				LogUtil.d("NetPhoneApplication--->setSDKLogin", "设置Smack为未登录状态");
				smackMange.setLogined(false);
				LogUtil.d("NetPhoneApplication--->setSDKLogin", "设置推送为未登录状态");
				ps.setReportPush(false);
				LogUtil.d("NetPhoneApplication--->setSDKLogin", "设置ButelSDK为未登录状态");
				OutCallUtil.setCalling(false);
				AppP2PAgentManager.setStatesLogin(OutCallUtil.BS_UNInit);
			}
		}).start();

		LogUtil.end("");
	}

	/**
	 * Plain process-wide static value; the accessors below read and write it directly.
	 */
	public static String nubeNum;

	public static String getNubeNum() {
		return nubeNum;
	}

	public static void setNubeNum(String nubeNum) {
		NetPhoneApplication.nubeNum = nubeNum;
	}

	/**
	 * Each private Thread subclass below wraps one autoLogin or autoLogout call of a single
	 * manager, the same calls that setSDKLogin and setSDKOff make.
	 */
	private static class ThreadSmackAutoLogout extends Thread {
		public void run() {
			super.run();
			LogUtil.d("NetPhoneApplication--->setSDKLogin", "开始退出Smack");
			smackMange.autoLogout();
		}

	}

	private static class ThreadSmackAutoLogin extends Thread {
		public void run() {
			super.run();
			LogUtil.d("NetPhoneApplication--->setSDKLogin", "开始检查Smack");
			smackMange.autoLogin();

		}
	}

	private static class ThreadPushAutoLogout extends Thread {
		public void run() {
			super.run();
			LogUtil.d("NetPhoneApplication--->setSDKLogin", "开始退出推送SDK");
			ps.autoLogout();
		}

	}

	private static class ThreadPushAutoLogin extends Thread {
		public void run() {
			super.run();
			LogUtil.d("NetPhoneApplication--->setSDKLogin", "开始检查推送SDK");
			ps.autoLogin();
		}

	}

	private static class ThreadGalnefenAutoLogout extends Thread {
		public void run() {
			super.run();
			LogUtil.d("NetPhoneApplication--->setSDKLogin", "开始退出ButelSDK");
			p2pAgentMgr.autoLogOut();
		}
	}

	private static class ThreadGalnefenAutoLogin extends Thread {
		public void run() {
			super.run();
			LogUtil.d("NetPhoneApplication--->setSDKLogin", "开始检查ButelSDK");
			p2pAgentMgr.autoLogin();
		}
	}
}
