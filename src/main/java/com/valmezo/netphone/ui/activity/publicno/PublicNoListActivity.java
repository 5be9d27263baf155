/*
 * Shows the signed-in user's subscribed channel list. onCreate first fills the adapter from a
 * cached JSON result, then asks TotiPotentListView to load data, which calls back into
 * doInBackGround for each page. doInBackGround requests 30 rows per page through
 * EpgInterfaceManager. On success it saves page 1 back into the same cache entry, parses the rows
 * into PublicNoEntity objects and returns them through the helper's updateView. A subscribe
 * broadcast from the detail screen triggers a reload, and showNoDataView and hideNoDataView swap
 * the empty-state view with the list.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.netphone.bean.PublicNoEntity;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.component.pulltorefresh.LoadMoreListView;
import com.valmezo.netphone.component.pulltorefresh.LoadMorePullToreshView;
import com.valmezo.netphone.component.pulltorefresh.PublicNoListAdapter;
import com.valmezo.netphone.component.pulltorefresh.PullToRefreshView;
import com.valmezo.netphone.component.pulltorefresh.RequestDataAsyncTask;
import com.valmezo.netphone.component.pulltorefresh.TotiPotentListView;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicNoListActivity extends BaseActivity implements TotiPotentListView.ICommViewListener,TotiPotentListView.IShowNoDataViewListener{
	/**
	 * Static flag that other classes can read. It is set in onCreate and cleared in onDestroy, so
	 * it is true only while an instance of this screen exists.
	 */
	public static boolean noListActivity = false;
	TotiPotentListView loadDataView = null;
	PublicNoListAdapter adapter = null;
	LoadMoreListView loadMoreListView = null;
	LoadMorePullToreshView loadMorePullToreshView = null;
	PullToRefreshView pullToRefreshView = null;
	String defaultTitle = "";
	/**
	 * Overwritten from "totalcount" on every successful response and passed to updateView. After a
	 * failed request it keeps the previous value.
	 */
	public int totalCount = 0;
	/**
	 * 视频号数据本地缓存
	 */
	private PublicNOCacheDao publicNoCacheDao = null;
	/**
	 * Stays null when the cache query finds nothing. doInBackGround uses that null to decide
	 * whether the request manager shows toasts.
	 */
	private PublicNOCacheBean publicNOCacheBean = null;
	/**
	 * Becomes true only when the cache yields at least one entity. When true, doInBackGround skips
	 * the loading dialog because the list already has content.
	 */
	private boolean localCacheisNotEmpty = false;
	//没数据界面
	private View noDataView = null;
	
	
	public PublicNoListActivity() {
		
	}
	
	public PublicNoListActivity(String defaultTitle) {
		this.defaultTitle = defaultTitle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_no_layout);
		noListActivity = true;
		initTitleBar();
		noDataView = this.findViewById(R.id.no_data_view);
		TextView noDataTxt = (TextView)noDataView.findViewById(R.id.tvNotDataTxt);
		noDataTxt.setText(this.getResources().getString(R.string.no_v_subscribed));
		noDataView.setVisibility(View.GONE);
		loadDataView = (TotiPotentListView) findViewById(R.id.loaddataview);
		loadDataView.setIShowNoDataViewListener(this);
		// Pull-to-refresh is turned off, so reloads come only from initData calls: the one at
		// startup and the one from the subscribe broadcast.
		loadDataView.setPullToreshareEnable(false);
		loadDataView.setNoDataShowLayout(true);
	
		loadDataView.setNodateMsg(this.getResources().getString(R.string.no_v_subscribed));
		loadDataView.setCommViewListener(this);
		loadMoreListView = loadDataView.getLoadMoreListView();
	     //设置点中某条视频号后，跳转
		 loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MobclickAgent.onEvent(PublicNoListActivity.this, "10058");
					LogUtil.d("onItemClick:position=" + position);
					// The clicked item is the PublicNoEntity the adapter holds. Its int id is
					// turned into a String by concatenating it with "".
					PublicNoEntity entity = (PublicNoEntity) loadMoreListView.getItemAtPosition(position);
					UIHelper.goToPublicNoMainActivity(PublicNoListActivity.this,
							entity.getPublicId()+"",entity.getPublicName(),entity.getCustomNo());
					
				}
			});
		loadDataView.setListViewDriver(0);
		// The adapter must exist before initLocalData runs, because that method fills it through
		// setList.
		adapter = new PublicNoListAdapter(PublicNoListActivity.this);
		loadMoreListView.setAdapter(adapter);

		//加载数据
		initLocalData();
		// Cached rows are already on screen at this point. initData then calls doInBackGround,
		// whose results go back to the list through updateView.
		loadDataView.initData(this,"getsubscribepublicno");
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d("onNewIntent");
	}


	@Override
	public void onResume() {
		super.onResume();
		IntentFilter myIntentFilter = new IntentFilter();
		// Only this action is registered, so onReceive sees nothing else. The receiver is
		// unregistered in onDestroy.
		myIntentFilter.addAction(PublicMpDetailActivity.BROADCAST_SUBSCRIBE);
		//注册广播,何时侦听，何时注销
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		noListActivity = false;
	}
	/**
	 * 加载本地缓存数据
	 */
	private void initLocalData() {
		LogUtil.d("begin:");
		publicNoCacheDao = new PublicNOCacheDao(this);
		// The cache key is the subscription URL plus empty params. doInBackGround writes its
		// page-1 results under this same key, so this reads the last first page fetched.
		publicNOCacheBean = publicNoCacheDao.queryCache(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL, "getsubscribepublicno"),"");
		
		if (publicNOCacheBean != null && !TextUtils.isEmpty(publicNOCacheBean.getResult())) {
			LogUtil.d("bean.result=" + publicNOCacheBean.getResult());

			ArrayList<Object> arrayList = new ArrayList<Object>();
			try {
				// The cached string is the "pagingrows" object saved by doInBackGround, so "rows"
				// is read directly from its top level.
				JSONObject resultObj = new JSONObject(publicNOCacheBean.getResult());
				JSONArray rowArray = resultObj.optJSONArray("rows");
				if (rowArray != null && rowArray.length() > 0) {
					for (int i = 0; i < rowArray.length(); i++) { 
						PublicNoEntity entity = new PublicNoEntity();  
						JSONObject rowObj = rowArray.optJSONObject(i);
						if (rowObj == null) {
							LogUtil.d("第[" + i + "]条数据为null");
							continue;
						}
                        //id
						String id = rowObj.optString("id");
						//视频号
						String videono = rowObj.optString("videono");
                        //logo地址
						String logourl = rowObj.optString("logourl");
                        //视频号名称
						String name = rowObj.optString("name");
						//亦见号
						String customNo = rowObj.optString("customerno");
						
						// If id is not numeric text, parseInt throws. The generic Exception catch
						// below then drops the whole cached list, and neither the adapter nor the
						// no-data view is changed.
						entity.setPublicId(Integer.parseInt(id));
						entity.setPublicNube(videono);
						entity.setLogoUrl(logourl);
						entity.setPublicName(name);
						entity.setCustomNo(customNo);
						arrayList.add(entity);
					}
					// The list can still be empty when every row is null. For example, three null
					// rows are skipped, which gives size 0 and shows the empty-state view.
					if(arrayList.size() <= 0){
						LogUtil.d("取本地缓存数据： arrayList.size() <= 0");
						showNoDataView();
					}else{
						LogUtil.d("本地有缓存数据，刷新页面");
						localCacheisNotEmpty = true;
						adapter.setList(arrayList, true);
					}
					
				} else {
					LogUtil.d("取本地缓存数据： rowArray为空 or size=0");	
					showNoDataView();
				}

			} catch (JSONException e) {
				// A parse failure leaves the adapter empty and does not toggle either view, so the
				// screen keeps its initial layout.
				LogUtil.e("JSONException:",e);
			} catch (Exception e) {
				LogUtil.e("Exception:",e);

			}
		} else {
			LogUtil.d("本地无缓存数据");
			showNoDataView();

		}
	}
	private void initTitleBar()
	{
		TitleBar bar = getTitleBar();
		
		bar.enableBack();
		bar.setTitle(this.getResources().getString(R.string.v_channel));
		
		bar.enableRightBtn(null, R.drawable.btn_meetingfragment_addmeet, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick stops rapid taps from opening several search screens.
				if (!CommonUtil.isFastDoubleClick()) {
					Intent it = new Intent(PublicNoListActivity.this, SeekPublicNoActivity.class);
					startActivity(it);
				}
			}
		});
		
	}
	
	/**
	 * Builds the activity with the one-argument constructor, which only stores the title in
	 * defaultTitle.
	 */
	public static PublicNoListActivity newInstance(String title)
	{
		return new PublicNoListActivity(title);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(PublicMpDetailActivity.BROADCAST_SUBSCRIBE)) {
				LogUtil.d("收到 公众号详情页面 广播，开始重新加载 已订阅公众号");
				// Reloads from the first page, so a subscription change made on the detail screen
				// is reflected here.
				loadDataView.initData(PublicNoListActivity.this,"getsubscribepublicno");
			}
		}
	};

	@Override
	public void doInBackGround(final int currentPage,final RequestDataAsyncTask.RequestWebDataHelpr requestWebDataHepr,final String _interfaceName) {
			//没有本地缓存的情况, 才提示 timeoutContent
	     EpgInterfaceManager epgManager = new EpgInterfaceManager(PublicNoListActivity.this, new EpgInterfaceManager.EpgInterfaceListener() {
			
			@Override
			public void onResult(String _interfaceName, boolean isSuccess, String result) {
				LogUtil.d("currentPage="+currentPage);
				LogUtil.d("isSuccess=" + isSuccess + "|_interfaceName=" + _interfaceName + "|result=" + result);
				ArrayList<Object> arrayList = new ArrayList<Object>();
			
					if (isSuccess) {
						// On success the list view is shown before parsing starts, even if the
						// response turns out to have no rows.
						PublicNoListActivity.this.hideNoDataView();
                         
						try {
							JSONObject bodyObj = new JSONObject(result);
							
							JSONObject pagingrows = bodyObj.optJSONObject("pagingrows");
								
							LogUtil.d("currentPage=" + currentPage);
							// Only page 1 is written to the cache. The cache therefore always
							// holds the first page of at most 30 rows, which initLocalData reads
							// on the next launch.
							if (1 == currentPage) {
								PublicNOCacheBean bean = new PublicNOCacheBean();
								bean.setParams("");
								bean.setUrl(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL, "getsubscribepublicno"));
								bean.setResult(pagingrows.toString());
								publicNoCacheDao.insertOrUpdateCache(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL, "getsubscribepublicno"),"",bean);
							}
							
							totalCount = pagingrows.optInt("totalcount");
							
							// A missing or empty "rows" array leaves arrayList empty, and
							// updateView is still called with isSuccess true.
							JSONArray rowsArray = pagingrows.optJSONArray("rows");
							
							//添加数据实体
							if (rowsArray != null && rowsArray.length() > 0) {
								for (int i = 0; i < rowsArray.length(); i++) {
									PublicNoEntity entity = new PublicNoEntity();

									JSONObject rowObj = rowsArray.optJSONObject(i);
									if (rowObj != null) {
										//id
										String id = rowObj.optString("id");
										//视频号
										String videono = rowObj.optString("videono");
			                              //logo地址
										String logourl = rowObj.optString("logourl");
			                             //视频号名称
										String name = rowObj.optString("name");
										//亦见号
										String customNo = rowObj.optString("customerno");
										entity.setPublicId(Integer.parseInt(id));
										entity.setPublicNube(videono);
										entity.setLogoUrl(logourl);
										entity.setPublicName(name);
										entity.setCustomNo(customNo);
										arrayList.add(entity);
									}
								}
							}
						} catch (JSONException e) {
							LogUtil.e("JSONException:",e);
							// On malformed JSON, any rows parsed so far are discarded and the call
							// is reported as failed. updateView then gets an empty list with
							// isSuccess false.
							arrayList.clear();
							isSuccess = false;
						}
					} else {
						LogUtil.d("获取本地已订阅公众号失败：" + result);
					}
				    
					
					// This is the single exit for both success and failure, so the list view
					// always learns how the request for this page ended.
					requestWebDataHepr.updateView(isSuccess, arrayList,totalCount);			
			}
		});
		String selfNubeNUmber = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
		// Toasts are shown only when no cache entry existed, because otherwise the user already
		// sees cached rows.
		epgManager.setShowToast(publicNOCacheBean == null);
		// Requests page currentPage with a page size of 30 for the logged-in number. The number
		// read from preferences defaults to an empty string.
		epgManager.getSubScribePublicNo(selfNubeNUmber , currentPage, 30);
		if (!localCacheisNotEmpty) { 
			// The wait dialog appears only when the cache did not fill the list.
			epgManager.setShowWaitDailog(true,this.getResources().getString(R.string.loading_data));
		}
		// run is called last, after the listener, request parameters and dialog settings have all
		// been set.
		epgManager.run();
	}

	@Override
	public void callBackListData(List<Object> list,String _interfaceName) {
		// The list view helper delivers a page's entities here, and they are handed to the adapter
		// with the same true flag used for the cached data.
		adapter.setList(list, true);
	}

	@Override
	public void onHeadRefresh(String _interfaceName) {
		// Empties the adapter before a refresh from the head, so page 1 results do not add to the
		// old rows.
		adapter.clear();
	}
		
	@Override
	public void showNoDataView()
	{
		LogUtil.begin("");
		// The two views are toggled as a pair, so showNoDataView and hideNoDataView each leave
		// exactly one of them visible.
		noDataView.setVisibility(View.VISIBLE);
		loadDataView.setVisibility(View.GONE);
	}
    public void hideNoDataView()
    {
    	LogUtil.begin("");
    	noDataView.setVisibility(View.GONE);
    	loadDataView.setVisibility(View.VISIBLE);
    }
}
