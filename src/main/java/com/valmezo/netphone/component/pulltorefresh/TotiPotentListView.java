package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页取数据的列表：initData 从第 1 页起让界面取数据（ICommViewListener.doInBackGround），界面取到后经
 * RequestWebDataHelpr.updateView 交回，这里把各页数据接起来交给 callBackListData；还有数据时列表底部
 * “加载更多”取下一页，可下拉刷新（onHeadRefresh 后重取第 1 页）。第 1 页无数据时显示无数据：有
 * IShowNoDataViewListener 时由界面显示，否则（setNoDataShowLayout(true) 时）显示自带的提示文字。
 */
public class TotiPotentListView extends LinearLayout {

	public interface ICommViewListener {
		void doInBackGround(int currentPage, RequestDataAsyncTask.RequestWebDataHelpr requestWebDataHepr,
				String _interfaceName);

		void callBackListData(List<Object> list, String _interfaceName);

		void onHeadRefresh(String _interfaceName);
	}

	public interface IShowNoDataViewListener {
		void showNoDataView();
	}

	private final LoadMoreListView listView;
	private final PullToRefreshView pullToRefreshView;
	private final TextView noDataTxt;
	private ICommViewListener commViewListener;
	private IShowNoDataViewListener noDataViewListener;
	private boolean noDataShowLayout = true;
	private String interfaceName = "";
	private int currentPage = 0;
	private final List<Object> allData = new ArrayList<Object>();

	public TotiPotentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		noDataTxt = new TextView(context);
		noDataTxt.setGravity(Gravity.CENTER);
		noDataTxt.setVisibility(View.GONE);
		addView(noDataTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = new LoadMoreListView(context);
		pullToRefreshView = new PullToRefreshView(context, listView);
		addView(pullToRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.onLoadComplete(false);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				request(currentPage + 1);
			}
		});
		pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				commViewListener.onHeadRefresh(interfaceName);
				request(1);
			}
		});
	}

	public LoadMoreListView getLoadMoreListView() {
		return listView;
	}

	public void setCommViewListener(ICommViewListener listener) {
		commViewListener = listener;
	}

	public void setIShowNoDataViewListener(IShowNoDataViewListener listener) {
		noDataViewListener = listener;
	}

	public void setPullToreshareEnable(boolean enable) {
		pullToRefreshView.setEnable(enable);
	}

	/** 没有 IShowNoDataViewListener 时，第 1 页无数据是否显示自带的提示 */
	public void setNoDataShowLayout(boolean show) {
		noDataShowLayout = show;
	}

	public void setNodateMsg(String msg) {
		noDataTxt.setText(msg);
	}

	/** 列表分隔线的高度 */
	public void setListViewDriver(int height) {
		listView.setDividerHeight(height);
	}

	/** 接口 interfaceName 从第 1 页起取数据 */
	public void initData(Context context, String interfaceName) {
		this.interfaceName = interfaceName;
		request(1);
	}

	private void request(final int page) {
		final String name = interfaceName;
		commViewListener.doInBackGround(page, new RequestDataAsyncTask.RequestWebDataHelpr() {
			@Override
			public void updateView(boolean isSuccess, List<Object> list, int totalCount) {
				if (!name.equals(interfaceName)) {
					return;
				}
				if (isSuccess) {
					if (page == 1) {
						allData.clear();
					}
					allData.addAll(list);
					currentPage = page;
					commViewListener.callBackListData(allData, name);
					boolean empty = page == 1 && allData.isEmpty();
					if (empty && noDataViewListener != null) {
						noDataViewListener.showNoDataView();
					}
					noDataTxt.setVisibility(empty && noDataViewListener == null && noDataShowLayout ? View.VISIBLE
							: View.GONE);
				}
				listView.onLoadComplete(allData.size() < totalCount);
			}
		}, name);
	}
}
