/*
 * Two-column grid form of the paged view. request hands the page number and a callback to the
 * ICommViewListener. On success the callback passes the list straight to callBackListData and
 * tells loaded whether it was empty. The next page is fetched only when scrolling stops, the last
 * cell is visible and hasMore is set.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.List;

/**
 * 分页取数据的宫格：与 TotiPotentListView 相同，但界面自己把各页接起来交回（updateView 的 list 为已取
 * 到的全部数据），滑到底时取下一页。
 */
public class TotiPotentGridView extends PagedDataView {

	public interface ICommViewListener {
		void doInBackGround(int currentPage, RequestDataAsyncTask.RequestWebDataHelpr requestWebDateHepr);

		void callBackListData(List<Object> list);

		void onHeadRefresh();
	}

	public interface IShowNoDataViewListener extends NoDataListener {
	}

	private final GridView gridView;
	private ICommViewListener commViewListener;
	private boolean hasMore = false;

	public TotiPotentGridView(Context context, AttributeSet attrs) {
		this(context, attrs, new GridView(context));
	}

	private TotiPotentGridView(Context context, AttributeSet attrs, GridView grid) {
		super(context, attrs, grid);
		gridView = grid;
		gridView.setNumColumns(2);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && hasMore
						&& gridView.getLastVisiblePosition() == gridView.getCount() - 1) {
					// hasMore is cleared before requesting, so repeated idle events cannot ask for
					// the same page again until the reply sets it.
					hasMore = false;
					request(currentPage + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
			}
		});
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setCommViewListener(ICommViewListener listener) {
		commViewListener = listener;
	}

	public void setIShowNoDataViewListener(IShowNoDataViewListener listener) {
		noDataViewListener = listener;
	}

	/** 从第 1 页起取数据 */
	public void initData(Context context, String interfaceName) {
		request(1);
	}

	@Override
	void onHeadRefresh() {
		commViewListener.onHeadRefresh();
	}

	@Override
	void request(final int page) {
		commViewListener.doInBackGround(page, new RequestDataAsyncTask.RequestWebDataHelpr() {
			@Override
			public void updateView(boolean isSuccess, List<Object> list, int totalCount) {
				if (isSuccess) {
					commViewListener.callBackListData(list);
					loaded(page, list.isEmpty());
				}
				// Set whether or not the request succeeded. It compares the list handed back with
				// totalCount, so 20 items of 45 keeps hasMore true.
				hasMore = list.size() < totalCount;
			}
		});
	}
}
