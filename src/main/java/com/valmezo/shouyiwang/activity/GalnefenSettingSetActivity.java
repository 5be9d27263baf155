/*
 * Shows the settings screen: a switch allowing calls over 2G/3G/4G, an audio-detection row with
 * its status, and a cache size with a wipe action. The switch stores "1" or "0" in the app
 * preference, and onResume reads it back. WipeCacheManger reports size results and wipe progress
 * through CacheListener. Each callback is posted to mHandler, so the views are touched only on the
 * main thread. The listener is registered in onCreate and removed in onDestroy, which also drops
 * pending messages.
 */
package com.valmezo.shouyiwang.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.recorder.AudioDetectActivity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.WipeCacheManger;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.SwitchButton;
import com.valmezo.shouyiwang.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

public class GalnefenSettingSetActivity extends BaseActivity implements WipeCacheManger.CacheListener {
	/**
	 * DEFAULT and OFF are both "0", so a preference that was never set reads as off.
	 */
	public static final String ALLOWED_234G_CALL_DEFAULT = "0";
	public static final String ALLOWED_234G_CALL_ON = "1";
	public static final String ALLOWED_234G_CALL_OFF = "0";
	private SwitchButton netSwitchBtn;
	private RelativeLayout audioDetect_layout;
	private TextView detectState;
	private RelativeLayout wipeCache_layout;
	private TextView showCache;
	CommonWaitDialog waitDialog = null;
	/**
	 * Message codes for mHandler; a CACULATE_SIZE message carries the formatted size in its Bundle
	 * under CALCULATE_SIZE_VALUE.
	 */
	private static final int CACULATE_SIZE = 1000;
	/**
	 * Also the exact text runWipeCache compares the displayed size against, so it must match what
	 * FormatFileSize returns when given ZERO.
	 */
	private static final String ZERO = "0 K";
	private static final String CALCULATE_SIZE_VALUE = "calculate.size.value";
	private static final int WIPE_BEGIN = 1001;
	private static final int WIPE_END = 1002;
	/**
	 * Static; cleared by either button, by cancel and by onDestroy, so a dismissed dialog is not
	 * kept.
	 */
	public static CommonDialog dialog;
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there whatever
	 * thread the cache callbacks use.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case CACULATE_SIZE:
				showCache.setText(msg.getData().getString(CALCULATE_SIZE_VALUE));
				break;
			case WIPE_BEGIN:
				startWaitDilog("正在清除缓存...");
				break;
			// Arrives 3000 ms after onWipeEnd because of the delayed send, so the wait dialog
			// stays up at least that long.
			case WIPE_END:
				closeWaitDilog();
				showToast("成功清除缓存");
				showCache.setText(ZERO);
				WipeCacheManger.getInstance().getCacheSize();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galnefen_setting_set_layout);
		initTitlebar();
		initWidget();
		initWidgetClick();
		WipeCacheManger.getInstance().addCacheListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only an exact "1" turns the switch on; this is re-read on each resume.
		if (NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, ALLOWED_234G_CALL_DEFAULT).equals(ALLOWED_234G_CALL_ON)) {
			netSwitchBtn.setChecked(true);
		} else {
			netSwitchBtn.setChecked(false);
		}
		// The default "" is treated as not detected, which shows the not-ok text.
		if (NetPhoneApplication.getPreference().getKeyValue(PrefType.HAS_AUDIO_DETECTED_OK, "").equals("1")) {
			detectState.setText("");
		} else {
			detectState.setText(R.string.galnefen_setting_set_dectect_nok);
		}
		// Read directly on resume; later size reports arrive through onCalculateArrived.
		long size = WipeCacheManger.getInstance().getCacheSize();
		String sizeString = WipeCacheManger.FormatFileSize(size,ZERO);
		showCache.setText(sizeString);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed and queued messages, including a pending delayed WIPE_END, are
		// dropped so none reach a destroyed activity.
		WipeCacheManger.getInstance().removeCacheListener(this);
		mHandler.removeCallbacksAndMessages(null);
		dialog = null;
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		LogUtil.d(text);
	}

	private void initWidget() {
		showCache = (TextView) findViewById(R.id.cache_size);
		netSwitchBtn = (SwitchButton) findViewById(R.id.net_switchBtn);
		audioDetect_layout = (RelativeLayout) findViewById(R.id.detect_layout);
		detectState = (TextView) findViewById(R.id.detect_state);
		netSwitchBtn.setOnBackgroundResource(R.drawable.switch_on);
		netSwitchBtn.setOffBackgroundResource(R.drawable.switch_off);
		wipeCache_layout = (RelativeLayout) findViewById(R.id.wipe_cache_layout);
	}

	private void initWidgetClick() {
		netSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton switchButton,
					boolean isChecked) {
				MobclickAgent.onEvent(GalnefenSettingSetActivity.this, UmengEventConstant.EVENT_SETTING_OPEN234G);
				// true is stored as "1" and false as "0", matching the values onResume compares
				// against.
				NetPhoneApplication.getPreference().setKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, isChecked ? ALLOWED_234G_CALL_ON : ALLOWED_234G_CALL_OFF);
			}
		});
		audioDetect_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GalnefenSettingSetActivity.this, AudioDetectActivity.class));
			}
		});
		wipeCache_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				runWipeCache();
			}
		}
		);
	}
	private void runWipeCache() {
		LogUtil.d("点击“清除缓存”一栏");
		// Example: if the label shows "0 K", only a toast appears and no dialog is built.
		if(showCache.getText().toString().equals(ZERO)){
			showToast("缓存空间已为空");
		}else{
			wipeCacheDialog();
		}
	}
	private void wipeCacheDialog(){
		LogUtil.d("显示清除缓存对话框");
		dialog = new CommonDialog(this,getLocalClassName(), 301);
		dialog.setTitle(R.string.commomdialog_title);
		dialog.setMessage("清除后，图片、视频等消息查看时需要重新下载。确定清除？");
		dialog.setPositiveButton(
			new CommonDialog.BtnClickedListener() {
				@Override
				public void onBtnClicked() {
					// Clears the static reference before wiping; the wipe gets the application
					// context, not this activity.
					dialog = null;
					WipeCacheManger.getInstance().wipeCache(getApplicationContext());
				}
			},
			"确定"
		);
		dialog.setCancleButton(
			new CommonDialog.BtnClickedListener() {
				public void onBtnClicked() {
					dialog = null;
				}
			},
			"取消"
		);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Qualified with the class name because the parameter named dialog hides the
				// static field.
				GalnefenSettingSetActivity.dialog = null;
			}
		});
		dialog.showDialog();
	}
	@Override
	public void onCalculateArrived(long size) {
		String sizeString = WipeCacheManger.FormatFileSize(size,ZERO);
		LogUtil.d(sizeString);
		// A new Message with a Bundle carries the string across threads to mHandler.
		Message msg = new Message();
		msg.what = CACULATE_SIZE;
		Bundle data = new Bundle();
		data.putString(CALCULATE_SIZE_VALUE,sizeString);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	@Override
	public void onWipeBegin() {
		LogUtil.d("");
		mHandler.sendEmptyMessage(WIPE_BEGIN);
	}
	@Override
	public void onWipeEnd() {
		LogUtil.d("");
		// The 3000 ms delay holds the wait dialog after the wipe reports completion.
		mHandler.sendEmptyMessageDelayed(WIPE_END,3000);
	}
	private void startWaitDilog(String alertMsg){
		LogUtil.d("");
		// Creates a dialog only when none exists, so a second WIPE_BEGIN does not stack another.
		if(waitDialog == null){
			waitDialog = new CommonWaitDialog(this, alertMsg);
		}
	}
	private void closeWaitDilog(){
		LogUtil.d("");
		if(waitDialog != null){
			// Nulled after clearing so the next wipe creates a new dialog.
			waitDialog.clearAnimation();
			waitDialog = null;
		}
	}
	private void initTitlebar() {
		TitleBar titleBar = getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(getResources().getString(R.string.setting_set_str));
	}
}
