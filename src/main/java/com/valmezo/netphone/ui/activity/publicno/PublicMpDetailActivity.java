/*
 * Shows the detail page of one public account whose id comes from the intent, first filling the
 * views from a cached JSON row and then from a fresh network request that replaces that row.
 * drawView is the single place where the JSON is turned into text, the follow button label and the
 * title-bar menu, and both data paths go through it. The follow button's label then decides
 * whether a tap subscribes or just opens the account's main page. Unsubscribing goes through the
 * title-bar popup, then a confirm dialog, then a cancel request. A successful subscribe or
 * unsubscribe writes a preference flag and sends a broadcast carrying the new state and the
 * account id.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.RoundCornerImageView;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.dao.PublicNOHistoryDao;
import com.valmezo.netphone.dao.SearchHistoryDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicMpDetailActivity extends BaseActivity {
	public static final String PUBLIC_DETAIL_NO = "public_detail_no";
	/**
	 * Static and overwritten from a dimension resource in initWidget, so 46 applies only before
	 * the first initWidget call, and the last value written is shared by all instances.
	 */
	public static int HALF_WIDTH_OF_ROUND_IMAGE = 46;
	public static final int PUBLIC_CANCLASUBSCRIBEPUBLIC = 0;
	public static final int PUBLIC_SUBSCRIBEPUBLIC = 1;
	public static final String PUBLIC_ISSUBSCRIBEPUBLIC = "subscribepublicid";
	/**
	 * Receivers of this action get PUBLIC_ISSUBSCRIBEPUBLIC as 1 after a subscribe or 0 after an
	 * unsubscribe, plus PUBLIC_DETAIL_NO with the account id.
	 */
	public static final String BROADCAST_SUBSCRIBE = BizConstant.NET_PHONE_ACCOUNT_TYPE
			+ ".action.subscribepublicno";
	private int publicSubscribeFlag;
	private static final int PUBLIC_SUBSCRIBEPUBLIC_FLAG = 0;
	private RelativeLayout mp_layout;
	private LinearLayout load_laout;
	private TextView vNamtxt;
	private TextView vNumber;
	private TextView mFdscTxt;
	private TextView mNubeBodytxt;
	private Button attentBtn;
	private TextView mCustormTxt;
	private TextView mCustomVideo;
	private View mCustomView;
	private PublicNOCacheDao cacheDao = null;
	public PublicNOHistoryDao historyDao = null;
	public SearchHistoryDao searchDao = null;
	/**
	 * The same 1 is the fallback in onCreate when the intent has no PUBLIC_DETAIL_NO extra.
	 */
	private int publicNoId = 1;
	private String videoNo;
	private RoundCornerImageView mImageView = null;
	/**
	 * One placeholder drawable covers the empty-URI, failed and loading states; RGB_565 uses 2
	 * bytes per pixel instead of the 4 of ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.publicno_empty_img_s)
			.showImageOnFail(R.drawable.publicno_empty_img_s)
			.showImageOnLoading(R.drawable.publicno_empty_img_s)
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private PopupWindow popupWindow;
	private View menuView;
	/**
	 * Set by queryLocalData. While it is null, queryData shows a wait dialog and toast, and after
	 * a successful request this row's id is deleted before the new row is inserted.
	 */
	private PublicNOCacheBean featuredContentCacheBean = null;
	/**
	 * Static, so it must be nulled when the dialog closes and in onDestroy; otherwise it would
	 * keep the destroyed activity reachable.
	 */
	public static CommonDialog dialogClear = null;
	private String publicNoName;
	private String customerno;
	/**
	 * Filled in onCreate from the login preference and sent with every subscribe, unsubscribe and
	 * details request.
	 */
	private String selfNubeNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_detail_layout);
		getTitleBar().setTitle("详细资料");
		getTitleBar().enableBack();
		selfNubeNumber = NetPhoneApplication.getPreference().getKeyValue(
				DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
		cacheDao = new PublicNOCacheDao(this);
		historyDao = new PublicNOHistoryDao(this);
		searchDao = new SearchHistoryDao(this);
		publicNoId = getIntent().getIntExtra(PUBLIC_DETAIL_NO, 1);
		// initWidget must run before initView, because initView calls drawView, which writes into
		// the views initWidget looks up.
		initWidget();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		dialogClear = null;
		super.onDestroy();
	}

	public void initWidget() {
		HALF_WIDTH_OF_ROUND_IMAGE = (int) this.getResources().getDimension(
				R.dimen.public_setting_icon_half);
		mp_layout = (RelativeLayout) findViewById(R.id.mp_info);
		load_laout = (LinearLayout) findViewById(R.id.load_layout);
		mImageView = (RoundCornerImageView) findViewById(R.id.bg_setting_user_icon);

		mImageView.setRound(HALF_WIDTH_OF_ROUND_IMAGE);

		vNamtxt = (TextView) findViewById(R.id.mp_user_name);
		vNumber = (TextView) findViewById(R.id.mp_user_phone);
		mFdscTxt = (TextView) findViewById(R.id.setting_ly_set);
		mNubeBodytxt = (TextView) findViewById(R.id.number_ly_set);
		mCustormTxt = (TextView) findViewById(R.id.vedio_ly_set);
		mCustomVideo = (TextView) findViewById(R.id.call_video);
		mCustomView = findViewById(R.id.vedio_body);
		attentBtn = (Button) findViewById(R.id.mp_attent_btn);
		attentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label doubles as state: "关注" (follow) means not yet subscribed and sends a
				// subscribe request; any other label only opens the account's main page.
				String txt = attentBtn.getText().toString();
				if ("关注".equals(txt)) {
					MobclickAgent.onEvent(PublicMpDetailActivity.this, "10057");
					EpgInterfaceManager epg = new EpgInterfaceManager(
							PublicMpDetailActivity.this,
							new EpgInterfaceManager.EpgInterfaceListener() {
								public void onResult(String _interfaceName,
										boolean isSuccess, String result) {
									LogUtil.d("MpDetailActivity _interfaceName "
											+ _interfaceName + " result: "
											+ result + " isSuccess"
											+ isSuccess);
									// On failure nothing changes apart from logging. On success
									// the label, menu, preference and broadcast are updated before
									// the main page is opened and this screen finishes.
									if (isSuccess) {
										attentBtn.setText("进入V频道");
										getTitleBar().setRightBtnVisibility(
												View.VISIBLE);
										operateSharedPreferences();
										sendBraodCast(PUBLIC_SUBSCRIBEPUBLIC);
										UIHelper.goToPublicNoMainActivity(
												PublicMpDetailActivity.this,
												publicNoId + "", publicNoName,
												customerno);
										PublicMpDetailActivity.this.finish();
									}
									Log.d("MpDetailActivity",
											"MpDetailActivity:onResult=="
													+ result);
								}
							});
					// The request takes an array of ids; only this page's id is sent.
					int[] pubNoList = { publicNoId };
					epg.subScribePublicNo(pubNoList, selfNubeNumber);
					epg.run();
				} else {
					UIHelper.goToPublicNoMainActivity(
							PublicMpDetailActivity.this, publicNoId + "",
							publicNoName, customerno);
				}
			}
		});
		mCustomVideo.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				// 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP. Press tints the row, and
				// release restores white and calls the number shown in mCustormTxt. Returning
				// false passes the event on to other handlers.
				switch (paramMotionEvent.getAction()) {
				case 0:
					mCustomView.setBackgroundColor(Color.parseColor("#eef1f5"));
					break;
				case 1:
					mCustomView.setBackgroundColor(Color.parseColor("#ffffff"));
					UIHelper.callPublicCs(PublicMpDetailActivity.this,
							mCustormTxt.getText().toString());
					break;
				}
				return false;
			}
		});
	}

	public void initView() {
		queryLocalData();
		queryData();
	}

	private void queryLocalData() {
		// The cache key is the details URL plus the id as a string; queryData writes a row under
		// the same pair, so the next visit finds it.
		featuredContentCacheBean = cacheDao.queryCache(UrlConstant
				.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL,
						"getpublicnodetails"), publicNoId + "");
		// With no cache the info layout stays hidden until a successful network result makes it
		// visible.
		if (featuredContentCacheBean == null) {
			mp_layout.setVisibility(View.GONE);
		}
		if (featuredContentCacheBean != null) {
			logD("查询本地数据库结果：" + featuredContentCacheBean.getResult());
			drawView(featuredContentCacheBean.getResult());
		}
	}

	/**
	 * Anchors the menu at the right edge, 2dp in, just below the tapped view. For example, a view
	 * at screen y 100 with height 48 puts the popup top at 148.
	 */
	private void showPopWinwow(View v) {
		menuView = View
				.inflate(this, R.layout.public_detail_menu_layout, null);
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is what lets a PopupWindow react to outside touches and dismiss
		// itself.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView cancleBtn = (TextView) menuView.findViewById(R.id.canclebtn);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP,
				AndroidUtil.dp2px(v.getContext(), 2), location[1]
						+ v.getHeight());
		// The only menu entry closes the popup and asks for confirmation before unsubscribing.
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteAllDialog();
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	private void queryData() {
		// Only successful results are handled; a failed request leaves whatever the cache drew on
		// screen.
		final EpgInterfaceManager epg = new EpgInterfaceManager(this,
				new EpgInterfaceManager.EpgInterfaceListener() {
					public void onResult(String _interfaceName,
							boolean isSuccess, String result) {
						LogUtil.d("MpDetailActivity _interfaceName "
								+ _interfaceName + " result: " + result
								+ " isSuccess" + isSuccess);
						if (isSuccess) {
							mp_layout.setVisibility(View.VISIBLE);
							String pagingrows;
							try {
								JSONObject obj = new JSONObject(result);
								// The details are a JSON string nested under "result"; drawView
								// parses it again. If the key is missing, optString gives "",
								// drawView's parse fails and is logged, but that empty string is
								// still cached.
								pagingrows = obj.optString("result");
								drawView(pagingrows);
								// The old row is removed first, so each key keeps a single cached
								// row after a refresh.
								if (featuredContentCacheBean != null) {
									cacheDao.deleteCacheById(featuredContentCacheBean
											.getId());
								}
								PublicNOCacheBean cacheBean = new PublicNOCacheBean();
								cacheBean
										.setUrl(UrlConstant
												.getCommUrl(
														DaoPreference.PrefType.KEY_V_CHANNEL_URL,
														"getpublicnodetails"));
								cacheBean.setParams(publicNoId + "");
								cacheBean.setResult(pagingrows);
								cacheDao.insertCache(cacheBean);
							} catch (JSONException e) {
								LogUtil.e("解析数据出错", e);
							}

							if (!TextUtils.isEmpty(result)) {
								Log.d("MpDetailActivity", result);
							} else {
								Log.d("MpDetailActivity", "");
							}
						}
					}
				});
		epg.getPublicNoDetails(publicNoId + "", selfNubeNumber);
		// The wait dialog and error toast appear only when nothing was drawn from the cache, so a
		// page that already shows data is not interrupted.
		epg.setShowWaitDailog(featuredContentCacheBean == null, "正在载入数据");
		epg.setShowToast(featuredContentCacheBean == null);
		// Request type and display options are set before run(), which starts the call.
		epg.run();
	}

	private void showDeleteAllDialog() {
		dialogClear = new CommonDialog(this, this.getLocalClassName(), 201);
		dialogClear.setMessage("确定取消公众号关注?");
		dialogClear.setPositiveButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				dialogClear = null;
				logD("点击确定:清除历史记录");
				EpgInterfaceManager epg = new EpgInterfaceManager(
						PublicMpDetailActivity.this, new EpgInterfaceManager.EpgInterfaceListener() {
							public void onResult(String _interfaceName,
									boolean isSuccess, String result) {
								LogUtil.d("MpDetailActivity _interfaceName "
										+ _interfaceName + " result: " + result
										+ " isSuccess" + isSuccess);
								// On success the page reverts to the follow state, hides the menu,
								// and deletes this account's history records and search entries
								// before flagging the change and broadcasting 0.
								if (isSuccess) {
									attentBtn.setText("关注");
									getTitleBar().setRightBtnVisibility(
											View.GONE);
									historyDao.deleteAllRecords(publicNoId
											+ "");
									searchDao.deleteByPublicNo(publicNoId);
									operateSharedPreferences();
									sendBraodCast(PUBLIC_CANCLASUBSCRIBEPUBLIC);
									Log.d("MpDetailActivity",
											"MpDetailActivity:delet");
								}
								if (!TextUtils.isEmpty(result)) {
									Log.d("MpDetailActivity", result);
								} else {
									Log.d("MpDetailActivity", "");
								}
							}
						});
				int[] pubNoList = { publicNoId };
				epg.cancelSubScribePublicNo(pubNoList, selfNubeNumber);
				epg.run();
			}
		}, android.R.string.ok);
		dialogClear.setCancleButton(null, android.R.string.cancel);
		dialogClear.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogClear = null;
				logD("点击取消:清除通话记录");
			}
		});
		dialogClear.showDialog();
		logD("弹框：清除通话记录");
	}

	/**
	 * Writes the same "true" after both subscribe and unsubscribe, so a reader of "MpDetailChange"
	 * learns only that a change happened, not in which direction.
	 */
	public void operateSharedPreferences() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"MpDetailChange", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(PUBLIC_ISSUBSCRIBEPUBLIC, "true");
		editor.commit();
	}

	/**
	 * Called with the cached string and with each network result. Missing keys become empty text
	 * through optString, and a missing "isSubscribed" reads as false, which shows the follow
	 * state.
	 */
	public void drawView(String result) {
		try {
			Log.d("MpDetailActivity", "MpDetailActivity:queryData" + result);
			JSONObject obj = new JSONObject(result);
			String description = obj.optString("description");
			String enterprisename = obj.optString("enterprisename");
			customerno = obj.optString("customerno");
			publicNoName = obj.optString("name");
			String logourl = obj.optString("logourl");
			videoNo = obj.optString("videono");
			vNamtxt.setText(publicNoName);
			vNumber.setText("V频道: " + videoNo);
			// The customer-service text is produced by CustomerNOBean from customerno; the touch
			// handler later dials whatever this text is.
			CustomerNOBean bean = new CustomerNOBean(customerno);
			mCustormTxt.setText(bean.getText());
			mNubeBodytxt.setText(enterprisename);
			mFdscTxt.setText(description);
			// Subscribed accounts get the title-bar button that opens the unsubscribe popup; the
			// flag field is set to 1 here only.
			if (obj.optBoolean("isSubscribed")) {
				attentBtn.setText("进入V频道");
				publicSubscribeFlag = 1;
				getTitleBar().enableRightBtn(null,
						R.drawable.publicno_detail_rightbtn,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showPopWinwow(v);
							}
						});
			} else {
				getTitleBar().setRightBtnVisibility(View.GONE);
				attentBtn.setText("关注");
			}
			ImageLoadUtils.loadImage(logourl, mImageView, options);
		} catch (JSONException e) {
			LogUtil.e("Exception", e);
		}
	}

	/**
	 * Sends the new state (PUBLIC_SUBSCRIBEPUBLIC or PUBLIC_CANCLASUBSCRIBEPUBLIC) together with
	 * the account id under BROADCAST_SUBSCRIBE.
	 */
	public void sendBraodCast(int subscribepublicid) {
		Intent broadcast_intent = new Intent();
		broadcast_intent.setAction(BROADCAST_SUBSCRIBE);
		broadcast_intent.putExtra(PUBLIC_ISSUBSCRIBEPUBLIC, subscribepublicid);
		broadcast_intent.putExtra(PUBLIC_DETAIL_NO, publicNoId);
		sendBroadcast(broadcast_intent);
	}

}
