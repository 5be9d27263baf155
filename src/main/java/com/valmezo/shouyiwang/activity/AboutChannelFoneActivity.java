/*
 * Shows the app's About screen: the installed version, a red marker when an update is known, and a
 * row that starts a manual update check. A version check runs as soon as the screen is created,
 * and the version text is filled on every resume. The logo and app-info views share one static tap
 * counter, which counts taps that come less than a second apart.
 */
package com.valmezo.shouyiwang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.version.AppVersionManager;
import com.valmezo.shouyiwang.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

public class AboutChannelFoneActivity extends BaseActivity{
	private TextView versionTxtView = null;
	/**
	 * Static, so both tap listeners and every instance of this screen share the last tap time and
	 * the counter.
	 */
	private static long lastClickTime = 0;
	private String localVersion = "";
	private static int times = 0;
	private TitleBar titleBar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.begin("");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_layout);
		AppVersionManager versionManager = new AppVersionManager(this);
		// Starts an update check with mode 1 when the screen opens; the manual check from the row
		// passes 0 instead.
		versionManager.checkUpdate(1);
		initView();
		LogUtil.end("");
	}
	@Override
	protected void onResume() {
		LogUtil.begin("");
		super.onResume();
		// Safe to use versionTxtView here because onCreate, which calls initView, always runs
		// before onResume; re-reading each resume picks up a version change.
		localVersion = CommonUtil.getPackageInfo().versionName;
		versionTxtView.setText("V"+localVersion);
		LogUtil.end("");
	}
	private void initTitleBar(){
		titleBar = this.getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(AndroidUtil.getString(R.string.setting_about_str));
	}
	private void initView(){
		initTitleBar();
		versionTxtView = (TextView)findViewById(R.id.app_version);
		ImageView updateRedIm = (ImageView) findViewById(R.id.update_red_Im);
		// The marker is decided once from the static flag at creation and is not refreshed in
		// onResume.
		if (AppVersionManager.isUpdate) {
			updateRedIm.setVisibility(View.VISIBLE);
		}else {
			updateRedIm.setVisibility(View.GONE);
		}
		LinearLayout llCheckVersion = (LinearLayout) findViewById(R.id.ll_checkupdate);
		llCheckVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickUpdateVersion();
			}
		});

		ImageView logoView = (ImageView)findViewById(R.id.logoview);
		logoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				long timeD = time-lastClickTime;
				LogUtil.d("timeD="+timeD);
				// Example: a tap 500 ms after the previous one raises times by one; one 1500 ms
				// later, or in the same millisecond (timeD 0), resets it to 0. The first tap ever
				// sees lastClickTime 0, so timeD is huge and it resets.
				if(0<timeD && timeD<1000){
					times++;
				}else{
					times = 0;
				}
				lastClickTime = time;
			}
		});
		TextView appInfo = (TextView)findViewById(R.id.app_info);
		appInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same logic and same static fields as the logo listener, so taps alternating
				// between logo and info still count as one run.
				long time = System.currentTimeMillis();
				long timeD = time-lastClickTime;
				LogUtil.d("timeD="+timeD);
				if(0<timeD && timeD<1000){
					times++;
				}else{
					times = 0;
				}
				lastClickTime = time;
			}
		});
	}
	private void onClickUpdateVersion(){
		// A rapid repeat tap is dropped entirely, without an analytics event or a check.
		if(!CommonUtil.isFastDoubleClick()){
			MobclickAgent.onEvent(this, UmengEventConstant.EVENT_SETTING_CHECKUPDATE);
			// Offline, only a toast is shown; otherwise a fresh manager is set up and checks with
			// mode 0.
			if (!NetWorkUtil.isNetworkConnected(this)) {
				CommonUtil.showToast(R.string.no_network_connect, this);
			}else {
				AppVersionManager.onlyOneSay = false;
				AppVersionManager appVersion = new AppVersionManager(this);
				appVersion.setShowCurNewDialog(true);
				appVersion.checkUpdate(0);
			}
		}
	}
}
