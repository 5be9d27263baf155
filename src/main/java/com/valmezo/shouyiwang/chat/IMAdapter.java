/*
 * Adapter for conversation rows; each row shows the sender's logo, name, last message and time
 * from a NoticeCenterInfo. The row layout is passed in, so different screens can use their own as
 * long as it has the four ids looked up in getView.
 */
package com.valmezo.shouyiwang.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.model.NoticeCenterInfo;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;

import java.util.List;

/**
 * 会话列表（消息标签、消息搜索）：每行对方的头像、名字、最后一条消息和时间
 */
public class IMAdapter extends BaseAdapter {
	private Context mContext;
	private int mResource;
	private List<NoticeCenterInfo> mList;

	public IMAdapter(Context context, int resource, List<NoticeCenterInfo> list) {
		mContext = context;
		mResource = resource;
		// The caller's list is used directly, so clearData and addAllData also change that list.
		mList = list;
	}

	/** 清空列表 */
	public void clearData() {
		mList.clear();
		// Clearing refreshes at once, while adding leaves the refresh to the caller so several
		// batches can be added before one redraw.
		notifyDataSetChanged();
	}

	/** 加入会话（调用者再刷新列表） */
	public void addAllData(List<NoticeCenterInfo> list) {
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Holder pattern: the four child views are found once per inflated row and kept in the
		// tag, so reused rows skip the lookups.
		if (convertView == null) {
			convertView = View.inflate(mContext, mResource, null);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.notice_list_row_sender_logo);
			holder.title = (TextView) convertView.findViewById(R.id.notice_list_row_title);
			holder.message = (TextView) convertView.findViewById(R.id.notice_list_row_message);
			holder.time = (TextView) convertView.findViewById(R.id.notice_list_row_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeCenterInfo info = mList.get(position);
		holder.title.setText(info.getSenderName());
		holder.message.setText(info.getContent());
		holder.time.setText(info.getTime());
		// The logo is loaded on every bind, including reused rows, so a recycled row gets the new
		// sender's image.
		ImageLoadUtils.loadImage(info.getLogo(), holder.logo);
		return convertView;
	}

	private static class ViewHolder {
		ImageView logo;
		TextView title;
		TextView message;
		TextView time;
	}
}
