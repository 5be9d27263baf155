/*
 * Lets the user find and invite contacts, in one of two layouts chosen by the SHOWMODE extra: a
 * three-item share grid (WeChat, QQ, SMS) or a full add-friend page that also offers search,
 * contact invite, scanning, public accounts and nearby users. On the add-friend page, a typed
 * number is checked in searchFriend and queried through AsyncTasks in search, and each returned
 * user opens a contact-detail screen. Scan results come back through onActivityResult: a device
 * code is registered and sent a SIP short message, while a friend code opens details and pushes a
 * message from a background thread. A ContentObserver registered in onCreate and removed in
 * onDestroy keeps the unread new-friend badge current, and onResume refreshes it as well.
 */
package com.valmezo.shouyiwang.wxapi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.QueryPhoneNumberHelper;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.DeviceDao;
import com.valmezo.netphone.dao.FamilyNumberDao;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NewFriendDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.netphone.ui.activity.NearbyActivity;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivity;
import com.valmezo.netphone.ui.activity.SearchAccoutResult;
import com.valmezo.netphone.ui.activity.SendVcardActivity;
import com.valmezo.netphone.ui.activity.TuijianPopActivity;
import com.valmezo.netphone.ui.activity.publicno.SeekPublicNoActivity;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.netphone.utils.ShareToWXUtil;
import com.valmezo.shouyiwang.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收忆网；搜索好友，扫一扫，微信推荐，QQ推荐，短信推荐，公众号搜索
*/
public class GalnefenShareActivity extends BaseActivity implements OnClickListener{
	
	public static final String NEW_FRIEND_COUNT = "new_friend_count";

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private final String WX_APP_ID = "YOUR_WX_APP_ID";
	private CommonDialog dialog;
	private IWXAPI api;
	private ShareToWXUtil wxUtil;
	private Handler mHandler;
	private Tencent mTencent;
	private Dialog mProgressDialog;
	/**
	 * Intent extra key read in onCreate; true selects the grid layout, and an absent extra
	 * defaults to false, which gives the add-friend page.
	 */
	public static final String SHOWMODE = "WXEntryActivity.showmode";
	private NewFriendDao newFriendDao;
	/**
	 * Holds the last unread count read by updateNewFriendCount; it is refreshed on each call
	 * rather than kept up to date in between.
	 */
	private int newFriendCount = 0;
	
	private DeviceDao deviceDao;
	private FamilyNumberDao familyNumberDao;
	private NetPhoneDao netphoneDao;
	/**
	 * Both own numbers are read once in onCreate and default to an empty string; searchFriend
	 * compares input against them to refuse searching for oneself.
	 */
	private String mySelfNubeNum;
	private String mySelfPhoneNum;
	/**显示模式（弹出网格分享：true，添加好友页面：false）*/
	private boolean gridShow = false;
	
	/**
	 * Passed to startActivityForResult in oneKeyVist and matched again in onActivityResult to
	 * recognise a scan result.
	 */
	private final int REQUEST_CODE_SAN_ZBAR = 111;//扫一扫
	/**
	 * What values dispatched in myHandler.handleMessage; the two toast codes expect msg.obj as
	 * noted there.
	 */
	private final int MSG_SEND_MESSAGE_SUCCESS = 1;
	private final int MSG_SEND_MESSAGE_FAILURE = 2;
	private final int MSG_TOAST_SUCCESS = 3;
	private final int MSG_TOAST_FAILURE = 4;

	public int HALF_WIDTH_OF_ROUND_IMAGE = 45;

	private MyContentObserver observer = null;
	private EditText searchEditText;
	private ImageView searchView;
	private View inviteForContact, inviteForOnekey, inviteForWeixin, inviteForQQ, inviteForSMS,
	inviteForPublicNo;
	private TextView countTxt = null;
	private TextView inviteForNearby;
	/**
	 * Set when the scanner starts; onActivityResult turns the elapsed milliseconds into whole
	 * seconds, e.g. 4,500 ms becomes 4 because the division truncates. The friend-code path resets
	 * it to 0.
	 */
	private long entryTime = 0;
	
	/**
	 * Activity所在的线程
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler()
	{   
		@Override   
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// SUCCESS dismisses the dialog whenever it exists, whereas FAILURE dismisses it only
			// while it is showing.
			switch (msg.what)
			{
			case MSG_SEND_MESSAGE_SUCCESS:
				if(dialog!=null){
					dialog.dismiss();
				}
				break;
			case MSG_SEND_MESSAGE_FAILURE:
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case MSG_TOAST_SUCCESS:
				// msg.obj must be the friend's number as a String, since it is cast and formatted
				// into the validation message.
				String nubeNumber = (String)msg.obj;
				showToast(String.format(getString(R.string.add_friend_waiting_for_validation), nubeNumber));
				break;
			case MSG_TOAST_FAILURE:
				showToast(getString(R.string.add_friend_set_family_failure));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		logBegin();
		// Must precede setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same flag later picks the init path, since each init method looks up view ids that
		// exist only in its matching layout.
		gridShow = getIntent().getBooleanExtra(SHOWMODE, false);
		if(gridShow){
			setContentView(R.layout.tuijian_pop_layout);
		}else{
			setContentView(R.layout.add_new_friend_layout);
		}
		newFriendDao = new NewFriendDao(this);
		familyNumberDao = new FamilyNumberDao(this);
		netphoneDao = new NetPhoneDaoImpl(this);
		deviceDao = new DeviceDao(this);
		// The null check keeps onCreate from registering a second observer; notifyForDescendants
		// is true, so changes under child URIs of the new-friend URI also trigger a refresh.
		if (observer == null) {
			observer = new MyContentObserver();
			getContentResolver().registerContentObserver(ProviderConstant.NETPHONE_NEWFRIEND_URI, true, observer);
		}
		// Empty defaults mean that, when no login is stored, the self-search checks never match a
		// real input.
		mySelfNubeNum = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER,"");
		mySelfPhoneNum = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_MOBILE,"");
		
		// Both SDKs are set up in either mode, because both layouts offer WeChat and QQ sharing.
		initWX();
		initQQ();
		
		if(gridShow){
			initGridLayout();
		}else{
			initTitleBar();
			initWidget();
		}
		logEnd();
	}
	
	private void initWX(){
		// The third argument asks the WeChat SDK to check the app signature; registerApp registers
		// the app id before ShareToWXUtil sends anything through this api.
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
		wxUtil = new ShareToWXUtil(this,api);
	}
	private void initQQ() {
		// mHandler is created on the UI thread here, so showResult can post dialog work back to
		// it; the progress dialog is only ever dismissed, in showResult.
		mTencent=Tencent.createInstance(APP_ID, getApplicationContext());
		mHandler=new Handler();
		mProgressDialog = new ProgressDialog(this);
	}
	
	private void initGridLayout(){
		Button cancelBtn = (Button) findViewById(R.id.pop_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// Each map carries the "itemImage" and "itemName" keys read by
		// TuijianPopActivity.GridAdapter, and the order of insertion fixes positions 0, 1 and 2
		// used in onItemClick.
		ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();  
		HashMap<String, Object> map = new HashMap<String, Object>();  
		map.put("itemImage",getResources().getDrawable(R.drawable.weixin));  
		map.put("itemName", "微信");  
		item.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();  
		map1.put("itemImage",getResources().getDrawable(R.drawable.qq));  
		map1.put("itemName", "QQ");  
		item.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();  
		map2.put("itemImage",getResources().getDrawable(R.drawable.icon_for_msg));  
		map2.put("itemName", "短信");  
		item.add(map2);
		TuijianPopActivity.GridAdapter adapter  = new TuijianPopActivity.GridAdapter(this, item);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is WeChat, 1 is QQ and 2 is SMS; the pop-up finishes after any tap,
				// whatever the position.
				if(position==0){
					shareToWX(true);
				}else if(position==1){
					shareToQQ();
				}else if(position==2){
					smsInvite();
				}
				finish();
			}
		});
	}
	
	private void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(getResources().getString(R.string.search_contact_title));
	}


	private void initWidget(){
		
		searchView = (ImageView)findViewById(R.id.search_icon);
		searchEditText = (EditText)findViewById(R.id.search_text);
		// Enter on some keyboards reports IME_ACTION_UNSPECIFIED instead of SEARCH, so both start
		// a search; searchFriend returns true, which consumes the key event.
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH||actionId ==EditorInfo.IME_ACTION_UNSPECIFIED){
					return searchFriend(v);
				}
				return false;
			}
		}); 
	
		// countTxt is assigned only on this path, so in grid mode it stays null and
		// updateNewFriendCount changes nothing.
		inviteForContact = findViewById(R.id.invite_for_contact);
		countTxt = (TextView)findViewById(R.id.count_txt);
		inviteForOnekey = findViewById(R.id.invite_for_onekey);
		inviteForWeixin = findViewById(R.id.invite_for_weixin);
		inviteForQQ = findViewById(R.id.invite_for_qq);
		inviteForSMS = findViewById(R.id.invite_for_msg);
		inviteForPublicNo = findViewById(R.id.invite_for_public);
		inviteForNearby = (TextView) findViewById(R.id.invite_for_nearby);
		
		searchView.setOnClickListener(this);
		inviteForContact.setOnClickListener(this);
		inviteForOnekey.setOnClickListener(this);
		inviteForWeixin.setOnClickListener(this);
		inviteForQQ.setOnClickListener(this);
		inviteForSMS.setOnClickListener(this);
		inviteForPublicNo.setOnClickListener(this);
		inviteForNearby.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// Analytics events are sent after the action starts; scan and nearby send none here, and
		// the scan events are recorded later in onActivityResult.
		switch(v.getId()) {
		case R.id.search_icon:
			logD("点击搜索好友");
			searchFriend(v);
			MobclickAgent.onEvent(this, "10049");
			break;
		case R.id.invite_for_contact:
			logD("点击添加通讯录好友");
			inviteFriend();
			MobclickAgent.onEvent(this, "10050");
			break;
		case R.id.invite_for_onekey:	
			logD("点击扫一扫");
			oneKeyVist();
			break;	
		case R.id.invite_for_weixin:
			logD("点击微信推荐");
			shareToWX(true);
			MobclickAgent.onEvent(this, "10052");
			break;
		case R.id.invite_for_qq:
			logD("点击QQ推荐");
			shareToQQ();
			MobclickAgent.onEvent(this, "10053");
			break;
		case R.id.invite_for_msg:	
			logD("点击短信推荐");
			smsInvite();
			MobclickAgent.onEvent(this, "10054");
			break;
		case R.id.invite_for_public:
			logD("点击公众号项");
			invitePublic();
			MobclickAgent.onEvent(this, "10056");
			break;
		case R.id.invite_for_nearby:
			goToNearby();
			break;
		default:
			break;
		}
	}

	//根据搜索内容获得搜索结果
	private void search(String section){
		
		LogUtil.d("搜索好友"+"section="+section);
		// The endpoint URL comes from preferences and the body from GetInterfaceParams; the
		// request starts only when exeuteTask runs below, and the reply arrives in getResluts.
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL), 
				GetInterfaceParams.getSearchAccountParams(section), getString(R.string.wx_query_message),this,true, true);
		task.setListenerResult(new AsyncTasks.ListenerResult() {

			@Override
			public void getResluts(String reslut) {			
				try {
					// The raw reply goes through SearchAccoutResult.removeDoublet before it is
					// parsed as JSON.
					reslut = SearchAccoutResult.removeDoublet(reslut);
					JSONObject resp = new JSONObject(reslut);
					// A status of "0" is success; any other status shows the server's own
					// "message" text.
					if ("0".equals(resp.getString("status"))) {
						String response = resp.getString("response");
						JSONObject obj = new JSONObject(response);
						JSONArray array = (JSONArray) obj.get("users");
						LogUtil.d("array = " + array.length() + "users" + array);
						if (array.length() > 0) {

							// A detail screen is started for every user in the array, so several
							// matches stack several screens, with the last one on top.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);																
								try {
									if (jsonObject != null ) {
										ContactFriendPo contactInfo = new ContactFriendPo();
											String mobileString = jsonObject.optString("mobile");
										// Normalises a missing mobile number to an empty string
										// before it is stored and cached.
										if (TextUtils.isEmpty(mobileString)) {
											mobileString = "";
										}
										contactInfo.setNumber(mobileString);
										contactInfo.setNubeNumber(jsonObject.optString("nubeNumber"));
										LogUtil.d("number:"+contactInfo.getNumber() +"|nubenumber:"+contactInfo.getNubeNumber());
										contactInfo.setUid(jsonObject.optString("uid"));
										contactInfo.setNickname(jsonObject.optString("nickName"));
										contactInfo.setName(jsonObject.optString("realName"));
										contactInfo.setHeadUrl(jsonObject.optString("headUrl"));
										contactInfo.setSex(String.valueOf(CommonUtil.getSex(jsonObject.optString("gender"))));
										 
										// An 11-character input can only have passed the phone
										// pattern, so the mobile number is shown; an 8-digit
										// search hides it, e.g. "13812345678" gives visible and
										// "12345678" gives invisible.
										if(section.length() == 11){
											contactInfo.setShowMoblie("visible");
										}
										else{
											contactInfo.setShowMoblie("invisible");
										}
										
										Intent intent = new Intent(GalnefenShareActivity.this,
												GalnefenContactDetailActivity.class);
										// Records the phone-to-number pair in the shared lookup
										// cache before the detail screen opens.
										QueryPhoneNumberHelper.addPhoneAndNubeToCache(contactInfo.getNumber(), contactInfo.getNubeNumber());
										intent.putExtra("nube_number", jsonObject.optString("nubeNumber"));
										intent.putExtra("friend_info", contactInfo);
										GalnefenShareActivity.this.startActivity(intent);
									}
									else {
										showDialog(AndroidUtil.getString(R.string.contact_user_not_exist));
									}

								} catch (Exception e) {
									// A failure on one user is logged and the loop goes on to the
									// remaining entries.
									e.printStackTrace();
									logE("Exception", e);
								}
							}
						} else {
							showToast(AndroidUtil.getString(R.string.contact_user_not_exist));
						}
					} else {
						showToast(resp.getString("message"));
					}

				} catch (JSONException e) {
					// Reached on malformed JSON or a missing required key such as "status",
					// "response" or "users".
					logE("查找JSON异常", e);
					showToast(AndroidUtil.getString(R.string.add_friend_data_parsing_error));
				}
			}
		});
		
		task.exeuteTask();
	}
	
	/**
	 * 隐藏键盘
	 * */
	private void hideKeyborad(View v){
		// Hiding uses the tapped view's window token, so it works for both the icon and the edit
		// text.
		InputMethodManager imm = (InputMethodManager) v.getContext().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	/**
	 * 查找好友
	 */
	private boolean searchFriend(View v){
		// A rapid second tap is ignored; the method returns true in every case, so the editor
		// action is always consumed.
		if(!CommonUtil.isFastDoubleClick()){
			String section = searchEditText.getText().toString();
			if(TextUtils.isEmpty(section)){
				hideKeyborad(v);
				showToast(AndroidUtil.getString(R.string.add_friend_search_content_input));
			} else if(!section.matches("^[1][3-8]\\d{9}$") && !section.matches("^[0-9]{8}$")){
				hideKeyborad(v);
				showToast(AndroidUtil.getString(R.string.add_friend_search_content_format_error));
			} else if(section.matches("^[1][3-8]\\d{9}$") && section.equals(mySelfPhoneNum)){
				hideKeyborad(v);
				showToast(AndroidUtil.getString(R.string.add_friend_not_search_own_phonenumber));
			}else if(section.matches("^[0-9]{8}$") && section.equals(mySelfNubeNum)){
				hideKeyborad(v);
				showToast(AndroidUtil.getString(R.string.add_friend_not_search_own_nubenumber));
			}else{
				search(section);
			}
		}
		return true;
	}
	
	/**
	 * 邀请通讯录好友
	 */
	private void inviteFriend(){
		Intent intent = new Intent(this,SendVcardActivity.class);
		Bundle bundle = new Bundle();
		// Passes SendVcardActivity.JOIN_FRIEND_ACTIVITY as the ACTIVITY_FLAG extra to the contact
		// screen.
		bundle.putString(SendVcardActivity.ACTIVITY_FLAG,SendVcardActivity.JOIN_FRIEND_ACTIVITY);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 添加公众号
	 */
	private void invitePublic(){
		Intent intent = new Intent(this, SeekPublicNoActivity.class);
		startActivity(intent);
	}
	
	private void oneKeyVist(){
		// Start time for the scan-duration analytics value computed in onActivityResult.
		entryTime = System.currentTimeMillis();
		Intent intent = new Intent(this,CaptureActivity.class);
		// Supplies the scanner's title-bar text and on-screen hint.
		intent.putExtra(CaptureActivity.TITLEBARNAME, getString(R.string.scan));
		intent.putExtra(CaptureActivity.SHOWCONTEXT, getString(R.string.scan_message));
		startActivityForResult(intent, REQUEST_CODE_SAN_ZBAR);
	}
	
	/**
	 * 短信邀请
	 */
	private void smsInvite() {
		if(!checkSimCard())
		{
			showToast(getString(R.string.add_friend_cheak_sim));
		}
		else
		{
			String nubeNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
			// A stored template is preferred, and its "#nube#" placeholder is replaced with the
			// user's number, e.g. "add #nube#" with 12345678 gives "add 12345678"; otherwise the
			// resource string is formatted with the number.
			String smsbody = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GALNEFEN_INFO_7, "");//短信邀请内容
			if(TextUtils.isEmpty(smsbody)){
				smsbody = getResources().getString(R.string.invite_friend_sms_content);
				smsbody = String.format(smsbody, nubeNumber);
			}else{
				smsbody = smsbody.replace("#nube#", nubeNumber);
			}
			LogUtil.d("smsbody="+smsbody);
			// An "smsto:" URI with no recipient opens the SMS composer with the body prefilled
			// through the "sms_body" extra, leaving the user to pick the recipient.
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			sendIntent.putExtra("sms_body", smsbody);
			startActivity(sendIntent);
		}
	}

	/**
	 * 检测设备是否安装SIM卡，
	 * @return true:安装，false:未安装
	 */
	private boolean checkSimCard()
	{
		boolean isInstalled =true;
		TelephonyManager tm =  (TelephonyManager)getSystemService(android.content.Context.TELEPHONY_SERVICE);
		final int state=tm.getSimState();
		// Only ABSENT and UNKNOWN count as no SIM; every other state, locked ones included, counts
		// as installed.
		if (TelephonyManager.SIM_STATE_ABSENT == state || state== TelephonyManager.SIM_STATE_UNKNOWN)
		{
			isInstalled =false;
			LogUtil.d("无sim卡或状态未知");
		} 
		return isInstalled;
	}
	
	
	
	/**
	 * 跳转到周边好友界面
	 */
	private void goToNearby(){
		// Nearby search is not opened at all without a connection; a toast explains why.
		if(!NetWorkUtil.isNetworkConnected(this)){//检测网络
			showToast(getString(R.string.no_network_connect));
		}else{
			Intent intent = new Intent(this, NearbyActivity.class);
			startActivity(intent);
		}
	}

	
	/**
	 * 分享到普通联系人和朋友圈
	 */
	private void shareToWX(boolean isWX){
		// Checks for installation first, then API support, and sends only when both pass.
		if (!wxUtil.isWXAppInstalled()) {
			showToast(getString(R.string.add_friend_install_weixin_client));
		} else if (!wxUtil.isWXAppSupportAPI()) {
			showToast(getString(R.string.add_friend_weixin_version_not_support_invitation));
		}else{
			// Both callers pass true, and the user's own number, empty if none is stored, goes
			// into the shared text.
			wxUtil.sendTextToWX(isWX,NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER,""));
		}
	}
	
	/**
	 * 点击QQ推荐
	 */
	private void shareToQQ() {
		String nubeNumber = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER,"");
		// Title, content and URL each fall back to a default when the stored value is empty;
		// content uses the same "#nube#" or format rule as the SMS text.
		String title = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GALNEFEN_INFO_6_TITLE, "");//邀请好友title
		if(TextUtils.isEmpty(title)){
			title = AndroidUtil.getString(R.string.add_friend_share_to_QQ_title);
		}
		String content = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GALNEFEN_INFO_6_CONTENT, "");//邀请好友content
		if(TextUtils.isEmpty(content)){
			content = AndroidUtil.getString(R.string.add_friend_share_to_QQ_content);
			content = String.format(content,nubeNumber);
		}else{
			content = content.replace("#nube#", nubeNumber);
		}
		String url = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GALNEFEN_INFO_6_URL, "");//邀请好友url
		if(TextUtils.isEmpty(url)){
			url = "http://share.example/";
		}
		// Bundle keys expected by the Tencent QQ share call.
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("summary",  content);
		params.putString("targetUrl", url);
		params.putString("appName",  getString(R.string.app_name));
		// Every callback ends in showResult; onError also tells the user that QQ is missing or too
		// old.
		mTencent.shareToQQ(this, params, new IUiListener() {
			@Override
			public void onCancel() {
				showResult("shareToQQ", "onCancel");
			}
			@Override
			public void onComplete(JSONObject values) {
				showResult("shareToQQ:", "onComplete");
			}
			@Override
			public void onError(UiError e) {
				showToast("您尚未安装QQ或版本过低");
				showResult("shareToQQ:", "onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
			}
		});
	}
	
	private void showResult(final String base, final String msg) {
		LogUtil.d("base="+base+"|msg="+msg);
		// Posting through mHandler runs the dismissal on the UI thread even if the SDK calls back
		// from another thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled: a cancelled scan does nothing, and the Tencent SDK receives
		// only OK results for request codes other than the scan code.
		if (resultCode == RESULT_OK) {
		if(requestCode == REQUEST_CODE_SAN_ZBAR){
			if(!NetWorkUtil.isNetworkConnected(this)){//检测网络
				showToast(getString(R.string.no_network_connect));
			}else{
				// captureStyle selects the branch, "connect_device" or "add_nubeFriend"; any other
				// value does nothing.
				String captureStyle =  data.getStringExtra(CaptureActivity.CAPTURESTYLE);
				final String TVNumber = data.getStringExtra("INTENT_TAG_CODE_RESULT_DATA");
			if("connect_device".equals(captureStyle)){
					
					MobclickAgent.onEvent(this, "10086");
					long endTime = System.currentTimeMillis();
					// Whole seconds since oneKeyVist, e.g. 12,900 ms gives 12.
					int duration = (int)((endTime - entryTime)/1000);
					MobclickAgent.onEventValue(this, "10103", null, duration);
					String TVKeyCode = data.getStringExtra("INTENT_TAG_CODE_RESULT_KEYCODE_DATA");//云视口号对应的key
					String deviceType = data.getStringExtra("INTENT_TAG_CODE_RESULT_DEVICE_TYPE");//设备类型
					
					// A known device for which getDeviceFriend(TVNumber, "1") is true gets the
					// verify prompt and the SIP message again; otherwise the user is told it is
					// already connected.
					if(deviceDao.existDeviceNumber(TVNumber)){
						if(deviceDao.getDeviceFriend(TVNumber, "1")){
							showToast(getString(R.string.connect_device_vertify_prompt));
							sendSIPShortMSG(TVNumber, TVKeyCode);
						}else{
							showToast(getString(R.string.connected_device_prompt));
						}
					}else if(TVNumber.matches("^[0-9]{8}$")) {
						//由于是连接设备：连接前需要检测a.网络b.网讯通是否注册成功
						String regstatus = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_FOR_SIP_REG_OK, "false");
						// The stored flag is parsed with Boolean.valueOf, so only "true", in any
						// case, passes; anything else returns early, skipping the navigation
						// below.
						if( ! Boolean.valueOf(regstatus) )
						{
							showToast(getString(R.string.connect_device_fail_prompt));
							return;
						}
						
						// The device row is written before the SIP message is sent.
						deviceDao.addDevice(TVNumber, deviceType, 1, 0);
						sendSIPShortMSG(TVNumber, TVKeyCode);
						
					}else{
						showToast(getString(R.string.add_friend_nubenumber_format_error));
					}
					
				    // Every connect_device outcome except the early return goes to tab 1 of
				    // MainFragmentActivity; CLEAR_TOP removes screens above an existing instance,
				    // and this activity finishes.
				    Intent intent = new Intent();
				    intent.setClass(this, MainFragmentActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 1);
				    LogUtil.d("startTime="+System.currentTimeMillis());
					startActivity(intent);
					// 结束当前的页面
					finish();
					
				}else if("add_nubeFriend".equals(captureStyle)){
					
					entryTime = 0;
					MobclickAgent.onEvent(this, "10051");
					if(TVNumber.matches("^[0-9]{8}$")) {
						// A non-friend opens the detail screen; an existing friend gets a toast
						// with the stored nickname, or the number when the nickname is empty.
						if(!netphoneDao.isNubeFriend(TVNumber)){
							logD("跳转到联系人详情页面");
							Intent intent = new Intent(this, GalnefenContactDetailActivity.class);
							intent.putExtra("nube_number", TVNumber);
							startActivity(intent);
						} else{
							String nickName = "";
							ContactFriendPo po = netphoneDao.queryFriendInfoByNube(TVNumber);
							if(po != null){
								nickName = po.getNickname();
							} 
							if(TextUtils.isEmpty(nickName)){
								nickName = TVNumber;
							}
							showToast(nickName + " 已添加为好友");
						}
						// The message goes out on a new thread, off the UI thread, in both the
						// friend and non-friend cases.
						new Thread(new Runnable() {
							@Override
							public void run() {
								sendMessageByImClient(TVNumber);
							}
						}).start();
					}else{
						showToast(getString(R.string.add_friend_nubenumber_format_error));
					}
				}
			}
		} else {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	  }
	}
	
	private void  sendMessageByImClient(String nubeNumber) {
		// Payload: type 1 plus the sender's own numbers from preferences; a JSONException is only
		// printed, so the body may be sent partly filled.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", 1);
			jsonObj.put("nubeNumber", NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER,""));
			jsonObj.put("mobileNumber", NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_MOBILE,""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = jsonObj.toString();
		AppP2PAgentManager.getInstance().sendOKVMessage(nubeNumber, body);
	}
	
	/**
	 * 显示通用对话框，只有一个确定按钮
	 * @param contextString 明细内容
	 */
	private void showDialog(String contextString){
		logD("弹出用户不存在提示框");
		// The dialog is kept in the field so that the button callback and myHandler can dismiss
		// it; each call replaces the previous instance.
		dialog = new CommonDialog(this,getLocalClassName(),3);
		dialog.setMessage(contextString);
		dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				dialog.dismiss();
				logD("用户不存在提示框消失");
			}
		}, R.string.is_change_login_number_yes);
		dialog.showDialog();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on return, so the badge catches changes made while another screen was in
		// front.
		updateNewFriendCount();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In grid mode any touch that reaches the activity, such as one outside the grid, closes
		// it.
		if(gridShow)
			finish();
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops callbacks to a destroyed activity; clearing the field prevents a
		// second unregister.
		if (observer != null ) {
			getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		
	}
	
	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			// The Handler binds to the thread that builds the observer, the UI thread in onCreate,
			// so onChange can touch views.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateNewFriendCount();
		}
		
	}
	
	/**
	 * 发送SIP短消息口令至设备
	 * @param nubeNumber 设备云视口号
	 * @param keyCode 云视口号对应的key
	 */

	private void sendSIPShortMSG(String nubeNumber, String keyCode) {

		// A HOUSE_KEEPING_ACTION broadcast with actionType 2 goes out before the SIP message.
		Intent hkIntent = new Intent(BizConstant.HOUSE_KEEPING_ACTION);
		hkIntent.putExtra("actionType", 2);
		sendBroadcast(hkIntent);
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", 1);
			jsonObj.put("actionType", 1);
			jsonObj.put("key", keyCode);
		} catch (JSONException e) {
			e.printStackTrace();
			logE("JSONException", e);
		}
		
		// The key JSON is prefixed with "SM3HK:" and sent to the device number through CommonUtil.
		CommonUtil.sendSIPShortMSG(this, nubeNumber, "SM3HK:"+jsonObj.toString());
	}
	
	private void updateNewFriendCount(){
		logD("updateNewFriendCount");
		// Does nothing in grid mode, where countTxt is null. Counts above 99 show the capped
		// string on its own background, 1 to 99 show the number (e.g. 7 shows "7"), and 0 or less
		// hides the badge.
		if(countTxt != null){
			newFriendCount = newFriendDao.getNewFriendUnreadCount();
			int hightLightId = R.drawable.new_friend_update;
			if(newFriendCount > 0){
				countTxt.setVisibility(View.VISIBLE);
				if(newFriendCount > 99){
					countTxt.setBackgroundResource(R.drawable.galnefen_new_msg_flag);
					countTxt.setText(R.string.main_bottom_count_99);
				}else{
					countTxt.setBackgroundResource(hightLightId);
					countTxt.setText(newFriendCount+"");
				}
					
			}
			else{
				countTxt.setVisibility(View.GONE);
			}
			logD("newfriend:" + newFriendCount);
			
		}
	}

	private void showToast(String toast){
		// Every toast is also logged, then shown briefly.
		LogUtil.d(toast);
		Toast.makeText(this,toast, Toast.LENGTH_SHORT).show();
	}
	
	
	
}
