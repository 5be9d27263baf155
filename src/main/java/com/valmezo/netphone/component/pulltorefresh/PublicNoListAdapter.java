/*
 * Adapter for PublicNoEntity rows that show a logo and a name. Row binding lives in the nested
 * PublicNoRow, and RecommendMpAdapter reuses it with the description shown.
 */
package com.valmezo.netphone.component.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphone.bean.PublicNoEntity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;

/**
 * 已订阅公众号列表：每行一个 PublicNoEntity（logo、名字）
 */
public class PublicNoListAdapter extends MyBaseAdapter {

	public PublicNoListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return PublicNoRow.bind(mContext, convertView, parent, (PublicNoEntity) alObjects.get(position), false);
	}

	/** 公众号的一行（布局 publicno_list_item），两个列表共用 */
	static class PublicNoRow {
		ImageView logo;
		TextView name;
		TextView desc;

		static View bind(Context context, View convertView, ViewGroup parent, PublicNoEntity entity, boolean showDesc) {
			PublicNoRow row;
			// A new view is inflated once and its three child views are cached in the tag. A
			// recycled view reuses that holder, so convertView must come from this same layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.publicno_list_item, parent, false);
				row = new PublicNoRow();
				row.logo = (ImageView) convertView.findViewById(R.id.publicno_logo);
				row.name = (TextView) convertView.findViewById(R.id.publicno_name);
				row.desc = (TextView) convertView.findViewById(R.id.publicno_desc);
				convertView.setTag(row);
			} else {
				row = (PublicNoRow) convertView.getTag();
			}
			row.name.setText(entity.getPublicName());
			row.desc.setText(entity.getPublicDescription());
			// Visibility is set on every bind because a recycled row may have shown a description
			// before.
			row.desc.setVisibility(showDesc ? View.VISIBLE : View.GONE);
			ImageLoadUtils.loadImage(entity.getLogoUrl(), row.logo);
			return convertView;
		}
	}
}
