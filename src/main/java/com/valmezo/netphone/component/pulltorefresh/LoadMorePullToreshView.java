/*
 * A TextView subclass that adds nothing beyond its single context constructor.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.widget.TextView;

/**
 * 列表底部的“加载更多”：LoadMoreListView 用 PullRefreshListView 自带的底部，PublicNoListActivity 只声明了这个类型的字段
 */
public class LoadMorePullToreshView extends TextView {

	public LoadMorePullToreshView(Context context) {
		super(context);
	}
}
