/*
 * Runs the second registration screen: it takes the phone number and password passed in by the
 * previous screen, asks for the SMS code and submits the registration. One main-thread Handler
 * drives the screen's state: a once-per-second countdown that locks the resend button, and
 * enable/disable messages for the register button that the code field's watcher posts. Tapping
 * register checks the code, then sends phone, password, type and code to the server. On success it
 * saves the returned user as logged in, opens the main screen and finishes the earlier login and
 * registration screens. The wait dialog is opened before submission and closed on the validation,
 * parse, success, rejection and network-failure paths.
 */
package com.valmezo.shouyiwang.activity;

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

/**
 * 注册第二步
 */
public class RegisterSecondStepActivity extends BaseActivity implements View.OnClickListener{
	
	//私有常量定义
	private static final int UPDATE_SECONDS = 1; //重新获取验证码按钮
	/**
	 * Codes 2 and 3 carry no data; handleMessage maps them straight to disabling or enabling the
	 * register button, so text changes reach the button through the handler queue.
	 */
	private static final int UN_EABLE_TITLE_RIGHT = 2; //注册按钮不可点
	private static final int EABLE_TITLE_RIGHT = 3; //注册按钮可点
	
	/**
	 * 启动参数
	 */
	public static final String KEY_PASSWORD = "login_password"; 		//保存登录密码
	public static final String KEY_NUBE_NUMBER = "login_nube_number"; 	//登录号码
	public static final String KEY_PHONE_NUMBER = "login_phone_number"; 	//手机号码
	
	//散件变量定义
	private String loginNube = ""; 							//登录视频号
	/**
	 * Plain-text password from the previous screen; it is sent as-is in the register request, and
	 * only its MD5 hash is stored on the saved user.
	 */
	private String loginPassword = ""; 						//登录密码
	private String phoneNumber = ""; 						//手机号码
	/**
	 * Countdown value shown on the resend button; handleMessage keeps it within 1..59 while
	 * counting, and resets anything outside that range to 59, which also ends a countdown.
	 */
	private int seconds = 59; 								//重新获取验证码时间
	private TitleBar titleBar; 								//通用标题栏
	private EditText codeEt;								//验证码编辑按钮
	private Button repeatGetCodebtn;						//重新获取验证码按钮
	private TextView sendMsgVerify;							//发送验证码，已发送至～
	/**
	 * Static, so all instances share it; initWidget reloads it each time the screen is created.
	 */
	private static Animation scaleAnimation; 				//立即注册动画效果
	private Button mRegisterBtn; 							//立即注册按钮
	
	//控件变量定义
	private CommonWaitDialog bar; 							//等待对话框
	
	/** 
	 * 初始化界面
	 * @param savedInstanceState Bundle类型
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.begin("");
		
		setContentView(R.layout.register_second_step);
		
		//接受上一个界面传过来的参数
		Intent intent = getIntent();
		// Only the password and phone extras are read here; a missing extra makes getStringExtra
		// return null, which replaces the empty default.
		if(intent != null)
		{
			//接收密码/手机号
			loginPassword = intent.getStringExtra(RegisterSecondStepActivity.KEY_PASSWORD);
			phoneNumber = intent.getStringExtra(RegisterSecondStepActivity.KEY_PHONE_NUMBER);
			
			LogUtil.d("预注册视频号/手机号：" + loginNube + "/" + phoneNumber);
		}
		
		//初始化头部Title
		initTopTitle();
		
		//初始化控件
		initWidget();
		
		//延迟调用重新获取验证码
		if(myHandler != null)
		{
			// A zero delay still goes through the message queue, so the first countdown tick
			// (showing 59) runs after onCreate has returned and every view is bound.
			myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 0);
		}
		
		LogUtil.end("");
	}
	
	/** 
	 * 初始化头部Title
	 * @返回类型 void
	 */
	private void initTopTitle() 
	{
		//返回
		titleBar = getTitleBar();
		titleBar.setTitle(getResources().getString(R.string.register_second_step_title));
		titleBar.setBack(null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				LogUtil.d("点击返回按钮");
				
				// Compares the untrimmed text, so a field holding only spaces still brings up the
				// confirmation dialog.
				if("".equals(codeEt.getText().toString()))
				{
					finish();
				}
				else
				{
					showBackDialog();
				}
			}
		});
		
		//先不可点
		myHandler.sendEmptyMessage(UN_EABLE_TITLE_RIGHT);
		
	}
	
	/** 
	 * 初始化控件
	 * @返回类型 void
	 */
	private void initWidget() 
	{
		codeEt = (EditText)findViewById(R.id.code_et);
		// The watcher posts enable/disable messages to myHandler, so the register button follows
		// whether the trimmed code is empty.
		codeEt.addTextChangedListener(textwatcher);
		
		repeatGetCodebtn = (Button)findViewById(R.id.tv_count_time);
		repeatGetCodebtn.setOnClickListener(this);
		
		sendMsgVerify = (TextView)findViewById(R.id.send_msg_verify);
		// The hint is built as HTML: the phone number sits in a font tag between two string
		// resources, and Html.fromHtml renders it in colour.
		sendMsgVerify.setText(Html.fromHtml(this.getResources().getString(R.string.send_msg_verify0)
				+ "<font color=\"#495486\">" + phoneNumber + "</font>" 
				+ this.getResources().getString(R.string.send_msg_verify2)));
		
		//立即注册Btn
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_button);
		mRegisterBtn = (Button) findViewById(R.id.btn_register_bk);
		mRegisterBtn.setOnClickListener(this);
		
		// The button starts disabled; the disable message queued from initTopTitle is handled
		// later by the looper, after this method has assigned mRegisterBtn.
		mRegisterBtn.setEnabled(false);
	}
	
	/** 
	 * 点击返回键回调
	 * @param keyCode int
	 * @param event KeyEvent
	 * @返回类型 boolean
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the back key is handled here. It finishes directly when the code field is empty and
		// otherwise asks for confirmation; either way it returns true, so the system does not also
		// close the activity. Any other key returns false.
		boolean flag = false;
		
		if( KeyEvent.KEYCODE_BACK == keyCode )
		{   
			
			if("".equals(codeEt.getText().toString()))
			{
				finish();
			}
			else
			{
				showBackDialog();
			}
			
			flag = true;
		}
		
		return flag;
	}
	
	//发送注册验证码验证文本监听器
	TextWatcher textwatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
			// Trimmed text decides the state, so a code of only spaces keeps the register button
			// disabled.
			if(TextUtils.isEmpty(codeEt.getText().toString().trim()))
			{
				myHandler.sendEmptyMessage(UN_EABLE_TITLE_RIGHT);
			}
			else
			{
				myHandler.sendEmptyMessage(EABLE_TITLE_RIGHT);
			}
		}
	};
	
	/**
	 * 检查验证码是否合法
	 * @param verfyCode String类型
	 * @return boolean 合法返回True，否则返回False
	 */
	private boolean isCheckVerfyCode(String verfyCode)
	{
		// Checks run in the order empty, format, network, and only the first failing one shows its
		// message; the result is true only when all three pass.
		boolean bFlag = false;
		
		// 判空检查
		if (TextUtils.isEmpty(verfyCode)) 
		{
			CommonUtil.showToast(R.string.please_verfy_code,this);
			LogUtil.d("Toast:请输入验证码");
		} 
		else 
		{
			// String.matches needs the whole string to match, so the code must be exactly six
			// digits: 123456 passes, while 12345, 1234567 and 12a456 fail.
			if(verfyCode.matches("^[0-9]{6}"))
			{
				if(NetWorkUtil.isNetworkConnected(this))
				{
					bFlag = true;
				}
				else
				{
					NetWorkUtil.networkError(this);
				}
			}
			else
			{
				CommonUtil.showToast(R.string.verfy_code_least_6,this);
				LogUtil.d("Toast:验证码长度为6位");
			}
		}
		
		return bFlag;
	}
	
	/** 
	 * 激活注册
	 * @返回类型 void
	 */
	private void activeRegistEvents(String verfyCode)
	{
		//用户点击注册
		MobclickAgent.onEvent(this, UmengEventConstant.EVENT_REGISTER_NEW_SUCCESS);
		
		final RegisterRequest request = new RegisterRequest();
		// On a failed check the wait dialog that onClick opened is closed; by then the analytics
		// event above has already been sent.
		if (!isCheckVerfyCode(verfyCode)) // 验证码检查
		{
			closeWaitDialog();
			return;
		}
		
		request.setPhone(phoneNumber);
		request.setPassword(loginPassword);
		// Type "register" selects registration; repeatGetVerfyCode uses the same request class
		// with only phone and type to ask for a code.
		request.setType("register");
		request.setVerifycode(verfyCode);
		
		LogUtil.d("激活注册");
		
		APIClient.register(request, new BaseAsyncHttpResponseHandler()
		{
			@Override
			protected void onPreExecute() 
			{
				
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) 
			{
				super.onSuccess(statusCode, content);
				LoginResponse response;
				try 
				{
					Gson gson = new Gson( );
					// Any exception from parsing or from ResponseUtil.checkObjResponse lands in
					// the catch below, which shows a generic failure toast and closes the dialog.
					response = gson.fromJson( content, LoginResponse.class );
					ResponseUtil.checkObjResponse(response);
				}
				catch ( Exception e ) 
				{
					CommonUtil.showToast(R.string.text_request_fail, RegisterSecondStepActivity.this);
					//关闭等待对话框
					closeWaitDialog();
						
					e.printStackTrace( );
					return ;
				}
				
				// On success the returned user becomes the shared UserUtil.userInfo, flagged
				// logged in with islogin "1" and holding the MD5 of the password, and is then
				// persisted.
				if (response.isSuccess()) 
				{
					UserInfo userInfo = response.getData().getUserInfo();
					if (userInfo != null)
					{
						UserUtil.userInfo = userInfo;
						UserUtil.userInfo.setIslogin("1");
						UserUtil.userInfo.setPassword(MD5.getMd5(loginPassword));
						UserUtil.saveUserInfo();
					}
					
					//关闭等待对话框
					closeWaitDialog();
					
					// After the main screen opens, any earlier login or first-step registration
					// screen that is still alive is finished, then this one, so Back from the main
					// screen does not return into sign-up.
					startActivity(new Intent(RegisterSecondStepActivity.this, MainFragmentActivity.class));
					// the step before: the app's LoginActivity, or the netphone RegisterFirstStepActivity
					if (LoginActivity.instance != null) {
						LoginActivity.instance.finish();
					}
					if (com.valmezo.netphone.ui.activity.RegisterFirstStepActivity.instance != null) {
						com.valmezo.netphone.ui.activity.RegisterFirstStepActivity.instance.finish();
					}
					finish();
				}
				else 
				{
					//关闭等待对话框
					closeWaitDialog();
					// A server-side rejection shows the server's own message.
					CommonUtil.showToast(response.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) 
			{
				//关闭等待对话框
				closeWaitDialog();
				
				CommonUtil.showToast(R.string.text_request_fail, RegisterSecondStepActivity.this);
			}
		});
	}
	
	/** 
	 * 重新获取验证码
	 * @返回类型 void
	 */
	private void repeatGetVerfyCode(String phone)
	{
		
		// Asks the server to send a new code using only the phone and type "register"; the shared
		// UserUtil.userInfo is replaced with an empty UserInfo before the call.
		final RegisterRequest request = new RegisterRequest();
		
		request.setPhone(phone);
		request.setType("register");
		
		UserUtil.userInfo = new UserInfo();
		
		APIClient.getCode(request, new BaseAsyncHttpResponseHandler()
		{
			@Override
			protected void onPreExecute() 
			{
				
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) 
			{
				super.onSuccess(statusCode, content);
				LoginResponse response;
				try 
				{
					Gson gson = new Gson( );
					response = gson.fromJson( content, LoginResponse.class );
					ResponseUtil.checkObjResponse(response);
				}
				catch ( Exception e ) 
				{
					CommonUtil.showToast(R.string.text_request_fail, RegisterSecondStepActivity.this);
					e.printStackTrace( );
					return ;
				}
				
				if (response.isSuccess()) 
				{
					CommonUtil.showToast("验证码已发送");
				}
				else
				{
					CommonUtil.showToast(response.getMsg());
				}
					
			}

			@Override
			public void onFailure(Throwable error, String content) 
			{
				CommonUtil.showToast(R.string.text_request_fail, RegisterSecondStepActivity.this);
			}
		});
		
		//更新
		if(myHandler != null)
		{
			// The countdown restarts at once, without waiting for the reply; seconds is back at 59
			// because the button only becomes clickable after the previous countdown has reset it.
			myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 0);
		}
	}
	
	/**
	 * 格式化重新获取秒数
	 * @param isClicked boolean
	 * @返回类型 void
	 */
	private void formatCountSecounds(boolean isClicked)
	{
		if(isClicked)
		{
			// isClicked true shows the greyed "reacquire(N)" label with the current seconds; false
			// shows the highlighted label inviting a new request.
			repeatGetCodebtn.setText(Html.fromHtml("<font color=\"#a4aabb\">" + this.getResources().getString(R.string.reacquire) + "(" + seconds + ")</font>"));
		}
		else
		{
			repeatGetCodebtn.setText(Html.fromHtml("<font color=\"#3abcc4\">" + this.getResources().getString(R.string.reacquire_code) + "</font>"));
		}
	}
	
	private void showBackDialog()
	{
		LogUtil.d("退出注册对话框");
		//弹出提醒对话框
		CommonDialog logoff = new CommonDialog(this, this.getLocalClassName(), 300);
		
		logoff.setMessage(R.string.quit_register);
		
		//确定按钮回调，退出注册
		CommonDialog.BtnClickedListener listener = new CommonDialog.BtnClickedListener()
		{
			@Override
			public void onBtnClicked()
			{
				LogUtil.d("点击确定按钮");
				// Confirming finishes the screen and drops the typed code; the cancel button has
				// no listener.
				finish();
			}
		};
		
		logoff.setPositiveButton(listener, R.string.confirm_message);
		logoff.setCancleButton(null, R.string.cancel_message);
		logoff.showDialog();
	}
	
	/** 
	 * 销毁界面
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Clearing all pending messages stops the countdown from rescheduling itself and touching
		// views after the activity is gone.
		myHandler.removeCallbacksAndMessages(null);
		LogUtil.begin("");
		
		LogUtil.end("");
	}
	
	/** 
	 * 启动等待对话框
	 * 
	 */
	private void startWaitDialog() 
	{
		// At most one wait dialog object is held; a second call while one exists creates nothing.
		if (bar == null) 
		{
			LogUtil.d("注册提交");
			bar = new CommonWaitDialog(this, "");
		}
	}
	
	/** 
	 * 关闭等待对话框
	 * 
	 */
	private void closeWaitDialog() 
	{
		if (bar != null) 
		{
			LogUtil.d("关闭等待对话框");
			// Setting bar to null lets the next startWaitDialog create a fresh dialog.
			bar.clearAnimation();
			bar = null;
		}
	}
	
	/** 
	 * 重新获取验证码计时器回调
	 * @返回类型 void
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			LogUtil.d(msg.toString());
			switch(msg.what)
			{
				case UPDATE_SECONDS:
				{
					// Trace: starting at 59, each tick shows the value, schedules the next tick
					// one second later and decrements, so the labels run from 59 down to 1. The
					// tick after 1 sees 0, resets to 59 and makes the button clickable again,
					// about 59 seconds after the start.
					if(seconds < 1 || seconds > 59)
					{
						seconds = 59;
						repeatGetCodebtn.setClickable(true);
						
						formatCountSecounds(false);
					}
					else
					{
						repeatGetCodebtn.setClickable(false);
						
						formatCountSecounds(true);
						
						if(seconds > 0)
						{
							myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 1000);
							--seconds;
						}
					}
					break;
				}
				/*
				 * 注册提交按钮置灰
				 */
				case UN_EABLE_TITLE_RIGHT:
				{
					mRegisterBtn.setEnabled(false);
					
					break;
				}
				/*
				 * 注册提交按钮置亮
				 */
				case EABLE_TITLE_RIGHT:
				{
					mRegisterBtn.setEnabled(true);
					
					break;
				}
				default:
				{
					break;
				}
			}
		}
	};

	
	/** 
	 * 点击处理
	 * @param v View
	 * @返回类型 void
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			//重新获取验证码按钮点击
			case R.id.tv_count_time:
			{
				// TextUtils.isEmpty also covers a null phone (no extra passed), which blocks the
				// resend and shows a toast.
				if (!TextUtils.isEmpty(phoneNumber))
				{
					// isFastDoubleClick filters a rapid second tap, so one press sends one code
					// request.
					if (!CommonUtil.isFastDoubleClick())
					{
						repeatGetVerfyCode(phoneNumber);
					}
				}
				else
				{
					CommonUtil.showToast("获取参数失败");
					LogUtil.d("Toast:获取参数失败");
				}
				break;
			}
			//立即注册按钮点击监听
			case R.id.btn_register_bk:
			{
				// Order matters: the wait dialog is created before activeRegistEvents, which
				// closes it again if the code fails validation.
				if (!CommonUtil.isFastDoubleClick())
				{
					LogUtil.d("点击完成按钮");
					//影藏键盘
					CommonUtil.hideSoftInputFromWindow(this);
					if(scaleAnimation != null)
					{
						mRegisterBtn.startAnimation(scaleAnimation);
					}
					//等待对话框
					startWaitDialog();
					activeRegistEvents(codeEt.getText().toString());
				}
				break;
			}
			default:
				break;
		}
	}
}
