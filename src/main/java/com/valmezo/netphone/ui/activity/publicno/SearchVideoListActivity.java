/*
 * Lets the user search the videos of one public account, whose id comes from the intent extra
 * "publicNoId", and switches among three panels by changing their visibility. The panels are a
 * category panel with two grids, a search history list, and a paged result list with its no-data
 * view. The featured grid is filled from a local cache or, if there is none, from a network
 * request that then stores the result; the preview grid is filled from the cache only. A search
 * can start from the search button, the keyboard search action or a history row. Each of these
 * sets the shared field searchTxt, records the keyword and calls searchResList.initData, which
 * leads the list to call doInBackGround; that request reads searchTxt, so the field must be set
 * first.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.netphone.bean.PublicNoCategory;
import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.netphone.bean.SearchHisKey;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.component.pulltorefresh.LoadMoreListView;
import com.valmezo.netphone.component.pulltorefresh.RequestDataAsyncTask;
import com.valmezo.netphone.component.pulltorefresh.TotiPotentListView;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.dao.SearchHistoryDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号内视频搜索界面
 */
public class SearchVideoListActivity extends BaseActivity implements
		TotiPotentListView.ICommViewListener, TotiPotentListView.IShowNoDataViewListener {
	/** 上方搜素按钮 */
	private TextView searchBtn = null;
	/** 上方编辑器 */
	private EditText editor = null;
	/** 上方删除按钮 */
	private ImageButton deleteBtn = null;
	/** 分类界面 */
	private View layoutCategory = null;

	/**
	 * moreView1 and moreGridView1 hold the featured grid and moreView2 and moreGridView2 hold the
	 * preview grid; both blocks are looked up through the same inner ids, category_tv and
	 * gridview.
	 */
	private View moreView1;
	private GridView moreGridView1;
	private View moreView2;
	private GridView moreGridView2;
	/** 搜索历史界面 */
	private View layoutSearchHistory = null;

	/** 搜索历史*/
	private ListView searchHisList = null;
	/** 搜索历史 Adapter */
	private SearchVideoHistoryAdapter searchHiAadapter;
	
	
	/** 搜索结果 */
	private TotiPotentListView searchResList = null;
	/**
	 * Inner list of searchResList; its adapter is searchResAdapter and its item clicks open the
	 * video player.
	 */
	private LoadMoreListView loadMoreListView = null;
	private SearchResAdapter searchResAdapter = null;

	/** 本公众号推荐内容数据 */
	private List<PublicNoContent> recContentList = null;
	/**
	 * Preview items flattened by setPreviewContent, at most 6. setFeaturedContent also reads this
	 * list to decide whether to show the divider in moreView2.
	 */
	List<PublicNoContent> contentList=null;
	/** 返回的结果总条数 */
	public int totalCount = 0;

	/** 要搜索的关键字 */
	private String searchTxt;
	/** 推荐内容、预览内容缓存数据 */
	private PublicNOCacheBean featuredContentCacheBean = null;
	/**
	 * Cache row for the preview content, looked up only once in initData; there is no network
	 * fallback for it.
	 */
	private PublicNOCacheBean previewContentCacheBean = null;
	/** 公众号媒资缓存dao */
	private PublicNOCacheDao cacheDao = null;
	/** 搜索历史 dao */
	private SearchHistoryDao searchDao = null;

	/**
	 * Defaults to 0 when the extra is missing; every history query, cache key and request uses
	 * this id.
	 */
	private int publicNoId;

	/**
	 * Shown in place of searchResList by showNoDataView and hidden again by hideNoDataView.
	 */
	private View noDataView = null;

	/**
	 * The order matters: the DAOs must exist before initView, because initLayoutSearchHistory
	 * queries searchDao. initView must run before initData, because setFeaturedContent and
	 * setPreviewContent use moreView1 and moreView2.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_video_layout);

		cacheDao = new PublicNOCacheDao(this);
		searchDao = new SearchHistoryDao(this);

		publicNoId = getIntent().getIntExtra("publicNoId", 0);
		initTitleBar();
		initView();

		initData();

	}

	/**
	 * 显示搜索历史，隐藏分类、搜索结果界面
	 */
	private void showSearchHistoryLayout() {
		// Called only from the focus listener, and only when the editor is empty.
		layoutCategory.setVisibility(View.GONE);
		searchResList.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		layoutSearchHistory.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新 搜索历史
	 */
	private void updateSearchHis() {
		// Reloads at most 10 keys for this account and redraws the list. It is called when the
		// text is cleared, after clear-all, and by the adapter's UIChangeListener.
		List<SearchHisKey> hisKeys = searchDao.queryMPSearchHisKeysAtCount(10,
				publicNoId);
		searchHiAadapter.setData(hisKeys);
		searchHiAadapter.notifyDataSetChanged();
	}

	/** 分类界面 。 */
	private void initLayoutCategory() {
		layoutCategory = findViewById(R.id.layout_category);

		moreView1 = findViewById(R.id.more_l1);
		((TextView) moreView1.findViewById(R.id.category_tv))
				.setText(R.string.everyone_focused_on);
		moreGridView1 = (GridView) moreView1.findViewById(R.id.gridview);
		moreView1.setVisibility(View.VISIBLE);

		moreView2 = findViewById(R.id.more_l2);
		((TextView) moreView2.findViewById(R.id.category_tv))
				.setText(R.string.guess_you_like);
		moreGridView2 = (GridView) moreView2.findViewById(R.id.gridview);
		moreView2.setVisibility(View.VISIBLE);

	}

	/** 初始化 搜索历史界面 */
	private void initLayoutSearchHistory() {
		layoutSearchHistory = findViewById(R.id.layout_search_history);

		searchHisList = (ListView) findViewById(R.id.search_history_list);

		List<SearchHisKey> hisKeys = searchDao.queryMPSearchHisKeysAtCount(10,
				publicNoId);
		LogUtil.d("hisKeys.size=" + hisKeys.size());
		searchHiAadapter = new SearchVideoHistoryAdapter(this,searchDao);
		// The adapter is given searchDao and reports changes through onRefreshProgress; reloading
		// here keeps the list in line with the stored keys.
		searchHiAadapter.setUIChangeListener(new SearchVideoHistoryAdapter.UIChangeListener() {

			@Override
			public void onRefreshProgress() {
				updateSearchHis();
			}
		});
		searchHiAadapter.setData(hisKeys);
		searchHisList.setAdapter(searchHiAadapter);
		searchHisList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d("onItemClick:position=" + position);
				// 最后一项为清空搜索历史
				if (position == searchHisList.getCount() - 1) {
					searchDao.deleteByPublicNo(publicNoId);
					updateSearchHis();
				} else {
					// 搜索历史 --》搜索
					SearchHisKey hisKey = (SearchHisKey) searchHisList
							.getItemAtPosition(position);
					searchTxt = hisKey.getKeyStr();
					LogUtil.d("searchTxt=" + searchTxt);
					// setText triggers the TextWatcher; with non-empty text and a focused editor
					// it hides the history panel.
					editor.setText(searchTxt);
					// 定位光标到字符串的最后
					editor.setSelection(searchTxt.length());
					CommonUtil.hideSoftInputFromWindow(SearchVideoListActivity.this);
					// The keyword is saved, or moved up, before the search starts, and searchTxt
					// has already been set for doInBackGround to read.
					searchDao.insertOrUpdateMPContentKey(searchTxt,
							publicNoId);
					searchResList.initData(SearchVideoListActivity.this,
							"searchcontents");
				}
			}
		});
	}

	/** 初始化搜索结果界面 */
	private void initLayoutSearchResult() {
		searchResList = (TotiPotentListView) findViewById(R.id.search_result_list);
		// Pull-to-refresh is turned off, so new pages come only from initData and the list's own
		// paging.
		searchResList.setPullToreshareEnable(false);

		noDataView = findViewById(R.id.no_data_view);
        TextView  noDataTxt = (TextView) noDataView.findViewById(R.id.tvNotDataTxt);
        noDataTxt.setText(getResources().getString(R.string.no_search_data));
        
        ((ImageView)noDataView.findViewById(R.id.ivNotDataDefaultImg)).setImageResource(R.drawable.no_search_data);
		noDataView.setVisibility(View.GONE);
		// This activity serves both as the no-data listener and as the data listener that performs
		// the paged requests.
		searchResList.setIShowNoDataViewListener(this);
		searchResList.setCommViewListener(this);

		loadMoreListView = searchResList.getLoadMoreListView();
		loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d("onItemClick:position=" + position);
				PublicNoContent indexEntity = (PublicNoContent) loadMoreListView
						.getItemAtPosition(position);
				UIHelper.startVideoActivity(SearchVideoListActivity.this, publicNoId, indexEntity);
			}

		});
		searchResList.setListViewDriver(0);
		searchResAdapter = new SearchResAdapter(this);
		loadMoreListView.setAdapter(searchResAdapter);
	}

	/**
	 * 初始化相关视图
	 */
	private void initView() {
		initLayoutCategory();
		initLayoutSearchHistory();
		initLayoutSearchResult();

		editor = (EditText) findViewById(R.id.search_edit);

		// 上方编辑器输入框 删除按钮
		deleteBtn = (ImageButton) findViewById(R.id.delete_search_content);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("onClick:点击搜索EditText清空按钮");
				// Clearing the text fires the watcher, which may show the history panel while the
				// editor still has focus. The visibility lines below run afterwards, so the
				// category panel wins.
				editor.setText("");
				// 隐藏 搜索历史、搜索结果,显示 分类界面
				layoutCategory.setVisibility(View.VISIBLE);
				layoutSearchHistory.setVisibility(View.GONE);
				searchResList.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				editor.clearFocus();
				CommonUtil.hideSoftInputFromWindow(SearchVideoListActivity.this);
			}
		});
		// Hidden at start; afterTextChanged shows it whenever the text is not empty.
		deleteBtn.setVisibility(View.GONE);

		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.d("onFocusChange:");
				if (hasFocus) {
					LogUtil.d("hasFocus=" + hasFocus);
					// Focusing an editor that already holds text leaves the current panel as it
					// is.
					if(TextUtils.isEmpty(editor.getText().toString())){
						showSearchHistoryLayout();
					}
				}
			}
		});
		editor.addTextChangedListener(watcher);

		// 输入框搜索按钮
		searchBtn = (TextView) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("onClick:点击输入框搜索按钮");
				// 有关键字，则进行搜索
				searchTxt = editor.getText().toString().trim();
				if (!TextUtils.isEmpty(searchTxt)) {
					CommonUtil.hideSoftInputFromWindow(SearchVideoListActivity.this);
					searchDao.insertOrUpdateMPContentKey(searchTxt,
							publicNoId);
					searchResList.initData(SearchVideoListActivity.this,
							"searchcontents");
				} else {
					CommonUtil.showToast("输入内容不能为空");
				}
			}
		});

		// Repeats the search button's steps for the keyboard's search action. Returning false
		// leaves the event unconsumed, so the default IME handling still runs.
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				LogUtil.d("onEditorAction:点击键盘【搜索】键");
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					LogUtil.d("点击键盘上【搜索】按钮");
					// 有关键字，则进行搜索
					searchTxt = editor.getText().toString().trim();
					if (!TextUtils.isEmpty(searchTxt)) {
						CommonUtil.hideSoftInputFromWindow(SearchVideoListActivity.this);
						searchDao.insertOrUpdateMPContentKey(searchTxt,
								publicNoId);
						searchResList.initData(SearchVideoListActivity.this,
								"searchcontents");
					} else {
						CommonUtil.showToast("输入内容不能为空");
					}
				}
				return false;
			}
		});
		// 显示 分类界面
		layoutCategory.setVisibility(View.VISIBLE);
		// 隐藏 搜索历史
		layoutSearchHistory.setVisibility(View.GONE);
		// 隐藏 搜索结果
		searchResList.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
	}

	/**
	 * Called after each page result. It hides the category and history panels and shows the result
	 * list; the no-data view is left to showNoDataView and hideNoDataView.
	 */
	private void showSearchResultLayout(List<Object> list) {
		LogUtil.d("begin:");
		layoutCategory.setVisibility(View.GONE);
		layoutSearchHistory.setVisibility(View.GONE);
		searchResList.setVisibility(View.VISIBLE);
	}

	/**
	 * Featured content comes from the cache when a row exists. Otherwise it is fetched with a wait
	 * dialog and no toast, and on success it is parsed, shown and written to the cache. Preview
	 * content is read only from the cache.
	 */
	private void initData() {
		LogUtil.d("begin:");

		// 本地获取推荐内容缓存
		featuredContentCacheBean = cacheDao
				.queryCache(UrlConstant
						.getCommUrl(
								DaoPreference.PrefType.KEY_V_CHANNEL_URL,
								"getfeaturedcontent"),
						publicNoId + "");
		if (featuredContentCacheBean != null) {
			// 解析
			recContentList = DataParseHelper
					.parseCacheFeaturedContent(featuredContentCacheBean
							.getResult());
			LogUtil.d("recContentList.size=" + recContentList.size());
			setFeaturedContent();
		} else {
			LogUtil.d("本地无缓存。调接口");
			EpgInterfaceManager epgMgr = new EpgInterfaceManager(this,
					new EpgInterfaceManager.EpgInterfaceListener() {
						@Override
						public void onResult(String _interfaceName,
								boolean isSuccess, String result) {
							if (isSuccess) {
								try {
									JSONObject jsonObj = new JSONObject(result);
									JSONObject pageObj = jsonObj
											.optJSONObject("pagingrows");
									// 解析
									recContentList = DataParseHelper
											.parseCacheFeaturedContent(pageObj
													.toString());
									setFeaturedContent();
									// 删除本地缓存的
									if (featuredContentCacheBean != null) {
										cacheDao.deleteCacheById(featuredContentCacheBean
												.getId());
									}
									// 存储
									PublicNOCacheBean cacheBean = new PublicNOCacheBean();
									cacheBean
											.setUrl(UrlConstant
													.getCommUrl(
															DaoPreference.PrefType.KEY_V_CHANNEL_URL,
															"getfeaturedcontent"));
									cacheBean.setParams(publicNoId + "");
									cacheBean.setResult(pageObj.toString());
									cacheDao.insertCache(cacheBean);
								} catch (Exception e) {
									LogUtil.e("Exception", e);
								}
							} else {
								// result 为错误信息描述
								LogUtil.d("获取公众号推荐内容失败：" + result);
							}
						}
					});
			epgMgr.setShowToast(false);
			epgMgr.setShowWaitDailog(true, getResources().getString(
					R.string.loading_data));
			epgMgr.getFeaturedContent(publicNoId, 0, 5);
			epgMgr.run();
		}
		
		// 本地获取 分类列栏 缓存 预览内容
	 	previewContentCacheBean = cacheDao.queryCache(UrlConstant
			.getCommUrl(
					DaoPreference.PrefType.KEY_V_CHANNEL_URL,
					"getpreviewcontents"),
			publicNoId + "");
		if (previewContentCacheBean != null) {
			// 解析
			Map<?, ?> map = DataParseHelper
					.parseCachePreviewContent(previewContentCacheBean
							.getResult());
			// The parsed map's "content" entry is cast to a category list; a missing entry gives
			// null, and setPreviewContent then hides the grid.
			setPreviewContent((List<PublicNoCategory>) map.get("content"));
	
		} else {
			LogUtil.d("previewContentCacheBean is null");
		}
	}

	/**
	 * Flattens the categories in order, skipping empty ones, until 6 items are collected. For
	 * example, categories holding 4, 0 and 5 items give 4 from the first, none from the second and
	 * 2 from the third; the outer check then stops the loop at 6.
	 */
	private void setPreviewContent(List<PublicNoCategory> categoryList) {
		contentList = new ArrayList<PublicNoContent>();
		if (categoryList != null && categoryList.size() > 0) {

			LogUtil.d("分类栏个数：categoryList.size=" + categoryList.size());
			for (int i = 0; i < categoryList.size(); i++) {
				// 最多显示 6 条
				if (contentList.size() >= 6) {
					break;
				}
				PublicNoCategory category = categoryList.get(i);
				List<PublicNoContent> tempList = category.getContentList();
				if (tempList == null || (tempList != null && tempList.size() <= 0)) {
					continue;
				} else {
					LogUtil.d("分类栏 [" + i + "]的视频资源个数:" + tempList.size());
				}
			
				for (int j = 0; j < tempList.size(); j++) {
					if (contentList.size() >= 6) {
						break;
					}
					contentList.add(tempList.get(j));
				}
			}
		}
		LogUtil.d("moreGridView2 显示的数据条数：contentList.size="
				+ contentList.size());
		for (int i = 0; i < contentList.size(); i++) {
			LogUtil.d("第[" + i + "]条：id=" + contentList.get(i).getId()
					+ "|name=" + contentList.get(i).getName() + "|imageUrl="
					+ contentList.get(i).getImageUrl() + "|hasLiveMedia="
					+ contentList.get(i).isHasLiveMedia());
		}
		// contentList was just assigned, so only the size check can hide moreView2 here.
		if (contentList == null || contentList.size() == 0) {
			moreView2.setVisibility(View.GONE);
		} else {
			moreView2.setVisibility(View.VISIBLE);

			// The divider in moreView2 is shown only when both grids have data. The same check
			// appears in setFeaturedContent because the featured data may arrive later from the
			// network, so whichever method runs second shows it.
			if(recContentList!=null&&recContentList.size()>0){
				
				moreView2.findViewById(R.id.list_margintop_v).setVisibility(View.VISIBLE);
				LogUtil.d("大家都在看 有数据，显示 divider");
			}else{
				
				LogUtil.d("大家都在看  无数据，不显示 divider");
			}
				
			PublicNoGridViewAdapter gridViewAdapter1 = new PublicNoGridViewAdapter(
					this, publicNoId);
			gridViewAdapter1.setData(contentList);
			moreGridView2.setAdapter(gridViewAdapter1);
			moreGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							LogUtil.d("onItemClick:position=" + position);
							PublicNoContent entity = (PublicNoContent) moreGridView2
									.getItemAtPosition(position);
							UIHelper.startVideoActivity(
									SearchVideoListActivity.this, publicNoId,
									entity);
						}
					});
		}
	}

	/**
	 * Shows at most 2 featured items. For example, 5 items give the first 2, while 2 or fewer are
	 * passed on as they are.
	 */
	private void setFeaturedContent() {
		if (recContentList == null || recContentList.size() == 0) {
			moreView1.setVisibility(View.GONE);
		} else {
			moreView1.setVisibility(View.VISIBLE);
			if(contentList!=null&&contentList.size()>0){
				moreView2.findViewById(R.id.list_margintop_v).setVisibility(View.VISIBLE);
				LogUtil.d("猜你喜欢 有数据，显示 divider");
			}else{
				LogUtil.d("猜你喜欢 无数据，不显示 divider");
			}
			PublicNoGridViewAdapter gridViewAdapter = new PublicNoGridViewAdapter(
					this, publicNoId);
			LogUtil.d("获取到的 (大家都在看数据)总数" + recContentList.size());
			// 最多显示 2 条
			List<PublicNoContent> tempContentList = new ArrayList<PublicNoContent>();
			if (recContentList.size() > 2) {
				for (int i = 0; i < 2; i++) {
					tempContentList.add(recContentList.get(i));
				}
			} else {
				// Here the adapter gets recContentList itself, not a copy.
				tempContentList = recContentList;
			}
			gridViewAdapter.setData(tempContentList);

			moreGridView1.setAdapter(gridViewAdapter);
			moreGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							LogUtil.d("onItemClick:position=" + position);
							PublicNoContent entity = (PublicNoContent) moreGridView1
									.getItemAtPosition(position);
							UIHelper.startVideoActivity(
									SearchVideoListActivity.this, publicNoId,
									entity);
						}
					});
		}
	}

	private void initTitleBar() {
		// TitleBar comes from BaseActivity; this enables its back action and sets the search
		// title.
		TitleBar bar = this.getTitleBar();
		bar.enableBack();
		bar.setTitle(this.getResources().getString(R.string.search_video));
	}

	/*
	 * ***************************************异步请求相关方法
	 * *********************************
	 */
	@Override
	public void doInBackGround(int currentPage,
			final RequestDataAsyncTask.RequestWebDataHelpr requestWebDataHelpr, String _interfaceName) {
		// Called by searchResList with the page to load. It requests 30 rows of searchTxt for this
		// account and maps each row to a PublicNoContent. It then passes the list, the success
		// flag and totalCount to requestWebDataHelpr.updateView before switching to the result
		// panel.
		EpgInterfaceManager epgManager = new EpgInterfaceManager(this, new EpgInterfaceManager.EpgInterfaceListener() {
			@Override
			public void onResult(String _interfaceName,
					boolean isSuccess, String result) {
				LogUtil.d("isSuccess=" + isSuccess + "|_interfaceName="
						+ _interfaceName + "|result=" + result);
				ArrayList<Object> arrayList = new ArrayList<Object>();
				if (isSuccess) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						JSONObject pagingrows = jsonObj.optJSONObject("pagingrows");
						// Stored in the public field totalCount so the list component can compare
						// it with the rows loaded so far.
						totalCount = pagingrows.optInt("totalcount");
						JSONArray rowsArray = pagingrows.optJSONArray("rows");
						if (rowsArray != null && rowsArray.length() > 0) {
							for (int i = 0; i < rowsArray.length(); i++) {
								PublicNoContent entity = new PublicNoContent();
								JSONObject rowObj = rowsArray.optJSONObject(i);
								if (rowObj != null) {
									// The id arrives as a string and is parsed to an int.
									int id = Integer.parseInt(rowObj.optString("id"));
									String name = rowObj.optString("name");
									String imageurl = rowObj
											.optString("imageurl");
									// Boolean.parseBoolean is true only for "true", ignoring case;
									// any other value, or an empty one, gives false.
									boolean haslivemedia = Boolean
											.parseBoolean(rowObj
													.optString("haslivemedia"));
									entity.setId(id);
									entity.setName(name);
									entity.setImageUrl(imageurl);
									entity.setHasLiveMedia(haslivemedia);
									arrayList.add(entity);
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse failure, rows read before the error are dropped and the call
						// is reported as failed, so updateView never gets a partial page marked as
						// a success.
						arrayList.clear();
						isSuccess = false;
					}
				} else {
					// result 为错误信息描述
					LogUtil.d("公众号内容搜索失败");
				}
				requestWebDataHelpr
						.updateView(isSuccess, arrayList, totalCount);

				showSearchResultLayout(arrayList);
			}
		});
		epgManager.searchContents(publicNoId, searchTxt, currentPage, 30);
		epgManager.setShowToast(true);
		epgManager.setShowWaitDailog(true, getResources().getString(
				R.string.loading_data));
		epgManager.run();
	}

	@Override
	public void callBackListData(List<Object> list, String _interfaceName) {
		searchResAdapter.setList(list, true);
	}

	@Override
	public void onHeadRefresh(String _interfaceName) {
		searchResAdapter.clear();
	}

	/**
	 * Updates the delete button on every text change and, while the editor has focus, switches
	 * between the history panel (empty text) and no panel change (non-empty text).
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String txtStr = s.toString();
			Log.d("SearchVideoListActivity", "txtStr=" + txtStr);
			if (TextUtils.isEmpty(txtStr)) {
				// 删除按钮 不显示
				deleteBtn.setVisibility(View.GONE);
			} else {
				// 删除按钮 显示
				deleteBtn.setVisibility(View.VISIBLE);
			}

			// The focus check keeps programmatic text changes made while the editor is unfocused
			// from opening the history panel.
			if (editor.hasFocus()) {
				if (TextUtils.isEmpty(txtStr)) {
					// 显示搜索历史布局，隐藏 分类界面 、搜索结果
					layoutSearchHistory.setVisibility(View.VISIBLE);
					layoutCategory.setVisibility(View.GONE);
					searchResList.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					updateSearchHis();
				} else {
					// 隐藏 搜索历史布局
					layoutSearchHistory.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void showNoDataView() {
		LogUtil.begin("");
		noDataView.setVisibility(View.VISIBLE);
		searchResList.setVisibility(View.GONE);
	}

	/**
	 * The reverse of showNoDataView, restoring the result list.
	 */
	public void hideNoDataView() {
		LogUtil.begin("");
		noDataView.setVisibility(View.GONE);
		searchResList.setVisibility(View.VISIBLE);
	}

}
