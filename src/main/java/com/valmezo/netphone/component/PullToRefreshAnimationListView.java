/*
 * Behaves exactly like PullToRefreshListView; only its constructor is defined here.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 新朋友列表：下拉刷新的列表（行的移除由 AnimationCursorAdapter 处理）
 */
public class PullToRefreshAnimationListView extends PullToRefreshListView {

	public PullToRefreshAnimationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
