/*
 * Shows the contact list: contact rows from the local contact store plus linked devices and their
 * alarm counts, with an unread new-friend badge, pull-to-refresh, row taps and QR scanning to link
 * a device. Content observers, mReceiver and the query helper's callback all funnel into
 * updateData, which throttles requests and posts reQueryData on the main handler. reQueryData
 * swaps the adapter cursor and copies rows into list, then a background thread runs sortListData
 * and posts UPDATE_AFTER_SORT so the handler hands snapshots of the section maps to the adapter.
 * list, templistforxin, positonMap, subMap and illegalDataCount are shared between those threads
 * under the list lock. queryLocked (onStop/onResume) and isDestroy (onDestroyView) gate UI
 * updates; observers and the receiver live from onCreate to onDestroy.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.biz.work.UseBizserviceHelper;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.QueryLinkmanHellper;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.DeviceBean;
import com.valmezo.netphone.component.PullToRefreshListView;
import com.valmezo.netphone.component.SideBar;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.dao.AlarmMsgDao;
import com.valmezo.netphone.dao.DeviceDao;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.dao.NewFriendDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivity;
import com.valmezo.netphone.ui.activity.ipcall.OutCallUtil;
import com.valmezo.netphone.ui.activity.monitorTv.TvDeviceActivity;
import com.valmezo.netphone.ui.activity.publicno.PublicNoListActivity;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.netphone.ui.adapter.ContactFragmentCursorAdatper;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.wxapi.GalnefenShareActivity;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends BaseFragment {

	/**
	 * Broadcast actions that mReceiver listens for. The receiver does nothing on the first one,
	 * and the second one scrolls the list back to row 0.
	 */
	public static final String ACTION_CLOSE_I_KNOW = "ACTION_CLOSE_I_KNOW";
	public static final String ACTION_SHOW_I_KNOW_TO_FRIST = "ACTION_SHOW_I_KNOW_TO_FIRST";
	private final static String TAG = "ContactFragment";
	private View contentView;
	// 联系人列表
	private PullToRefreshListView dragListView;
	private TextView progressHintTxt;
	private View progressView;
	private View noContactView;

    private TextView mDialogText;   //滑动条上显示的首字母
    private View dialogView;    //显示首字母的控件
    private SideBar sideBar;
	
	// 联系人列表适配器
	private ContactFragmentCursorAdatper cursorAdapter;

	// 与查询相关的成员变量
	private QueryLinkmanHellper queryLinkmanTask;

	private Context myContext;
	/**
	 * Restored in onCreate and written in onSaveInstanceState only when non-empty, so an empty
	 * path is never saved.
	 */
	private String cameraFilePath = "";
	private NewFriendDao newFriendDao;
	private NetPhoneDao dao;// 业务逻辑处理实例
	// 设备信息库
	private DeviceDao deviceDao;

	/**
	 * Unread new-friend count, refreshed by updateNewFriendCount. It drives the title badge, the
	 * adapter's new-friend row, the read-status reset on tap and the extra handed to the share
	 * screen.
	 */
	private int count;
	private int allCount;
	/**
	 * Number of linked devices from the last reQueryData. Together with the contact row count it
	 * decides whether the empty view is shown.
	 */
	private int allDeviceCount;

	private AlarmMsgDao alarmDao;

	/**
	 * The three observers are created and registered only while their field is null, and are
	 * unregistered and nulled in onDestroy.
	 */
	private MyContentObserver observer = null;

	// 设备变化观察者
	private MyContentDeviceObserver deviceObserver = null;

	private MyAlarmObserver alarmObserver = null;

	private IntentFilter filter = null;

	private int mImageThumbSize = 0;
	private String currentNubeNumber;// 当前点击的联系人的纳贝号
	private static String FILEPATH = "Samsung_filepath";
	private static String NUBENUMBER = "Samsung_nubenumber";
	/**
	 * Set in onStop and cleared in onResume. While set, ReponseTask leaves the progress view and
	 * list visibility untouched.
	 */
	private boolean queryLocked = false;// 查询锁定，在后台时不查询
	/**
	 * True only between a networked pull-to-refresh and the next reFreshListView callback, which
	 * ends the refresh animation.
	 */
	private boolean listViewRefreshing = false;// 下拉刷新中
	private boolean isRapidDismiss = false;

	private String currentIsNews;
	/** 联系人列表更新消息 */
	private static final int UPDATE_AFTER_SORT = 1;
	/** 根据拼音检索数据，将无法识别的拼音数据整合到通讯录的最后一个界面展示 */
	private int illegalDataCount = 0;
	/**
	 * First-letter key to list index, rebuilt by sortListData and copied into the adapter by the
	 * handler.
	 */
	private Map<String, Integer> positonMap = new HashMap<String,Integer>();
	/**
	 * A one-character string holding char 255. First letters that compare above it are collected
	 * into tempList2 by sortListData.
	 */
	private String max = String.valueOf((char)255);
	/**
	 * The section key most recently met during sortListData's backward walk. Rows moved to the
	 * tail are counted against it in subMap.
	 */
	private String currentSortKey = "";
	/**
	 * Per section key, the count of rows that sortListData pulled out of the list while that key
	 * was current, plus the size of the "★" group.
	 */
	private Map<String, Integer> subMap = new HashMap<String,Integer>();
	/**
	 * Contact rows copied from the cursor and reordered in place by sortListData. Also used as the
	 * lock for every field the sort touches.
	 */
	private List<ContactFriendPo> list = new ArrayList<ContactFriendPo>();
	private List<DeviceBean> deviceDateList = new ArrayList<DeviceBean>();
	/**
	 * Alarm count per device number. Each query overwrites the entry for every current device
	 * before the map goes to the adapter.
	 */
	private Map<String,Integer> alarmMsgCounts = new HashMap<String,Integer>();
	/**
	 * Rows whose groupType is "1", collected in reQueryData. sortListData places them ahead of the
	 * rest of the list.
	 */
	private List<ContactFriendPo> templistforxin = new ArrayList<ContactFriendPo>();
	private final int REQUEST_CODE_SAN_ZBAR = 111;
	/**
	 * Set in onDestroyView and cleared in onCreateView, so reQueryData and the sort result are
	 * dropped once the view is gone.
	 */
	private boolean isDestroy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logBegin();
        Log.d("xxxx", TAG + " onCreate start");
        myContext = getActivity();
        listViewRefreshing = false;
        UseBizserviceHelper.firstFindFriendAttachUi(myContext);
        // Restores the two values saved in onSaveInstanceState. A key that was not saved reads
        // back as null.
        if (savedInstanceState != null) {
            cameraFilePath = savedInstanceState.getString(FILEPATH);
            currentNubeNumber = savedInstanceState.getString(NUBENUMBER);
        }
        dao = new NetPhoneDaoImpl(getActivity());
        alarmDao = new AlarmMsgDao(getActivity());
        newFriendDao = new NewFriendDao(getActivity());
        deviceDao = new DeviceDao(getActivity());

        // The null checks keep each observer registered at most once per instance, which matches
        // the single unregister in onDestroy.
        if (observer == null) {
            observer = new MyContentObserver();
            getActivity().getContentResolver().registerContentObserver(ProviderConstant.NETPHONE_NEWFRIEND_URI, true, observer);
        }
        if (deviceObserver == null) {
            deviceObserver = new MyContentDeviceObserver();
            getActivity().getContentResolver().registerContentObserver(ProviderConstant.NETPHONE_DEVICE_URI, true, deviceObserver);
        }
        // 注册电视报警消息变更观察者
        if (alarmObserver == null) {
            alarmObserver = new MyAlarmObserver();
            getActivity().getContentResolver().registerContentObserver(ProviderConstant.NETPHONE_ALARM_URI, true, alarmObserver);
        }
        // Registered on the activity context held in myContext. onDestroy must unregister it
        // through the same context.
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BizConstant.FAMILY_DATA_UPDATE_ACTION);
        filter.addAction(ACTION_CLOSE_I_KNOW);
        filter.addAction(ACTION_SHOW_I_KNOW_TO_FRIST);
        myContext.registerReceiver(mReceiver, filter);
        Log.d("xxxx", TAG + " onCreate end");
        logEnd();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, TAG+" onCreateView ");
		logBegin();
		isDestroy = false;
		contentView = inflater.inflate(R.layout.main_contact_layout,
				container, false);
		dragListView = (PullToRefreshListView) contentView
				.findViewById(R.id.contact_listview);
		progressView = contentView.findViewById(R.id.contact_loading_layout);
		noContactView = contentView.findViewById(R.id.no_contact_view);
		if (progressView != null) {
			progressHintTxt = (TextView) progressView
					.findViewById(R.id.contact_loading_hint_txt);
			// An unset preference falls back to "1", so the recommend hint is shown unless the
			// preference holds some other value.
			if(NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.FRIEND_RECOMMEND,
					"1").equals("1")){
				progressHintTxt.setText(R.string.str_contact_loading_hint_recommend);
			}else{
				progressHintTxt.setText(R
						.string.str_contact_loading_hint_sync);
			}
		}
		logEnd();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, TAG+" onActivityCreated ");
		logBegin();
		TitleBar titleBar = getTitleBar();
		titleBar.setTitle(getString(R.string.bottom_tab_contact));
		// The add button hands the current unread new-friend count to the share screen.
		// isFastDoubleClick filters out repeated taps.
		titleBar.enableRightBtn(null, R.drawable.btn_add_friend, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("onClick:");
				if (!CommonUtil.isFastDoubleClick()) {
					LogUtil.d("点击 添加联系人 按钮");
					Intent intent = new Intent(getActivity(), GalnefenShareActivity.class);
					intent.putExtra("new_friend_count", count);
					startActivity(intent);
					MobclickAgent.onEvent(getActivity(),"10048");
				}
			}
		});

		// initControl creates the adapter before initSliderBar attaches the side bar to the same
		// list. Both read views from contentView, so they depend on onCreateView having run.
		initControl();
        initSliderBar();
		logEnd();
	}


    public void initSliderBar(){
        sideBar = (SideBar) contentView.findViewById(R.id.linkman_sideBar);
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.linkman_list_position, null);
        mDialogText = (TextView) dialogView.findViewById(R.id.position_text);
        sideBar.setTextView(mDialogText);
        sideBar.setPopView(dialogView);
        sideBar.setListView(dragListView);
        // Starts hidden. reQueryData shows the bar only when there are contacts or devices.
        sideBar.setVisibility(View.GONE);
    }

	@Override
	public void onResume() {
		Log.d(TAG, TAG+" onResume ");
		super.onResume();
		logBegin();
		queryLocked = false;
		// The helper is a shared instance. The callback is replaced on every resume so its results
		// reach this fragment's views.
		if(queryLinkmanTask == null){
			queryLinkmanTask = QueryLinkmanHellper.getInstance();
		}
		queryLinkmanTask.setQueryTaskPostAction(new ReponseTask());
		// The first query runs QUERY_INTERVAL (150 ms) after resume, on the main handler. The null
		// check covers an onDestroy that runs in between.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (queryLinkmanTask != null)
					queryLinkmanTask
							.doQueyData(QueryLinkmanHellper.FRIENDS_QUERY, false);
			}
		}, QUERY_INTERVAL);
		logEnd();
	}

	@Override
	public void onPause() {
		Log.d(TAG, TAG+" onPause ");
		super.onPause();
	}

	@Override
    public void onStop() {
        super.onStop();
        logBegin();
		Log.d(TAG, TAG+" onStop ");
		// Leaves the adapter and the data alone. It only stops ReponseTask from toggling the
		// progress view while the fragment is stopped.
		queryLocked = true;
		logEnd();
	}

	@Override
	public void onDestroyView(){
		Log.d(TAG, TAG+" onDestroyView ");
		logD("onDestroyView");
        // Any reQueryData still queued on the handler, and any sort result, will see this flag and
        // skip view work.
        isDestroy = true;//联系人视图已销毁
        if(sideBar != null){
            sideBar.hidePopWin();
        }
		super.onDestroyView();
	}

    public void hideSideBarPopWin(){
        if(sideBar != null){
            sideBar.hidePopWin();
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        logBegin();
		// Tears down what onCreate and onResume set up: the query helper, the three observers, the
		// adapter's cursor and the receiver.
		if (queryLinkmanTask != null) {
			queryLinkmanTask.destruct();
			queryLinkmanTask = null;
		}
		if (observer != null) {
			getActivity().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		if (deviceObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(deviceObserver);
			deviceObserver = null;
		}

		if (alarmObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(alarmObserver);
			alarmObserver = null;
		}

		if(cursorAdapter!=null){
			cursorAdapter.closeCursor();
		}
		if(mReceiver != null){
			myContext.unregisterReceiver(mReceiver);
			// Nulled so a second pass through onDestroy does not unregister the receiver twice.
			mReceiver = null;
		}
		logEnd();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, TAG+" onSaveInstanceState ");
		logD("onSaveInstanceState");
		// Only non-empty values are stored, so onCreate gets null for the missing key after
		// recreation.
		if (!TextUtils.isEmpty(cameraFilePath))
			outState.putString(FILEPATH, cameraFilePath);
		if (!TextUtils.isEmpty(currentNubeNumber))
			outState.putString(NUBENUMBER, currentNubeNumber);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Callback from the query helper. It toggles the loading view and triggers a reload through
	 * the throttled updateData path.
	 */
	class ReponseTask implements QueryLinkmanHellper.QueryTaskPostAction {

		@Override
		public void reFreshListView(Cursor cursor, List<String> animList) {
			LogUtil.d("");
			// Ends the pull-to-refresh animation even when queryLocked is set, so the header does
			// not stay spinning after the fragment comes back.
			if(listViewRefreshing && (dragListView != null)){
				listViewRefreshing = false;
				dragListView.onRefreshComplete();
			}
			if(!queryLocked){
                progressView.setVisibility(View.GONE);
                if(dragListView != null) dragListView.setVisibility(View.VISIBLE);
				// The adapter exists only after initControl. Before that, the animation list and
				// the reload are skipped.
				if(cursorAdapter!=null){
					cursorAdapter.setAnimationList(animList);
                    updateData();
				}
			}
		}

		@Override
		public void reFreshFindCount(String count) {
		}

		@Override
		public void onCreateDialog() {
			// Shows the loading view in place of the list, but only while the fragment is not
			// stopped.
			if(!queryLocked){
				progressView.setVisibility(View.VISIBLE);
				if(dragListView != null) dragListView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onDismissDialog() {
			if(!queryLocked){
				progressView.setVisibility(View.GONE);
				if (dragListView != null) dragListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Opens the scanner with a custom title and description. The result comes back to
	 * onActivityResult under REQUEST_CODE_SAN_ZBAR.
	 */
	private void connectMyDevice(String titleName, String showContext) {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		//设置扫描页面标题
		intent.putExtra(CaptureActivity.TITLEBARNAME, titleName);
		//设置对应的功能说明
		intent.putExtra(CaptureActivity.SHOWCONTEXT, showContext);
		startActivityForResult(intent, REQUEST_CODE_SAN_ZBAR);
	}

	private void initControl() {
		Log.d(TAG, TAG+" initControl ");
        logD("ContactFragment initControl ");
        // Starts with no cursor. reQueryData supplies one through changeCursor.
        cursorAdapter = new ContactFragmentCursorAdatper(myContext, null, 0);
        dragListView.setAdapter(cursorAdapter);
        dragListView.setDividerHeight(0);

        // 联系人列表点击事件
		dragListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view,final int position, final long id) {
						if (!CommonUtil.isFastDoubleClick()) {
							LogUtil.d("onItemClick：position="+position+"|id="+id);
							//新的朋友
							if ((Integer) (view.getTag()) == R.layout.new_friend_tip_layout) {
								logD("点击新的朋友 ");
								if(count > 0){
									// The read-status write runs only when there are unread
									// entries.
									newFriendDao.setReadStatus();
								}
								Intent intent = new Intent(getActivity(), NewFriendActivity.class);
								startActivity(intent);
							} else if ((Integer) (view.getTag()) == R.layout.public_no) {
								logD("点击公众号");
								Intent intent = new Intent(getActivity(), PublicNoListActivity.class);
								startActivity(intent);
								MobclickAgent.onEvent(getActivity(), "10055");
							} else if ((Integer) (view.getTag()) == R.layout.section_div) {
								logD("点击客服 ");
								OutCallUtil.makeServiceNumberCall(getActivity());
							} else if ((Integer) (view.getTag()) == R.layout.my_device) {
								logD("点击扫一扫关联设备 ");
								connectMyDevice(getString(R.string.connect_device_scan_title), getString(R.string.connect_device_scan_show_context));
							} else {
								// The adapter is indexed with the row id, not the position. Status
								// 0 opens the device screen, 1 shows the awaiting-verification
								// toast, and any other value opens contact details when the number
								// is non-empty.
								currentNubeNumber = cursorAdapter.getNubeNumberByPosition((int)id);
								logD("点击联系人 id=" + id+ "  联系人纳贝号："+ currentNubeNumber);
								//判断是否为我的设备
								int tempString = cursorAdapter.getMyDeviceStatusByPosition((int)id);
								//我的设备
								if (tempString == 0) {logD("点击联系人"+id+" 为我的关联设备，其纳贝号：" + currentNubeNumber);
									//跳转到电视中心
									Intent intent = new Intent(getActivity(), TvDeviceActivity.class);
									intent.putExtra("device_nube_number", currentNubeNumber);
									startActivity(intent);
									MobclickAgent.onEvent(getActivity(), "10087");//统计我的设备进入次数
								} else if (1 == tempString) {
									//设备待验证状态
									CommonUtil.showToast(getString(R.string.connect_device_waiting_for_vertify_prompt));
								}else {
									if(!TextUtils.isEmpty(currentNubeNumber)){
										Intent intent = new Intent(getActivity(), GalnefenContactDetailActivity.class);
										intent.putExtra("nube_number", currentNubeNumber);
										startActivity(intent);
										MobclickAgent.onEvent(getActivity(), "10047");
									}
								}
							}
						}
					}
				});

		dragListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						logD("下拉刷新");
						// With a network, the friend lookup starts and a housekeeping broadcast
						// with actionType 1 is sent. The animation is ended later by
						// ReponseTask.reFreshListView.
						if (NetWorkUtil.isNetworkConnected(getActivity())) {
							listViewRefreshing = true;
							UseBizserviceHelper
									.findFeiendAttachUi(myContext);
							Intent hkIntent = new Intent(BizConstant.HOUSE_KEEPING_ACTION);
							hkIntent.putExtra("actionType", 1);
							getActivity().sendBroadcast(hkIntent);
						} else {
							listViewRefreshing = false;
							Toast.makeText(myContext,
									R.string.no_network_connect, Toast.LENGTH_SHORT)
									.show();
							logD("网络连接不可用，请稍后重试");
							// Without a network, the animation is ended here, because no query
							// will call back.
							if(dragListView != null)dragListView.onUnRefreshComplete();
						}
					}
				});
		dragListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        logBegin();
		Log.d(TAG, TAG+" onActivityResult ");
        // Cancelled results return at once without calling super. Only RESULT_OK from the scanner
        // does any work.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    /**扫一扫回调处理**/
                    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SAN_ZBAR) {
                        String TVNumber = data.getStringExtra("INTENT_TAG_CODE_RESULT_DATA");
                        String TVKeyCode = data.getStringExtra("INTENT_TAG_CODE_RESULT_KEYCODE_DATA");
                        String deviceType = data.getStringExtra("INTENT_TAG_CODE_RESULT_DEVICE_TYPE");
                        // The break leaves the switch, so super.onActivityResult still runs.
                        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                            Toast.makeText(getActivity(), R.string.no_network_connect, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        //判断设备是否已经存在
                        if (deviceDao.existDeviceNumber(TVNumber)) {
                            //设备已经存在，更新好友状态为待验证状态,需要判断该设备是否已经连接，更新客户端界面提示语
                            if (deviceDao.getDeviceFriend(TVNumber, "1")) {
                                // The device is already stored and getDeviceFriend(TVNumber, "1")
                                // matched, so the link message is sent again. Otherwise the device
                                // counts as already connected.
                                CommonUtil.showToast(getString(R.string.connect_device_vertify_prompt));
                                //发送短信置联
                                sendSIPShortMSG(TVNumber, TVKeyCode);
                                break;
                            } else {
                                CommonUtil.showToast(getString(R.string.connected_device_prompt));
                                break;
                            }
                        }
                        //判断是否为合法纳贝号
                        if (TVNumber.matches("^[0-9]{8}$")) {
                            //优先判断sip是否注册成功
                            String regstatus = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_FOR_SIP_REG_OK, "false");
                            // Only an eight-digit number reaches here: 12345678 passes, while
                            // 1234567 or 12a45678 fail. Boolean.valueOf is true only for "true",
                            // ignoring case, so the "false" default stops here. This return also
                            // skips super.onActivityResult and logEnd.
                            if (!Boolean.valueOf(regstatus)) {
                                CommonUtil.showToast(getString(R.string.connect_device_fail_prompt));
                                logD("关联失败，请稍后重试");
                                return;
                            }
                            //发送短信置联
                            deviceDao.addDevice(TVNumber, deviceType, 1, 0);
                            sendSIPShortMSG(TVNumber, TVKeyCode);
                        } else {
                            Toast.makeText(getActivity(), AndroidUtil.getString(R.string.add_friend_nubenumber_format_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    /**扫一扫回调处理**/
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
            logEnd();
        }
	}

	/**
	 * 发送sip短消息给设备
	 * @param nubeNumber
	 * @param keyCode
	 */
	private void sendSIPShortMSG(String nubeNumber, String keyCode){
		// A housekeeping broadcast with actionType 2 goes out first. The JSON body carries type 1,
		// actionType 1 and the scanned key.
		Intent hkIntent = new Intent(BizConstant.HOUSE_KEEPING_ACTION);
		hkIntent.putExtra("actionType", 2);
		getActivity().sendBroadcast(hkIntent);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", 1);//1表示纳贝网络，
			jsonObj.put("actionType", 1);//纳贝操作码，表示置连
			jsonObj.put("key", keyCode);
		} catch (JSONException e) {
			e.printStackTrace();
			logE("JSONException", e);
		}
		// The message text is "SM3HK:" followed by the JSON text built above. A JSONException is
		// only logged, and whatever was built so far is still sent.
		CommonUtil.sendSIPShortMSG(getActivity(), nubeNumber, "SM3HK:" + jsonObj.toString());
	}


	private void updateNewFriendCount() {
		Log.d(TAG, TAG+" updateNewFriendCount ");
		logD("updateNewFriendCount");
		// Both counts come from newFriendDao on every call, on the main thread.
		count = newFriendDao.getNewFriendUnreadCount();
		allCount = newFriendDao.getAllNewFriendsCount();

		logD("newfriend:" + count);
		if (count > 0) {
			getTitleBar().getSubRightBtn().setVisibility(View.VISIBLE);
			// 120 unread shows the "99" string resource on the alternate background, 7 shows "7",
			// and 0 hides the badge.
			if (count > 99) {
				getTitleBar().getSubRightBtn().setBackgroundResource(R.drawable.galnefen_new_msg_flag);
				getTitleBar().getSubRightBtn().setText(R.string.main_bottom_count_99);
			} else {
				getTitleBar().getSubRightBtn().setBackgroundResource(R.drawable.new_friend_update);
				getTitleBar().getSubRightBtn().setText(String.valueOf(count));
			}
		} else {
			getTitleBar().getSubRightBtn().setVisibility(View.GONE);
		}
		// adapter更新新的朋友未读数
		if (cursorAdapter != null) {
			// The adapter gets both counts before notifyDataSetChanged, so the new-friend row
			// redraws with the new values.
			cursorAdapter.setNewFriendCount(count);
			cursorAdapter.setAllNewFriendCount(allCount);
			cursorAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 内容观察者
	 *
	 */
	private class MyContentObserver extends ContentObserver {

		/**
		 * The Handler is bound to the looper of the constructing thread, the main thread in
		 * onCreate, so onChange and updateData run there.
		 */
		public MyContentObserver() {
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			LogUtil.d("onChange:");
			super.onChange(selfChange);
			updateData();
		}
	}

	private class MyContentDeviceObserver extends ContentObserver {

		public MyContentDeviceObserver() {
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.d("onChange:");
			updateData();
		}
	}

	/**
	 * 报警数据内容观察者
	 *
	 */
	private class MyAlarmObserver extends ContentObserver {

		public MyAlarmObserver() {
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.d("onChange:");
			updateData();
		}
	}

	/**
	 * Delay of the first query after onResume, in milliseconds.
	 */
	private static final int QUERY_INTERVAL = 150;
	/**
	 * Posted by updateData. Because it is one shared instance, removeCallbacks could cancel it as
	 * a unit.
	 */
	private Runnable queryRunnable = new Runnable(){

		@Override
		public void run() {
			reQueryData();
		}
	};
	private static final int RECOMMND_RUNNABLE_INTERVAL = 800;
    private long lastQueryTime = 0;
	/**
	 * Throttles reloads: a call within 500 ms of the last scheduled one is dropped. Otherwise
	 * reQueryData is posted 500 ms later. Example: a call at t=1000 schedules a query at 1500, a
	 * call at 1300 is dropped, and a call at 1600 schedules another at 2100.
	 */
	private void updateData(){
		long thisQueryTime = System.currentTimeMillis();
		LogUtil.d("thisQueryTime:"+thisQueryTime);
        // A dropped call always falls inside the 500 ms before the pending query runs, so that
        // query still reads its change.
        if(thisQueryTime - lastQueryTime < 500 ){
            LogUtil.d("距上次查询<500ms,自动放弃本次查询");
            return;
        }
		if(handler != null){
			handler.postDelayed(queryRunnable, 500);
			// The time is recorded when the query is scheduled, not when it runs.
			lastQueryTime = System.currentTimeMillis();
		}
	}
	
	private void reQueryData(){
		LogUtil.begin("");
		// Runs from a posted Runnable, so the view may have been destroyed since updateData was
		// called.
		if(isDestroy){
			LogUtil.d("联系人界面已销毁，退出查询,不更新界面");
			return;
		}
		updateNewFriendCount();
        if (cursorAdapter != null) {
            Log.d(TAG, TAG+" contactAdapter changeCursor ");
            logD("ContactFragment contactAdapter changeCursor ");
            // This query and the device and alarm lookups below all run on the main thread.
            final Cursor cursor = dao.queryNubeContactUser();
            deviceDateList = deviceDao.queryDeviceNumbersInfo();
            allDeviceCount = deviceDateList.size();

            // One alarm lookup per device. Three devices mean three queries.
            for(int i=0;i<allDeviceCount;i++){
                String nubeNumber = deviceDateList.get(i).getNubeNumber();
                int alarmCount = alarmDao.queryAlarmNumber(nubeNumber);
                alarmMsgCounts.put(nubeNumber,alarmCount);
                LogUtil.d("nubeNumber="+nubeNumber+",alarmCount="+alarmCount);
            }
            LogUtil.d("allDeviceCount="+allDeviceCount);
            LogUtil.d("共有 "+alarmMsgCounts.size()+" 台设备" );
            cursorAdapter.setAlarmMsgCounts(alarmMsgCounts);
            cursorAdapter.setMyDeviceCount(allDeviceCount);
            cursorAdapter.setMyDeviceDataList(deviceDateList);
            // changeCursor replaces the adapter's cursor and closes the previous one, so the
            // cursor passed here is owned by the adapter from now on.
            cursorAdapter.changeCursor(cursor);
            // The rows are read here on the main thread, where the adapter also moves this cursor;
            // the worker thread only sorts, and both hold the list lock.
            synchronized (list) {
                list.clear();
                templistforxin.clear();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ContactFriendPo contactFriend = new ContactFriendPo();
                        contactFriend.setContactId(cursor.getString(cursor
                                .getColumnIndex("_id")));
                        contactFriend.setPym(cursor.getString(cursor
                                .getColumnIndex("fullPym")));
                        contactFriend.setUserType(cursor.getString(cursor
                                .getColumnIndex("userType")));
                        contactFriend.setGroupType(cursor.getString(cursor
                                .getColumnIndex("groupType")));
                        // A row with groupType "1" is kept in both lists, and sortListData relies
                        // on both.
                        if ("1".equals(contactFriend.getGroupType())) {
                            templistforxin.add(contactFriend);
                        }
                        list.add(contactFriend);
                    } while (cursor.moveToNext());
                }
            }
            //判断是否显示无联系人画面
            // This local count hides the new-friend count field. Here it is the number of contact
            // rows, and 0 for a null or empty cursor.
            int count = 0;
            if(cursor != null && cursor.getCount() > 0){
                count = cursor.getCount();
            }
            // With no devices and no contacts, the empty view is shown and the list shrinks to one
            // item height. The list keeps its visibility, and the side bar is hidden.
            if(allDeviceCount <= 0 && count <= 0){
                LogUtil.d("显示异常页，隐藏列表");
                noContactView.setVisibility(View.VISIBLE);

                int height = (int) (NetPhoneApplication.getContext().getResources().getDimension(R.dimen.contact_item_height));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
                dragListView.setLayoutParams(lp);
                sideBar.setVisibility(View.GONE);
            }else{
                LogUtil.d("显示列表，隐藏异常页");
                noContactView.setVisibility(View.GONE);
                dragListView.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                dragListView.setLayoutParams(lp);
                sideBar.setVisibility(View.VISIBLE);
            }
            // The sort runs only when rows exist. It holds the list lock, then posts
            // UPDATE_AFTER_SORT to the main handler.
            if (cursor != null && cursor.getCount() > 0){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (list) {
                            sortListData();
                        }
                        handler.sendEmptyMessage(UPDATE_AFTER_SORT);
                    }
                }).start();
            }else{

                // With no rows, the invite button in the empty view opens SendVcardActivity with
                // the join-friend flag. The listener is set again on every empty reload.
                TextView inviteBtn = (TextView) contentView.findViewById(R.id.invite_register_in_no_date_view);
                inviteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d("onClick:点击添加通讯录好友");
                        Intent intent = new Intent(getActivity(),SendVcardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(SendVcardActivity.ACTIVITY_FLAG,SendVcardActivity.JOIN_FRIEND_ACTIVITY);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }
	}


    // 广播接收
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logBegin();
            // XOR is true only when the adapter's stored status and the current connectivity
            // differ, so the adapter is updated only on a real change. The reload runs either way.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                logD("mReceiver  CONNECTIVITY_ACTION");
                boolean isConnectNetWork = NetWorkUtil
                        .isNetworkConnected(NetPhoneApplication.getContext());
                if (cursorAdapter != null) {
                    if (cursorAdapter.getNetworkStatus() ^ isConnectNetWork) {
                        cursorAdapter.setNetStatus(isConnectNetWork);
                        logD("更新列表高亮状态");
                    }
                    LogUtil.d("");
                    updateData();
                }
            } else if (BizConstant.FAMILY_DATA_UPDATE_ACTION.equals(intent.getAction())) {
                logD("监听i回家好友添加，删除广播");
                updateData();
            } else if (ACTION_CLOSE_I_KNOW.equals(intent.getAction())) {

            } else if (ACTION_SHOW_I_KNOW_TO_FRIST.equals(intent.getAction())) {
                // Moves the list to its first row.
                dragListView.setSelection(0);
            }
            logEnd();
        }
    };

    /**
     * Built on the main thread with the fragment, so both the sort result and queryRunnable are
     * handled there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_AFTER_SORT:
                    // The sort thread can finish after onDestroyView. Its result is dropped then.
                    if(!isDestroy){
                        synchronized (list) {
                            // The copies are taken under the lock, so a later sort clearing
                            // positonMap or subMap cannot change what the adapter holds.
                            cursorAdapter.setSection(new HashMap<String,Integer>(positonMap),illegalDataCount,new HashMap<String,Integer>(subMap));
                        }
                        cursorAdapter.notifyDataSetChanged();
                    }else{
                        LogUtil.d("界面已销毁，不刷新");
                    }
                    break;
            }
        }
    };

    /**
     * Must run with the list lock held. It rebuilds positonMap, subMap and illegalDataCount, and
     * reorders list as: the groupType "1" rows, then rows with an ASCII-letter first character,
     * then rows above char 255, then the rest.
     */
    private void sortListData() {
        logD("联系人排序");
        if (list != null) {
            positonMap.clear();
            subMap.clear();
            illegalDataCount = 0;
            List<ContactFriendPo> tempList = new ArrayList<ContactFriendPo>();
            List<ContactFriendPo> tempList2 = new ArrayList<ContactFriendPo>();
            int size = list.size();
            int tempsize = templistforxin.size();

            // With three groupType "1" rows, "★" ends at index 2 in positonMap and count 3 in
            // subMap. The first pass sets currentSortKey to "★", so the later lookups read that
            // count.
            if (tempsize > 0) {
                for (int tempcount = tempsize - 1; tempcount >= 0; tempcount--) {
                    String sortKey = "★";
                    if (subMap.get(sortKey) != null) {
                        subMap.put(sortKey, subMap.get(currentSortKey) + 1);
                    } else {
                        subMap.put(sortKey, 1);
                    }
                    if (positonMap.get(sortKey) == null) {
                        currentSortKey = sortKey;
                        positonMap.put(sortKey, tempcount);
                    }
                }
            }
            currentSortKey = "";
            // Walks backward over the indices from tempsize up. Removing the current index only
            // shifts rows that have already been visited.
            for (int count = size - 1; count >= tempsize+0; count--) {
                String sortKey = list.get(count).getPym();
                if (TextUtils.isEmpty(sortKey)) {
                    tempList.add(list.get(count));
                    list.remove(count);
                    if (!TextUtils.isEmpty(currentSortKey)) {
                        if (subMap.get(currentSortKey) != null) {
                            subMap.put(currentSortKey, subMap.get(currentSortKey) + 1);
                        } else {
                            subMap.put(currentSortKey, 1);
                        }
                    }
                } else {
					   // Only the first character counts, upper-cased. Example: pyms amy, "", bob
					   // give B at index 2, the empty row moved out with subMap B = 1, and A at
					   // index 0.
					   sortKey = sortKey.substring(0, 1).toUpperCase();
                    // Single-character strings compare by char value, so any first character above
                    // char 255 goes to tempList2.
                    if(sortKey.compareTo(max)>0){
                        tempList2.add(list.get(count));
                        list.remove(count);
                        if (!TextUtils.isEmpty(currentSortKey)) {
                            if (subMap.get(currentSortKey) != null) {
                                subMap.put(currentSortKey, subMap.get(currentSortKey) + 1);
                            } else {
                                subMap.put(currentSortKey, 1);
                            }
                        }
                    } else if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(sortKey)) {
                        // Only the first time a letter is met is recorded, which in this backward
                        // walk is its highest index.
                        if (positonMap.get(sortKey) == null) {
                            currentSortKey = sortKey;
                            positonMap.put(sortKey, count);
                        }
                    } else {
                        // Digits, symbols and other characters up to char 255 go to tempList, like
                        // empty pyms. Example: alice, bob, "", 9x end as alice, bob, 9x, "" with
                        // illegalDataCount 2.
                        tempList.add(list.get(count));
                        list.remove(count);
                        if (!TextUtils.isEmpty(currentSortKey)) {
                            if (subMap.get(currentSortKey) != null) {
                                subMap.put(currentSortKey, subMap.get(currentSortKey) + 1);
                            } else {
                                subMap.put(currentSortKey, 1);
                            }
                        }
                    }
                }

            }
            // Both tail lists were filled walking backward, so each holds its rows in reverse of
            // their earlier order. Their sizes add up to illegalDataCount.
            if (tempList2 != null && tempList2.size() > 0) {
                illegalDataCount = illegalDataCount + tempList2.size();
                list.addAll(tempList2);
            }
            if (tempList != null && tempList.size() > 0) {
                illegalDataCount = illegalDataCount + tempList.size();
                list.addAll(tempList);
            }
            // Prepends the groupType "1" rows by appending the reordered list after them, then
            // copying the result back into list.
            templistforxin.addAll(list);
            list.clear();
            list.addAll(templistforxin);
        }
    }

}
