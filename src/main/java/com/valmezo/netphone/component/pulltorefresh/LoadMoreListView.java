/*
 * A PullRefreshListView that takes only a context; TotiPotentListView creates one and controls its
 * load-more footer through it.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;

import com.valmezo.shouyiwang.view.PullRefreshListView;

/**
 * 可加载更多的列表（PullRefreshListView）：还有数据时底部显示“更多”，点它或滑到底通知取下一页；
 * 下拉刷新由外层的 PullToRefreshView 做
 */
public class LoadMoreListView extends PullRefreshListView {

	public LoadMoreListView(Context context) {
		super(context);
	}
}
