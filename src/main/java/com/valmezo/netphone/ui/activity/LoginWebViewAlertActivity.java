/*
 * Shows a gateway-authentication message, passed as an HTML string in the DATA_FROM_GUIDEPAGE
 * extra, inside a WebView. The right-hand title button shuts the app down. onResume sets up the
 * WebView again with JavaScript and zoom controls, and reloads the HTML every time the activity
 * resumes.
 */
package com.valmezo.netphone.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.biz.BizServices;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.R;

public class LoginWebViewAlertActivity extends BaseActivity{
	public static final String DATA_FROM_GUIDEPAGE = "data_from_guidepage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_webview);
		initTopTitle();
	}
	
	private void initTopTitle() {
		
		TitleBar bar = getTitleBar();
		bar.enableBack();
		bar.setTitle("网关认证");
		bar.enableRightBtn("关闭", 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginWebViewAlertActivity.this, BizServices.class);
				stopService(intent);
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				// The service stop and the home-screen intent are issued first, then the app's own
				// process is killed.
				android.os.Process.killProcess(android.os.Process.myPid());
				
				finish();
			}
		});
	
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)  
	@Override
	protected void onResume() {
		super.onResume();
		WebView errorMsgWebView =(WebView)findViewById(R.id.login_error_webview);	
		
        WebSettings webSettings=errorMsgWebView .getSettings();  
        // 设置WebView属性，可以执行JavaScript脚本  
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setBuiltInZoomControls(true);  
        webSettings.setDisplayZoomControls(true);  
		String errorMsg = this.getIntent().getStringExtra(DATA_FROM_GUIDEPAGE);
		// A missing or empty extra leaves the WebView blank.
		if(!TextUtils.isEmpty(errorMsg)){
			errorMsgWebView.loadData(errorMsg, "text/html", "utf-8");
		}
	}
}
