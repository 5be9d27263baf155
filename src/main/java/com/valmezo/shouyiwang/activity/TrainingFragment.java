/*
 * Shows a fixed training page in an embedded WebView. A DefaultView overlay covers it while
 * loading or after an error, and the title bar is hidden. onActivityCreated runs initViews and
 * then loadData. The loadError flag is cleared by loadData and set by
 * CustomWebViewClient.onReceivedError; xWebChromeClient.onReceivedTitle reads it to decide whether
 * to reveal the page. Full-screen video is moved into a separate container, with landscape forced
 * and MainFragmentActivity.flBottom hidden, and both are restored when it ends. tel:, mailto: and
 * download links are passed to other apps through intents. Pause, resume and destroy are forwarded
 * to the WebView.
 */
package com.valmezo.shouyiwang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.DefaultView;
import com.valmezo.shouyiwang.view.TitleBar;

public class TrainingFragment extends BaseFragment implements DefaultView.OnTapListener {
	/**
	 * 启动参数，跳转的网址
	 */
	public static String KEY_PARAMETER_URL = "EmbedWebViewActivity.loadurl";
	/**
	 * 启动参数，标题
	 */
	public static String KEY_PARAMETER_TITLE = "EmbedWebViewActivity.title";

	private TitleBar titleBar = null; 			//标题
	private WebView webview = null; 		//网页视图
	private Activity activity;
	private DefaultView mDefView;
	/**
	 * Once set, it stops the title callback from replacing the error overlay with the page; only
	 * loadData clears it.
	 */
	private boolean loadError = false;
	
	/**
	 * Holds the WebView's full-screen custom view while one is shown.
	 */
	private FrameLayout videoview;             //全屏的时候的视频显示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.begin("");
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_peixun, container, false);
		LogUtil.end("");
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

	/**
	 * 设置网页初始状态，标题栏，webview的监听器
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
	public void initViews() {
		// Cached because loadData, the chrome client and the title callback all use it.
		activity = getActivity();

		initTitleBar(); //初始化标题类

		videoview=(FrameLayout) this.getView().findViewById(R.id.video_view);

		mDefView = (DefaultView) this.getView().findViewById(R.id.def_view);

		webview = (WebView) this.getView().findViewById(R.id.webview);

		// 设置
		WebSettings setting = webview.getSettings();

		// Every load goes to the network, with no cached copy.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		setting.setBuiltInZoomControls(true); 	//显示放大缩小按钮
		setting.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setUseWideViewPort(true);		//设置了这个属性能够根据屏幕比例适配手机
		setting.setLoadWithOverviewMode(true);
		setting.setSavePassword(true);
		setting.setSaveFormData(true);
		setting.setJavaScriptEnabled(true);

		// 设置
		setting.setDomStorageEnabled(true);
		setting.setGeolocationEnabled(true);
		// Geolocation data is stored in the app-private "databases" directory.
		setting.setGeolocationDatabasePath(activity.getDir("databases", Activity.MODE_PRIVATE).getPath());
		// enable Web Storage: localStorage, sessionStorage
		setting.setDomStorageEnabled(true);
		setting.setSupportMultipleWindows(false);


		webview.setWebViewClient(new CustomWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		// 取消滚动条
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollBarStyle(0);

		// Kept in a field so hideCustomView can call its onHideCustomView directly.
		xwebchromeclient=new xWebChromeClient();
		webview.setWebChromeClient(xwebchromeclient);

		mDefView.setHidenOtherView(webview); //设置状态的时候隐藏其他的View
		mDefView.setListener(this); //设置listener
		// Stays loading until onReceivedTitle or an error changes it.
		mDefView.setStatus(DefaultView.Status.loading); //设置状态为loading

	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.i("webview", "   现在是横屏1");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.i("webview", "   现在是竖屏1");
        }
    }

	/**
	 * Non-null exactly while a full-screen view is attached to videoview.
	 */
	private View xCustomView;
    
	private xWebChromeClient xwebchromeclient;
    
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	
	  public boolean inCustomView()
	    {
	        // True while full-screen video is showing.
	        return (xCustomView != null);
	    }
	    
	    public void hideCustomView()
	    {
	        // Does nothing unless a custom view is attached, because of the guard in
	        // onHideCustomView.
	        xwebchromeclient.onHideCustomView();
	    }
	
	private final class CustomWebViewClient extends
	WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs, and every other scheme, fall through to false, so the WebView
			// loads them itself.
			if (!TextUtils.isEmpty(url)) {
				// For example "tel:123" opens the dialer with that number. Returning true stops
				// the WebView from loading it, and a missing handler is only logged.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						LogUtil.e("no activity for " + url, e);
					}
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						LogUtil.e("no activity for " + url, e);
					}
					return true;
				}
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Also recorded in loadError, so a later onReceivedTitle does not show the broken
			// page.
			loadError = true;
			if (mDefView != null)
				mDefView.setStatus(DefaultView.Status.error);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};



	public class xWebChromeClient extends WebChromeClient {
	    private Bitmap xdefaltvideo;
	    private View xprogressvideo;
	    @Override
	    public void onShowCustomView(View view, CustomViewCallback callback) {
	        // Landscape is forced and the page and bottom bar are hidden before the duplicate
	        // check below.
	        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        webview.setVisibility(View.GONE);
	        MainFragmentActivity.flBottom.setVisibility(View.GONE);
	        // if a view already exists then immediately terminate the new one
	        if (xCustomView != null) {
	            callback.onCustomViewHidden();
	            return;
	        }
	        if (view != null) {
	            videoview.addView(view);
	            xCustomView = view;
	        }
	        // The callback is kept so onHideCustomView can tell the WebView when the view has
	        // gone.
	        xCustomViewCallback = callback;
	        videoview.setVisibility(View.VISIBLE);
	    
	    }

	    @Override
	    public void onHideCustomView() {
	    	// Returns at once when no custom view is shown.
	    	if (xCustomView == null)
	            return;
	    	// Reverses onShowCustomView: restores portrait, removes the view, then gives back the
	    	// page and bottom bar.
	    	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        xCustomView.setVisibility(View.GONE);
	        videoview.removeView(xCustomView);
	        xCustomView = null;
	        videoview.setVisibility(View.GONE);
	        xCustomViewCallback.onCustomViewHidden();
	        webview.setVisibility(View.VISIBLE);
	        MainFragmentActivity.flBottom.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public Bitmap getDefaultVideoPoster() {
	        // Decoded once on first request and reused after that.
	        if (xdefaltvideo == null) {
	        	xdefaltvideo = BitmapFactory.decodeResource(getResources(), R.drawable.nube_phone_icon);
	        }
	        return xdefaltvideo;
	    }

	    @Override
	    @SuppressLint("InflateParams")
	    public View getVideoLoadingProgressView() {
	        // Inflated once, with no parent, and reused for every video.
	        if (xprogressvideo == null) {
	            LayoutInflater inflater = LayoutInflater.from(activity);
	            xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
	        }
	        return xprogressvideo;
	    }

	    @Override
	    public void onReceivedTitle(WebView view, String title) {
	    	
	        // Arrival of the page title is taken as the sign that loading finished.
	        activity.setTitle(title);
	        if (titleBar != null) {
		        titleBar.setTitle(title);
	        }
			// If an error happened during this load, the error overlay stays.
			if (!loadError) {
				mDefView.setStatus(DefaultView.Status.showData);
			}
			// Turns network image loading back on for the page.
			view.getSettings().setBlockNetworkImage(false);
	    }

	    @Override
	    public void onProgressChanged(WebView view, int newProgress) {
	    }

	}

	/**
	 * 启动页面数据的加载动作
	 */
	public void loadData() {
		// 加载网页
		if (NetWorkUtil.isNetworkConnected(activity)) {
			// Cleared before each load, so an earlier error does not keep the page hidden after a
			// successful retry.
			loadError = false;
			webview.loadUrl("http://m.training.example/vchannel/gotoIndex.html?publicno=6625");
		} else {
			// Offline: toast and error overlay; tapping the overlay calls onTapAction, which calls
			// loadData again.
			CommonUtil.showToast(activity.getResources().getString(R.string.meeting_network_error));
			if (mDefView != null)
				mDefView.setStatus(DefaultView.Status.error);
		}
	}

	@Override
	public void onResume() {
		LogUtil.begin("");
		super.onResume();
		
		// WebView.onResume and onPause exist from API 11 on.
		if (Build.VERSION.SDK_INT >= 11) { //Android 3.0 中的新方法
			webview.onResume();
			// Only reports a lost connection; it does not reload the page.
			if (!NetWorkUtil.isNetworkConnected(activity)) {
				CommonUtil.showToast(activity.getResources().getString(R.string.meeting_network_error));
				if (mDefView != null)
					mDefView.setStatus(DefaultView.Status.error);
			}

		}
		LogUtil.end("");
	}
	
	 
	@Override
	public void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= 11) { //Android 3.0 中的新方法
			webview.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replaces the current page with a tiny empty document before the WebView is destroyed.
		webview.loadData("<a></a>", "text/html", "utf-8");
		webview.destroy();
	}




	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleBar = getTitleBar();
		titleBar.setTitle("培训"); //设置标题
		// The title is still set while hidden, and onReceivedTitle keeps updating it.
		titleBar.hide();
	}

	@Override
	public void onTapAction() {
		loadData();
	}

	//扩展浏览器下载功能
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			//下载链接跳转默认浏览器,直接下载
            Uri uri = Uri.parse(url);
            // The download URL is opened with ACTION_VIEW by whatever app handles it; if none
            // exists the error is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e("no activity for " + url, e);
            }
		}
	}
}
