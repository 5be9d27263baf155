/*
 * Lists nearby users found by a Baidu LBS cloud nearby search around the device's location.
 * onCreate requests a location fix, and mHandler receives it. On a GPS or network fix the handler
 * stores the location, uploads the user's Base64-encoded number with it and starts a paged search;
 * on any other fix type it shows the failure layout and may offer GPS settings. onGetSearchResult
 * turns each returned POI into a NearByInfo, leaves out the user's own entry, appends the page to
 * the adapter and decides whether pull-to-load stays enabled. onLoadMore requests the next page
 * through pageIndex, and a 30-second timer started with each search can switch the screen to the
 * empty state.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.baidu.lbs.helper.BDLocHelper;
import com.baidu.lbs.helper.BDPoiHelper;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.netphone.bean.NearByInfo;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.netphone.component.NearByListView;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.adapter.NearbyAdapter;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearbyActivity extends BaseActivity implements CloudListener, NearByListView.IXListViewListener {

	public static final int ACTION_LOCATION_RESULT = 1;
	
	/**
	 * Sent with every nearby search as the access key and the geotable to query.
	 */
	public static final String BD_LBS_AK = "YOUR_BAIDU_LBS_AK";
	public static final int BD_GEOTABLE_ID = 98186;

	/**
	 * Keys read from each POI's extras map; a key that is absent becomes an empty string.
	 */
	public static final String COLUMN_HEADER_URL = "imgurl"; // 用户头像
	public static final String COLUMN_NUBE_NUMBER = "nubeNumber"; // 用户扭呗号
	public static final String COLUMN_SEX = "sex"; // 用户性别，字符串
	
	private static final int LOCATION_FLAG_YES = 1;
	private static final int LOCATION_FLAG_NO = 0;

	private NearByListView mListView;
	private NearbyAdapter mAdapter;
	private View view;
	private View noNeayByView;
	private View locationFailView;

	private BDLocHelper bdLocHelper = null;
	private BDLocation myLocation = null;
	private String myNubeNumber = "";
	
	/**
	 * Zero-based page sent with the next search; only onGetSearchResult advances it, and only
	 * while more pages remain.
	 */
	private int pageIndex = 0;

	private static final int PAGE_CNT = 10;
	private static final int MAX_CNT = 100;
	/**
	 * Set when the user opens GPS settings from the dialog, so onResume asks for a location again
	 * on return.
	 */
	private int requestLocFlag = LOCATION_FLAG_NO;
	
	/**
	 * Starts at 1 and becomes 0 at the first accepted result, and nothing shown sets it back to 1.
	 * Only timers that expire before that result can mark a timeout. Once isTimeout is true it
	 * stays true, and every later search reply is ignored.
	 */
	private int queryTimeout = 1;
	private boolean isTimeout = false;

	/**
	 * 接收定位结果消息，定位成功后检索附近的人
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ACTION_LOCATION_RESULT:
				// 处理结果
				BDLocation location = (BDLocation) msg.obj;
				// Only GPS and network fixes are used; any other location type goes to the failure
				// branch.
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {

					myLocation = location;
					// Encoded with Base64.DEFAULT so that it matches the decode applied to
					// COLUMN_NUBE_NUMBER in onGetSearchResult.
					BDPoiHelper.saveNubePoi(myLocation, Base64.encodeToString(myNubeNumber.getBytes(), Base64.DEFAULT));
					nearBySearch();
				} else {
					view.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					locationFailView.setVisibility(View.VISIBLE);

					// 判断GPS是否可用，显示设置GPS的提示信息
					if (!AndroidUtil.isGPSOpen(NearbyActivity.this)) {
						CommonDialog dialog = new CommonDialog(NearbyActivity.this, getLocalClassName(),
								2101);
						dialog.setTitle(R.string.galnefenStateDlg_title);
						dialog.setMessage(R.string.set_gps_msg);
						dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
							@Override
							public void onBtnClicked() {
								// 进入GPS设置界面
								LogUtil.d("跳转到GPS设置界面");
								requestLocFlag = LOCATION_FLAG_YES;
								startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}

						}, R.string.setting_set_str);
						dialog.setCancleButton(null, R.string.btn_cancle);
						dialog.showDialog();
					} else {
						Toast.makeText(NearbyActivity.this, R.string.bearby_loc_fail, Toast.LENGTH_SHORT).show();
					}
				}

				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logBegin();
		setContentView(R.layout.nearby_activity);

		CloudManager.getInstance().init(this);

		bdLocHelper = new BDLocHelper(this, mHandler);

		myNubeNumber = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");

		mListView = (NearByListView) findViewById(R.id.xListView);
		view = findViewById(R.id.notice_loading_layout);
		noNeayByView = findViewById(R.id.no_nearperson_layout);
		locationFailView = findViewById(R.id.location_fail_layout);

		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		initTitleBar();

		bdLocHelper.requestLoc();

		// Created with no data and the device width; rows arrive only through appendPageData.
		mAdapter = new NearbyAdapter(this, null, AndroidUtil.getDeviceSize(NearbyActivity.this).x);
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_FLING) {
					logD("列表正在滚动...");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
	}

	private void onLoad() {
		mListView.stopLoadMore();
		mListView.setRefreshTime(getString(R.string.refesh_time));
	}

	@Override
	public void onLoadMore() {
		// Waits one second before searching. Without a stored location it only stops the load-more
		// indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (myLocation == null) {
					onLoad();
					return;
				}
		        // Pull-to-load stays off until onGetSearchResult enables it again, so a second
		        // pull cannot request the same page twice.
		        mListView.setPullLoadEnable(false);
				nearBySearch();
				onLoad();
			}

		}, 1000);
	}

	@Override
	public void hideLoadMore() {
	}

	private void nearBySearch() {
		NearbySearchInfo nearbySearchInfo = new NearbySearchInfo();
		nearbySearchInfo.ak = BD_LBS_AK;
		nearbySearchInfo.geoTableId = BD_GEOTABLE_ID;
		nearbySearchInfo.q = ""; // 检索关键字
		// "distance:1" sorts nearest first, and location is sent as "longitude,latitude" in that
		// order.
		nearbySearchInfo.sortby = "distance:1"; // 排序规则
		nearbySearchInfo.radius = 300000; // 搜索半径
		nearbySearchInfo.pageIndex = pageIndex; // 页码
		nearbySearchInfo.pageSize = PAGE_CNT; // 页面大小
		nearbySearchInfo.location = myLocation.getLongitude() + "," + myLocation.getLatitude(); // 经纬度，逗号为英文

		logD("nearbySearch" + CloudManager.getInstance());
		CloudManager.getInstance().nearbySearch(nearbySearchInfo);
		
		// Each search schedules its own check. If no reply has yet reset queryTimeout, the list is
		// replaced by the no-nearby layout.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (queryTimeout == 1) {
					isTimeout = true;
					mListView.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					noNeayByView.setVisibility(View.VISIBLE);
				}
				
			}
		},30000);
	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int error) {
	}

	@Override
	public void onGetSearchResult(CloudSearchResult result, int error) {
		// A reply that arrives after the timeout fired is dropped, so the empty state is not
		// overwritten.
		if (isTimeout) {
			return;
		}
		queryTimeout = 0;
		view.setVisibility(View.GONE);
		locationFailView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		List<NearByInfo> nearByInfoList = new ArrayList<NearByInfo>();
		if (result != null && result.poiList != null && result.poiList.size() > 0) {
			logD("onGetSearchResult, result length: " + result.poiList.size());
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (CloudPoiInfo info : result.poiList) {
				Map<String, Object> mapData = info.extras;

				NearByInfo nearInfo = new NearByInfo();
				if (mapData.containsKey(COLUMN_HEADER_URL)) {
					nearInfo.setHeadUrl(mapData.get(COLUMN_HEADER_URL).toString());
				} else {
					nearInfo.setHeadUrl("");
				}
				if (mapData.containsKey("Nickname")) {
					nearInfo.setNickName(mapData.get("Nickname").toString());
				} else {
					nearInfo.setNickName("");
				}
				if (mapData.containsKey(COLUMN_NUBE_NUMBER)) {
					// Reverses the Base64 encoding applied to the user's own number when it was
					// uploaded.
					nearInfo.setNubeNamber(new String(Base64.decode(
							mapData.get(COLUMN_NUBE_NUMBER).toString().getBytes(), Base64.DEFAULT)));
				} else {
					nearInfo.setNubeNamber("");
				}
				if (mapData.containsKey(COLUMN_SEX)) {
					nearInfo.setSex(mapData.get(COLUMN_SEX).toString());
				} else {
					nearInfo.setSex("");
				}
				nearInfo.setDistance(info.distance);
				nearInfo.setNickName(info.title);
				// The user's own entry is left out of the list but still counts in result.size,
				// which the paging check below uses.
				if (!myNubeNumber.equals(nearInfo.getNubeNumber())) {
					nearByInfoList.add(nearInfo);
				}
				LatLng ll = new LatLng(info.latitude, info.longitude);
				builder.include(ll);
			}
			int curCnt;
			if (mAdapter != null) {
				// Counts entries after this page is appended. For example, 90 listed plus 10 new
				// gives 100, which reaches MAX_CNT and ends paging. With pageIndex 2, a page of 10
				// and total 25, 2*10+10=30>=25 also ends it.
				curCnt = mAdapter.getCount() + nearByInfoList.size();
				// Stops paging on a short page, at the 100-entry cap, or when the entries fetched
				// from the server, counted before the user's own entry is dropped, reach the
				// total. pageIndex only advances while more pages remain.
				if (result.size < PAGE_CNT || pageIndex * PAGE_CNT + result.size >= result.total || curCnt >= MAX_CNT) {
					mListView.setPullLoadEnable(false);
				} else {
					pageIndex ++;
		            mListView.setPullLoadEnable(true);
				}
				mAdapter.appendPageData(nearByInfoList);
				// The adapter can still be empty here when the only hit was the user's own entry.
				if (mAdapter != null && mAdapter.getCount() == 0) {
					mListView.setVisibility(View.GONE);
					noNeayByView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// An empty or null reply shows the no-nearby layout only when nothing is listed yet;
			// pages already loaded stay visible.
			if (mAdapter != null && mAdapter.getCount() == 0) {
				mListView.setVisibility(View.GONE);
				noNeayByView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (requestLocFlag == LOCATION_FLAG_YES) {
			requestLocFlag = LOCATION_FLAG_NO;
			bdLocHelper.requestLoc();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending load-more and timeout runnables so that none touches the views after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		CloudManager.getInstance().destroy();
		if (bdLocHelper != null) {
			bdLocHelper.stopLoc();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void initTitleBar() {
		TitleBar mTitlebar = getTitleBar();
		mTitlebar.enableBack();
		mTitlebar.setTitle(getResources().getString(R.string.nearby_title));
	}

}
