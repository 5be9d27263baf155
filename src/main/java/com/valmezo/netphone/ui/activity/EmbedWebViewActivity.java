/*
 * Shows one web page inside the app. The title bar shows the title extra, and the WebView loads
 * the URL extra with JavaScript and DOM storage turned on.
 */
package com.valmezo.netphone.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.base.BaseActivity;

/**
 * 通用网页界面：打开 KEY_PARAMETER_URL 的网页，标题为 KEY_PARAMETER_TITLE
 */
public class EmbedWebViewActivity extends BaseActivity {
	/**
	 * These are the intent extra keys. Callers put the page URL and title under them before
	 * starting this activity.
	 */
	public static final String KEY_PARAMETER_URL = "EmbedWebViewActivity.loadurl";
	public static final String KEY_PARAMETER_TITLE = "EmbedWebViewActivity.title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embed_webview_layout);
		getTitleBar().enableBack();
		getTitleBar().setTitle(getIntent().getStringExtra(KEY_PARAMETER_TITLE));
		WebView webView = (WebView) findViewById(R.id.embed_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(KEY_PARAMETER_URL));
	}
}
