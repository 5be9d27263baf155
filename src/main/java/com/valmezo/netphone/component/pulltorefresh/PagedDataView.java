/*
 * Shared base for the paged list and grid. It stacks a hidden no-data TextView above a
 * PullToRefreshView that wraps the given AbsListView. A completed pull calls onHeadRefresh and
 * then request(1). Subclasses implement both of these and call loaded when a page arrives; loaded
 * records currentPage and decides how an empty first page is shown.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * TotiPotentListView 与 TotiPotentGridView 共有的部分：自带的无数据提示、下拉刷新（刷新时重取第 1 页）
 * 和第 1 页无数据时的处理。
 */
abstract class PagedDataView extends LinearLayout {

	/** 两种视图的 IShowNoDataViewListener 都是它 */
	interface NoDataListener {
		void showNoDataView();
	}

	private final TextView noDataTxt;
	private final PullToRefreshView pullToRefreshView;
	private boolean noDataShowLayout = true;
	NoDataListener noDataViewListener;
	int currentPage = 0;

	PagedDataView(Context context, AttributeSet attrs, AbsListView list) {
		super(context, attrs);
		setOrientation(VERTICAL);
		noDataTxt = new TextView(context);
		noDataTxt.setGravity(Gravity.CENTER);
		noDataTxt.setVisibility(View.GONE);
		addView(noDataTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pullToRefreshView = new PullToRefreshView(context, list);
		addView(pullToRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onHeadRefresh();
				request(1);
			}
		});
	}

	abstract void onHeadRefresh();

	abstract void request(int page);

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

	/** 第 page 页取到了：第 1 页无数据时显示无数据（由界面或自带的提示） */
	void loaded(int page, boolean empty) {
		currentPage = page;
		// Only page 1 can count as empty; an empty later page just marks the end. For example,
		// loaded(3, true) hides the text.
		empty = empty && page == 1;
		if (empty && noDataViewListener != null) {
			noDataViewListener.showNoDataView();
		}
		// The built-in text is shown only when no listener is set and noDataShowLayout is on; in
		// every other case any earlier text is hidden.
		noDataTxt.setVisibility(empty && noDataViewListener == null && noDataShowLayout ? View.VISIBLE : View.GONE);
	}
}
