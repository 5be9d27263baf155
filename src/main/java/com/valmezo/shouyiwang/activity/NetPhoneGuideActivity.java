/*
 * Runs the launch screen. On creation it asks the server for the push platform type, reads a
 * first-launch flag, and blocks the app behind an exit-only dialog when external storage is short.
 * Each onResume posts a refresh of the interface addresses and, one second later, a timeout
 * message that leaves the screen. Leaving goes through skipToLoginOrMain, which opens the guide
 * pages on first launch and the main screen afterwards, then finishes this activity. A missing
 * network shows a dialog whose cancel button leaves the same way, and onDestroy drops pending
 * handler work so nothing navigates once the screen is gone.
 */
package com.valmezo.shouyiwang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.activity.SaveResult;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.BaseRequest;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.response.PlatformResponse;
import com.valmezo.shouyiwang.push.PushManager;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 程序加载引导页面
 * 
 */
public class NetPhoneGuideActivity extends BaseActivity {
	public static final String TAG = NetPhoneGuideActivity.class.getSimpleName();
	private CommonDialog dialogs;
	CommonDialog logoff;
	private TextView loading2, loading3;
	private String[] mutiString;
	/**
	 * Cleared in onCreate when the storage check fails; while false, neither the address query nor
	 * the timeout navigation runs.
	 */
	private boolean isSpaceEnough = true;
	private String FIRSTTRY_FLAG = "firsttry";
	private String SECONDTRY_FLAG = "secontry";
	private String THIRDTRY_FLAG = "thirdtry";
	private CommonDialog galnefenStateDlg = null;
	private boolean galnefenStated = true;
	private int index = -1;
	private int index2 = 0;
	private int[] loading2xy = new int[2];
	private int[] loading3xy = new int[2];
	private int[] loadingSize = new int[2];
	private boolean loadingFlg = true;
	/**
	 * Only the value "1" bypasses the refresh interval in queryInterfaceAddress; it starts empty,
	 * so the interval applies.
	 */
	private String nspInterval = "";
	/**
	 * Read once in onCreate from key "isfirst" of the "spsy_isfirst" preferences, defaulting to
	 * true; skipToLoginOrMain unboxes it, so onCreate must have run first.
	 */
	private Boolean myIsfirst = null;
	SharedPreferences.Editor edited = null;
	SharedPreferences share = null;

	/**
	 * Message codes for handler; only MSG_VERSION_CHECK_TIMEOUT is sent from this class.
	 */
	private final int MSG_LOGIN_SUCCESS = 100;
	private final int MSG_LOGIN_FAIL = 101;
	private final int MSG_VERSION_CHECK_TIMEOUT = 102;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				LogUtil.d("MSG_LOGIN_SUCCESS，进入主界面");
				Intent intent = new Intent(NetPhoneGuideActivity.this, MainFragmentActivity.class);
				startActivity(intent);
				LogUtil.d("startActivity,MainFragmentActivity");
				// Finishing removes the launch screen, so back from the main screen does not
				// return here.
				finish();
				break;
			case MSG_LOGIN_FAIL:// 登录失败，提示用户退出软电话重新登录
				LogUtil.d("MSG_LOGIN_FAIL，Toast提示：登陆失败，请退出重试");
				Toast.makeText(getBaseContext(), AndroidUtil.getString(R.string.login_failure_to_retry), Toast.LENGTH_SHORT)
						.show();
				break;
			// Fires one second after each onResume and moves on to the guide or main screen,
			// unless the storage or network dialog is showing: their buttons move on.
			case MSG_VERSION_CHECK_TIMEOUT:
				if (!isSpaceEnough || (logoff != null && logoff.isShowing())) {
					break;
				}
				LogUtil.d("MSG_VERSION_CHECK_TIMEOUT，启动页面版本检查接口调用：3秒中没有返回，跳转页面");
				skipToLoginOrMain(true);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity_layout);
		// Fired on every creation and runs alongside the storage check; its result is handled in
		// the callback and does not gate navigation.
		getPushPlatForm();
		// 检测是否第一次
		share = getSharedPreferences("spsy_isfirst", Activity.MODE_PRIVATE);
		edited = share.edit();
		myIsfirst = share.getBoolean("isfirst", true);
		// 检测外部存储空间是否大于10M
		if (!AndroidUtil.availableExStorageMemory()) {
			isSpaceEnough = false;
			CommonDialog spaceNotEnough = new CommonDialog(this, getLocalClassName(), 400);
			// Neither back nor an outside touch closes it, so confirm, which finishes the
			// activity, is the only exit while the timeout handler stands still.
			spaceNotEnough.getDialog().setCancelable(false);
			spaceNotEnough.getDialog().setCanceledOnTouchOutside(false);
			spaceNotEnough.setMessage(AndroidUtil.getString(R.string.no_space_content));
			spaceNotEnough.setPositiveButton(new CommonDialog.BtnClickedListener() {

				@Override
				public void onBtnClicked() {
					LogUtil.d("外部存储空间不足10M，点击确定，退出应用");
					NetPhoneGuideActivity.this.finish();
				}
			}, R.string.confirm_message);
			spaceNotEnough.showDialog();
			LogUtil.d("显示外部存储空间不足10M对话框");
		}
		// 手机基本信息
		LogUtil.d("手机基本信息 -厂商：" + Build.MANUFACTURER);
		LogUtil.d("手机基本信息 -型号：" + Build.MODEL);
		LogUtil.d("手机基本信息 -版本：" + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
		LogUtil.d("手机基本信息 -CPU架构：" + Build.CPU_ABI);
		LogUtil.d("软件版本号：" + CommonUtil.getPackageInfo().versionName);
		MobclickAgent.onEvent(this, UmengEventConstant.EVENT_NETPHONE_START);
		LogUtil.end("");
	}

	protected void onResume() {
		LogUtil.begin("");
		super.onResume();
		// 前提：外部存储空间大于10M
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isSpaceEnough && galnefenStated) {
					queryInterfaceAddress();
				}
			}
		});
		// Queued on every resume, so coming back from the settings screen schedules another
		// one-second timeout.
		handler.sendEmptyMessageDelayed(MSG_VERSION_CHECK_TIMEOUT, 1000);
		LogUtil.end("");
	}

	@Override
	protected void onDestroy() {
		LogUtil.begin("");
		if (dialogs != null) {
			dialogs.dismiss();
		}
		if (logoff != null) {
			logoff.dismiss();
		}
		if (galnefenStateDlg != null) {
			if (galnefenStateDlg.isShowing()) {
				galnefenStateDlg.dismiss();
			}
		}
		if(handler!=null){
			// A null token removes every pending post and message, so a queued timeout cannot
			// start an activity after destruction.
			handler.removeCallbacksAndMessages(null);
			handler.removeMessages(MSG_VERSION_CHECK_TIMEOUT);
			handler = null;
		}
		super.onDestroy();
		LogUtil.end("");
	}



	/**
	 * 检查网络连接，查询外部访问接口地址（nps）
	 */
	private void queryInterfaceAddress() {
		// A missing connection is reported; otherwise the addresses are queried in the background
		// and the timeout message does the navigation, whatever the query's outcome.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			networkError();// 弹出对话框提示用户去设置网络
			return;
		}
		// 离上次成功获取的时间间隔（小时）未到则不访问nps；nspInterval 为 "1" 代表立即获取
		String lasttime = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME, "");
		// Interval is stored in hours as text and defaults to "72"; the last success time is epoch
		// milliseconds as text.
		String intervaltime = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GET_NPS_INTERVAL_TIME, "72");
		// Example: "72" hours gives 72*60*60*1000 = 259,200,000 ms; a success 10 hours ago
		// (36,000,000 ms) is within it, so no request is made, while an empty last time always
		// requests.
		if (!"1".equals(nspInterval) && !TextUtils.isEmpty(lasttime)
				&& System.currentTimeMillis() - Long.parseLong(lasttime) <= (long) (Float.valueOf(intervaltime) * 60 * 60 * 1000)) {
			LogUtil.d("启动页面 nps接口调用时间间隔：小于" + intervaltime + "小时,不访问nps");
			return;
		}
		AsyncTasks task = new AsyncTasks("/parameter/getServiceParameters", GetInterfaceParams.getInterFaceParams(),
				AndroidUtil.getString(R.string.get_interface_params), this, false, false);
		// No alert is shown for this background request, so a failure here stays silent.
		task.setShowAlertMsg(false);
		task.setListenerResult(new AsyncTasks.ListenerResult() {
			@Override
			public void getResluts(String reslut) {
				try {
					JSONObject json = new JSONObject(reslut);
					// Only a "status" of "0" saves the addresses; any other status, or unparsable
					// JSON, leaves the stored values untouched.
					if ("0".equals(json.optString("status"))) {
						SaveResult.saveInterfaceAddressResult(json);
					}
				} catch (Exception e) {
					LogUtil.e("保存nps数据失败", e);
				}
			}
		});
		task.exeuteTask();
	}

	/**
	 * 显示网络故障对话框
	 */
	public void networkError() {
		LogUtil.d("网络设置对话框");
		// A new dialog replaces the reference on each call; the timeout handler checks this field
		// to hold navigation while it shows.
		logoff = new CommonDialog(this, getLocalClassName(), 302);
		logoff.setMessage(R.string.setting_internet);
		logoff.setPositiveButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				LogUtil.d("点击确定按钮");
				// API levels above 10 open the general settings screen; older ones open wireless
				// settings.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
					LogUtil.d("startActivity,Settings.ACTION_SETTINGS");
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					LogUtil.d("startActivity,Settings.ACTION_WIRELESS_SETTINGS");
				}
			}
		}, R.string.set_internet_btn);
		logoff.setCancleButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				LogUtil.d("点击取消按钮，进入应用");
				// Cancelling skips network setup and leaves the screen just as the timeout would.
				skipToLoginOrMain(true);
			}
		}, R.string.cancel_message);
		logoff.showDialog();
	}

	private void loadingProgressBar(String showString) {
		((LinearLayout) findViewById(R.id.loading_guide_layout)).setVisibility(View.GONE);
		TextView loadingtxt = (TextView) findViewById(R.id.loading_txt_content);
		loadingtxt.setText(showString);
	}

	/**
	 * 首次启动进入引导页，否则进入主界面
	 */
	private void skipToLoginOrMain(boolean isSkip) {
		LogUtil.begin("");
		if (myIsfirst) {// 第一次安装该应用进行引导页面，不需要登录操作
			LogUtil.d("首次安装应用或升级应用，进入引导页");
			// commit writes synchronously, so the flag is stored before the guide starts and later
			// launches take the main-screen branch.
			edited.putBoolean("isfirst", false);
			edited.commit();
			Intent intent = new Intent(this, GuidePageActivity.class);
			startActivity(intent);
			LogUtil.d("startActivity,GuidePageActivity");
		} else {// 不需要登录操作，直接进入到软电话主界面
			startActivity(new Intent(this, MainFragmentActivity.class));
		}
		// Finishes in both branches, so back from the next screen does not return here.
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and closes the launch screen at once; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.d("KEYCODE_BACK，退出应用");
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void getPushPlatForm() {
		BaseRequest request = new BaseRequest();

		APIClient.getPushPlatFormType(request, new BaseAsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				PlatformResponse response;
				try {
					// A parse error or an exception from the response check is only logged, and
					// the response is dropped without a toast.
					response = new Gson().fromJson(content, PlatformResponse.class);
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					LogUtil.i(TAG, e.toString());
					return;
				}
				// A success flag with no data object falls through to the toast branch and shows
				// the server message.
				if (response.isSuccess() && response.getData() != null) {
					String platformType = response.getData().getPlatform();
					PushManager ps = NetPhoneApplication.ps;
					PushManager.setPlatformType(platformType);
					// Called after the platform type is set.
					NetPhoneApplication.setSDKLogin();
				} else {
					CommonUtil.showToast(response.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Network-level failures show a generic request-failed toast.
				CommonUtil.showToast(R.string.text_request_fail, NetPhoneGuideActivity.this);
			}
		});
	}

}
