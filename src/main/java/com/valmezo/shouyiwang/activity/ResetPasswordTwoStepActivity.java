/*
 * Runs the second step of a password reset: the user enters the SMS code sent to a phone number
 * passed in through the intent, plus a new password, and the screen submits them and then logs in
 * automatically. A single Handler drives the 59-second resend countdown and switches the confirm
 * button on or off, so text watchers and network callbacks post messages to it rather than touch
 * those views directly. On confirm, input is checked, resetPassword calls the forget-password API,
 * and on success autoLogin signs in, saves the user and opens the main screen. The resend button
 * restarts both the code request and the countdown.
 */
package com.valmezo.shouyiwang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.LoginRequest;
import com.valmezo.shouyiwang.http.request.RegisterRequest;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.MD5;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class ResetPasswordTwoStepActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = ResetPasswordTwoStepActivity.class.getSimpleName();
	/**
	 * Intent extra key whose value is the mobile number the code was sent to; initData reads it
	 * into mobileNumber.
	 */
	public static final String KEY_RESET_PASSWORD = "key_reset_password";
	private static final int UPDATE_SECONDS = 1; 
	private static final int UN_EABLE_TITLE_RIGHT = 2;
	private static final int EABLE_TITLE_RIGHT = 3;
	private String mobileNumber = "";
	private TitleBar titleBar;
	/**
	 * Seconds left before the code can be requested again; the handler shows it, counts it down to
	 * 0 and then resets it to 59.
	 */
	private int seconds = 59;
	private TextView sendMsgVerify;
	private EditText verfyCodeEt, newPasswordEt;
	private Button mDoneBtn, repeatGetCodebtn;
	/**
	 * Static, so one loaded animation is shared by every instance; initWidget reloads it on each
	 * create.
	 */
	private static Animation scaleAnimation;
	private Context context;
	/**
	 * Wait dialog; non-null only while one is shown, which lets startWaitDialog and
	 * closeWaitDialog run more than once without creating or closing it twice.
	 */
	private CommonWaitDialog bar;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Confirm is enabled only when both trimmed fields are non-empty; e.g. a code of "   "
			// still counts as empty and keeps it disabled.
			if(!(TextUtils.isEmpty(verfyCodeEt.getText().toString().trim())||TextUtils.isEmpty(newPasswordEt.getText().toString().trim()))){
				myHandler.sendEmptyMessage(EABLE_TITLE_RIGHT);
			}else{
				myHandler.sendEmptyMessage(UN_EABLE_TITLE_RIGHT);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.begin("");
		context = this;
		setContentView(R.layout.resetpassword_second_step_activity);
		initTopTitle();
		initWidget();
		initData();
		LogUtil.end("");
	}
	//初始化标题 
	private void initTopTitle(){
		titleBar = getTitleBar();
		titleBar.setTitle("设置新密码");
		titleBar.setBack(null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("按下返回按钮");
				// Leaves at once when nothing was typed; otherwise the user must confirm leaving,
				// so typed input is not lost by accident.
				if (TextUtils.isEmpty(verfyCodeEt.getText().toString().trim()) && TextUtils.isEmpty(newPasswordEt.getText().toString().trim())) {
					finish();
				} else {
					showBackDialog();
				}
			}
		});
		// Confirm starts disabled here and in initWidget, until the watcher sees both fields
		// filled.
		myHandler.sendEmptyMessage(UN_EABLE_TITLE_RIGHT);
	}
	//显示退出对话框
	private void showBackDialog() {
		LogUtil.d("退出重置密码对话框");
		CommonDialog logoff = new CommonDialog(this,getLocalClassName(),300);
		String verfyCode = verfyCodeEt.getText().toString().trim();
		String newPassword = newPasswordEt.getText().toString().trim();
		// The dialog is shown only when some input exists; an empty screen simply finishes.
		if((verfyCode != null && verfyCode.length() != 0) || (newPassword != null && newPassword.length() != 0)) {
			logoff.setMessage(getString(R.string.reset_password_logoff_message));
			logoff.setPositiveButton(new CommonDialog.BtnClickedListener() {
				public void onBtnClicked() {
					LogUtil.d("退出重置密码第二步");
					finish();
				}
			}, R.string.confirm_message);
			logoff.setCancleButton( null, R.string.cancel_message);
			logoff.showDialog();
		} else {
			finish();
		}
	}

	private void initWidget(){
		sendMsgVerify = (TextView) findViewById(R.id.send_msg_verify);
		verfyCodeEt = (EditText) findViewById(R.id.et_verfy_code);
		newPasswordEt = (EditText) findViewById(R.id.et_new_password);
		verfyCodeEt.addTextChangedListener(textWatcher);
		newPasswordEt.addTextChangedListener(textWatcher);
		repeatGetCodebtn = (Button) findViewById(R.id.btn_repeat_verfy_code);
		repeatGetCodebtn.setOnClickListener(this);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_button);
		mDoneBtn = (Button) findViewById(R.id.btn_confirm);
		mDoneBtn.setOnClickListener(this);
		mDoneBtn.setEnabled(false);
	}
	private void initData(){
		mobileNumber = getIntent().getStringExtra(KEY_RESET_PASSWORD);
		// The number is placed in a coloured font tag between two string resources and rendered
		// with Html.fromHtml.
		sendMsgVerify.setText(Html.fromHtml(getResources().getString(R.string.send_msg_verify0)+ "<font color=\"#495486\">" + mobileNumber +"</font>" + getResources().getString(R.string.send_msg_verify2)));
		// The countdown text is drawn before the first tick, and the zero-delay message starts the
		// timer as soon as the screen opens.
		formatCountSecounds(true);
		if (myHandler !=null) {
			myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 0);
		}
	}
	//重新请求验证码, 计时器重新开始计时
	private void repeatGetVerfyCode(String account) {
		LogUtil.d("重新获取验证码");
		RegisterRequest request = new RegisterRequest();
		// The code is requested for mobileNumber, with the same "forget" type that resetPassword
		// uses.
		request.setPhone(mobileNumber);
		request.setType("forget");
		// Replaces the shared user info with an empty object before the request.
		UserUtil.userInfo = new UserInfo();
		APIClient.getCode(request, new BaseAsyncHttpResponseHandler() {
			
			@Override
			protected void onPreExecute() {
		
			}

			@Override
			public void onFinish() {
			
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				LoginResponse response;
				// A parse error or a failed checkObjResponse ends here with the generic failure
				// toast, so response is never read when it is invalid.
				try {
					response = new Gson().fromJson(content, LoginResponse.class);
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					CommonUtil.showToast(R.string.text_request_fail, ResetPasswordTwoStepActivity.this);
					e.printStackTrace();
					return;
				}
				if (response.isSuccess()) {
					CommonUtil.showToast("验证码已发送");
				} else {
					CommonUtil.showToast(response.getMsg());
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommonUtil.showToast(R.string.text_request_fail, ResetPasswordTwoStepActivity.this);
			}
		});
		// Posted right after the request is started, so the countdown restarts whatever the server
		// later answers; the button is clickable only after the last countdown reset.
		if (myHandler !=null) {
			myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 0);
		}
	}
	/**
	 * 点击"返回键"退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			LogUtil.d("按下返回键");
			if (TextUtils.isEmpty(verfyCodeEt.getText().toString().trim()) && TextUtils.isEmpty(newPasswordEt.getText().toString().trim())) {
				finish();
			} else {
				showBackDialog();
			}
			// Returning true consumes the back key, so the default finish does not run alongside
			// the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so the handler stops touching this activity's views after
		// it is destroyed.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	//提交新密码
	private void resetPassword(final String password) {
		LogUtil.d("修改密码");
		startWaitDialog("重置密码");
		// Both values are read again from the fields, not taken from the parameter; the code is
		// checked again, and the network state too, before anything is sent.
		String verificationCode = verfyCodeEt.getText().toString();
		final String newPwd = newPasswordEt.getText().toString();
		RegisterRequest request = new RegisterRequest();
		if(isCheckVerfyCode(verificationCode)){
			request.setPhone(mobileNumber);
			request.setPassword(newPwd);
			request.setType("forget");
			request.setVerifycode(verificationCode);
			APIClient.forgetPassword(request, new BaseAsyncHttpResponseHandler() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				public void onFinish() {
					
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					LoginResponse response;
					try {
						response = new Gson().fromJson(content, LoginResponse.class);
						ResponseUtil.checkObjResponse(response);
					} catch (Exception e) {
						closeWaitDialog();
						CommonUtil.showToast(R.string.text_request_fail, ResetPasswordTwoStepActivity.this);
						e.printStackTrace();
						return;
					}
					if (response.isSuccess()) {
						// On success the dialog is closed first so autoLogin can open its own;
						// startWaitDialog does nothing while bar is still set.
						closeWaitDialog();
						autoLogin(mobileNumber, newPwd);
					} else {
						closeWaitDialog();
						CommonUtil.showToast(response.getMsg());
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					closeWaitDialog();
					CommonUtil.showToast(R.string.text_request_fail, ResetPasswordTwoStepActivity.this);
				}
			});
		} else {
			// Validation failed and isCheckVerfyCode has already shown the reason, so only the
			// wait dialog needs closing.
			closeWaitDialog();
		}
	}
	
	//重置密码成功之后掉自动登陆接口
	private void autoLogin(final String account, final String passwd) {
		startWaitDialog("重新登陆中");
		LoginRequest request = new LoginRequest();
		request.setPhone(account);
		request.setPassword(passwd);
		// Sends the platform SDK level string as the OS version.
		request.setOsVersion(android.os.Build.VERSION.SDK);
		UserUtil.userInfo = new UserInfo();
		APIClient.login(request, new BaseAsyncHttpResponseHandler() {
			
			@Override
			protected void onPreExecute() {
			
			}

			@Override
			public void onFinish() {
				// Closing here as well is harmless because closeWaitDialog does nothing once bar
				// is null.
				closeWaitDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				LoginResponse response;
				try {
					response = new Gson().fromJson(content, LoginResponse.class);
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					closeWaitDialog();
					CommonUtil.showToast(R.string.text_request_fail, ResetPasswordTwoStepActivity.this);
					return;
				}
				if (response.isSuccess()) {
					// The returned user replaces the shared one; if it is null, nothing is saved
					// and the screen stays open.
					UserUtil.userInfo = response.getData().getUserInfo();
					closeWaitDialog();
					if(UserUtil.userInfo != null) {
						// Stores the MD5 of the new password and marks the user as logged in
						// before saving, then opens the main screen.
						UserUtil.userInfo.setPassword(MD5.getMd5(passwd));
						UserUtil.userInfo.setIslogin("1");
						UserUtil.userInfo.setIschange(false);
						UserUtil.saveUserInfo();
						startActivity(new Intent(ResetPasswordTwoStepActivity.this, MainFragmentActivity.class));
					}
				} else {
					CommonUtil.showToast(response.getMsg());
					closeWaitDialog();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				closeWaitDialog();
				CommonUtil.showToast(R.string.text_request_fail, ResetPasswordTwoStepActivity.this);
			}
		});
	}
	
	private void startWaitDialog(String msg) {
		if (bar == null) {
			LogUtil.d("忘记密码");
			bar = new CommonWaitDialog(ResetPasswordTwoStepActivity.this, msg);
		}
	}
	private void closeWaitDialog() {
		if (bar != null) {
			LogUtil.d("关闭等待对话框");
			bar.clearAnimation();
			bar = null;
		}
	}
	/**
	 * Handles three message types: countdown ticks, confirm disable and confirm enable.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SECONDS:
				// Trace: seconds 59 shows "(59)", schedules the next tick in 1000 ms and becomes
				// 58; this repeats until "(1)" is shown and seconds becomes 0. The next tick falls
				// through the range check, resets to 59, makes the button clickable and shows the
				// resend label, so the lock lasts about 59 seconds.
				if (seconds >= 1 && seconds <= 59) {
					repeatGetCodebtn.setClickable(false);
					formatCountSecounds(true);
					if (seconds > 0) {
						myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 1000);
						seconds--;
					}
					break;
				}
				seconds = 59;
				repeatGetCodebtn.setClickable(true);
				formatCountSecounds(false);
				break;
			case UN_EABLE_TITLE_RIGHT:
				mDoneBtn.setEnabled(false);
				break;
			case EABLE_TITLE_RIGHT:
				mDoneBtn.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};
	//改变可否再次获取验证码布局文字
	private void formatCountSecounds(boolean isClicked) {
		// true shows the grey label with the remaining seconds in brackets; false shows the resend
		// label in the accent colour.
		if(isClicked) {
			repeatGetCodebtn.setText(Html.fromHtml("<font color=\"" + "#a4aabb" + "\">"+getResources().getString(R.string.reacquire) + "(" + seconds + ")" + "</font>"));
		} else {
			repeatGetCodebtn.setText(Html.fromHtml("<font color=\"" + "#3abcc4" + "\">"+getResources().getString(R.string.reacquire_code) + "</font>"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_repeat_verfy_code:
			CommonUtil.hideSoftInputFromWindow(this);//隐藏软键盘
			repeatGetVerfyCode(mobileNumber);
			break;
		case R.id.btn_confirm:
			CommonUtil.hideSoftInputFromWindow(this);//隐藏软键盘
			// The analytics event is sent on every confirm tap, before any validation.
			MobclickAgent.onEvent(this, UmengEventConstant.EVENT_RESETPASSWORD_SUCCESS);
			if (scaleAnimation != null) {
				mDoneBtn.startAnimation(scaleAnimation);
			}
			String password = newPasswordEt.getText().toString();
			String verfyCode = verfyCodeEt.getText().toString();
			if(TextUtils.isEmpty(verfyCode)) {
				CommonUtil.showToast(R.string.reset_password_please_verfy_code,this);
				LogUtil.d("Toast:请输入验证码");
				return;
			} else if (!verfyCode.matches("^[0-9]{6}")) {
				CommonUtil.showToast(R.string.verfy_code_error,this);
				LogUtil.d("Toast:验证码有误，请重新填写");
				return;
			}
			if(TextUtils.isEmpty(password)) {
				CommonUtil.showToast(R.string.password_can_not_be_empty,this);
				LogUtil.d("Toast:密码不能为空");
				return;
			} else if (password.length() < 6) {
				CommonUtil.showToast(R.string.password_length_less_than_6,this);
				LogUtil.d("Toast:密码不能少于6位");
				return;
			} else if (!password.matches("^[a-zA-Z0-9]{6,18}$")) {
				CommonUtil.showToast(R.string.password_contains_illeage_char,this);
				LogUtil.d("Toast:密码含有非法字符");
				return;
			}
			// Taps that come too fast in a row are ignored, so one reset is not sent twice.
			if (!CommonUtil.isFastDoubleClick()) {
				resetPassword(password);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Returns true only for a six-digit code while the network is connected; each failing case
	 * shows its own message and returns false.
	 */
	private boolean isCheckVerfyCode(String verfyCode) {
		boolean flag = false;
		if(TextUtils.isEmpty(verfyCode)) {
			CommonUtil.showToast(R.string.please_verfy_code,this);
			LogUtil.d("Toast:请输入验证码");
			return flag;
		} else if (!verfyCode.matches("^[0-9]{6}")) {
			CommonUtil.showToast(R.string.verfy_code_least_6,this);
			LogUtil.d("Toast:验证码长度为6位");
			return flag;
		} else if (!NetWorkUtil.isNetworkConnected(this)) {
			NetWorkUtil.networkError(this);
			return flag;
		} else {
			flag = true;
		}
		return flag;
	}
	
}
