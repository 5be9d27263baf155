/*
 * Base adapter whose rows are the objects in alObjects. The count is the list size, each item is
 * the element at that position, and the item id is the position itself. Subclasses supply getView
 * and set mContext in their own constructors.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * TotiPotentListView 中列表的 Adapter 基类：行数据为 alObjects
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Context mContext;
	protected AbsListView absListView;
	protected List<Object> alObjects = new ArrayList<Object>();

	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/** 换成 list 的数据（复制一份）；notify 为 true 时刷新列表 */
	public void setList(List<Object> list, boolean notify) {
		// A new ArrayList is built, so later changes to the caller's list are not seen. With
		// notify false, the view keeps showing old rows until something else calls
		// notifyDataSetChanged.
		alObjects = new ArrayList<Object>(list);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
