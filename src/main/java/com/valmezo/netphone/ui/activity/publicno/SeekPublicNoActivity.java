/*
 * Lets the user search public accounts while showing a recommended list until a search is made.
 * Two TotiPotentListView panels share one ICommViewListener: doInBackGround issues the recommend
 * or search request by interface name, parses the paged JSON into PublicNoEntity rows and hands
 * them to the panel's helper, while callBackListData and onHeadRefresh route to the matching
 * adapter. On the first recommend page the raw paging object is stored in a local SQLite cache,
 * which initLocalData reads at startup so cached rows appear before the network answers. A text
 * watcher and the search controls switch visibility between the recommend panel, the search panel
 * and a no-result view.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.netphone.bean.PublicNoEntity;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.component.pulltorefresh.LoadMoreListView;
import com.valmezo.netphone.component.pulltorefresh.RecommendMpAdapter;
import com.valmezo.netphone.component.pulltorefresh.RequestDataAsyncTask;
import com.valmezo.netphone.component.pulltorefresh.TotiPotentListView;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索公众号页面
 */
public class SeekPublicNoActivity extends BaseActivity implements TotiPotentListView.ICommViewListener,TotiPotentListView.IShowNoDataViewListener{

	/**
	 * Recommend panel, its adapter and list, shown while the search box is empty.
	 */
	private TotiPotentListView loadRecomDataView = null;
	private RecommendMpAdapter recomAdapter = null;
	private LoadMoreListView loadMoreRecomList = null;
	
	/**
	 * Search panel, its adapter and list, shown after a search is started.
	 */
	private TotiPotentListView loadSearchDataView = null;
	private RecommendMpAdapter searchAdapter = null;
	private LoadMoreListView loadMoreSearchList = null;
	/**
	 * Captured only when a search is started and read by doInBackGround for every page, so later
	 * edits do not change the query of a running search until the user searches again.
	 */
	private String searchTxt = "";	//搜索关键字
	private ImageView clearBtn = null;
	private EditText editor =null;
	/**
	 * Overwritten by each parsed response and passed to updateView, so both panels share the value
	 * from the latest reply.
	 */
	private int totalCount = 0;
	private PublicNOCacheDao publicNoCacheDao = null;
	/**
	 * Null when no cache row exists; doInBackGround uses this to decide whether the recommend
	 * request may show toasts.
	 */
	private PublicNOCacheBean publicNOCacheBean = null;
	/**
	 * Set only when cached rows were parsed into at least one entity; it suppresses the loading
	 * dialog of the recommend request.
	 */
	private boolean localCacheisNotEmpty = false;
	private View noDataView = null;
	
	public static SeekPublicNoActivity newInstance(String title) {
	    return new SeekPublicNoActivity();
   }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seek_public_no_layout);
		initTitleBar();
		initView();
	}

	private void initView() {
		loadRecomDataView = (TotiPotentListView) findViewById(R.id.loaddataview);
		//设置没有下拉刷新 
		loadRecomDataView.setPullToreshareEnable(false);
		//不使用系统的无数据页面以更变成自己的
		loadRecomDataView.setNoDataShowLayout(false);
		// Custom empty-result view, filled with the search-specific text and image and hidden
		// until showNoDataView runs.
		noDataView = findViewById(R.id.no_data_view);
		TextView noDataTxt = (TextView) noDataView.findViewById(R.id.tvNotDataTxt);
		noDataTxt.setText(getResources().getString(R.string.find_no_v));
		ImageView noDataImg = (ImageView) noDataView.findViewById(R.id.ivNotDataDefaultImg);
		noDataImg.setImageResource(R.drawable.no_search_data);
		noDataView.setVisibility(View.GONE);
		loadRecomDataView.setCommViewListener(this);
		loadMoreRecomList = loadRecomDataView.getLoadMoreListView();
		loadMoreRecomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows come from RecommendMpAdapter as PublicNoEntity; the numeric public id is
				// passed to the detail screen under "public_detail_no".
				PublicNoEntity entity = (PublicNoEntity) loadMoreRecomList
						.getItemAtPosition(position);
				int publicnoId = entity.getPublicId();
				Intent intent = new Intent(SeekPublicNoActivity.this,
						PublicMpDetailActivity.class);
				intent.putExtra("public_detail_no",
						publicnoId);
				startActivity(intent);
			}
		});
		loadRecomDataView.setListViewDriver(0);
		recomAdapter = new RecommendMpAdapter(this);
		loadMoreRecomList.setAdapter(recomAdapter);
		// Runs before initData so publicNoCacheDao, publicNOCacheBean and localCacheisNotEmpty are
		// set before any recommend request reads them; publicNoCacheDao is also needed when page 1
		// is written back to the cache.
		initLocalData();
		loadRecomDataView.initData(this,"getrecommendpublicno");	
		
		loadSearchDataView = (TotiPotentListView) findViewById(R.id.loaddataview_search);
		//设置没有下拉刷新 
		loadSearchDataView.setPullToreshareEnable(false);
		// Only the search panel reports empty results through this listener, so the no-result view
		// is tied to searching.
		loadSearchDataView.setIShowNoDataViewListener(this);
		loadSearchDataView.setCommViewListener(this);
		loadMoreSearchList = loadSearchDataView.getLoadMoreListView();
		loadMoreSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PublicNoEntity entity = (PublicNoEntity) loadMoreSearchList
						.getItemAtPosition(position);
				int publicnoId = entity.getPublicId();
				//--跳转到公众号详情
				Intent intent = new Intent(SeekPublicNoActivity.this,
						PublicMpDetailActivity.class);
				intent.putExtra("public_detail_no",
						publicnoId);
				startActivity(intent);
			}
		});
		loadSearchDataView.setListViewDriver(0);
		searchAdapter = new RecommendMpAdapter(this);
		loadMoreSearchList.setAdapter(searchAdapter);
		
		// Clearing the text fires the watcher, which hides this button and brings back the
		// recommend panel.
		clearBtn = (ImageView) findViewById(R.id.seek_view).findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.d("clearBtn is clicked");
				editor.setText("");
			}
		});
		ImageView searchBtn = (ImageView) findViewById(R.id.search_icon);
		editor = (EditText) findViewById(R.id.search_text);
		
		// The icon and the keyboard search action run the same steps: hide the keyboard, capture
		// the keyword, swap panels and start loading from the search interface.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtil.hideSoftInputFromWindow(SeekPublicNoActivity.this);
				//获取搜索关键字
				searchTxt = editor.getText().toString();
				//显示搜索结果界面
				LogUtil.d("searchTxt="+searchTxt);
				loadRecomDataView.setVisibility(View.GONE);
				loadSearchDataView.setVisibility(View.VISIBLE);
				loadSearchDataView.initData(SeekPublicNoActivity.this,"searchpublicno");	//查询公众号
			}
		});
		editor.addTextChangedListener(watcher);
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; other actions fall through.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtil.hideSoftInputFromWindow(SeekPublicNoActivity.this);
                    //获取搜索关键字
                    searchTxt = editor.getText().toString();
                    //显示搜索结果界面
                    LogUtil.d("searchTxt="+searchTxt);
                    loadRecomDataView.setVisibility(View.GONE);
                    loadSearchDataView.setVisibility(View.VISIBLE);
                    loadSearchDataView.initData(SeekPublicNoActivity.this,"searchpublicno");    //查询公众号
                }
                // The action is reported as not handled even after a search, leaving any default
                // keyboard handling in place.
                return false;
            }
        });
		// Starting state: recommendations visible, search results hidden.
		loadRecomDataView.setVisibility(View.VISIBLE);
		loadSearchDataView.setVisibility(View.GONE);
	}
		
	/**
	 * 获取本地已缓存的推荐公众号数据
	 */
	private void initLocalData() {
		// 首先访问本地sqlite缓存，显示本地已缓存的推荐公众号

		LogUtil.d("beigin:");
		publicNoCacheDao = new PublicNOCacheDao(this);

		// Cache key is the recommend URL with empty params, the same pair used by
		// insertOrUpdateCache in doInBackGround.
		publicNOCacheBean = publicNoCacheDao.queryCache(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL,"getrecommendpublicno"),"");
		
		if (publicNOCacheBean != null && !TextUtils.isEmpty(publicNOCacheBean.getResult())) {
			LogUtil.d("bean.result=" + publicNOCacheBean.getResult());
			ArrayList<Object> arrayList = new ArrayList<Object>();
			try {
				JSONObject json = new JSONObject(publicNOCacheBean.getResult());
				// The cached text is the stored "pagingrows" object, so its rows sit directly
				// under "rows".
				JSONArray rowArray = json.optJSONArray("rows");
				if (rowArray != null && rowArray.length() > 0) {
					for (int i = 0; i < rowArray.length(); i++) {
						PublicNoEntity entity = new PublicNoEntity();
						JSONObject rowObj = rowArray.optJSONObject(i);
						// Null entries are skipped; if every entry is null the list stays empty
						// and the method returns below without marking the cache as usable.
						if (rowObj == null) {
							continue;
						}
						String id = rowObj.optString("id");
						String videono = rowObj.optString("videono");
						String logourl = rowObj.optString("logourl");
						String name = rowObj.optString("name");
						String description = rowObj.optString("title");
						entity.setPublicId(Integer.parseInt(id));
						entity.setPublicNube(videono);
						entity.setLogoUrl(logourl);
						entity.setPublicName(name);
						entity.setPublicDescription(description);
						arrayList.add(entity);
					}
					if(arrayList.size()<=0){
						LogUtil.d("取本地缓存数据： arrayList.size() <= 0");
						return;
					}
					LogUtil.d("本地有缓存数据，刷新页面");
					// Marks that the user already sees rows, so the recommend request runs without
					// a wait dialog.
					localCacheisNotEmpty = true;
					recomAdapter.setList(arrayList, true);
				} else {
					LogUtil.d("取本地缓存数据： rowArray为空 or size=0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e("JSONException:",e);
			}
		} else {
			LogUtil.d("本地无缓存数据");
		}
	}
	private void initTitleBar() {
		TitleBar titleBar = getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(getResources().getString(R.string.search_hint_mp_new));
	} 
	/**
	 * When the box becomes empty the screen returns to recommendations and the no-result view is
	 * hidden; any non-empty text only reveals the clear button, and searching waits for an
	 * explicit action.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String txt = editor.getText().toString();
			if (TextUtils.isEmpty(txt)){
				clearBtn.setVisibility(View.GONE);
				loadRecomDataView.setVisibility(View.VISIBLE);
				loadSearchDataView.setVisibility(View.GONE);	
				noDataView.setVisibility(View.GONE);
			} else {
				clearBtn.setVisibility(View.VISIBLE);
			}
		}
	};
	//******************** 以下为实现ICommViewListener接口
	@Override
	public void doInBackGround(final int currentPage, final RequestDataAsyncTask.RequestWebDataHelpr requestWebDataHepr,final String _interfaceName) {
		// The listener below runs once per request, turns the response into entities and always
		// ends with updateView, on success or failure.
		EpgInterfaceManager epgManager = new EpgInterfaceManager(this,
				new EpgInterfaceManager.EpgInterfaceListener() {

					@Override
					public void onResult(String _interfaceName,
							boolean isSuccess, String result) {
						LogUtil.d("currentPage=" + currentPage);
						LogUtil.d("isSuccess=" + isSuccess + "|_interfaceName="
								+ _interfaceName + "|result=" + result);

						ArrayList<Object> arrayList = new ArrayList<Object>();
						if (isSuccess) {
							try {
								JSONObject bodyObj = new JSONObject(result);
								//分页
								JSONObject pagingrows = bodyObj.optJSONObject("pagingrows");
								//把推荐公众号写到缓存中
								if (1 == currentPage && "getrecommendpublicno".equals(_interfaceName)) {
									String url = UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL,"getrecommendpublicno");
									PublicNOCacheBean bean = new PublicNOCacheBean();
									bean.setParams("");
									bean.setUrl(url);
									bean.setResult(pagingrows.toString());									
									publicNoCacheDao.insertOrUpdateCache(url, "", bean);
								}
								// Read from "totalcount"; a missing field yields 0.
								totalCount = pagingrows.optInt("totalcount");
								JSONArray rowsArray = pagingrows.optJSONArray("rows");
								if (rowsArray != null && rowsArray.length() > 0) {
									for (int i = 0; i < rowsArray.length(); i++) {
										PublicNoEntity entity = new PublicNoEntity();
										JSONObject rowObj = rowsArray.optJSONObject(i);
										if (rowObj != null) {
											String id = rowObj.optString("id");
											String videono = rowObj
													.optString("videono");
											String logourl = rowObj
													.optString("logourl");
											String name = rowObj.optString("name");
											String description = rowObj.optString("title");
											// The string id from JSON becomes the int id used by
											// the item click handlers.
											entity.setPublicId(Integer.parseInt(id));
											entity.setPublicNube(videono);
											entity.setLogoUrl(logourl);
											entity.setPublicName(name);
											entity.setPublicDescription(description);
											arrayList.add(entity);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse error drops any rows already built and reports failure,
								// so the panel never receives a partial page.
								arrayList.clear();
								isSuccess = false;
							}
						} else {
							if ("searchpublicno"
									.equals(_interfaceName)) {
								LogUtil.d("查询公众号失败：" + result);
							}else if("getrecommendpublicno"
									.equals(_interfaceName)){
								LogUtil.d("获取推荐公众号失败："+result);
							}
						}
						requestWebDataHepr.updateView(isSuccess, arrayList,totalCount);
					}
				});
		if ("getrecommendpublicno"
				.equals(_interfaceName)) {
			// Both interfaces ask for 30 rows per page.
			epgManager.getRecommendPublicNo(currentPage,30);
			//没有本地缓存时才提示
			epgManager.setShowToast(publicNOCacheBean==null);
			//如果sqlite有缓存数据，不显示进度针
			if(!this.localCacheisNotEmpty){
				epgManager.setShowWaitDailog(true,getResources().getString(R.string.loading_data));
			}
		} else if ("searchpublicno"
				.equals(_interfaceName)) {
			// Uses searchTxt as captured when the search was started.
			epgManager.searchPublicNo(searchTxt,currentPage,30);
			epgManager.setShowToast(true);
			epgManager.setShowWaitDailog(true,getResources().getString(R.string.loading_data));
		}
		// Called last so the toast and dialog settings above take effect for this request.
		epgManager.run();
	}

	@Override
	public void callBackListData(List<Object> list, String _interfaceName) {
		LogUtil.begin("");
		// Result lists are routed to the adapter of the panel whose interface name matches; other
		// names are ignored.
		if("getrecommendpublicno".equals(_interfaceName)){
			recomAdapter.setList(list, true);
		}else if("searchpublicno".equals(_interfaceName)){
			searchAdapter.setList(list, true);
		}
	}

	@Override
	public void onHeadRefresh(String _interfaceName) {
		LogUtil.begin("");
		// Head refresh empties only the matching adapter before new data arrives.
		if("getrecommendpublicno".equals(_interfaceName)){
			recomAdapter.clear();
		}else if("searchpublicno".equals(_interfaceName)){
			searchAdapter.clear();
		}
	}
	/**
	 * 显示无搜索结果页面
	 */
	@Override
	public void showNoDataView() {
		LogUtil.begin("");
		// Replaces the search panel with the custom empty view; afterTextChanged hides it again
		// once the box is cleared.
		noDataView.setVisibility(View.VISIBLE);
		loadSearchDataView.setVisibility(View.GONE);
	}
	
	public void hideNoDataView() {
		LogUtil.begin("");
		// Reverses showNoDataView, making the search list visible again.
		noDataView.setVisibility(View.GONE);
		loadSearchDataView.setVisibility(View.VISIBLE);
	}
	//************************* 实现ICommViewListener接口完成
}
