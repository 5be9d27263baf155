/*
 * Wraps one AbsListView and sees each touch before the list does. On down it remembers the
 * position. On release it reports a refresh only if refresh is enabled, a listener is set, the
 * finger moved down more than 60dp (120 pixels at density 2) and the list is at its top. The event
 * is always passed on to the children afterwards.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新：包着一个列表，可用时在列表已到顶部、手指下拉超过 60dp 松开后通知刷新
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final AbsListView list;
	private boolean enable = true;
	private OnRefreshListener refreshListener;
	private float downY;

	public PullToRefreshView(Context context, AbsListView list) {
		super(context);
		this.list = list;
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && enable && refreshListener != null
				&& ev.getY() - downY > 60 * getResources().getDisplayMetrics().density && atTop()) {
			refreshListener.onRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean atTop() {
		// The list is at its top when the first item is visible and either nothing is laid out or
		// the first child's top edge is not above the list.
		return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
	}
}
