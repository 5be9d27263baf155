/*
 * Shows the detail page for one TV monitor device, whose number arrives in the launching intent,
 * on top of a shared contact-detail base activity whose initData and updateViewByData hooks it
 * fills in. On resume it asks the server for the device's house-keeping and auto-detect switches
 * and stores them in the local device table. The menu and the house-keeping button later read
 * those stored switches to choose between the alarm page, the settings page, or a four-box
 * security-code dialog that places a call. A content observer keeps the alarm badge current, and a
 * broadcast receiver closes the page when this device is unlinked elsewhere.
 */
package com.valmezo.netphone.ui.activity.monitorTv;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.RequestCallBack;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.DeviceBean;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.component.BottomMenuWindow;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedRespListener;
import com.valmezo.shouyiwang.view.NetPhoneAlertDialog;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.AlarmMsgDao;
import com.valmezo.netphone.dao.DeviceDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.AlarmMsgActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenDetailBaseActivity;
import com.valmezo.netphone.ui.activity.PopDialogActivity;
import com.valmezo.netphone.ui.activity.PopDialogActivity.MenuInfo;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.MD5;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName: TvDeviceActivity.java 
 *@Description: 视频监视器详细页
 */

public class TvDeviceActivity extends GalnefenDetailBaseActivity {

	/**
	 * Intent extra key for the device number; it is read once in initData into mDeviceNumber,
	 * which every query, request and call on this page uses.
	 */
	public static final String DEVICE_NUBE_NUMBER = "device_nube_number";

	private  LinearLayout linearLayout;
	/**
	 * Created only when null and set back to null on unregister, so a second registration cannot
	 * stack a second observer.
	 */
	private RecordObserver recordObserver = null;
	private AlarmMsgDao mAlarmDao;
	private DeviceDao mDeviceDao;
	/**
	 * Null if the launching intent carries no DEVICE_NUBE_NUMBER extra.
	 */
	private String mDeviceNumber;

	//安全密码输入框
	private CommonDialog secDialog = null;
	/**
	 * The four one-character boxes of the security-code dialog; showSecrecyDialog rebinds them
	 * each time, and the watchers and the key and focus listeners read them through these fields.
	 */
	private EditText edtInput1;
	private EditText edtInput2;
	private EditText edtInput3;
	private EditText edtInput4;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logBegin();
		super.onCreate(savedInstanceState);
		// Paired with unRegisterObserverAndReceiver in onDestroy, so the observer and receiver
		// stay active for the whole life of the activity.
		registerObserverAndReceiver();
		logEnd();
	}

	/**
	 * Every later lookup of switches, alarm counts and deletions goes through these two DAOs.
	 */
	private void initDao() {
		mAlarmDao = new AlarmMsgDao(this);
		mDeviceDao = new DeviceDao(this);
	}

	@Override
	protected void initData() {
		//初始化DAO
		initDao();
		mDeviceNumber = getIntent().getStringExtra(DEVICE_NUBE_NUMBER);
	}
	@Override
	protected void updateViewByData() {
		// Adapts the shared contact layout to a device: the house-keeping row and More button are
		// shown, the friend and stranger rows are hidden, a fixed model label is shown, the number
		// is filled in, and the alarm badge is refreshed.
		showDeviceTypeImage(mDeviceNumber);
		mHouseKeepingLayout.setVisibility(View.VISIBLE);
		mContactStrangerLayout.setVisibility(View.GONE);
		mContactFriendLayout.setVisibility(View.GONE);
		mMoreBtn.setVisibility(View.VISIBLE);
		loadHeadImage("", R.drawable.galnefen_device_galnefen_head);
		// Disabled so the device's fixed head image cannot be tapped.
		mContactHeadImage.setEnabled(false);
		
		mStarTagText.setVisibility(View.GONE);
		mContactNoteNameText.setText("X1盒子");//电视监视器型号
		mContactNoteNameText.setCompoundDrawables(null, null, null, null);
		mContactNicknameText.setVisibility(View.GONE);
		mContactNubeNumberText.setText(mDeviceNumber);
		 // INVISIBLE keeps the row's space in the layout, unlike the GONE rows above.
		 mContactMobileNumberLayout.setVisibility(View.INVISIBLE);
		setUpAlertNumber();
	}

	@Override
	protected void onResume() {
		logBegin();
		super.onResume();
		
		//在有网络情况下，从服务器获取自动侦测开关设置
		if(NetWorkUtil.isNetworkConnected(getBaseContext())){
			getAutoDetectStatus();
		}
		logEnd();
	}
	//获取智能守候开关的状态
	private void getAutoDetectStatus() {
		// Endpoint is the stored activity base URL plus "/houseKeeping", the same endpoint
		// doRemoveHttpAction posts to.
		String url = new StringBuilder(NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_NUBE_ACTIVITY_URL,"")).append("/")
					.append("houseKeeping").toString();
		String token = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
		RequestParams params = GetInterfaceParams.getAutoDetectParams(mDeviceNumber,token);
		HttpUtils httpUtil = new HttpUtils();
		// Asynchronous POST; the reply only updates the database, and the view is not refreshed
		// here because the click handlers re-read the stored row each time.
		httpUtil.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LogUtil.d("fetch success:" + result);
				try {
					JSONObject resultObj = new JSONObject(result);
					String status = resultObj.optString("status");
					// Only status "0" is written; any other status, or malformed JSON, leaves the
					// stored row unchanged.
					if("0".equals(status)){
						// optInt yields 0 for a missing key, so a success reply without a field
						// stores that switch as off.
						int houseKeeping = resultObj.optInt("houseKeeping");
						int autoDetect = resultObj.optInt("autoDetect");
						ContentValues value = new ContentValues();
						value.put("houseKeeping", houseKeeping);//智能守候
						value.put("autoDetect",autoDetect);//自动侦测
						// warningMsgs and houseKeeping treat the value 1 as enabled when they read
						// these columns back.
						mDeviceDao.updateDeviceByNube(mDeviceNumber, value);
					}
				} catch (JSONException e) {
					LogUtil.e("JSONException", e);
				}
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				super.onFailure(error, msg);
				LogUtil.d("fetch fail:" + msg);
			}
		});
	}
 
	@Override
	protected void onStop() {
		logBegin();
		super.onStop();
		logEnd();
	}

	@Override
	protected void onDestroy() {
		logBegin();
		super.onDestroy();
		//注销监听
		unRegisterObserverAndReceiver();
		// Closes an open security-code dialog so its window does not outlive the activity.
		if(secDialog!=null && secDialog.isShowing()){
			secDialog.dismiss();
		}
		logEnd();
	}

	/**
	 * 注册数据监听
	 */
	private void registerObserverAndReceiver() {
		if (recordObserver == null) {
			recordObserver = new RecordObserver();
			// Passing true also reports changes to URIs beneath the alarm URI, so any alarm row
			// change refreshes the badge.
			getContentResolver().registerContentObserver(ProviderConstant.NETPHONE_ALARM_URI, true, recordObserver);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(BizConstant.DEVICE_UNRELATED_ACTION);
		// Only the device-unrelated action is delivered to mReceiver.
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 注销数据监听
	 */
	private void unRegisterObserverAndReceiver() {
		if (recordObserver != null) {
			getContentResolver().unregisterContentObserver(recordObserver);
			recordObserver = null;
		}
		// Must stay paired one-to-one with registerObserverAndReceiver, since Android throws when
		// unregistering a receiver that is not registered.
		unregisterReceiver(mReceiver);
	}

	/**
	 * 更新对应的警报数量
	 */
	private void setUpAlertNumber() {
		LogUtil.begin("");
		// Badge rule: a count of 0 hides it, 5 shows "5" on one background, and 150 shows the
		// capped 99 string on another background.
		int alertSize = mAlarmDao.queryAlarmNumber(mDeviceNumber);
		LogUtil.d("alertSize="+alertSize);
		if(alertSize > 0){
			mAlertNumberText.setVisibility(View.VISIBLE);
			if (alertSize > 99) {
				mAlertNumberText.setBackgroundResource(R.drawable.galnefen_new_msg_flag);
				mAlertNumberText.setText(R.string.main_bottom_count_99);
			} else {
				mAlertNumberText.setBackgroundResource(R.drawable.new_friend_update);
				mAlertNumberText.setText(""+alertSize);
			}
		}else{
			mAlertNumberText.setVisibility(View.GONE);
		}
		LogUtil.end("");
	}

	@Override
	protected void showMore() {
		LogUtil.begin("点击 更多 按钮");
		
		// The entries are passed to PopDialogActivity through a static setter before the activity
		// starts, so setMenuInfo has to run before startActivity; they appear as alarm messages,
		// settings, then unlink.
		List<MenuInfo> mMoreinfo = new ArrayList<MenuInfo>();
		mMoreinfo.add(new MenuInfo(R.drawable.galnefen_device_warning, "报警信息", new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("报警信息");
				warningMsgs();
			}
		}));
		mMoreinfo.add(new MenuInfo(R.drawable.galnefen_device_setting, "设置", new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("设置");
				MobclickAgent.onEvent(getBaseContext(), "10090");
				toTvSettingActivity();
			}
		}));
		mMoreinfo.add(new MenuInfo(R.drawable.galnefen_device_cancel_relation, "解除关联", new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("解除关联");
				cancelRelation();
			}
		}));
		
		PopDialogActivity.setMenuInfo(mMoreinfo);
		Intent intent = new Intent(this, PopDialogActivity.class);
		startActivity(intent);
		LogUtil.end("");
	}

	protected void cancelRelation() {
		LogUtil.begin("");
		MobclickAgent.onEvent(getBaseContext(), "10091");
		// Checked before the confirm dialog so the user is not asked to confirm a request that
		// cannot be sent.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.no_network_connect));
		} else {
			showCancelRelationDialog();
		}
		LogUtil.end("");
	}
	
	private void showCancelRelationDialog(){
		LogUtil.begin("");
		CommonDialog dialog = new CommonDialog(this,getLocalClassName(),832);
		dialog.setTitle(getString(R.string.device_detail_recommnd_title));
		dialog.setMessage(getString(R.string.device_detail_disconnect_context));
		dialog.setPositiveButton(new BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				LogUtil.d("点击 确定 ");
				// Runs on the shared pool with the device number as the only argument, which
				// doInBackground reads as params[0].
				new CancelRelationTask().executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR,
						new String[] { mDeviceNumber });
			}
		}, getString(R.string.device_detail_yes));
		dialog.setCancleButton(null, getString(R.string.device_detail_no));
		dialog.showDialog();
		LogUtil.end("");
	}


	/**
	 * 报警信息菜单点击处理
	 */
	private void warningMsgs() {
		LogUtil.begin("");
		MobclickAgent.onEvent(getBaseContext(), "10089");
		// Reads the switches stored by getAutoDetectStatus; no row means the device is no longer
		// linked locally, so the page shows a toast and closes.
		DeviceBean bean = mDeviceDao.queryDeviceByNubeNum(mDeviceNumber);
		if(bean != null){
			logD(mDeviceNumber + ",自动侦测开关为：" + bean.getAutoDetect());
			// Auto-detect on opens the alarm page when online; otherwise the dialog offers
			// settings now, or the alarm page anyway through the "later" button.
			if(bean.getAutoDetect() == 1){//自动侦测已经设置，直接跳转到报警消息页
				if (!NetWorkUtil.isNetworkConnected(this)) {
					NetWorkUtil.networkError(this);
				}else{
					toAlarmMsgActivity();
				}
			}else{
				showAutoDetectDialog();
			}
		}else{
			showToast(getString(R.string.str_device_unrelated, mDeviceNumber));
			finish();
		}
		LogUtil.end("");
	}

	/**
	 *弹出设置自动侦测配置的提示对话框
	 */
	private void showAutoDetectDialog() {
		CommonDialog dialog = new CommonDialog(this,getLocalClassName(),832);
		dialog.setTitle(getString(R.string.device_detail_recommnd_title));
		dialog.setMessage(getString(R.string.device_detail_autodetect_context));
		dialog.setPositiveButton(new BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				toTvSettingActivity();
			}
		}, getString(R.string.device_detail_to_set_autodetect));//"立即设置"
		dialog.setCancleButton(new BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				toAlarmMsgActivity();
			}
		}, getString(R.string.device_detail_to_set_autodetect_late));//"稍后设置"
		dialog.showDialog();
	}
	
	/**
	 *跳转到TvSettingActivity报警设置界面
	 */
	private void toTvSettingActivity(){
		LogUtil.d("");
		Intent intent = new Intent(this,TvSettingActivity.class);
		// Same key value as DEVICE_NUBE_NUMBER, which the settings page is expected to read.
		intent.putExtra("device_nube_number", mDeviceNumber);
		startActivity(intent);
	}
	
	private void toAlarmMsgActivity(){
		LogUtil.d("");
		Intent intent = new Intent(this,AlarmMsgActivity.class);
		intent.putExtra("device_nube_number", mDeviceNumber);
		startActivity(intent);
	}

	@Override
	protected void onClick(int Id) {
		// Ids come from the base layout; clicks on any other id are ignored.
		switch(Id){
		case R.id.galnefen_contact_nubenumber_layout:
			showAlertCallDialog();
			break;
		case R.id.galnefen_house_keeping_btn:
			houseKeeping();
			break;
		default :
				break;
		}
	}

	/**
	 *显示提示用户选择呼叫类型的弹出框
	 */
	private void showAlertCallDialog() {
		LogUtil.d("显示 视频聊天/语音聊天 对话框");
		NetPhoneAlertDialog menuDlg = new NetPhoneAlertDialog(this);
		menuDlg.addButtonFirst(new BottomMenuWindow.MenuClickedListener() {
			@Override
			public void onMenuClicked() {
				LogUtil.d("点击 视频聊天");
				// The two buttons differ only in call type: audio plus video here, audio only
				// below.
				OutCallUtil.makeNormalCall(TvDeviceActivity.this, mDeviceNumber, OutCallUtil.CT_SIP_AV);
			}
		}, "视频聊天");
		menuDlg.addButtonSecond(new BottomMenuWindow.MenuClickedListener() {
			@Override
			public void onMenuClicked() {
				LogUtil.d("点击 语音聊天");
				OutCallUtil.makeNormalCall(TvDeviceActivity.this, mDeviceNumber, OutCallUtil.CT_SIP_AUDIO);
			}
		}, "语音聊天");
		menuDlg.show();
	}
	

	private void houseKeeping() {
		MobclickAgent.onEvent(getBaseContext(), "10088");
		DeviceBean bean = mDeviceDao.queryDeviceByNubeNum(mDeviceNumber);
		if(bean != null){
			int qsMonitor = bean.getHouseKeeping();
			logD(mDeviceNumber + ",开关设置为：" + qsMonitor);
			// Only the value 1 enables house-keeping; any other value just shows a tip toast.
			if(qsMonitor == 1){
				if (!NetWorkUtil.isNetworkConnected(this)) {
					NetWorkUtil.networkError(this);
				}else{
					LogUtil.d("软件升级点击升级按钮");
					// Defaults to "0" when unset. For example, on mobile data with "0", a
					// data-usage dialog appears first and its confirm opens the code dialog; on
					// Wi-Fi, or with any other value, the code dialog opens directly.
					String alert = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_ALLOWED_CALL_2G3G4G, "0");
					boolean wifi = NetWorkUtil.isWifiConnected(this);
					LogUtil.d("看家 wifi:" + wifi + "|alert:" + alert);
					if (!wifi && alert.equalsIgnoreCase("0")) {
						OutCallUtil.alertDataConsumeDialog(this, new BtnClickedListener() {
							@Override
							public void onBtnClicked() {
								 showSecrecyDialog();
							}
						}, null);
					}else{
						showSecrecyDialog();
					}
				}
			}else{
				showToast(getString(R.string.x1_house_keeping_tip));
			}
		}else{
			showToast(getString(R.string.str_device_unrelated, mDeviceNumber));
			finish();
		}
	}
	
	/**
	 * 弹出安全密码输入对话框
	 */
	private void showSecrecyDialog() {
		logD("安全密码框");
		final View textEntryView = getLayoutInflater().inflate(R.layout.secrecy_tv_layout, null);
		// The box fields are rebound on every call, so the watchers and listeners always
		// act on the boxes of the latest dialog.
		edtInput1 = (EditText) textEntryView.findViewById(R.id.x1_psd_1);
		edtInput2 = (EditText) textEntryView.findViewById(R.id.x1_psd_2);
		edtInput3 = (EditText) textEntryView.findViewById(R.id.x1_psd_3);
		edtInput4 = (EditText) textEntryView.findViewById(R.id.x1_psd_4);
		// Each watcher moves focus to the next box; the fourth has no next box and only completes
		// the code.
		edtInput1.addTextChangedListener(new KeyboardWatcher(edtInput1, edtInput2));
		edtInput2.addTextChangedListener(new KeyboardWatcher(edtInput2, edtInput3));
		edtInput3.addTextChangedListener(new KeyboardWatcher(edtInput3, edtInput4));
		edtInput4.addTextChangedListener(new KeyboardWatcher(edtInput4, null));
		// One shared key listener handles the delete key for all four boxes.
		edtInput1.setOnKeyListener(keyListener);
		edtInput2.setOnKeyListener(keyListener);
		edtInput3.setOnKeyListener(keyListener);
		edtInput4.setOnKeyListener(keyListener);
		edtInput1.setOnFocusChangeListener(focusChangeListener);
		edtInput2.setOnFocusChangeListener(focusChangeListener);
		edtInput3.setOnFocusChangeListener(focusChangeListener);
		edtInput4.setOnFocusChangeListener(focusChangeListener);
		secDialog = new CommonDialog(this,getLocalClassName(),831);
		secDialog.addSpecialView(textEntryView);
		secDialog.setTitle(R.string.secrecy_title);
		secDialog.showDialogTitle();
		linearLayout = (LinearLayout) secDialog.getContentView().findViewById(com.galnefen.p2p.R.id.operation_layout);
		linearLayout.setVisibility(View.GONE);
		secDialog.setCommondialogDrawal();
		secDialog.setCancleButton(new BtnClickedListener() {
					@Override
					public void onBtnClicked() {
						// The cancel button clears the still-show flag, which the confirm handler
						// may have set, before closing.
						secDialog.setStillShow(false);
						secDialog.dismiss();
					}
				}, R.string.cancel_message);
		secDialog.setPositiveButton(new BtnClickedRespListener() {
			@Override
			public boolean onBtnClicked() {
				logD("输入安全密码，点击保存");
				// The watchers keep each box to at most one character, so a length of 4 means
				// every box is filled; for example "1","2","","4" gives "124", which keeps the
				// dialog open with a toast.
				String code = edtInput1.getText().toString() + edtInput2.getText() + edtInput3.getText() + edtInput4.getText();
				if (code.length() < 4) {
					secDialog.setStillShow(true);
					showToast(getString(R.string.secrecy_alert_tip));
					return false;
				}else{
					secDialog.setStillShow(false);
					// Only the MD5 digest of the four characters is passed to the call.
					code = MD5.computeOnce(code);
					OutCallUtil.makeISeeCall(TvDeviceActivity.this, mDeviceNumber, code);
					return true;
				}
			}
		}, getString(R.string.confirm_message));
		secDialog.showDialog();
		//延迟聚焦第一个输入框并弹出软键盘
		mContactNubeNumberText.postDelayed(new Runnable() {
			@Override
			public void run() {
				focusFlg = false;
				edtInput1.requestFocus();
				CommonUtil.toggleSoftInput(TvDeviceActivity.this);
			}
		}, 200);
	}
    /**
     * Keeps its box to one character and drives entry: beforeTextChanged records the old length,
     * onTextChanged computes the growth, and afterTextChanged acts only when text grew. For
     * example, a box holding "3" that receives "7" becomes "37", is reset to "7", and focus moves
     * to the next box.
     */
    private class KeyboardWatcher implements TextWatcher {
    	protected boolean mark = false;
    	protected String newContent = "";
    	/**
    	 * beforeLen and added carry the length change between the three callbacks for one edit.
    	 */
    	private int beforeLen = 0, added = 0;
    	protected  EditText curEdt;
     	protected  EditText nextEdt;
        public KeyboardWatcher(EditText _firstEdt, EditText _lastEdt) {
        	curEdt = _firstEdt;
        	nextEdt = _lastEdt;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	beforeLen = s.length();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	added = s.length() - beforeLen;
        }

        public void afterTextChanged(Editable s) {
        	// setText below fires this watcher again within the same call; mark makes that nested
        	// pass only reset the flag instead of acting a second time.
        	if (!mark) {
        		newContent = s.toString();
        		// 增加某个字符, 去首存新
        		if (added > 0 && newContent.length() >= 1) {
        			mark = true;
        			// Keeps only the last character typed, so typing into a filled box replaces
        			// its character.
        			curEdt.setText(newContent.substring(newContent.length()-1));
        			if(nextEdt != null){
        				focusFlg = false;
        				nextEdt.requestFocus();
        			}
        			String code = edtInput1.getText().toString() + edtInput2.getText() + edtInput3.getText() + edtInput4.getText();
        			// Submits as soon as the fourth box is filled, doing the same as a valid
        			// confirm press but without a button.
        			if (code.length() == 4) {// 最后一位输入完成
        				secDialog.setStillShow(false);
        				secDialog.dismiss();
        				code = MD5.computeOnce(code);
        				OutCallUtil.makeISeeCall(TvDeviceActivity.this, mDeviceNumber, code);
        			}
        		}
 			}else{
 				mark = false;
 			}
        }
    }
    /**
     * Delete clears the last non-empty box, scanning from the fourth back to the first, and
     * focuses it; for example boxes "1","2","","" clear box two. Only ACTION_DOWN is handled, so
     * one press clears one box, and returning true stops the box's own delete handling.
     */
    private  View.OnKeyListener keyListener = new View.OnKeyListener() {
 		@Override
 		public boolean onKey(View v, int keyCode, KeyEvent event) {
 			if (keyCode == KeyEvent.KEYCODE_DEL&&event.getAction()==KeyEvent.ACTION_DOWN) {
 				if(edtInput4.getText().length()>0){
 					edtInput4.setText("");
 					focusFlg = false;
					edtInput4.requestFocus();
 				}else if(edtInput3.getText().length()>0){
 					edtInput3.setText("");
 					focusFlg = false;
 					edtInput3.requestFocus();
 				}else if(edtInput2.getText().length()>0){
 					edtInput2.setText("");
 					focusFlg = false;
 					edtInput2.requestFocus();
 				}else{
 					edtInput1.setText("");
 					focusFlg = false;
 					edtInput1.requestFocus();
				}
 				return true;
 			}
 			return false;
 		}
 	};
 	/**
 	 * False marks the next focus change as made by code, so the focus listener lets it stand once
 	 * and then resets the flag to true.
 	 */
 	private boolean focusFlg = true;
 	/**
 	 * Fires on both gaining and losing focus, since hasFocus is not checked, and moves focus to
 	 * the first empty box, or the fourth box when all are filled, so characters go in left to
 	 * right whichever box is tapped.
 	 */
 	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
 		@Override
 		public void onFocusChange(View v, boolean hasFocus) {
 			if(!focusFlg){
 				focusFlg = true;
 			}else{
 				if(edtInput1.getText().length() == 0){
 					focusFlg = false;
 					edtInput1.requestFocus();
 				}else if(edtInput2.getText().length() == 0){
 					focusFlg = false;
 					edtInput2.requestFocus();
 				}else if(edtInput3.getText().length() == 0){
 					focusFlg = false;
 					edtInput3.requestFocus();
 				}else{
 					focusFlg = false;
 					edtInput4.requestFocus();
 				}
 			}
 		}
 	};

	
	/**
	 * 解除关联的异步任务
	 */
	private class CancelRelationTask extends NetPhoneAsyncTask<String, Void, SyncResult> {
		
		/**
		 * Kept from params so onPostExecute deletes the rows for the number that was actually
		 * sent.
		 */
		private String nubeNumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request starts; onPostExecute hides the wait dialog
			// first, on both success and failure.
			showWaitDialog(getString(R.string.contact_user_wait_prompt));
		}

		@Override
		protected SyncResult doInBackground(String... params) {
			nubeNumber = params[0];
			// 参数整合
			Map<String, String> map = new HashMap<String, String>();
			// The signed-in user's own number, sent with the device number so the server can
			// identify which link to remove.
			String phone = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER,"");
			map.put("nubeNumber", nubeNumber);
			map.put("phoneNubeNumber", phone);

			// 执行取消关联
			SyncResult retHttpObj = doRemoveHttpAction(map);
			return retHttpObj;
		}

		@Override
		protected void onPostExecute(SyncResult result) {
			super.onPostExecute(result);
			hideWaitDialog();
			try {
				// A null or failed result shows the failure toast; unparsable JSON leaves status
				// at -1, which also ends in the failure branch.
				if (result != null && result.isOK()) {
					int status = -1;
					try {
						JSONObject resultObj = new JSONObject(result.getResult());
						status = resultObj.optInt("status");
					} catch (JSONException e) {
						e.printStackTrace();
						logE("JSONException", e);
					}
					// Status 0 deletes the device and its alarm rows locally, sends a short
					// message to the device with type 1 and actionType 0, then closes the page.
					if (0 == status) {
						mDeviceDao.deleteDevice(nubeNumber);
						new AlarmMsgDao(getBaseContext()).deleteAllAlertMsg(nubeNumber);
						// 通知设备取消关联
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("type", 1);
							jsonObj.put("actionType", 0);
						} catch (JSONException e) {
							logE("JSONException", e);
						}
						CommonUtil.sendSIPShortMSG(TvDeviceActivity.this, mDeviceNumber, "SM3HK:" + jsonObj.toString());
						showToast("取消关联成功");
						finish();
					} else if (-3 == status) {// -3 数据库不存在此信息
						mDeviceDao.deleteDevice(nubeNumber);
						finish();
					} else {// 取消关联失败
						showToast(getString(R.string.cancel_relation_alert_tip));
					}
				} else {
					showToast(getString(R.string.cancel_relation_alert_tip));
				}
			} catch (Exception e) {
				LogUtil.e("Exception", e);
				showToast(getString(R.string.cancel_relation_alert_tip));
			}
		}

		/**
		 * 与服务器交互 取消关联
		 * @param map
		 * @return SyncResult
		 */
		private SyncResult doRemoveHttpAction(Map<String, String> map) {

			HttpUtils httpUtils = new HttpUtils();
			// Sets a 30 000 ms, 30 second, timeout for this blocking request.
			httpUtils.configTimeout(30000);

			RequestParams params = new RequestParams();
			params.addBodyParameter("service", 
					"removeHKRelation");
			params.addBodyParameter("accessToken",
					NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""));

			// Adds the caller's fields, nubeNumber and phoneNubeNumber, after the fixed service
			// and accessToken fields.
			for (Entry<String, String> entry : map.entrySet()) {
				params.addBodyParameter(entry.getKey(), entry.getValue());
			}
			
			String url = new StringBuilder(NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_NUBE_ACTIVITY_URL,"")).append("/")
					.append("houseKeeping").toString();
			// sendSync blocks until the server answers, which is why it is called only from
			// doInBackground.
			SyncResult tmp = httpUtils.sendSync(HttpMethod.POST, url, params);
			return tmp;
		}
	}

	/**
	 * 每当数据库表中数据发生变化的时候都会执行对应的回调函数
	 */
    private class RecordObserver extends ContentObserver {
    	
        /**
         * new Handler() binds to the creating thread, the UI thread in onCreate, so onChange can
         * update the badge view directly.
         */
        public RecordObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any alarm change recounts the alarms from the database and redraws the badge.
            setUpAlertNumber();
        }
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(BizConstant.DEVICE_UNRELATED_ACTION)){
                String nubeNum = intent.getStringExtra("nubeNumber");
                // Broadcasts for other devices are ignored; for this one, the page returns to the
                // main activity on tab index 1, clearing the activities above it, and closes
                // itself.
                if(mDeviceNumber.equals(nubeNum)){
                    Intent goIntent = new Intent(TvDeviceActivity.this,
                            MainFragmentActivity.class);
                    goIntent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX,
                            1);
                    goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goIntent);
                    finish();
                }     
            }
        }
    };

	@Override
	protected void onBack() {
		// Back simply closes this page.
		finish();
	}
}
