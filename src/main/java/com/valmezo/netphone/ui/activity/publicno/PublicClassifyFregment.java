/*
 * Shows one category's content items as a paged grid. onActivityCreated first fills the grid from
 * a locally cached first page, keyed by the contents URL and parentid, or shows the no-data view.
 * It then asks the grid component to load data, and the component calls doInBackGround once per
 * page. The response callback parses the rows into the shared hisContentList: on page 1 it first
 * rewrites the cache and empties the list. It then hands the whole accumulated list back through
 * updateView, and callBackListData passes lists on to the adapter.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.netphone.component.pulltorefresh.RequestDataAsyncTask;
import com.valmezo.netphone.component.pulltorefresh.TotiPotentGridView;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseFragment;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号所有内容
 */
public class PublicClassifyFregment extends BaseFragment implements TotiPotentGridView.ICommViewListener,TotiPotentGridView.IShowNoDataViewListener{

	private TotiPotentGridView loadDataView = null;
	private GridView gridView = null;
	private PublicNoGridViewAdapter indexAdapter;
	/**
	 * Filled from "totalcount" in the latest response or cache and reported with each page;
	 * Integer.parseInt throws NumberFormatException on a missing or non-numeric value, which the
	 * JSONException handlers do not catch.
	 */
	public  int totalCount = 0;
	/**
	 * Holds the items of every page loaded so far; only a page-1 response empties it, so each
	 * later page appends and updateView always receives the full list.
	 */
	private final List<Object> hisContentList = new ArrayList<Object>();
	private PublicNOCacheDao publicNoCacheDao =null;
	/**
	 * Database id of the cache row found by initLocalData, 0 when none was found; when positive, a
	 * page-1 response deletes that row before inserting the new one.
	 */
	private  int id=0;
	/**
	 * Cache row read at start; while it is null, network requests show a toast and a wait dialog.
	 */
	private PublicNOCacheBean publicNOCachebean =null;
	private View contentView;
	private  View notDataView = null;  

	private  String parentid;

	private int  publicNo ;

	/**
	 * Must run before onActivityCreated, because the adapter, the cache lookup and every request
	 * read publicNo and parentid.
	 */
	public  void	setArgs(int pubno,String id){
		parentid = id ;
		publicNo = pubno;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("onSaveInstanceState");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			LogUtil.d("onCreateView savedInstanceState != null");
		}
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		contentView = inflater.inflate(R.layout.classify_item_layout,
				container, false);
		return contentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// contentView was set by onCreateView, which runs before this callback.
		loadDataView = (TotiPotentGridView) contentView.findViewById(R.id.classify_gridview); 
		notDataView = contentView.findViewById(R.id.no_data_view);  
		TextView noDataTxt = (TextView)notDataView.findViewById(R.id.tvNotDataTxt);
		noDataTxt.setText(getResources().getString(R.string.public_classify_no_data));
		// Hidden until initLocalData or the callbacks decide which view to show.
		notDataView.setVisibility(View.GONE);
		loadDataView.setIShowNoDataViewListener(this);  
		loadDataView.setPullToreshareEnable(false);
		loadDataView.setNoDataShowLayout(true);
		loadDataView.setNodateMsg(getResources().getString(R.string.public_classify_no_data));
		loadDataView.setCommViewListener(this);
		gridView = loadDataView.getGridView();
		gridView.setVerticalScrollBarEnabled(false);
		indexAdapter = new PublicNoGridViewAdapter(getActivity(),publicNo);
		gridView.setAdapter(indexAdapter);
		// Shows cached rows before the network request starts and sets id and publicNOCachebean,
		// which doInBackGround reads.
		initLocalData();
		//查询公众号图文数据
		loadDataView.initData(getActivity(),"all_content_public");
	}

	/**
	 * Requests page currentPage, 30 rows per page, from the contents interface; the result arrives
	 * asynchronously in onResult, which always ends by calling updateView.
	 */
	@Override
	public void doInBackGround(final int currentPage, final RequestDataAsyncTask.RequestWebDataHelpr requestWebDateHepr) {

		EpgInterfaceManager epg = new EpgInterfaceManager(getActivity(), new EpgInterfaceManager.EpgInterfaceListener() {

			@Override
			public void onResult(String _interfaceName, boolean isSuccess,
					String result) {
				LogUtil.d("PublicClassifyFregment _interfaceName " + _interfaceName
						+ " result: " + result +" isSuccess" +isSuccess);
				// On failure the list is left unchanged, and updateView still receives the earlier
				// accumulated items with isSuccess false.
				if (isSuccess) { 
					hideNoDataView(); 
					try {
						JSONObject bodyObj = new JSONObject(result);
						if (bodyObj != null) {
							// Expects {"pagingrows": {"totalcount": ..., "rows": [...]}};
							// optString returns the nested object as JSON text, which is parsed
							// again here.
							String pagingrows = bodyObj.optString("pagingrows");
							JSONObject obj = new JSONObject(pagingrows);
							totalCount = Integer.parseInt(obj.optString("totalcount"));
							String rows = obj.optString("rows");
							JSONArray array = new JSONArray(rows);
							// Only the first page is cached, under the same URL and parentid pair
							// that initLocalData queries. Clearing the list here means reloading
							// page 1 replaces items instead of appending duplicates.
							if(1== currentPage){
								PublicNOCacheBean cacheBean = new PublicNOCacheBean();
								cacheBean.setUrl(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL,"getcontents"));
								cacheBean.setParams(parentid+"");
								cacheBean.setResult(pagingrows);
								if(id>0){
									publicNoCacheDao.deleteCacheById(id);
								}
								publicNoCacheDao.insertCache(cacheBean);
								hisContentList.clear();
							}
							// Each row becomes a PublicNoContent carrying id, imageurl, name and
							// haslivemedia; the same mapping is used for cached rows in
							// initLocalData.
							if (array != null && array.length() >0) { 
								for(int i=0;i<array.length();i++){
									PublicNoContent pNoContent = new PublicNoContent();
									pNoContent.setId(array.optJSONObject(i).optInt("id"));
									pNoContent.setImageUrl(array.optJSONObject(i).optString("imageurl"));
									pNoContent.setName(array.optJSONObject(i).optString("name"));
									pNoContent.setHasLiveMedia(array.optJSONObject(i).optBoolean("haslivemedia"));
									hisContentList.add(pNoContent);
								}
							}
						}
					} catch (JSONException e) {
						LogUtil.e("解析数据出错", e);
					}
				} else {
					LogUtil.d("查询分类内容失败");
				}
				Log.d("ClassifyFregment", "ClassifyFregment:onResult----"+hisContentList.size()+String.valueOf(hisContentList));
				// Passes the fragment's own accumulated list instance together with the latest
				// totalCount.
				requestWebDateHepr.updateView(isSuccess,hisContentList,totalCount);

			}
		});
		LogUtil.d("PublicClassifyFregment currentpage "+currentPage +" hisContentList size: "+hisContentList.size()
				+ hisContentList);
		epg.getContents(parentid, currentPage, 30);
		// A cached page already on screen turns off the toast and the wait dialog, so the refresh
		// runs silently; both are set before run.
		epg.setShowToast(publicNOCachebean==null);
		epg.setShowWaitDailog(publicNOCachebean==null,"正在加载数据");
		epg.run();


	}

	@Override
	public void callBackListData(List<Object> list) {
		LogUtil.d("PublicClassifyFregment callBackListData  list size: "+list.size() + list);
		// An empty list hides the grid, but notDataView stays as it was.
		if(list ==null || list.size()==0){
			loadDataView.setVisibility(View.GONE);
		}else{
			loadDataView.setVisibility(View.VISIBLE);
			indexAdapter.setData(list);
		}
	}

	@Override
	public void onHeadRefresh() {
		// Drops the adapter's items when the component signals a head refresh.
		indexAdapter.clear();
	}

	/*将本地缓存数据显示*/
	public void initLocalData() {
		// Parses the cached pagingrows text with the same row mapping as doInBackGround. It builds
		// a new list rather than filling hisContentList, so the first network page is not appended
		// to the cached rows.
		List<Object> contentList = new ArrayList<Object>();
		publicNoCacheDao = new PublicNOCacheDao(getActivity());
		// Lookup key is the contents URL plus parentid as a string, the same pair written after a
		// page-1 response.
		publicNOCachebean = publicNoCacheDao.queryCache(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL,"getcontents"), parentid+"");
		if(publicNOCachebean != null && !TextUtils.isEmpty(publicNOCachebean.getResult())){
			LogUtil.d("ClassifyFregment initLocalData:----"+publicNOCachebean.getResult() + publicNOCachebean.getParams());
			LogUtil.d("bean.result="+ publicNOCachebean.getResult());
			id = publicNOCachebean.getId();
			try {
				JSONObject  pagingrows = new JSONObject(publicNOCachebean.getResult());
				totalCount = Integer.parseInt(pagingrows.optString("totalcount"));
				String rows = pagingrows.optString("rows");
				JSONArray array = new JSONArray(rows);
				if (array != null && array.length() >0) { 
					for(int i=0;i<array.length();i++){
						PublicNoContent pNoContent = new PublicNoContent();
						pNoContent.setId(array.optJSONObject(i).optInt("id"));
						pNoContent.setImageUrl(array.optJSONObject(i).optString("imageurl"));
						pNoContent.setName(array.optJSONObject(i).optString("name"));
						pNoContent.setHasLiveMedia(array.optJSONObject(i).optBoolean("haslivemedia"));
						contentList.add(pNoContent);
					}
				}
			} catch (JSONException e) {
				LogUtil.e("解析数据出错", e);
			}
			// A cache that holds zero rows or fails to parse shows the no-data view instead of an
			// empty grid.
			if(contentList.size()==0){
				loadDataView.setVisibility(View.GONE);
				showNoDataView();
			}else{
				loadDataView.setVisibility(View.VISIBLE);
				hideNoDataView();
				indexAdapter.setData(contentList);
			}
		}else{
			LogUtil.d("本地无缓存数据");
			showNoDataView();
		}

	}

	/**
	 * onPause and onResume both call logBegin.
	 */
	public void onPause() {  
		super.onPause();  
		logBegin();
	}  
	public void onResume() {  
		super.onResume(); 
		logBegin();
	}

	@Override
	public void showNoDataView() {							
		// showNoDataView and hideNoDataView always set the two views to opposite visibility.
		notDataView.setVisibility(View.VISIBLE);
		loadDataView.setVisibility(View.GONE); 			
	}

	public void hideNoDataView(){
		notDataView.setVisibility(View.GONE);
		loadDataView.setVisibility(View.VISIBLE);
	}
}
