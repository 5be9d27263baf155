/*
 * Runs the first step of a password reset: the user enters or confirms a phone number or email,
 * which is validated and sent to the server with type "forget" to request a verification code. A
 * text watcher and a focus listener keep the next button and the clear icon in step with the
 * field. On a successful reply the screen opens ResetPasswordTwoStepActivity with the entered
 * account and finishes itself; failures show a toast and close the wait dialog. A static instance
 * field exposes the live screen to other code and is cleared when that screen is destroyed.
 */
package com.valmezo.shouyiwang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.RegisterRequest;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.StringUtil;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;

/**
 * 重置密码第一步
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	//控件变量
	private CommonWaitDialog bar; // 等待对话框
	private TitleBar titleBar; // 通用标题栏
	private Context context; // 界面上下文
	
	//散件变量定义
	private EditText registerPhoneEt; // 注册手机号码输入
	private Button mNextBtn; // 提交
	private ImageView imDeleteNumber; // 删除号码按钮
	private static Animation scaleAnimation; // 下一步按钮动画效果
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older copy does not null out a newer one that replaced it.
	 */
	public static ResetPasswordActivity instance = null;
	
	//启动参数定义
	public static final String IN_PARAMETER_NUMBER = "in_parameter_number";//输入参数帐号
	public static final String SKIP_TO_LOGIN = "skip_to_login";

	
	//散件变量定义
	private String phoneNumber = ""; //手机号码

	
	/** 
	 * 初始化界面
	 * @param savedInstanceState Bundle类型
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		LogUtil.begin("");
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.resetpassword_first_step_activity);
		
		instance = this;
		
		//初始化头部标题
		initTopTitle();
		
		//初始化控件
		initWedget();
		
		LogUtil.end("");
	}
	
	@Override
	protected void onDestroy()
	{
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}
	
	/** 
	 * 初始化头部标题
	 * @返回类型 void
	 */
	private void initTopTitle() 
	{
		//标题栏
		titleBar = getTitleBar();
		titleBar.setTitle(AndroidUtil.getString(R.string.reset_password));
		titleBar.setBack(null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				LogUtil.d("按下返回按钮");
				
				// Trimmed check: a field holding only spaces leaves without the confirmation
				// dialog.
				if(TextUtils.isEmpty(registerPhoneEt.getText().toString().trim()))
				{
					finish();
				}
				else
				{
					showBackDialog();
				}
			}
		});
	}
	
	/** 
	 * 弹出是否清楚重置密码已经输入内容的对话框
	 * @返回类型 void
	 */
	private void showBackDialog()
	{
		 LogUtil.d("退出重置密码对话框");
		//弹出提醒对话框
		CommonDialog logoff = new CommonDialog(this, this.getLocalClassName(), 300);
		
		logoff.setMessage(AndroidUtil.getString(R.string.reset_pwd_confim));
		
	    CommonDialog.BtnClickedListener listener = new CommonDialog.BtnClickedListener()
	    {
		   @Override  
		   public void onBtnClicked()
		   {
			  LogUtil.d("退出重置密码第一步");
			  // Confirming finishes the screen and drops the entered account; the cancel button
			  // has no listener.
			  finish();
		   }
		};
		logoff.setPositiveButton(listener, R.string.confirm_message);
			    
		logoff.setCancleButton(null, R.string.cancel_message);
		logoff.showDialog();
	}
	
	/** 
	 * 初始化控件
	 * @返回类型 void
	 */
	private void initWedget()
	{
		registerPhoneEt = (EditText)findViewById(R.id.number);
		// The focus listener hides the clear icon when focus leaves and shows it on focus if text
		// exists; the text watcher shows or hides it on every change and also toggles the next
		// button.
		registerPhoneEt.setOnFocusChangeListener(focusChangeListener);
		registerPhoneEt.addTextChangedListener(textwatcher);
		
		imDeleteNumber = (ImageView)findViewById(R.id.im_delete_number);
		imDeleteNumber.setOnClickListener(this);
		
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_button);
		mNextBtn = (Button) findViewById(R.id.find_password_btn);
		mNextBtn.setEnabled(false);
		mNextBtn.setOnClickListener(this);
		
		// Called after the watcher is attached, so filling the field with a passed-in number fires
		// afterTextChanged and enables the next button and clear icon.
		initData();
	}
	
		/** 
	 * 注册手机号监听器
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() 
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if (hasFocus) 
			{
				if (!TextUtils.isEmpty(registerPhoneEt.getText().toString()))
				{
					imDeleteNumber.setVisibility(View.VISIBLE);
				}
			} 
			else 
			{
				imDeleteNumber.setVisibility(View.GONE);
			}
		}
	};
	
	/** 
	 * 输入文本监听事件
	 */
	private TextWatcher textwatcher = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
			// Blank means empty after trimming, so spaces alone keep next disabled.
			if (TextUtils.isEmpty(s.toString().trim())) 
			{
				mNextBtn.setEnabled(false);
				imDeleteNumber.setVisibility(View.GONE);
			}
			else 
			{
				imDeleteNumber.setVisibility(View.VISIBLE);
				mNextBtn.setEnabled(true);
			}
		}
	};
	
	/** 
	 * 初始化额外数据
	 * @返回类型 void
	 */
	private void initData() 
	{
		//接收输入的用户名传递
		phoneNumber = getIntent().getStringExtra(IN_PARAMETER_NUMBER);
		// Without the extra, getStringExtra returns null and setText(null) leaves the field empty.
		registerPhoneEt.setText(phoneNumber);
	}
	
	/** 
	 * 获取验证码请求
	 * @返回类型 void
	 */
	private void getCode(String phone)
	{
		final RegisterRequest request = new RegisterRequest();
		
		request.setPhone(phone);
		// Type "forget" asks for a reset code; the registration screen sends "register" with the
		// same request class.
		request.setType("forget");
		
		// The shared UserUtil.userInfo is replaced with an empty UserInfo before the request goes
		// out.
		UserUtil.userInfo = new UserInfo();
		
		APIClient.getCode(request, new BaseAsyncHttpResponseHandler()
		{
			@Override
			protected void onPreExecute() {}

			@Override
			public void onFinish() {}

			@Override
			public void onSuccess(int statusCode, String content) 
			{
				super.onSuccess(statusCode, content);
				LoginResponse response;
				try 
				{
					Gson gson = new Gson( );
					response = gson.fromJson( content, LoginResponse.class );
					// A parse failure or an exception from ResponseUtil.checkObjResponse goes to
					// the catch below, which closes the dialog and shows a generic failure toast.
					ResponseUtil.checkObjResponse(response);
				}
				catch ( Exception e ) 
				{
					//关闭等待对话框
					closeWaitDialog();
					
					CommonUtil.showToast(R.string.text_request_fail, ResetPasswordActivity.this);
					e.printStackTrace( );
					return ;
				}
				
				if (response.isSuccess()) 
				{
					//关闭等待对话框
					closeWaitDialog();
					
					CommonUtil.showToast("验证码已发送");
					LogUtil.d("Toast:系统已下发短信，请注意查收");
					
					Intent intent = new Intent(ResetPasswordActivity.this, ResetPasswordTwoStepActivity.class);
					//传递输入的用户名
					intent.putExtra("key_reset_password", registerPhoneEt.getText().toString());
					startActivity(intent);
					
					// Finishing removes this step, so Back from step two does not return here.
					finish();
				}
				else
				{
					//关闭等待对话框
					closeWaitDialog();
					
					// A rejected request shows a fixed message, not the server's own text.
					CommonUtil.showToast("发送短信失败，请稍候重试");
					LogUtil.d("Toast:发送短信失败，请稍候重试");
				}
					
			}

			@Override
			public void onFailure(Throwable error, String content) 
			{
				//关闭等待对话框
				closeWaitDialog();
				
				CommonUtil.showToast(R.string.text_request_fail, ResetPasswordActivity.this);
			}
		});
	}
	
	/** 
	 * 找回密码
	 * @返回类型 void
	 */
	private void findPassword()
	{
		String phone = registerPhoneEt.getText().toString();
		// A failed check returns before the wait dialog is created, so there is nothing to close
		// on that path.
		if (!isCorrectPhone(phone))
		{
			return;
		}
		else
		{
			//等待对话框
			startWaitDialog();
			//重新获取验证码
			getCode(phone);
		}
	
	}
	
	/** 
	 * 启动等待对话框
	 * 
	 */
	private void startWaitDialog() 
	{
		if (bar == null) 
		{
			LogUtil.d("忘记密码");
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
			bar.clearAnimation();
			bar = null;
		}
	}
	
	/**
	 * 检查用户名是否合法（手机号或邮箱）
	 * @param numberStr String类型
	 * @return boolean 合法返回True，否则返回False
	 */
	private boolean isCorrectPhone(String numberStr)
	{
		boolean bFlag = false;
		
		// 判空检查
		if (TextUtils.isEmpty(numberStr)) 
		{
			CommonUtil.showToast(R.string.please_input_number,this);
			LogUtil.d("Toast:请输入手机号码");
		} 
		else 
		{
			// Accepts an 11-digit mobile number that starts with 1 followed by a digit from 3 to
			// 8, e.g. 13812345678 passes and 12812345678 fails, or anything StringUtil.isEmail
			// accepts.
			if(numberStr.matches("^1[3-8]\\d{9}$") || StringUtil.isEmail(numberStr))
			{
				bFlag = true;
			}
			else
			{
				CommonUtil.showToast(R.string.illeage_input_number,this);
				LogUtil.d("Toast:请输入合法的手机号");
			}
		}
		
		return bFlag;
	}
	
	/** 
	 * 按下键盘返回键
	 * @param keyCode int类型
	 * @param event KeyEvent
	 * @返回类型 boolean
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag = false;
		
		// Back is consumed (true) after finishing or showing the dialog; every other key goes to
		// the superclass.
		if( KeyEvent.KEYCODE_BACK == keyCode )
		{
			LogUtil.d("按下返回键");
			
			if(TextUtils.isEmpty(registerPhoneEt.getText().toString().trim()))
			{
				finish();
			}
			else
			{
				showBackDialog();
			}
			
				flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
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
			//点击清空帐号
			case R.id.im_delete_number:
				// Clearing the field fires the watcher, which hides this icon and disables next.
				registerPhoneEt.setText(null);
				break;
			//点击忘记密码
			case R.id.find_password_btn:
				// Double taps are filtered, so one press sends at most one code request.
				if (!CommonUtil.isFastDoubleClick()) 
				{
					LogUtil.d("点击下一步");
					//影藏键盘
					CommonUtil.hideSoftInputFromWindow(this);
					if(scaleAnimation != null)
					{
						mNextBtn.startAnimation(scaleAnimation);
					}
					
					findPassword();
				}
				break;
	
			default:
				break;
		}
	}
}
