/*
 * Wraps PullRefreshListView with a single-method refresh callback and lets outside code add its
 * own scroll listener without displacing the list's own. setOnRefreshListener turns pulling on and
 * forwards only refresh events. onRefreshComplete passes the current time as the update time,
 * while onUnRefreshComplete passes null.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.valmezo.shouyiwang.view.PullRefreshListView;

import java.util.Date;

/**
 * 下拉刷新的列表：即 view.PullRefreshListView，另可设自己的滚动监听
 */
public class PullToRefreshListView extends PullRefreshListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnScrollListener scrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setCanRefresh(true);
		setPullRefreshListener(new PullRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/** 刷新完成，记下更新时间 */
	public void onRefreshComplete() {
		onRefreshComplete(new Date());
	}

	/** 刷新未完成（如无网络），收起头部 */
	public void onUnRefreshComplete() {
		onRefreshComplete(null);
	}

	/** 列表自己要跟踪滚动位置，外部的监听转接在后 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only the list itself is installed as the real scroll listener. Any other listener is
		// stored and called from the two methods below, and a new one replaces the last, so only
		// one outside listener is kept.
		if (l == this) {
			super.setOnScrollListener(l);
		} else {
			scrollListener = l;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The superclass handles the event first, and then it is forwarded.
		super.onScrollStateChanged(view, scrollState);
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
