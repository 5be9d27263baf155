package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 分页取数据的宫格：与 TotiPotentListView 相同，但界面自己把各页接起来交回（updateView 的 list 为已取
 * 到的全部数据），滑到底时取下一页。
 */
public class TotiPotentGridView extends LinearLayout {

	public interface ICommViewListener {
		void doInBackGround(int currentPage, RequestDataAsyncTask.RequestWebDataHelpr requestWebDateHepr);

		void callBackListData(List<Object> list);

		void onHeadRefresh();
	}

	public interface IShowNoDataViewListener {
		void showNoDataView();
	}

	private final GridView gridView;
	private final PullToRefreshView pullToRefreshView;
	private final TextView noDataTxt;
	private ICommViewListener commViewListener;
	private IShowNoDataViewListener noDataViewListener;
	private boolean noDataShowLayout = true;
	private int currentPage = 0;
	private boolean hasMore = false;

	public TotiPotentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		noDataTxt = new TextView(context);
		noDataTxt.setGravity(Gravity.CENTER);
		noDataTxt.setVisibility(View.GONE);
		addView(noDataTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		gridView = new GridView(context);
		gridView.setNumColumns(2);
		pullToRefreshView = new PullToRefreshView(context, gridView);
		addView(pullToRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && hasMore
						&& gridView.getLastVisiblePosition() == gridView.getCount() - 1) {
					hasMore = false;
					request(currentPage + 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
			}
		});
		pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				commViewListener.onHeadRefresh();
				request(1);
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

	public void setPullToreshareEnable(boolean enable) {
		pullToRefreshView.setEnable(enable);
	}

	public void setNoDataShowLayout(boolean show) {
		noDataShowLayout = show;
	}

	public void setNodateMsg(String msg) {
		noDataTxt.setText(msg);
	}

	/** 从第 1 页起取数据 */
	public void initData(Context context, String interfaceName) {
		request(1);
	}

	private void request(final int page) {
		commViewListener.doInBackGround(page, new RequestDataAsyncTask.RequestWebDataHelpr() {
			@Override
			public void updateView(boolean isSuccess, List<Object> list, int totalCount) {
				if (isSuccess) {
					currentPage = page;
					commViewListener.callBackListData(list);
					boolean empty = page == 1 && list.isEmpty();
					if (empty && noDataViewListener != null) {
						noDataViewListener.showNoDataView();
					}
					noDataTxt.setVisibility(empty && noDataViewListener == null && noDataShowLayout ? View.VISIBLE
							: View.GONE);
				}
				hasMore = list.size() < totalCount;
			}
		});
	}
}
