/*
 * Feeds a grid with one public account's content items: setData supplies the list, getView binds
 * each cell through a cached holder, and tapping a cell opens the video screen with the account id
 * and that item. Each cell loads its image through the shared display options and shows the live
 * label only for items that have live media.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PublicNoGridViewAdapter extends BaseAdapter {
	/**
	 * Untyped list whose elements getView casts to PublicNoContent. setData keeps the caller's
	 * list object, so clear() also empties that same list.
	 */
	private List contentList = null;
	private Context mContext;
	private LayoutInflater mInflater;
	private int publicNoId;
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.publicno_empty_img_m)
			.showImageOnFail(R.drawable.publicno_empty_img_m)
			.showImageOnLoading(R.drawable.publicno_empty_img_m)
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public PublicNoGridViewAdapter(Context context, int publicNoId) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.publicNoId = publicNoId;
	}

	/**
	 * 设置griedview 的数据源
	 * 
	 * @param contentList
	 */
	public void setData(List contentList) {
		this.contentList = contentList;
		notifyDataSetChanged();
	}

	/**
	 * 清除数据,并刷新
	 */
	public void clear() {
		if (contentList != null) {
			contentList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports 0 before setData is called or after null is passed, so the grid asks for no
		// views.
		return contentList == null ? 0 : contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new cell is inflated and its child views are looked up once. Recycled cells reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.publicno_gridview_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.contentIv = (ImageView) convertView
					.findViewById(R.id.content_iv);
			viewHolder.clickView = convertView
					.findViewById(R.id.click_view);
			viewHolder.liveTv = (TextView) convertView
					.findViewById(R.id.live_tv);
			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.content_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PublicNoContent content = (PublicNoContent) contentList.get(position);
		ImageLoadUtils.loadImage(
				content.getImageUrl(), viewHolder.contentIv, options);
		// The listener is set on every bind, so a recycled cell opens the item at its current
		// position rather than the one it first showed.
		viewHolder.clickView.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						UIHelper.startVideoActivity(mContext, publicNoId,
								(PublicNoContent) getItem(position));	
					}
				});
		// Both branches set visibility because a recycled cell may still carry the previous item's
		// live label.
		if (content.isHasLiveMedia()) {
			viewHolder.liveTv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.liveTv.setVisibility(View.GONE);
		}
		viewHolder.contentTv.setText(content.getName());
		return convertView;
	}

	private static class ViewHolder {
		ImageView contentIv;
		TextView liveTv;
		TextView contentTv;
		View clickView;
	}
}
