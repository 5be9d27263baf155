/*
 * Adapts the pull-to-refresh list for paged loading. Pulling down does nothing, reaching the
 * bottom calls the listener's onLoadMore, and turning loading off tells the listener to hide its
 * load-more display.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 周边的人列表：滑到底部加载下一页
 */
public class NearByListView extends PullToRefreshListView {

	public interface IXListViewListener {
		void onLoadMore();

		/** 不再有下一页 */
		void hideLoadMore();
	}

	private IXListViewListener listener;

	public NearByListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
		setPullRefreshListener(new PullRefreshListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		setCanLoadMore(enable);
		// hideLoadMore runs only when loading is turned off and only if a listener is already set,
		// so setXListViewListener should be called first.
		if (!enable && listener != null) {
			listener.hideLoadMore();
		}
	}

	public void stopLoadMore() {
		onLoadMoreComplete();
	}

	public void setRefreshTime(String time) {
		setLastUpdated(time);
	}
}
