/*
 * Shows a catalog's sub-categories as tabs over a ViewPager, with one page per entry of two
 * parallel name and id lists. onCreate reads the catalog id, its name and the public number from
 * the intent. The lists are seeded with a "全部" entry carrying the parent catalog id, and cached
 * sub-categories are appended. Only then is getcatalogs requested. Its callback replaces the
 * cache, rebuilds the lists on a non-empty result, and calls bindClassifyData, which builds a new
 * adapter and the secondary indicator whether or not the request succeeded.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.netphone.component.TabPageIndicator;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.activity.BaseFragmentActivitySYW;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号分类内容页
 */

public class PublicClassifyPalyActivity extends BaseFragmentActivitySYW{

	/**
	 * Intent extra keys; when absent, the catalog id defaults to 0 and the public number to 1.
	 */
	public final static String PUBLIC_CALALOG_ID = "public_calalog_id";
	public final static String PUBLIC_CALALOG_NAME = "public_calalog_name";
	public final static String PUBLIC_NO_ID = "public_no_id";

	private EpgInterfaceManager epg ;
	private int  calalogId ;
	private String clalaogName;

	private ViewPager pager;
	private TabPageIndicator indicator;
	private TabPageIndicator indicatorSe;
	private TextView emptyView;
	private TextView hideViw;
	private LinearLayout classifuLayout;
	private RelativeLayout indicatorLayout;
	private View line;
	private int screenLength;


	private PublicClassifyPlayAdapter adapter;
	/**
	 * Kept parallel: index i gives tab i's title and id, and index 0 is the "全部" entry with the
	 * parent catalog id.
	 */
	private List<String> clasifyNameList = new ArrayList<String>();
	private List<String> clasifyIdList = new ArrayList<String>();
	private PublicNOCacheDao mPublicNOCacheDao ;
	public  int publicNo = 1 ;
	/** ----分类缓存数据---*/
	private PublicNOCacheBean bean=null;

	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.begin("");
		setContentView(R.layout.classify_paly_layout);
		mPublicNOCacheDao = new PublicNOCacheDao(this);
		calalogId = getIntent().getIntExtra(PUBLIC_CALALOG_ID, 0);
		clalaogName = getIntent().getStringExtra(PUBLIC_CALALOG_NAME);
		publicNo = getIntent().getIntExtra(PUBLIC_NO_ID, 1);
		WindowManager wm = this.getWindowManager();
		// Screen width in pixels, compared later with the measured tab strip width.
		screenLength = wm.getDefaultDisplay().getWidth();
		initTitleBar();
		initView();
	}

	/**
	 * 初始化控件
	 */
	public  void initView(){
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicatorfi);
		emptyView = (TextView) findViewById(R.id.empty_classi_tv);
		hideViw = (TextView) findViewById(R.id.empty_hide_btn);
		classifuLayout = (LinearLayout) findViewById(R.id.viewpager_layout);
		indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorsecond_layout);
		line = findViewById(R.id.line);
		// Temporary adapter without data; bindClassifyData replaces it once the request completes.
		adapter = new PublicClassifyPlayAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		clasifyNameList.add("全部");
		clasifyIdList.add(calalogId+"");
		// Cached tabs are added first but appear only after the request finishes; they stay as the
		// tab set if it fails or returns an empty array.
		queryLocalData();
		queryData();
	}
	/*初始化标题栏信息*/
	private void initTitleBar() {
		 getTitleBar().setTitle(clalaogName);
		 getTitleBar().enableBack();
	}

	/**
	 * 查询分类数据
	 */
	public void queryData(){
		epg = new EpgInterfaceManager(this, new EpgInterfaceManager.EpgInterfaceListener() {

			@Override
			public void onResult(String _interfaceName, boolean isSuccess,String result) {
				LogUtil.d("PublicClassifyPalyActivity _interfaceName "+_interfaceName+" result: "+result+" isSuccess"+isSuccess);
				// On success the cache row is replaced even when the array is empty, but the lists
				// are reset only for a non-empty array, so an empty result keeps the cached tabs.
				if(isSuccess){
					try {
						JSONObject obj = new JSONObject(result);
						String obyResult=obj.optString("result");
						JSONArray array=new JSONArray(obyResult);
						PublicNOCacheBean  cacheBean= new PublicNOCacheBean();
						cacheBean.setUrl(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL,"getcatalogs"));
						cacheBean.setParams(calalogId+"");
						cacheBean.setResult(obyResult);
						// Deleting by URL and params before inserting keeps a single cached row
						// per catalog.
						mPublicNOCacheDao.deleteCacheById(cacheBean.getUrl(),cacheBean.getParams());
						mPublicNOCacheDao.insertCache(cacheBean);
						//刷新分类数据
						if (array != null && array.length() > 0) {
							clasifyNameList.clear();
							clasifyIdList.clear();
							clasifyNameList.add("全部");
							clasifyIdList.add(calalogId+"");
							for(int i=0;i<array.length();i++){
								JSONObject  rowObj = array.optJSONObject(i);
								clasifyIdList.add(rowObj.optString("id"));
								clasifyNameList.add(rowObj.optString("name"));
							}
						}
					} catch (JSONException e) {
						LogUtil.e("解析数据出错", e);
					}
				}
				// Runs on failure too, so cached or seed-only tabs are still bound and the wait
				// dialog is closed.
				bindClassifyData();
			}
		});
		epg.setShowWaitDailog(true, "正在加载数据");
		// The toast shows only when nothing was cached.
		epg.setShowToast(bean==null);
		epg.getCatalogs(calalogId+"");
		epg.run();
	} 
	/**
	 * 查询本地分类数据
	 */
	public void queryLocalData(){
		// Key is the getcatalogs URL plus the catalog id; the stored value is the raw "result"
		// array text.
		bean = mPublicNOCacheDao.queryCache(
				UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL,
						"getcatalogs"),
				calalogId+"");
		if(bean !=null && !TextUtils.isEmpty(bean.getResult())){
			LogUtil.d("PublicClassifyPalyActivity queryLocalData "+bean.getResult());
			try {
				JSONArray array=new JSONArray(bean.getResult());
				if (array != null && array.length() > 0) {
					for(int i=0;i<array.length();i++){
						JSONObject  rowObj = array.optJSONObject(i);
						clasifyIdList.add(rowObj.optString("id"));
						clasifyNameList.add(rowObj.optString("name"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 绑定分类数据
	 */
	public void bindClassifyData(){
		LogUtil.d("clasifyNameList: "+clasifyNameList.size() +" clasifyIdList: "+clasifyIdList.size());
		// Closes the wait dialog opened in queryData; epg is already assigned because this runs
		// only from its callback.
		epg.setShowWaitDailog(false, "正在加载数据");
		// The "全部" seed keeps the size at 1 or more. With only that entry, the divider and
		// secondary tab strip are hidden.
		if(clasifyNameList.size()>=1){
			if(adapter != null){
				//移除页
				adapter.clearFragmentsByTags();
				indicator.setVisibility(View.GONE);
				if(clasifyNameList.size()==1){
					line.setVisibility(View.GONE);
					indicatorLayout.setVisibility(View.GONE);
				}else{
					line.setVisibility(View.VISIBLE);
					indicatorLayout.setVisibility(View.VISIBLE);
				}
				// adapter was created in initView, so this branch runs and indicatorSe is set
				// before setViewPager uses it below.
				indicatorSe = (TabPageIndicator) findViewById(R.id.indicatorsecond);
			}
			
			adapter=new PublicClassifyPlayAdapter(getSupportFragmentManager());
			adapter.setData(clasifyNameList, clasifyIdList,publicNo);
			pager.setAdapter(adapter);
			// Caps retained pages at 4 per side: with 7 tabs the limit is 4, with 3 tabs it is 3.
			if(clasifyNameList.size()>4){
				pager.setOffscreenPageLimit(4);
			}else{
				pager.setOffscreenPageLimit(clasifyNameList.size());
			}
			indicatorSe.setViewPager(pager);
			// Posting waits until the strip has been laid out, so its measured width is valid; a
			// strip wider than the screen shows hideViw.
			indicatorSe.post(new Runnable() {
				@Override
				public void run() {
					if(indicatorSe.getLayoutParam().getMeasuredWidth() > screenLength){
						hideViw.setVisibility(View.VISIBLE);
					}else{
						hideViw.setVisibility(View.GONE);
					}
				}
			});
		}else{
			emptyView.setVisibility(View.VISIBLE);
			classifuLayout.setVisibility(View.GONE);
		}
		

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
		super.onDestroy();
	}

}
