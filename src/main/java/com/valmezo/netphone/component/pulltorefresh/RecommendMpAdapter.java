/*
 * Uses the same row layout as PublicNoListAdapter through PublicNoRow.bind, but with the
 * description shown; every item must be a PublicNoEntity.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valmezo.netphone.bean.PublicNoEntity;

/**
 * 推荐公众号、公众号搜索结果列表：每行一个 PublicNoEntity（logo、名字、简介）
 */
public class RecommendMpAdapter extends MyBaseAdapter {

	public RecommendMpAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return PublicNoListAdapter.PublicNoRow.bind(mContext, convertView, parent,
				(PublicNoEntity) alObjects.get(position), true);
	}
}
