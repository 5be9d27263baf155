package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 列表底部的“加载更多”：还有数据时显示，点它（或滑到底）取下一页，取的时候显示“正在加载”
 */
public class LoadMorePullToreshView extends TextView {

	public LoadMorePullToreshView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setLoading(false);
	}

	public void setLoading(boolean loading) {
		setText(loading ? "正在加载…" : "加载更多");
	}
}
