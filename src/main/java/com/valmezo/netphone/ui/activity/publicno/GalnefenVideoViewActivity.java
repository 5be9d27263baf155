/*
 * Shows one content item of a public number: a video player with its controller, name and
 * description texts, a foldable grid of media entries, attached images, and a WebView tab that
 * holds comments. onCreate reads user preferences and intent extras, shows any cached JSON detail
 * at once, then asks EpgInterfaceManager for fresh detail. onResult parses the reply, rebuilds the
 * bean only when it differs from the cache, and writes the cache back. The bean field is shared
 * state: view updates, sharing, history entries and customer-service clicks all check it through
 * checkData first. Taps on a media entry reach the player through mHandler, and the back button
 * may open a share dialog whose closing also finishes the activity.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.netphone.bean.PublicNOHistoryBean;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.SwitchButton;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.dao.PublicNOHistoryDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.ui.activity.CustomGridView;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.netphone.utils.ShareToWXUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public class GalnefenVideoViewActivity extends BaseActivity implements
		SwitchButton.OnCheckedChangeListener,
		GalnefenVideoViewController.OnVideoViewControllerListener,
		GalnefenVideoBeanAdapter.OnVideoBeanClickListener,
		EpgInterfaceManager.EpgInterfaceListener {

	/**
	 * Created afresh in every openShareDialog call; shareToWX uses it, so sharing only works once
	 * the dialog has been opened at least once.
	 */
	private ShareToWXUtil wxUtil;
	private CommonDialog shareDlg;
	private IWXAPI api;
	private final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Message code that mHandler handles by hiding the loading view and showing the WebView; it is
	 * sent 20 seconds after a comment load starts.
	 */
	private static final int HIDE_WAIT_DIALOG = 101;
	private View waitView;

	public static final String KEY_CONTENT_ID = "contentid";
	public static final String KEY_PUBLICNO = "publicno";
	/**
	 * Both ids stay -1 when the intent lacks the extra; they are later turned into decimal strings
	 * for requests, cache keys and the activityNo comparison.
	 */
	private int mContentId = -1;
	private int mPublicNo = -1;

	private GalnefenVideoView mVideo;
	private GalnefenVideoViewController mController;
	private TextView mVideoNameText;
	private TextView mVideoDesctitleText;
	private TextView mVideoDescriptiontext;
	private SwitchButton mVideoFoldBtn;
	private CustomGridView mVideTitleGrid;
	private GalnefenVideoBeanAdapter mVideoBeanAdapter;
	private LinearLayout mAttachedImageLayout;
	private ScrollView mScrollView;

	private PublicNOHistoryDao mHistoryDao;

	/**
	 * Request URL taken from EpgInterfaceManager; together with the content id it is the key for
	 * the cache row.
	 */
	private String url = "";
	private String shareUrl;
	private WebView mWebView;
	private TextView detailTxt, commentTxt;
	private RelativeLayout detailLayout, commentLayout, sendLayout;
	private Button select_detail_btn, select_comment_btn;

	private GalnefenVideoViewActivityBean bean = null;
	/**
	 * Raw JSON of the cached detail, or "" when nothing was cached; onResult compares the fresh
	 * result string against it to skip a needless redraw.
	 */
	private String mCacheData = "";
	private PublicNOCacheDao mCacheDao;
	private String commentUrl = "";

	/**
	 * Last WebView error code; once a load error makes it non-zero, shouldOverrideUrlLoading hands
	 * every URL back to the WebView instead of dispatching tel: or mailto: links.
	 */
	private int error = 0;

	/**
	 * Built lazily on the first attached image and then shared by every attached ImageView, so all
	 * get the same height and top margin.
	 */
	private LinearLayout.LayoutParams mAttachedLayoutParams;

	private DaoPreference daoPre = null;
	private String nickName = "";
	private String headUrl = "";
	private String nubeNumber = "";
	private String activityNo = "";
	/**
	 * Share title, description and icon URL are copied from the bean in updateViewByData;
	 * shareToWX refuses to share while the title or description is empty.
	 */
	private String titleWX;
	private String descWX;
	private String icoUrlWX;
	private ImageView shareToWX;

	private boolean urlRefreshFlag = true;
	/**
	 * Millisecond timestamps; the back-button branch of onInfo compares their difference with
	 * 20000 to decide whether to offer sharing before leaving.
	 */
	private long entryD = 0;
	private long exitD = 0;
	/**
	 * True only while a share dialog opened by the back button is showing; closeShareDialog then
	 * releases the video, finishes, and clears it.
	 */
	private boolean isFromBackBtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.begin("");
		super.onCreate(savedInstanceState);
		// Taken first so the stay time measured on back covers the whole screen lifetime.
		entryD = System.currentTimeMillis();
		setContentView(R.layout.galnefen_video_view_activity);
		// Order matters: initWebView reads activityNo, nickName and mPublicNo set by initDate, and
		// updateViewByData needs both the views from initView and the bean from initDate.
		initDate();
		initView();
		updateViewByData();
		LogUtil.end("");
	}

	private void initDate() {
		LogUtil.begin("");
		daoPre = NetPhoneApplication.getPreference();
		nickName = daoPre.getKeyValue(DaoPreference.PrefType.USER_NICKNAME, "");
		headUrl = daoPre.getKeyValue(DaoPreference.PrefType.USER_HEAD_ICON_URL,
				"");
		nubeNumber = daoPre.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,
				"");
		activityNo = daoPre.getKeyValue(
				DaoPreference.PrefType.KEY_V_CHANNEL_ACTIVITYNO, "");
		mContentId = getIntent().getIntExtra(KEY_CONTENT_ID, -1);
		mPublicNo = getIntent().getIntExtra(KEY_PUBLICNO, -1);
		LogUtil.d("mContentId=" + mContentId + "mPublicNo=" + mPublicNo);
		mCacheDao = new PublicNOCacheDao(this);
		mHistoryDao = new PublicNOHistoryDao(this);
		// The activity is passed as listener so the detail reply comes back through onResult.
		EpgInterfaceManager manager = new EpgInterfaceManager(this, this);
		manager.getContentDetails(mContentId + "");
		// Read after getContentDetails has been called; this string and the content id form the
		// cache key used for query, delete, insert and update.
		url = manager.getUrlString();

		shareUrl = EpgInterfaceManager.getShareUrl(mPublicNo + "", mContentId
				+ "");
		LogUtil.d("shareUrl=" + shareUrl);

		// The wait dialog is switched on by default and switched off only when cached data parses,
		// so a first visit waits for the network reply.
		manager.setShowWaitDailog(true, "正在加载数据");
		PublicNOCacheBean mPublicNOCacheBean = mCacheDao.queryCache(url,
				mContentId + "");
		if (mPublicNOCacheBean != null) {
			LogUtil.d(mPublicNOCacheBean.toString());
			try {
				bean = new GalnefenVideoViewActivityBean(new JSONObject(
						mPublicNOCacheBean.getResult()));
				mCacheData = mPublicNOCacheBean.getResult();
				manager.setShowWaitDailog(false, "正在加载数据");
			} catch (Exception e) {
				LogUtil.e("Exception 数据不合法", e);
				bean = null;
				mCacheDao.deleteCacheById(url, mContentId + "");
			}
		}
		// Without a connection no request is sent, so only cached data, if any, is shown.
		if (checkNetWork()) {
			manager.run();
		}
		LogUtil.end("");
	}

	private void initView() {
		LogUtil.begin("");
		waitView = findViewById(R.id.public_notice_loading_layout);
		mVideo = (GalnefenVideoView) findViewById(R.id.videoview);
		mController = (GalnefenVideoViewController) findViewById(R.id.bottom_layout);
		// The controller is bound to the video view before the listener is set; initWebView below
		// may call setRightTopBtn on this controller, so it must come after this lookup.
		mController.setVideoView(mVideo);
		mController.setOnVideoViewControllerListener(this);

		mVideoNameText = (TextView) findViewById(R.id.video_name_text);
		mVideoDesctitleText = (TextView) findViewById(R.id.video_desctitle_text);
		mVideoDescriptiontext = (TextView) findViewById(R.id.video_description_text);

		mScrollView = (ScrollView) findViewById(R.id.public_scrollview);
		select_detail_btn = (Button) findViewById(R.id.select_detail_btn);
		select_comment_btn = (Button) findViewById(R.id.select_comment_btn);

		initWebView();

		mVideoFoldBtn = (SwitchButton) findViewById(R.id.video_fold_btn);
		mVideoFoldBtn.setOnBackgroundResource(R.drawable.galnefen_videos_fold_on_selector);
		mVideoFoldBtn.setOffBackgroundResource(R.drawable.galnefen_videos_fold_off_selector);
		// Starts checked, matching the adapter's setFold(true) below, so the grid and button begin
		// in the same folded state.
		mVideoFoldBtn.setChecked(true);
		mVideoFoldBtn.setOnCheckedChangeListener(this);

		mVideTitleGrid = (CustomGridView) findViewById(R.id.video_title_gridview);
		mVideoBeanAdapter = new GalnefenVideoBeanAdapter(this);
		mVideoBeanAdapter.setFold(true);
		mVideTitleGrid.setAdapter(mVideoBeanAdapter);

		mAttachedImageLayout = (LinearLayout) findViewById(R.id.galnefen_attached_image_Layout);

		shareToWX = (ImageView) findViewById(R.id.share_to_wx);
		shareToWX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openShareDialog();
			}
		});
		LogUtil.end("");
	}

	private void openShareDialog() {
		// A new API object is created and registered on each opening of the dialog, and wxUtil is
		// rebuilt around it.
		api = WXAPIFactory.createWXAPI(GalnefenVideoViewActivity.this, WX_APP_ID,
				true);
		api.registerApp(WX_APP_ID);
		wxUtil = new ShareToWXUtil(this, api);
		View customView = null;
		shareDlg = new CommonDialog(this, getLocalClassName(), 301);
		customView = LayoutInflater.from(this).inflate(
				R.layout.share_to_wx_layout, null);
		View shareToFriend = customView.findViewById(R.id.wx_friend_view);
		shareToFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToWX(true);
				shareDlg.dismiss();
				closeShareDialog();
			}
		});

		View shareToCircle = customView.findViewById(R.id.wx_circle_view);
		shareToCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToWX(false);
				shareDlg.dismiss();
				closeShareDialog();
			}
		});

		View closeBtn = customView.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDlg.dismiss();
				closeShareDialog();
			}
		});
		// Not cancelable, so only the three buttons close it; each of them calls closeShareDialog,
		// which keeps the back-button exit path working.
		shareDlg.setCancelable(false);
		// Hides the dialog's own button row and narrows its content area to 226dp with no side
		// margins, leaving only the inflated share layout.
		shareDlg.getContentView()
				.findViewById(com.galnefen.p2p.R.id.operation_layout)
				.setVisibility(View.GONE);
		View dialogView = shareDlg.getContentView().findViewById(
				com.galnefen.p2p.R.id.lt_difine);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogView
				.getLayoutParams();
		lp.width = AndroidUtil.dp2px(this, 226);
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		shareDlg.addView(customView);
		shareDlg.showDialog();
	}

	private void closeShareDialog() {
		// When the dialog was not opened by the back button this does nothing and the activity
		// stays.
		if (isFromBackBtn) {
			LogUtil.d("退出界面时，弹出分享dialog，关闭对话框时需要同时关闭界面");
			if (mVideo != null)
				mVideo.release();
			finish();
			isFromBackBtn = false;
		}
	}

	private void shareToWX(final boolean isFriend) {
		// Returns silently with only a log line; no toast tells the user why nothing happened.
		if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(titleWX)
				|| TextUtils.isEmpty(descWX)) {
			LogUtil.d("分享的网页url||titleWX||descWX至少有一个为空：" + "shareUrl="
					+ shareUrl + "|titleWX=" + titleWX + "|descWX=" + descWX);
			return;
		}
		// Client checks run before any download: a missing client or one whose API level is too
		// old only shows a toast.
		if (!wxUtil.isWXAppInstalled()) {
			Toast.makeText(
					GalnefenVideoViewActivity.this,
					AndroidUtil
							.getString(R.string.add_friend_install_weixin_client),
					Toast.LENGTH_LONG).show();
			logD("请先安装微信客户端");
		} else if (!wxUtil.isWXAppSupportAPI()) {
			Toast.makeText(
					GalnefenVideoViewActivity.this,
					AndroidUtil
							.getString(R.string.add_friend_weixin_version_not_support_invitation),
					Toast.LENGTH_LONG).show();
			logD("你安装的微信版本不支持分享邀请功能");
		} else {
			// The icon is fetched on a new thread because network access on the main thread is not
			// allowed; a failed download leaves bm null.
			if (!TextUtils.isEmpty(icoUrlWX)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpClient hc = new DefaultHttpClient();
						HttpGet hg = new HttpGet(icoUrlWX);
						Bitmap bm = null;
						try {
							HttpResponse hr = hc.execute(hg);
							bm = BitmapFactory.decodeStream(hr.getEntity()
									.getContent());
						} catch (Exception e) {
							LogUtil.e("下载图片失败", e);
						} finally {
							// The connection manager is shut down in finally so the client is
							// released whether the request succeeded or threw.
							hc.getConnectionManager().shutdown();
						}
						// Runs on the worker thread, with either the decoded bitmap or null.
						sendWXShare(bm, isFriend);
					}
				}).start();
			} else {
				sendWXShare(null, isFriend);
			}
		}
	}

	private void sendWXShare(Bitmap bm, boolean isFriend) {
		// Falls back to a bundled drawable when no icon URL was given or its download failed, so a
		// thumbnail is always passed.
		if (bm == null) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.download_ico_wx_failed);
		}
		wxUtil.sendWebPageToWX(isFriend, shareUrl, titleWX, descWX, bm);
	}

	public void initWebView() {
		LogUtil.d("initWebView:");
		detailTxt = (TextView) findViewById(R.id.detail_txt);
		commentTxt = (TextView) findViewById(R.id.public_comment_txt);
		mWebView = (WebView) findViewById(R.id.public_webview);
		detailLayout = (RelativeLayout) findViewById(R.id.detail_layout);
		commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		sendLayout = (RelativeLayout) findViewById(R.id.sendmg_layout);

		// Compares as decimal strings: with mPublicNo 12 the send layout shows only when
		// activityNo is "12"; with the -1 default it needs "-1".
		if (activityNo.equals(mPublicNo + "")) {
			sendLayout.setVisibility(View.VISIBLE);
			mController.setRightTopBtn();
		} else {
			sendLayout.setVisibility(View.GONE);
		}

		String name;
		// The comment page gets the nickname, or the login number when no nickname is stored.
		if (TextUtils.isEmpty(nickName)) {
			name = nubeNumber;
		} else {
			name = nickName;
		}
		commentUrl = EpgInterfaceManager.getCommentFragUrl(mContentId + "",
				name, headUrl);
		LogUtil.d("commentUrl:" + commentUrl);
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		setting.setBuiltInZoomControls(true);
		setting.setDomStorageEnabled(true);
		// Serves cached copies when present and only goes to the network otherwise.
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};
		mWebView.setWebChromeClient(webChromeClient);
		detailTxt.setSelected(true);
		sendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.d("跳转到聊天页面");
				// Opens chat only when detail data has loaded; otherwise a toast is shown.
				if(checkData()){
					UIHelper.startChatActivity(GalnefenVideoViewActivity.this,"80040000");
				}else{
					showToast("暂未设置客服号");
				}
			}
		});
		detailLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switching to the detail tab hides the loading view as well, so a pending
						// comment load does not cover the details.
						waitView.setVisibility(View.GONE);
						commentTxt.setSelected(false);
						detailTxt.setSelected(true);
						select_comment_btn.setVisibility(View.GONE);
						select_detail_btn.setVisibility(View.VISIBLE);
						mWebView.setVisibility(View.GONE);
						mScrollView.setVisibility(View.VISIBLE);
					}
				});
		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailTxt.setSelected(false);
				commentTxt.setSelected(true);
				select_detail_btn.setVisibility(View.GONE);
				select_comment_btn.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);

				// urlRefreshFlag makes a tab tap load the comment page only once. It is cleared
				// before the check thread starts. It is set true again when the HEAD check
				// fails or onReceivedError fires, so a later tap retries.
				if (urlRefreshFlag) {
					urlRefreshFlag = false;
					if (!TextUtils.isEmpty(commentUrl)) {
						// The WebView stays hidden behind the loading view until onPageFinished or
						// the 20-second timeout reveals it.
						mWebView.setVisibility(View.GONE);
						waitView.setVisibility(View.VISIBLE);
						// hide the loading view after 20s in any case
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = HIDE_WAIT_DIALOG;
								Bundle data = new Bundle();
								msg.setData(data);
								mHandler.sendMessage(msg);
							}
						}, 20000);
						// check the comment page is reachable before loading it
						Thread newThread = new Thread(new Runnable() {
							public void run() {
								// validStatusCode blocks on the network, which is why it runs on
								// this thread rather than the UI thread.
								boolean ifValid = validStatusCode(commentUrl);
								LogUtil.d("ifValid:" + ifValid);
								if (ifValid) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// loadUrl must run on the UI thread, hence
											// runOnUiThread from the worker.
											mWebView.loadUrl(commentUrl);
										}
									});
								} else {
									urlRefreshFlag = true;
								}
							}
						});
						newThread.start();
					}
				}
			}
		});

	}

	public void updateViewByData() {
		LogUtil.begin("");
		if (checkData()) {
			// Share fields are refreshed on each call, so a fresh reply in onResult replaces
			// values taken from the cache.
			titleWX = bean.getTitle();
			descWX = bean.getDesc();
			icoUrlWX = bean.getIcoUrl();
			LogUtil.d("titleWX=" + titleWX + ",descWX=" + descWX
					+ ",icoUrlWX=" + icoUrlWX);
			mVideoNameText
					.setVisibility(TextUtils.isEmpty(bean.getName()) ? View.GONE
							: View.VISIBLE);
			mVideoNameText.setText(bean.getName());
			mVideoDesctitleText
					.setVisibility(TextUtils.isEmpty(bean.getDesctitle()) ? View.GONE
							: View.VISIBLE);
			mVideoDesctitleText.setText(bean.getDesctitle());
			mVideoDescriptiontext
					.setVisibility(TextUtils.isEmpty(bean.getDescription()) ? View.GONE
							: View.VISIBLE);
			mVideoDescriptiontext.setText(bean.getDescription());
			// With 3 or fewer media entries there is nothing to fold and the button hides; 3 gives
			// GONE, 4 gives VISIBLE.
			mVideoFoldBtn.setVisibility(bean.getMedias().size() <= 3 ? View.GONE
					: View.VISIBLE);
			mVideoBeanAdapter.setData(bean.getMedias());

			// Cleared first because this method runs again after onResult, and appending would
			// duplicate the images.
			mAttachedImageLayout.removeAllViews();
			for (String uri : bean.getAttachedimageurls()) {
				addImageView(uri);
			}
			mController.setVideoImagePath(bean.getImageurl());
			// 1: live media, 3: on-demand
			mVideo.setMediaType(bean.haslivemedia ? 1 : 3);
		} else {
			// Without data only the text views and fold button are hidden; images and player
			// settings are left as they were.
			mVideoNameText.setVisibility(View.GONE);
			mVideoDesctitleText.setVisibility(View.GONE);
			mVideoDescriptiontext.setVisibility(View.GONE);
			mVideoFoldBtn.setVisibility(View.GONE);
		}
		LogUtil.end("");
	}

	private boolean checkData() {
		boolean hasData = false;
		if (bean == null) {
			LogUtil.d("无数据");
		} else {
			hasData = true;
			LogUtil.d("有数据");
		}
		return hasData;
	}

	private void addImageView(String uri) {
		LogUtil.begin("");
		// Dimensions are read from resources once, on the first image, and reused afterwards.
		if (mAttachedLayoutParams == null) {
			mAttachedLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, getlengthById(R.dimen.galnefen_video_view_150dp));
			mAttachedLayoutParams.topMargin = getlengthById(R.dimen.galnefen_video_view_16dp);
		}
		ImageView view = new ImageView(this);
		view.setLayoutParams(mAttachedLayoutParams);
		ImageLoadUtils.loadImage(uri, view,options);
		mAttachedImageLayout.addView(view);
		LogUtil.end("");
	}

	private int getlengthById(int id) {
		// Truncates the pixel value: a 150dp dimension at density 1.5 gives 225.0, returned as
		// 225.
		return (int) (getResources().getDimension(id));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.begin("");
		super.onConfigurationChanged(newConfig);
		LogUtil.end("");
	}

	@Override
	protected void onPause() {
		LogUtil.begin("");
		super.onPause();
		mVideo.onActivityPaused();
		LogUtil.end("");
	}

	@Override
	protected void onResume() {
		LogUtil.begin("");
		super.onResume();
		mVideo.onActivityResume();
		LogUtil.end("");
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.begin("");
		// The player is released before the superclass tears the activity down.
		mVideo.release();
		super.onDestroy();
		LogUtil.end("");
	}

	@Override
	public boolean onInfo(GalnefenVideoView mv, int what) {
		// The returned flag tells the controller whether the event was handled here; most cases
		// keep true, and those that set false report it as not handled.
		boolean handled = true;
		LogUtil.end("what=" + what);
		switch (what) {
		// full screen
		case GalnefenVideoViewController.GALNEFEN_VIDEO_VIEW_FULLSCREEN:
			LogUtil.d("全屏，设置横屏");
			// Landscape orientation and window flags change together, so full screen also means
			// landscape and leaving it restores portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			full(true);
			break;
		// leave full screen
		case GalnefenVideoViewController.GALNEFEN_VIDEO_VIEW_SMALLSCREEN:
			LogUtil.d("非全屏，设置竖屏");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			full(false);
			break;
		// back button clicked
		case GalnefenVideoViewController.GALNEFEN_VIDEO_VIEW_CLICK_TOP_LEFT:
			exitD = System.currentTimeMillis();
			// With a stay of 25000 ms the share dialog opens and the activity stays until a dialog
			// button closes it; with 15000 ms the player is released and the activity finishes at
			// once.
			if ((exitD - entryD) > 20000) {
				LogUtil.d("退出，页面停留>20s,弹出分享dialog");
				isFromBackBtn = true;
				openShareDialog();
			} else {
				LogUtil.d("退出，页面停留<20s,结束页面");
				if (mVideo != null)
					mVideo.release();
				finish();
			}
			break;
		// customer service button clicked
		case GalnefenVideoViewController.GALNEFEN_VIDEO_VIEW_CLICK_TOP_RIGHT:
			LogUtil.d("拨打客服或跳转网页");
			if(checkData()){
				UIHelper.clickPublicNoCs(this, new CustomerNOBean(bean.getCustomerno()),bean.getTitle());
			}else{
				showToast("暂未设置客服号");
			}
			handled = false;
			break;
		// select the first video
		case GalnefenVideoViewController.GALNEFEN_VIDEO_VIEW_FIRST_CLICK_PLAY:
			// Handled only when the adapter accepts selecting entry 0, whose click then sets the
			// video path.
			boolean res = mVideoBeanAdapter.setSeletedPosition(0);
			handled = res;
			break;
		// video load error
		case GalnefenVideoViewController.GALNEFEN_VIDEO_VIEW_CANNOT_FAST_FORWARD:
			showToast("视频加载异常，无法拖动");
			handled = false;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// ORs in the fullscreen bit so other window flags stay; the else branch ANDs with the
			// complement to clear just that bit.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public boolean onError(GalnefenVideoView mv, int what, int extra) {
		LogUtil.d("what=" + what + "|" + "extra" + extra);
		showToast("视频加载异常，请重试");
		// A toast is shown and false is returned to the player for every error code.
		return false;
	}

	private void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
		LogUtil.d(toast);
	}

	private boolean checkNetWork() {
		return NetWorkUtil.isNetworkConnected(this);

	}

	@Override
	public void onCheckedChanged(SwitchButton button, boolean isChecked) {
		// The switch on the button id keeps other SwitchButtons that might share this listener
		// from folding the grid.
		switch (button.getId()) {
		case R.id.video_fold_btn:
			LogUtil.d("点击折叠按钮：" + isChecked);
			mVideoBeanAdapter.setFold(isChecked);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(GalnefenVideoBean bean) {
		LogUtil.begin("点击ButelVideoBean加载视频" + bean.getVideoPath());
		// The chosen media bean travels as a Serializable in the message bundle, and mHandler
		// applies it on the main thread.
		Message msg = new Message();
		msg.what = SET_VIDEO_URL;
		Bundle data = new Bundle();
		data.putSerializable(KEY_VIDEO_BEAN, bean);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}


	private void showOverDueDialog() {
		CommonDialog mDialog = new CommonDialog(this, getLocalClassName(), 414);
		// Playback is paused so the video does not keep running behind the dialog; confirming
		// finishes the activity.
		if (mVideo != null)
			mVideo.pause();
		String positive = getResources().getString(R.string.confirm_message);
		mDialog.setStillShow(true);
		mDialog.setTitle("提示");
		mDialog.setMessage("该内容已过期");
		mDialog.setPositiveButton(new CommonDialog.BtnClickedListener() {

			@Override
			public void onBtnClicked() {
				LogUtil.d("点击确定按钮");
				finish();
			}
		}, positive);
		mDialog.showDialog();
	}

	private static final String KEY_VIDEO_BEAN = "videobean";
	private static final int SET_VIDEO_URL = 100;

	@Override
	public void onResult(String _interfaceName, boolean isSuccess,
			String result) {
		LogUtil.begin(result);
		if (isSuccess) {
			try {
				JSONObject resp = new JSONObject(result);
				// An rc of 0 marks a good reply; a reply without a state object throws here and
				// the outer catch only logs it.
				if (resp.optJSONObject("state").optInt("rc") == 0) {
					PublicNOCacheBean cachebean = new PublicNOCacheBean();
					cachebean.setUrl(url);
					cachebean.setParams(mContentId + "");
					JSONObject Result = resp.getJSONObject("result");
					cachebean.setResult(Result.toString());
					// With no bean yet, the result is parsed, inserted as a new cache row and
					// shown; if parsing throws, bean returns to null and nothing is cached.
					if (!checkData()) {
						try {
							bean = new GalnefenVideoViewActivityBean(Result);
							mCacheDao.insertCache(cachebean);
							updateViewByData();
						} catch (Exception e) {
							bean = null;
							LogUtil.e("Exception", e);
						}
					} else {
						// With a bean already from cache, the screen is rebuilt only when the
						// result string differs, while the cache row is updated in either case.
						if (!mCacheData.equals(cachebean.getResult())) {
							bean = new GalnefenVideoViewActivityBean(Result);
							updateViewByData();
						}
						mCacheDao.updateCache(cachebean);
					}
				}
			} catch (Exception e) {
				LogUtil.e("Exception", e);
			}
		} else {
			// content has expired
			if (result.equals("-99")) {
				showOverDueDialog();
				LogUtil.d("");
			}
		}
		LogUtil.end("");
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_VIDEO_URL:
				doSetVideoURl(msg);
				break;
			case HIDE_WAIT_DIALOG:
				// Acts only if the loading view is still up; if the page already finished, this
				// timeout message changes nothing.
				if(waitView.getVisibility() == View.VISIBLE){
					mWebView.setVisibility(View.VISIBLE);
					waitView.setVisibility(View.GONE);
				}
			default:
				break;
			}
		};
	};

	private void doSetVideoURl(final Message msg) {
		// History is recorded before the new path is set, so each media tap refreshes the entry
		// for this content.
		insertOrUpdateHistory();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GalnefenVideoBean bean = (GalnefenVideoBean) msg.getData()
						.getSerializable(KEY_VIDEO_BEAN);
				mVideo.setVideoPath(bean.getVideoPath(), bean.getVideoType());
			}
		});
	}

	/**
	 * Parses the content detail with opt calls, so missing keys give "", false or empty lists
	 * instead of exceptions.
	 */
	private class GalnefenVideoViewActivityBean {
		private static final String JSON_IMAGEURL = "imageurl";
		private static final String JSON_CUSTOMERNO = "customerno";
		/**
		 * The same "desc" key feeds two fields: the description from the top-level object and the
		 * share description from inside shareinfo.
		 */
		private static final String JSON_DESCRIPTION = "desc";
		private static final String JSON_ATTACHEDIMAGEURLS = "attachedimageurls";
		private static final String JSON_DESCTITLE = "desctitle";
		private static final String JSON_NAME = "name";
		private static final String JSON_SHARE_INFO = "shareinfo";
		private static final String JSON_TITLE = "title";
		private static final String JSON_DESC = "desc";
		private static final String JSON_ICOURL = "ico";
		private static final String JSON_MEDIAS = "medias";
		private static final String JSON_HASLIVEMEDIA = "haslivemedia";
		private static final String JSON_MEDIATYPE = "mediatype";
		private static final String JSON_MEDIANAME = "medianame";
		private static final String JSON_MEDIAURL = "mediaurl";

		private String name = "";
		private ArrayList<GalnefenVideoBean> medias = new ArrayList<GalnefenVideoBean>();
		private String desctitle = "";
		private String description = "";
		private ArrayList<String> attachedimageurls = new ArrayList<String>();
		private String imageurl = "";
		private String customerno = "";
		private boolean haslivemedia = false;
		private String title = "";
		private String desc = "";
		private String icoUrl = "";

		public GalnefenVideoViewActivityBean(JSONObject Json) {
			JSONArray json0, json1;
			name = Json.optString(JSON_NAME);
			desctitle = Json.optString(JSON_DESCTITLE);
			description = Json.optString(JSON_DESCRIPTION);
			imageurl = Json.optString(JSON_IMAGEURL);
			customerno = Json.optString(JSON_CUSTOMERNO);
			haslivemedia = Json.optBoolean(JSON_HASLIVEMEDIA);
			// Without a shareinfo object the share fields stay "" and shareToWX will not share.
			JSONObject shareInfo = Json.optJSONObject(JSON_SHARE_INFO);
			if (shareInfo != null) {
				title = shareInfo.optString(JSON_TITLE);
				desc = shareInfo.optString(JSON_DESC);
				icoUrl = shareInfo.optString(JSON_ICOURL);
			}
			json0 = Json.optJSONArray(JSON_ATTACHEDIMAGEURLS);
			if (json0 != null) {

				for (int i = 0; i < json0.length(); i++) {
					attachedimageurls.add(json0.optString(i));
				}
			}

			json1 = Json.optJSONArray(JSON_MEDIAS);
			if (json1 != null) {
				for (int i = 0; i < json1.length(); i++) {
					// An element that is not an object makes optJSONObject return null and the
					// constructor throws; both places in onResult that construct a bean catch the
					// exception.
					medias.add(new GalnefenVideoBean(json1.optJSONObject(i)
							.optInt(JSON_MEDIATYPE), json1.optJSONObject(i)
							.optString(JSON_MEDIAURL), json1.optJSONObject(i)
							.optString(JSON_MEDIANAME)));
				}
			}
		}

		public String getTitle() {
			return title;
		}

		public String getDesc() {
			return desc;
		}

		public String getIcoUrl() {
			return icoUrl;
		}

		public String getName() {
			return name;
		}

		public ArrayList<GalnefenVideoBean> getMedias() {
			return medias;
		}

		public String getDesctitle() {
			return desctitle;
		}

		public String getDescription() {
			return description;
		}

		public ArrayList<String> getAttachedimageurls() {
			return attachedimageurls;
		}

		public String getImageurl() {
			return imageurl;
		}

		public String getCustomerno() {
			return customerno;
		}

		public boolean getHaslivemedia() {
			return haslivemedia;
		}
	}

	private final class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			// tel: links open the dialer and mailto: links open a mail app, while buteltel: links
			// are consumed without action; any other URL, or any URL after an error, loads inside
			// the WebView.
			if (!TextUtils.isEmpty(url) && error == 0) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(url));
					startActivity(intent);
				} else if(url.startsWith("buteltel:")){
					// consumed without action
				}else {
					handled = false;
				}
			} else {
				handled = false;
			}
			return handled;
		}

		@SuppressLint("ShowToast")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Records the code and re-arms urlRefreshFlag so the next comment-tab tap retries; the
			// view work is posted to mHandler.
			error = errorCode;
			urlRefreshFlag = true;
			final WebView mview = view;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mview.stopLoading();
					mview.setVisibility(View.GONE);
					// Hides the failed page and steps the WebView back in its history before the
					// no-network toast.
					mview.goBack();
					LogUtil.d("onReceivedError:" + error);
					Toast.makeText(GalnefenVideoViewActivity.this,
							R.string.no_network_connect_for_scan,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Reveals the page and drops the loading view once any page finishes.
			mWebView.setVisibility(View.VISIBLE);
			waitView.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Downloads are not handled in the WebView; the URL goes to whichever app takes
			// ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}
	}

	private void insertOrUpdateHistory() {
		LogUtil.begin("");
		// Without loaded detail no history entry is written.
		if (checkData()) {
			PublicNOHistoryBean historyBean = new PublicNOHistoryBean();
			historyBean.setContentId(mContentId);
			historyBean.setCreateTime(System.currentTimeMillis());
			historyBean.setImageUrl(bean.getImageurl());
			historyBean.setPublicNo(mPublicNo);
			historyBean.setName(bean.getName());
			// Stored as an int: 1 for live media, 0 otherwise.
			historyBean.setHasLiveMedia(bean.getHaslivemedia() ? 1 : 0);
			mHistoryDao.insertOrUpdateHistory(historyBean);
		}
		LogUtil.end("");
	}

	private boolean validStatusCode(String url) {
		boolean valid = false;
		HttpClient mHttpClient = null;
		if (null == mHttpClient) {
			mHttpClient = new DefaultHttpClient();
			mHttpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
			mHttpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
		}
		try {
			// A HEAD request checks reachability without downloading the page body.
			HttpHead httpGet = new HttpHead(url);
			HttpResponse response = mHttpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			String statusText = String.valueOf(statusCode);
			LogUtil.d("mHttpClient statusCode:" + statusText);
			// Only exactly 200 counts: 301, 404 or any exception give false, and the caller then
			// re-arms the comment tab.
			if (statusText.equals("200")) {
				valid = true;
			}
		} catch (Exception e) {
			LogUtil.d("validStatusCode:" + e);
		}
		return valid;
	}

	/**
	 * The same placeholder drawable is shown while loading, on failure and for an empty URI;
	 * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.publicno_empty_img_l)
			.showImageOnFail(R.drawable.publicno_empty_img_l)
			.showImageOnLoading(R.drawable.publicno_empty_img_l)
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
}
