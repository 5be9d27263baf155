/*
 * Paged list built on LoadMoreListView. request passes the page and the current interfaceName to
 * the ICommViewListener, and the reply is dropped if initData has since switched to another name.
 * Successful pages build up in allData, which page 1 clears, and the whole accumulated list goes
 * to callBackListData each time. The footer's load-more asks for currentPage + 1.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.valmezo.shouyiwang.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页取数据的列表：initData 从第 1 页起让界面取数据（ICommViewListener.doInBackGround），界面取到后经
 * RequestWebDataHelpr.updateView 交回，这里把各页数据接起来交给 callBackListData；还有数据时列表底部
 * “加载更多”取下一页，可下拉刷新（onHeadRefresh 后重取第 1 页）。第 1 页无数据时显示无数据：有
 * IShowNoDataViewListener 时由界面显示，否则（setNoDataShowLayout(true) 时）显示自带的提示文字。
 */
public class TotiPotentListView extends PagedDataView {

	public interface ICommViewListener {
		void doInBackGround(int currentPage, RequestDataAsyncTask.RequestWebDataHelpr requestWebDataHepr,
				String _interfaceName);

		void callBackListData(List<Object> list, String _interfaceName);

		void onHeadRefresh(String _interfaceName);
	}

	public interface IShowNoDataViewListener extends NoDataListener {
	}

	private final LoadMoreListView listView;
	private ICommViewListener commViewListener;
	private String interfaceName = "";
	private final List<Object> allData = new ArrayList<Object>();

	public TotiPotentListView(Context context, AttributeSet attrs) {
		this(context, attrs, new LoadMoreListView(context));
	}

	private TotiPotentListView(Context context, AttributeSet attrs, LoadMoreListView list) {
		super(context, attrs, list);
		listView = list;
		listView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				request(currentPage + 1);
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

	/** 列表分隔线的高度 */
	public void setListViewDriver(int height) {
		listView.setDividerHeight(height);
	}

	/** 接口 interfaceName 从第 1 页起取数据 */
	public void initData(Context context, String interfaceName) {
		this.interfaceName = interfaceName;
		request(1);
	}

	@Override
	void onHeadRefresh() {
		commViewListener.onHeadRefresh(interfaceName);
	}

	@Override
	void request(final int page) {
		// The name is captured now so that a late reply for an earlier interfaceName can be
		// recognised and ignored by the check below.
		final String name = interfaceName;
		commViewListener.doInBackGround(page, new RequestDataAsyncTask.RequestWebDataHelpr() {
			@Override
			public void updateView(boolean isSuccess, List<Object> list, int totalCount) {
				if (!name.equals(interfaceName)) {
					return;
				}
				if (isSuccess) {
					// Page 1 replaces everything gathered so far, which also covers a
					// pull-to-refresh; later pages append.
					if (page == 1) {
						allData.clear();
					}
					allData.addAll(list);
					commViewListener.callBackListData(allData, name);
					loaded(page, allData.isEmpty());
				}
				// Done even after a failure, so the footer always leaves its loading state.
				// Load-more stays enabled while fewer than totalCount rows are held, for example
				// 40 of 45.
				listView.onLoadMoreComplete();
				listView.setCanLoadMore(allData.size() < totalCount);
			}
		}, name);
	}
}
