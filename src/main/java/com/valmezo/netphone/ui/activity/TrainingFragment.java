/*
 * Shows one fixed web page in a WebView and swaps it with a DefaultView placeholder for the
 * loading and error states. onActivityCreated configures the WebView and calls loadData. The
 * network checks there and in onResume, and onReceivedError, set the placeholder to error, while
 * onReceivedTitle shows the page unless loadError is set. xWebChromeClient moves fullscreen video
 * into videoview, forces landscape and hides the WebView and MainFragmentActivity's bottom bar,
 * then reverses all of that on hide. Links with tel: and mailto: and downloads go to other apps
 * through intents, and tapping the placeholder calls loadData again.
 */
package com.valmezo.netphone.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.view.DefaultView;

public class TrainingFragment extends BaseFragment implements DefaultView.OnTapListener{

	public static String KEY_PARAMETER_URL = "EmbedWebViewActivity.loadurl";
	public static String KEY_PARAMETER_TITLE = "EmbedWebViewActivity.title";

	private TitleBar titleBar = null;
	private WebView webview = null;
	
	private xWebChromeClient xwebchromeclient;
	/**
	 * Non-null exactly while a fullscreen video view sits in videoview; inCustomView and
	 * onHideCustomView test it.
	 */
	private View xCustomView;
	private FrameLayout videoview;
	/**
	 * Kept so the WebView can be told when fullscreen ends.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private Activity activity;
	/**
	 * True for portrait and false for landscape, updated only by onConfigurationChanged.
	 */
	private Boolean islandport = true;
	private DefaultView mDefView;
	/**
	 * Reset on each load attempt and set by onReceivedError. It stops onReceivedTitle from
	 * covering the error view with the page.
	 */
	private boolean loadError = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logBegin();
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_peixun,container,false);
		logEnd();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.begin("");
		initViews();
		loadData();
		LogUtil.end("");
	}
 
	@SuppressLint("SetJavaScriptEnabled")
	public void initViews(){
		activity = this.getActivity();
		initTitleBar();
		
		// getView is non-null here because this runs from onActivityCreated, after onCreateView
		// returned the inflated layout.
		videoview = (FrameLayout)this.getView().findViewById(R.id.video_view);
		mDefView = (DefaultView)this.getView().findViewById(R.id.def_view);
		webview = (WebView)this.getView().findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		// LOAD_NO_CACHE makes each load fetch from the network, so an offline load cannot fall
		// back to a cached copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true); // 显示放大缩小
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);  
		webSettings.setGeolocationEnabled(true);
		// getDir creates a private app folder if absent, and the WebView keeps its geolocation
		// data there.
		webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", Activity.MODE_PRIVATE).getPath());
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(false);
		webview.setWebViewClient(new CustomWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The later call wins. 0 is SCROLLBARS_INSIDE_OVERLAY.
		webview.setScrollBarStyle(0);
		xwebchromeclient = new xWebChromeClient();
		webview.setWebChromeClient(xwebchromeclient);
		mDefView.setHidenOtherView(webview);
		mDefView.setListener(this);
		// The placeholder stays in loading until a title arrives or an error sets it to error.
		mDefView.setStatus(DefaultView.Status.loading);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Checks the orientation of the screen for landscape mode
			Log.i("webview", "   现在是横屏1");
			this.islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			// Checks the orientation of the screen for portrait mode
			Log.i("webview", "   现在是竖屏1");
			this.islandport = true;
		}
	}

	// 是否正在全屏显示视频
	public boolean inCustomView(){
		return (xCustomView != null);
	}

	// 隐藏视频全窗口显示
	public void hideCustomView(){
		// Does nothing unless a fullscreen view is showing, because onHideCustomView returns early
		// when xCustomView is null.
		xwebchromeclient.onHideCustomView();
	}

	public void loadData(){
		// When offline, no load is tried: the user gets a toast and the placeholder goes to error,
		// with loadError left as it was.
		if(NetWorkUtil.isNetworkConnected(activity)){
			loadError = false;
			webview.loadUrl("http://m.portal.example/vchannel/gotoIndex.html?publicno=6625");
		}else {
			CommonUtil.showToast(activity.getResources().getString(R.string.meeting_network_error));
			if(mDefView != null) {
				mDefView.setStatus(DefaultView.Status.error);

			}
		}
	}

	@Override
	public void onResume(){
		LogUtil.begin("");
		super.onResume();
		// WebView.onResume and onPause need API 11. The offline check sits inside the same test,
		// so older devices skip it.
		if(android.os.Build.VERSION.SDK_INT >= 11) {
			webview.onResume();
			if(!NetWorkUtil.isNetworkConnected(activity)){
				CommonUtil.showToast(activity.getResources().getString(R.string.meeting_network_error));
				if(mDefView != null) {
					mDefView.setStatus(DefaultView.Status.error);
				}
			}
		}
		LogUtil.end("");
	}

	@Override
	public void onPause(){
		super.onPause();
		if(android.os.Build.VERSION.SDK_INT >= 11){
			webview.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Swaps in an empty document before destroy, so the loaded page is unloaded first.
		webview.loadData("<a></a>","text/html","utf-8");
		webview.destroy();
	}

	public class xWebChromeClient extends WebChromeClient{

		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		// 播放网络视频时全屏会被调用的方法
		public void onShowCustomView(View view,WebChromeClient.CustomViewCallback callback){
			// Landscape and the hidden views are applied before the duplicate check, so a second
			// request also triggers them.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webview.setVisibility(View.GONE);
			MainFragmentActivity.flBottom.setVisibility(View.GONE);
			// 已有全屏视图时，立即结束新的全屏请求
			if(xCustomView != null){
				// A second fullscreen request is dismissed at once and the first view stays.
				callback.onCustomViewHidden();
				return;
			}
			if(view != null){
				videoview.addView(view);
				xCustomView = view;
			}
			// The callback is stored even when view is null, and onHideCustomView uses it only
			// when xCustomView is set.
			xCustomViewCallback = callback;
			videoview.setVisibility(View.VISIBLE);
		}

		// 视频播放退出全屏会被调用的
		public void onHideCustomView(){
			if(xCustomView == null){
				return;
			}
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			videoview.removeView(xCustomView);
			xCustomView = null;
			videoview.setVisibility(View.GONE);
			// Tells the WebView fullscreen has ended, after the view is already removed from
			// videoview.
			xCustomViewCallback.onCustomViewHidden();
			webview.setVisibility(View.VISIBLE);
			MainFragmentActivity.flBottom.setVisibility(View.VISIBLE);
		}

		// 视频默认封面
		public Bitmap getDefaultVideoPoster(){
			if(xdefaltvideo == null){
				// Decoded once on first request and reused for every later call.
				xdefaltvideo = BitmapFactory.decodeResource(TrainingFragment.this.getResources(),R.drawable.nube_phone_icon);
			}
			return xdefaltvideo;
		}

		// 视频加载时进程loading
		public View getVideoLoadingProgressView(){
			if(xprogressvideo == null){
				xprogressvideo = LayoutInflater.from(TrainingFragment.this.activity)
						.inflate(R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}

		// WebView加载网页完成后，为WebView设置标题
		public void onReceivedTitle( WebView view, String title){
			// A received title counts as a successful load: it becomes the activity and title-bar
			// text and reveals the page.
			activity.setTitle(title);
			if(titleBar != null) {
				titleBar.setTitle(title);
			}
			if(!loadError) {
				mDefView.setStatus(DefaultView.Status.showData);
			}
			// Lets the page fetch images from the network.
			view.getSettings().setBlockNetworkImage(false);

		}

		public void onProgressChanged( WebView view, int newProgress){}
	}


	private void initTitleBar(){
		titleBar = getTitleBar();
		titleBar.setTitle("培训");
		titleBar.hide();
	}

	private final class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself. An empty URL or any
			// other scheme returns false, so the WebView loads it normally.
			boolean ret = true;
			if (TextUtils.isEmpty(url))
				ret = false;
			else if (url.startsWith("tel:")) {
				// ACTION_DIAL opens the dialer with the number filled in and places no call. If no
				// app handles the intent, the error is logged and the URL is still not loaded.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					TrainingFragment.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("webview", "no activity for " + url, e);
				}
			}
			else if (url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
				try {
					TrainingFragment.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("webview", "no activity for " + url, e);
				}
			}
			else {
				ret = false;
			}
			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Set before the status change, so a title arriving afterwards leaves the error view
			// in place.
			loadError = true;
			if(mDefView != null) {
				mDefView.setStatus(DefaultView.Status.error);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			// The WebView does no downloading; the URL goes to whatever app handles ACTION_VIEW,
			// and the failure is only logged if none does.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("webview", "no activity for " + url, e);
			}
		}


	}

	@Override
    public void onTapAction() {
        // A tap on the error placeholder retries the same network check and load.
        loadData();
    }
}
