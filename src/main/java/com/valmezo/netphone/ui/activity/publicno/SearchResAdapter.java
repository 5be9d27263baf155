/*
 * Fills search-result list rows for videos and public accounts from PublicNoContent items in the
 * inherited alObjects list. Each row shows an icon, a name and a live badge, and rows are recycled
 * through a ViewHolder kept in the view's tag. Images load through ImageLoadUtils with a single
 * options object shared by all rows.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.netphone.component.pulltorefresh.MyBaseAdapter;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 *
 * 功能描述: 视频、公众号搜索结果listview的Adapter
 */
public class SearchResAdapter extends MyBaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * One placeholder image covers empty URLs, failures and loading; resetting before load stops a
	 * recycled row from briefly showing the previous item's picture, and RGB_565 uses 2 bytes per
	 * pixel instead of 4.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.publicno_empty_img_m).showImageOnFail(R.drawable.publicno_empty_img_m)//设置图片加载过程或失败的背景图片
	.showImageOnLoading(R.drawable.publicno_empty_img_m).resetViewBeforeLoading(true).cacheInMemory(true)//缓存到内存
	.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565) 
	.build();
	
	/**
	 * 构造函数
	 * 初始化
	 */
	public SearchResAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	/**
	 * 设置AbsListView
	 * @param absListView
	 */
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * 清空数据并刷新列表
	 */
	public void clear() {
		// Clearing is followed by notifyDataSetChanged so the attached list redraws with zero rows
		// at once.
		alObjects.clear();
		notifyDataSetChanged();
	}
	/**
	 * getView 创建Item组件,填充数据值
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PublicNoContent indexEntity = null;
		// 暂时保存ViewHolder
		ViewHolder viewHolder = null;
		// 初始化创建Item布局
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_res_list_item, parent, false);
			viewHolder=new ViewHolder();
			viewHolder.v_icon = (ImageView)convertView.findViewById(R.id.content_icon);
			viewHolder.v_name = (TextView)convertView.findViewById(R.id.content_name);
			viewHolder.tv_online = (TextView)convertView.findViewById(R.id.live_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 获取该行数据, 填充值
		indexEntity = (PublicNoContent) alObjects.get(position);
		String url = indexEntity.getImageUrl();
		String name = indexEntity.getName();
		boolean hasLive = indexEntity.isHasLiveMedia();
		// Visibility is set in both branches because a recycled row keeps the badge state of
		// whatever item it showed before.
		if(hasLive){
			viewHolder.tv_online.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_online.setVisibility(View.GONE);
		}
		ImageLoadUtils.loadImage(url, viewHolder.v_icon, options);
		viewHolder.v_name.setText(name);
		return convertView;
	}
	
	
	class ViewHolder {
		View searchResView;
		ImageView v_icon;
		TextView v_name;
		TextView tv_online;
	}

	@Override
	public int getCount() {
		return alObjects.size();
	}

	@Override
	public Object getItem(int arg0) {
		return alObjects.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids are not stable when the list changes.
		return arg0;
	}
}
