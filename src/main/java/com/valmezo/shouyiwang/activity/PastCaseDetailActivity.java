/*
 * Shows one past case as a web page in a WebView with JavaScript enabled. The page address comes
 * from the "htmlFilePath" intent extra, and a wait dialog is opened before loading and cleared
 * when the page finishes. An empty or absent path leaves the view unloaded with no dialog.
 */
package com.valmezo.shouyiwang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;

public class PastCaseDetailActivity extends BaseActivity {

	private WebView webView;
	private CommonWaitDialog bar;
	private String htmlFilePath;
	private String time;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =this;
		// Called after super.onCreate but before setContentView, since window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pastcase_detail_web);
		intiUI();
		initTitleBar();
	}

	@SuppressLint("SetJavaScriptEnabled") private void intiUI() {
		htmlFilePath = getIntent().getStringExtra("htmlFilePath");
		time = getIntent().getStringExtra("time");
		// Null or empty paths skip the dialog and the load.
		if(htmlFilePath!=null && htmlFilePath.length()!=0){
			startWaitDialog();
			webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Clears the wait dialog once the page finishes; later finish events find it
					// null and do nothing.
					closeWaitDialog();
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
			});
			
			webView.loadUrl(htmlFilePath);
		}
		
	}

	private void startWaitDialog() {
		// Creates the dialog only when none exists, so repeated calls do not stack dialogs.
		if (bar == null) {
			LogUtil.d("加载中");
			bar = new CommonWaitDialog(this, "加载中...");
		}
	}

	private void closeWaitDialog() {
		if (bar != null) {
			LogUtil.d("关闭等待对话框");
			bar.clearAnimation();
			// Dropping the reference lets startWaitDialog create a fresh dialog next time.
			bar = null;
		}
	}


	private void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		// The title is the fixed text, and this assignment also overwrites the time read from the
		// intent.
		titleBar.setTitle(time = "病例详情");
		titleBar.enableBack();
	}

}
