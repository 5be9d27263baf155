package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可加载更多的列表：底部是 LoadMorePullToreshView，还有数据时点它或滑到底通知取下一页
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final LoadMorePullToreshView footer;
	private OnLoadMoreListener loadMoreListener;
	private boolean hasMore = false;

	public LoadMoreListView(Context context) {
		super(context);
		footer = new LoadMorePullToreshView(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof MyBaseAdapter) {
			((MyBaseAdapter) adapter).setAbsListView(this);
		}
	}

	public LoadMorePullToreshView getFooter() {
		return footer;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** 一页取完后：是否还有数据（决定“加载更多”是否显示） */
	public void onLoadComplete(boolean hasMore) {
		this.hasMore = hasMore;
		footer.setLoading(false);
		footer.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	private void loadMore() {
		if (hasMore && loadMoreListener != null) {
			hasMore = false;
			footer.setLoading(true);
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
