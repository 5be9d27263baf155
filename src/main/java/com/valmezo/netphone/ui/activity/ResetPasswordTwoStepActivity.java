/*
 * Runs the second step of a password reset. It shows the mobile number passed in the intent, runs
 * a 59-second countdown on the resend button, and enables the confirm button only while both the
 * code and new-password fields hold non-blank text. Confirm validates the input and posts the
 * reset request; on success the number and password go to preferences and autoLogining signs in,
 * stores the returned account data, closes the earlier login and reset screens and opens
 * MainFragmentActivity. One main-thread Handler carries both the countdown ticks and the
 * confirm-button toggling, and onDestroy clears its queue. The back key and the title-bar back
 * arrow share one rule: finish at once when both fields are blank, otherwise ask through a dialog.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valmezo.biz.work.GetSelfInfo;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerFaliureResult;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerResult;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 重置密码第二步(输入验证码和新密码)
 *
 */
public class ResetPasswordTwoStepActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = ResetPasswordTwoStepActivity.class.getSimpleName();
	private TitleBar titleBar;
	private Button repeatGetCodebtn ,mDoneBtn;
	private EditText verfyCodeEt, newPasswordEt;
	private TextView sendMsgVerify;

	/**
	 * Intent extra key under which the caller passes the mobile number; initData reads it into
	 * mobileNumber.
	 */
	public static final  String KEY_RESET_PASSWORD = "key_reset_password";

	/**
	 * Replaced in initData by the intent extra, which is null if the extra is absent; the resend,
	 * reset and login requests all send this value.
	 */
	private String mobileNumber = "";

	/**
	 * Message codes for myHandler: UPDATE_SECONDS drives the countdown, the other two disable or
	 * enable mDoneBtn.
	 */
	private static final int UPDATE_SECONDS = 1;
	private static final int UN_EABLE_TITLE_RIGHT = 2;
	private static final int EABLE_TITLE_RIGHT = 3;
	/**
	 * Countdown value shown on the resend button; each handler tick decrements it, and it is reset
	 * to 59 once it falls below 1.
	 */
	private int seconds = 59;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logBegin();
		setContentView(R.layout.resetpassword_second_step_activity);
		initTopTitle();
		initWidget();
		initData();
		logEnd();
	}

	@Override
	protected void onDestroy() {
		// Dropping all pending messages stops the self-rescheduling countdown from touching views
		// after the activity is destroyed.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private void initTopTitle() {
		titleBar = getTitleBar();
		titleBar.setTitle("设置新密码");
		titleBar.setBack(null,new OnClickListener(){
			@Override
			public void onClick(View v) {
				logD("按下返回按钮");
				// Leaves at once when both trimmed fields are blank; otherwise showBackDialog asks
				// first, so typed input is not dropped silently.
				if(TextUtils.isEmpty(verfyCodeEt.getText().toString().trim()) && TextUtils.isEmpty(newPasswordEt.getText().toString().trim())){
					finish();
				}else{
					showBackDialog();
				}
			}
		});
		// Sent as a message because mDoneBtn is only assigned in initWidget, which runs after
		// this; the Handler processes the message after onCreate returns.
		myHandler.sendEmptyMessage(UN_EABLE_TITLE_RIGHT);
	}
	
	/**
	 * 显示返回对话框
	 */
	private void showBackDialog(){
		logD("退出重置密码对话框");
		// The dialog is built before the check below but is shown only in the else branch.
		CommonDialog logoff = new CommonDialog(this, getLocalClassName(), 300);
		String verfyCode = verfyCodeEt.getText().toString().trim();
		String newPassword = newPasswordEt.getText().toString().trim();
		// Repeats the emptiness check, so a caller reaching this method with blank fields simply
		// finishes.
		if((verfyCode == null || verfyCode.length() == 0)
				&& (newPassword == null || newPassword.length() == 0)){
			finish();
		}else{
			logoff.setMessage(getString(R.string.reset_password_logoff_message));
			logoff.setPositiveButton(new BtnClickedListener() {
				@Override
				public void onBtnClicked() {
					logD("退出重置密码第二步");
					finish();
				}
			}, R.string.btn_ok);
			logoff.setCancleButton(null, R.string.btn_cancle);
			logoff.showDialog();
		}
	}

	private void initWidget() {
		sendMsgVerify = (TextView) findViewById(R.id.send_msg_verify);
		verfyCodeEt = (EditText) findViewById(R.id.et_verfy_code);
		newPasswordEt = (EditText) findViewById(R.id.et_new_password);
		// Both fields share one watcher, so any edit in either one re-evaluates whether confirm is
		// enabled.
		verfyCodeEt.addTextChangedListener(textWatcher);
		newPasswordEt.addTextChangedListener(textWatcher);
		repeatGetCodebtn = (Button) findViewById(R.id.btn_repeat_verfy_code);
		repeatGetCodebtn.setOnClickListener(this);
		mDoneBtn = (Button) findViewById(R.id.btn_confirm);
		mDoneBtn.setOnClickListener(this);
		// Confirm starts disabled until the watcher sees both fields filled.
		mDoneBtn.setEnabled(false);
	}
	private void initData() {
		mobileNumber = getIntent().getStringExtra(KEY_RESET_PASSWORD);
		// The number is placed between two string resources and coloured with a font tag.
		sendMsgVerify.setText(Html.fromHtml(getResources()
				.getString(R.string.send_msg_verify0)
				+ "<font color=\"#495486\">"
				+ mobileNumber
				+ "</font>"
				+ getResources().getString(R.string.send_msg_verify2)));
		// The label shows (59) right away, and the zero-delay message starts the countdown at
		// once.
		formatCountSecounds(true);
		if (myHandler != null)
			myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 0);// 开始倒计时
	}

	/**
	 * 获取短信验证码，重新获取
	 * @param account
	 */
	private void repeatGetVerfyCode(String account){
		logD("重新获取验证码");
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),GetInterfaceParams.getVerifyCodeParams(account), 
				getResources().getString(R.string.get_verfy_code_content), this,true,true);
		task.setListenerResult(new ListenerResult() {
			@Override
			public void getResluts(String reslut) {
				LogUtil.d("onSuccess"+reslut);
				// The countdown restarts as soon as any response arrives, before the status is
				// parsed, so it runs even when the server reports an error.
				if (myHandler != null)
					myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 0);// 开始倒计时
				JSONObject json;
				try {
					json = new JSONObject(reslut);
					if(json != null){
						String status = json.optString("status");
						// Status "0" is treated as success, "-408" and "-452" map to local
						// messages, and any other status shows the server's "message" field.
						if ("0".equals(status)) {
							CommonUtil.showToast(R.string.sms_has_been_sended,ResetPasswordTwoStepActivity.this);
							logD("Toast:系统已下发短信，请注意查收");
						} else if("-408".equals(status)){
							CommonUtil.showToast(getString(R.string.register_second_send_msg_fail));
							logD("Toast:发送短信失败，请稍候重试");
						}else if("-452".equals(status)){
							CommonUtil.showToast(getString(R.string.register_send_sms_frequently));
							logD("Toast:操作频繁，请稍后再试");
						}else{
							CommonUtil.showToast(json.optString("message"));
							logD("Toast:"+json.optString("message"));
						}
					}
				} catch (Exception e) {
					// Parse errors are only logged; the user sees no toast.
					logE("重新下发验证码接口异常",e);
				}
			}
		});
		task.setListenerFaliureResult(new ListenerFaliureResult() {
			
			@Override
			public void getResluts(String msg, boolean isShowTost) {
				logD("onFaliure" + msg);
				// A toast is shown here only when AsyncTasks passes false for isShowTost.
				if (!isShowTost) {
					CommonUtil.showToast(getString(R.string.reset_password_authentication_code_interface_exception));
					logD("Toast:重新下发验证码接口失败");
				}
			}
		});
		task.exeuteTask();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled the same way as the title-bar back arrow; returning true consumes the key, so
		// the default finish does not run.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			logD("按下返回键");
			if(TextUtils.isEmpty(verfyCodeEt.getText().toString().trim()) && TextUtils.isEmpty(newPasswordEt.getText().toString().trim())){
				finish();
			}else{
				showBackDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * @category 重置密码
	 */
	private void resetPassword(String password){
		logD("修改密码");
		// Reads the raw, untrimmed field text, which is what onClick validated.
		String verificationCode = verfyCodeEt.getText().toString();
		String newPwd = newPasswordEt.getText().toString();
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),GetInterfaceParams.getResetPasswordUrl(mobileNumber, verificationCode, newPwd), 
				getResources().getString(R.string.reset_password_content), this,true,true);
		task.setListenerResult(new ListenerResult() {
			@Override
			public void getResluts(String reslut) {
				LogUtil.d("onSuccess"+reslut);
				JSONObject json;
				try {
					json = new JSONObject(reslut);
					if(json != null){
						String status = json.optString("status");
						if ("0".equals(status)) {
							CommonUtil.showToast(R.string.reset_password_success, ResetPasswordTwoStepActivity.this);
							logD("Toast:重置密码成功");
							// These writes must come before autoLogining, which reads
							// LOGIN_PASSWORD back from preferences for its login request.
							NetPhoneApplication.getPreference().setKeyValue(
									PrefType.LOGIN_NUMBER_CHANGE,
									CommonUtil.testChangeLoginNumber(mobileNumber));
							NetPhoneApplication.getPreference().setKeyValue(PrefType.BEFORE_LOGIN_NUMBER,mobileNumber);
							NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_NUBENUMBER, mobileNumber);
							NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_PASSWORD,newPasswordEt.getText().toString());
							autoLogining(true);//登录
						}else if("-437".equals(status)){
							CommonUtil.showToast(getString(R.string.reset_password_fail));
							logD("Toast:重置密码失败");
						}else{
							CommonUtil.showToast(json.optString("message"));
							logD("Toast:"+json.optString("message"));
						}
					}
				} catch (Exception e) {
					logE("重置密码异常",e);
				}
			}
		});
		task.setListenerFaliureResult(new ListenerFaliureResult() {

			@Override
			public void getResluts(String msg, boolean isShowTost) {
				logD("onFaliure" + msg);
				if (!isShowTost) {
					CommonUtil.showToast(getResources().getString(R.string.reset_password_interface_exception));
					logD("Toast:重置密码接口失败");
				}
			}
		});
		task.exeuteTask();
	}
	
	
	/**
	 * @category 后台自动登录接口
	 */
	private void autoLogining(final boolean isSkip){
		// Defaults to "" if the key is missing; on the reset path it holds the password written
		// just before the call.
		String password = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_PASSWORD, "");
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_LOGIN_SERVICE_URL),GetInterfaceParams.getLoginUrl(mobileNumber, password),
				getResources().getString(R.string.login_wait_content), this,true,true);
		task.setListenerResult(new ListenerResult() {
			@Override
			public void getResluts(String reslut) {
				LogUtil.d("onSuccess");
				JSONObject json;
				try {
					json = new JSONObject(reslut);
					if(json != null){
						String status = json.optString("status");
						if ("0".equals(status)) {
							if(json.optString("user") != null){
								// The "user" value is parsed again as its own object; its
								// nubeNumber, not the typed mobile number, then fills the
								// login-number preferences.
								JSONObject userJson = new JSONObject(json.optString("user"));
								String nubeNumber = userJson.optString("nubeNumber");
								String accessToken = userJson.optString("accessToken");
								String mobile = userJson.optString("mobile");
								NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_NUMBER_CHANGE, CommonUtil.testChangeLoginNumber(nubeNumber));
								NetPhoneApplication.getPreference().setKeyValue(PrefType.BEFORE_LOGIN_NUMBER,nubeNumber);
								NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_NUBENUMBER, nubeNumber);
								NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_MOBILE, mobile);
								NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_ACCESSTOKENID, accessToken);
								NetPhoneApplication.getPreference().setKeyValue(PrefType.LOGIN_PASSWORD, (newPasswordEt.getText().toString()));
								// The user-info fetch starts only after the token and numbers have
								// been stored.
								GetSelfInfo.getUserInfoDataThread();
								LogUtil.d("登录成功");
								// The only call site passes true. The earlier login and reset
								// screens are closed through their static instance fields, which
								// are then cleared, before the main screen starts and the
								// countdown stops.
								if(isSkip){
									if(LoginActivity.instance != null){
										LoginActivity.instance.finish();
										LoginActivity.instance = null;
									}
									if(ResetPasswordActivity.instance != null){
										ResetPasswordActivity.instance.finish();
										ResetPasswordActivity.instance = null;
									}
									Intent intent = new Intent(ResetPasswordTwoStepActivity.this, MainFragmentActivity.class);
									startActivity(intent);
									logD("startActivity MainFragmentActivity");
									if (myHandler != null)
										myHandler.removeMessages(UPDATE_SECONDS);
									finish();
								}
							}
						} else if("-111".equals(status)){
							// "-111" gets a fixed login-failure toast; any other non-zero status
							// shows the server's message.
							CommonUtil.showToast(R.string.login_faliure, ResetPasswordTwoStepActivity.this);
							logD("Toast:此账户不能在手机上登录");
						}else{
							CommonUtil.showToast(json.optString("message"));
							logD("Toast:"+json.optString("message"));
						}
					}
				} catch (Exception e) {
					logE("ResetPassword登录接口异常",e);
				}
			}
		});
		task.setListenerFaliureResult(new ListenerFaliureResult() {
			@Override
			public void getResluts(String msg, boolean isShowTost) {
				logD("onFaliure"+msg);
				if (!isShowTost) {
					CommonUtil.showToast("登录接口失败");
					logD("Toast:登录接口失败");
				}
			}
		});
		task.exeuteTask();
	}

	
	/**
	 * true shows the grey "reacquire(seconds)" label, for example reacquire(42) at seconds = 42;
	 * false shows the plain resend prompt in a second colour.
	 */
	private void formatCountSecounds(boolean flag){
		if(flag){
			repeatGetCodebtn.setText(Html
					.fromHtml("<font color=\"#a4aabb\">"
							+ getResources().getString(
									R.string.reacquire)
							+ "("
							+ seconds
							+ ")"
							+ "</font>"));
		}else{
			repeatGetCodebtn.setText(Html
					.fromHtml("<font color=\"#3abcc4\">"
							+ getResources().getString(
									R.string.reacquire_code)
							+ "</font>"));			
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Both trimmed fields must be non-empty; a code of three spaces keeps confirm
			// disabled.
			if (!TextUtils.isEmpty(verfyCodeEt.getText().toString().trim())
					&& !TextUtils.isEmpty(newPasswordEt.getText().toString()
							.trim())) {
				myHandler.sendEmptyMessage(EABLE_TITLE_RIGHT);
			} else {
				myHandler.sendEmptyMessage(UN_EABLE_TITLE_RIGHT);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SECONDS:
				// Trace from 59: each tick shows the current value, schedules the next tick one
				// second later, then decrements. At seconds 1 it shows (1) and drops to 0; the
				// next tick sees 0, resets to 59, makes the button clickable and shows the plain
				// prompt.
				if (seconds < 1 || seconds > 59) {
					seconds = 59;
					repeatGetCodebtn.setClickable(true);
					formatCountSecounds(false);
				} else {
					// Setting the button unclickable blocks resend clicks while the countdown
					// runs.
					repeatGetCodebtn.setClickable(false);
					formatCountSecounds(true);
					if (seconds > 0) {
						myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 1000);
						seconds--;
					}
				}
				break;
			case UN_EABLE_TITLE_RIGHT:
				mDoneBtn.setEnabled(false);
				break;
			case EABLE_TITLE_RIGHT:
				mDoneBtn.setEnabled(true);
				break;
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// 重新获取验证码
		case R.id.btn_repeat_verfy_code:
			CommonUtil.hideSoftInputFromWindow(this);
			repeatGetVerfyCode(mobileNumber);
			break;
			//完成重置密码按钮
		case R.id.btn_confirm:
			String password = newPasswordEt.getText().toString();
			String verfyCode = verfyCodeEt.getText().toString();
			if(TextUtils.isEmpty(verfyCode)){
				CommonUtil.showToast(R.string.reset_password_please_verfy_code, ResetPasswordTwoStepActivity.this);
				logD("Toast:请输入验证码");
			}else if(!verfyCode.matches("^[0-9]{6}")){
				CommonUtil.showToast(R.string.verfy_code_error, ResetPasswordTwoStepActivity.this);
				logD("Toast:验证码有误，请重新填写");
			}else if(TextUtils.isEmpty(password)){
				CommonUtil.showToast(R.string.password_can_not_be_empty, ResetPasswordTwoStepActivity.this);
				logD("Toast:密码不能为空");
			}else if(password.length() < 6){
				CommonUtil.showToast(R.string.password_length_less_than_6, ResetPasswordTwoStepActivity.this);
				logD("Toast:密码不能少于6位");
			}else if(!password.matches("^[a-zA-Z0-9]{6,18}$")){
				CommonUtil.showToast(R.string.password_contains_illeage_char, ResetPasswordTwoStepActivity.this);
				logD("Toast:密码含有非法字符");
			}else{
				// The analytics event and the reset request go out only when isFastDoubleClick
				// returns false; the event is logged before the server replies.
				if (!CommonUtil.isFastDoubleClick()) {
					CommonUtil.hideSoftInputFromWindow(this);
					MobclickAgent.onEvent(this, UmengEventConstant.EVENT_RESETPASSWORD_SUCCESS);
					resetPassword(password);
				}
			}
			break;
		}
	}
}
