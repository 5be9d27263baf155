/*
 * Backs a grid of six fixed text cells labelled from NAMES. Each cell's click reports position +
 * 1, so the order of NAMES fixes the type numbers: picture 1, video 2, meeting 3, card 4, audio
 * call 5, video call 6.
 */
package com.valmezo.netphone.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

/**
 * 评论栏的附件面板：图片、视频、会议、名片、语音通话、视频通话，点击时把类型（1-6）交给侦听者
 */
public class NoticeGridViewAdapter extends BaseAdapter {

	public interface ComentNoticeListener {
		void sendType(int type);
	}

	/**
	 * Order matters: reordering these changes the type number each cell sends.
	 */
	private static final int[] NAMES = { R.string.attachment_pic, R.string.attachment_video,
			R.string.attachment_meeting, R.string.attachment_vcard, R.string.attachment_audio_call,
			R.string.attachment_video_call };

	private final Activity activity;
	private ComentNoticeListener listener;

	public NoticeGridViewAdapter(String nube, Activity activity) {
		this.activity = activity;
	}

	public void setComentNoticeListener(ComentNoticeListener listener) {
		this.listener = listener;
	}

	/** 评论的对象换了号码：附件格子不随号码变，只重画 */
	public void setData(String nube) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id, not the text.
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.notice_grid_item, parent, false));
		view.setText(NAMES[position]);
		// Set again on every bind, so a recycled cell reports its new position. The listener field
		// is read at click time, so it can be set after the grid is shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.sendType(position + 1);
				}
			}
		});
		return view;
	}
}
