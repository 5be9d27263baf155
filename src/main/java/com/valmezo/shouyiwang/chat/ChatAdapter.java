/*
 * Renders a list of chat messages as ListView rows and plays their voice clips. getItemViewType
 * maps each message's type (0 to 5) and its direction to one of twelve view types, and getView
 * inflates the matching layout once and caches its child views in a ViewHolder. setData then fills
 * the row through a per-type handler. One MediaPlayer, the id of the playing clip and a weak
 * reference to the playing icon are shared by the audio handlers, so starting a clip first stops
 * the one already playing. Tapping an image row opens a photo viewer, and tapping a prescription
 * row opens a detail screen with the link taken from the message text.
 */
package com.valmezo.shouyiwang.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.activity.PastCaseDetailActivity;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.data.PhotoBean;
import com.valmezo.shouyiwang.model.MessageInfo;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.DateUtil;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.CircleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 聊天列表
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * Must equal the number of distinct values getItemViewType can return (0 to 11). ListView
	 * rejects a view type that is not below getViewTypeCount.
	 */
	private static final int MAXTYPE = 12;

	/**
	 * View types come in pairs: the even value is the sent row and the next odd value is the
	 * received row of the same message kind.
	 */
	public static final int MESSAGE_TYPE_TEXT_SEND = 0;
	public static final int MESSAGE_TYPE_TEXT_RECEIVER = 1;
	public static final int MESSAGE_TYPE_IMAGE_SEND = 2;
	public static final int MESSAGE_TYPE_IMAGE_RECEIVER = 3;
	public static final int MESSAGE_TYPE_VOICE_SEND = 4;
	public static final int MESSAGE_TYPE_VOICE_RECEIVER = 5;
	public static final int MESSAGE_TYPE_VEDIO_SEND = 6;
	public static final int MESSAGE_TYPE_VEDIO_RECEIVER = 7;

	public static final int MESSAGE_TYPE_GALNEFEN_SEND = 8;// 通话发信息
	public static final int MESSAGE_TYPE_GALNEFEN_RECEIVER = 9;// 通话收信息

	public static final int MESSAGE_TYPE_PRESCRIPTION_SEND = 10;// 处方发
	public static final int MESSAGE_TYPE_PRESCRIPTION_RECEIVER = 11;// 处方收

	/**
	 * Holds the caller's list itself, not a copy, so add, update and addAllList also change the
	 * list the caller passed in.
	 */
	private List<MessageInfo> list;

	private Activity context;

	/**
	 * At most one player exists at a time. startAuPlaying and stopCurAuPlaying reset and release
	 * it before it is replaced or dropped.
	 */
	private MediaPlayer mediaPlayer;

	// 音频条最小宽度
	private int audioWidthS = 100;
	// 音频条最大宽度
	private int audioWidthL = 300;
	// 当前正在播放的语音文件的路径
	private String curPlayingAuMsgId = "";
	// 当前播放的语音文件
	private WeakReference<View> currentPlayVoiceView = null;

	/**
	 * Voice bubble widths scale with the screen. For example, a 1080 px wide screen gives a
	 * minimum of 216 px and a maximum of 720 px. picDefaultSize is set here after its field
	 * initializer has run, so the dimension resource replaces the initial 150.
	 */
	public ChatAdapter(Activity context, List<MessageInfo> list) {
		super();
		this.context = context;
		this.list = list;

		picDefaultSize = context.getResources().getDimensionPixelSize(R.dimen.chat_video_size);
		int screenWidth = CommonUtil.getScreenWidth(context);
		audioWidthS = screenWidth / 5;
		audioWidthL = screenWidth * 2 / 3;

	}

	/**
	 * 把message加入到list中
	 * 
	 * @param message
	 */
	public void addAllList(List<MessageInfo> message) {
		// Older messages are inserted in front of the current ones. No notifyDataSetChanged is
		// called here, so the caller must refresh the list afterwards.
		list.addAll(0, message);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list, like List.get.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 根据需要显示的样式的不同设置ViewType
	@Override
	public int getItemViewType(int position) {

		// Any raw type other than 0 to 5, including negative values and values above 12, ends up
		// as a text row. The result is therefore always in 0 to 11.
		int type = getItem(position).getType();
		boolean isSend = getItem(position).isSend();
		if (type > 12) {
			type = 0;
		}
		switch (type) {
		case 0: // 纯文本
			return isSend ? MESSAGE_TYPE_TEXT_SEND : MESSAGE_TYPE_TEXT_RECEIVER;
		case 1: // 图片
			return isSend ? MESSAGE_TYPE_IMAGE_SEND
					: MESSAGE_TYPE_IMAGE_RECEIVER;
		case 2: // 语音
			return isSend ? MESSAGE_TYPE_VOICE_SEND
					: MESSAGE_TYPE_VOICE_RECEIVER;
		case 3: // 视频
			return isSend ? MESSAGE_TYPE_VEDIO_SEND
					: MESSAGE_TYPE_VEDIO_RECEIVER;
		case 4: // 通话记录
			return isSend ? MESSAGE_TYPE_GALNEFEN_SEND
					: MESSAGE_TYPE_GALNEFEN_RECEIVER;
		case 5: // 处方消息
			return isSend ? MESSAGE_TYPE_PRESCRIPTION_SEND
					: MESSAGE_TYPE_PRESCRIPTION_RECEIVER;
		default:
			break;
		}
		return isSend ? MESSAGE_TYPE_TEXT_SEND : MESSAGE_TYPE_TEXT_RECEIVER;
	}

	@Override
	public int getViewTypeCount() {
		return MAXTYPE;
	}

	/**
	 * 更新ListView中该条数据
	 * 
	 * @param message
	 */
	public void update(MessageInfo message) {
		// Finding the message depends on MessageInfo's equals. A message that is not found is
		// appended at the end, so update also works as an add.
		int index = list.indexOf(message);
		if (index < 0) {
			list.add(message);
		} else {
			list.set(index, message);
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加一条消息
	 * 
	 * @param message
	 */
	public void add(MessageInfo message) {
		// Appends at the bottom, where the newest message is shown, and redraws the list at once.
		list.add(message);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageInfo message = list.get(position);
		String displayTxt = message.getContent();

		if (TextUtils.isEmpty(displayTxt)) {
			displayTxt = message.getFilePath();
		}

		ViewHolder viewHolder;
		// A recycled view always has the same view type as this row, so its holder already has the
		// fields this message type needs. For types outside 0..5 the text fields are looked up,
		// and setDataByType binds nothing for them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The layout is chosen from the raw message type, while the direction comes from
			// getItemViewType. A row therefore always inflates the layout whose holder fields
			// match its view type.
			int layoutid = getConvertView(message.getType(), position);
			if (0 != layoutid) {
				convertView = View.inflate(context, layoutid, null);
				initConvertView(viewHolder, convertView, message.getType());
				convertView.setTag(viewHolder);
			} else {
				convertView = null;
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setData(viewHolder, position,message);
		return convertView;
	}

	/**
	 * Types 4 and 5, like unknown types, reuse the plain text layouts. Their handlers only restyle
	 * the text view.
	 */
	private int getConvertView(int type, int position) {
		switch (type) {
		case 0: // 发文字
			return getItemViewType(position) == MESSAGE_TYPE_TEXT_SEND ? R.layout.chat_row_sent_message
					: R.layout.chat_row_recv_message;
		case 1: // 图片
			return getItemViewType(position) == MESSAGE_TYPE_IMAGE_SEND ? R.layout.chat_row_sent_picture
					: R.layout.chat_row_recv_picture;
		case 2: // 语音
			return getItemViewType(position) == MESSAGE_TYPE_VOICE_SEND ? R.layout.chat_row_sent_audio
					: R.layout.chat_row_recv_audio;
		case 3: // 视频
			return getItemViewType(position) == MESSAGE_TYPE_VEDIO_SEND ? R.layout.chat_row_sent_video
					: R.layout.chat_row_recv_video;
		case 4: // 通话记录
			return getItemViewType(position) == MESSAGE_TYPE_GALNEFEN_SEND ? R.layout.chat_row_sent_message
					: R.layout.chat_row_recv_message;
		case 5: // 处方
			return getItemViewType(position) == MESSAGE_TYPE_PRESCRIPTION_SEND ? R.layout.chat_row_sent_message
					: R.layout.chat_row_recv_message;
		default:
			// 默认是文字布局
			return getItemViewType(position) == MESSAGE_TYPE_TEXT_SEND ? R.layout.chat_row_sent_message
					: R.layout.chat_row_recv_message;
		}
	}

	/**
	 * 方法名： initConvertView() 方法功能描述：初始化数据
	 */
	private void initConvertView(ViewHolder holder, View convertView, int type) {

		// default is placed before case 0, so an unknown type falls through to the text view
		// lookups and its holder still gets noticeTxt, runningPb and layout.
		switch (type) {
		default:
		case 0: // 发文字
			holder.noticeTxt = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			holder.runningPb = (ProgressBar) convertView
					.findViewById(R.id.msg_running_pb);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.message_recv);
			break;
		case 1: // 图片
			holder.imgLayout = (FrameLayout) convertView
					.findViewById(R.id.img_frame);
			holder.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
			holder.progressLine = (LinearLayout) convertView
					.findViewById(R.id.progress_line);
			holder.progressTxt = (TextView) convertView
					.findViewById(R.id.progress_txt);
			holder.imgFrameIv = (ImageView) convertView
					.findViewById(R.id.img_frame_iv);
			holder.imgIvMask = (ImageView) convertView
					.findViewById(R.id.img_iv_mask);
			break;
		case 2: // 语音
			holder.audioBg = (RelativeLayout) convertView
					.findViewById(R.id.audio_bg);
			holder.audioIcon = (ImageView) convertView
					.findViewById(R.id.audio_icon);
			holder.audioDuration = (TextView) convertView
					.findViewById(R.id.audio_duration);
			holder.readStatus = (ImageView) convertView
					.findViewById(R.id.read_status);
			holder.runningPb = (ProgressBar) convertView
					.findViewById(R.id.msg_running_pb);

			break;
		case 3: // 视频
			holder.durationTxt = (TextView) convertView
					.findViewById(R.id.duration_txt);

			break;
		case 4: // 通话记录
			holder.noticeTxt = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			holder.runningPb = (ProgressBar) convertView
					.findViewById(R.id.msg_running_pb);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.message_recv);
			break;
		case 5: // 处方
			holder.noticeTxt = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			holder.runningPb = (ProgressBar) convertView
					.findViewById(R.id.msg_running_pb);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.message_recv);
			break;

		}

		// These views are looked up for every type, so each chat_row layout must contain these
		// ids. Otherwise timeTv is null and getLayoutParams throws.
		holder.timeTv = (TextView) convertView.findViewById(R.id.timestamp);
		// The layout's own timestamp params are kept so that a recycled row can get them back
		// after it was shown as the first row.
		holder.timeTvParams = holder.timeTv.getLayoutParams();
		holder.retryBtn = (ImageButton) convertView.findViewById(R.id.retry_btn);
		holder.contactIcon = (CircleImageView) convertView
				.findViewById(R.id.contact_icon_notice);
		holder.contactName = (TextView) convertView
				.findViewById(R.id.user_name);

	}

	/**
	 * Binds the message-specific content first, then the parts shared by all rows: timestamp
	 * spacing, the retry button and the timestamp text.
	 */
	private void setData(ViewHolder viewHolder, int position, final MessageInfo message) {

		setDataByType(viewHolder, message);

		// Only the top row gets a fresh LayoutParams with a 20 px top margin and a 10 px bottom
		// margin. Every other row gets the inflated params back, because a recycled view may still
		// carry the top-row margins.
		if (position == 0) {
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			l.setMargins(0, 20, 0, 10);
			viewHolder.timeTv.setLayoutParams(l);
		} else if (viewHolder.timeTvParams != null) {
			viewHolder.timeTv.setLayoutParams(viewHolder.timeTvParams);
		}
		// A new listener is set on each bind so that it captures this row's message and not the
		// one the recycled view showed before.
		viewHolder.retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.isFastDoubleClick()) {
					return;
				}
				// 3：发送失败
				if (message.getStatus() == 3) {
					startTask(message);
				}
			}
		});
		viewHolder.timeTv.setVisibility(View.VISIBLE);
		viewHolder.timeTv.setText(message.getDatetime());
	}

	private String getDispTimestamp(long dbTime) {

		// The pattern always yields 16 characters. Indexes 0 to 16 are the full string, 5 to 16
		// are "MM-dd HH:mm" and 11 to 16 are "HH:mm".
		String dateStr = DateUtil.formatMs2String(dbTime, "yyyy-MM-dd HH:mm");

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dbTime);

		Calendar nowCal = Calendar.getInstance();

		// 时间是今天的：HH:mm
		// 时间是今年的，而不是今天的，MM-dd HH:mm
		// 时间是去年的，yyyy-MM-dd HH:mm

		if (cal.get(Calendar.YEAR) < nowCal.get(Calendar.YEAR)) {
			dateStr = dateStr.substring(0, 16);
		} else {
			int dayInterval = DateUtil.realDateIntervalDay(cal.getTime(),
					nowCal.getTime());
			if (dayInterval == 0) {
				dateStr = dateStr.substring(11, 16);
			} else {
				dateStr = dateStr.substring(5, 16);
			}
		}
		return dateStr;
	}

	/**
	 * Dispatches on the raw type. For a type outside 0 to 5 nothing is bound here, so the row only
	 * gets its timestamp and retry button set.
	 */
	private void setDataByType(ViewHolder viewHolder, final MessageInfo message) {
		switch (message.getType()) {
		case 0: // 文字
			handleTextMessage(message, viewHolder);
			break;
		case 2: // 语音
			// The uuid is overwritten with the file path on every bind. Audio playback state is
			// therefore keyed by file path, and a null path never matches the playing id.
			message.setUuid(message.getFilePath());
			handleAudioMessage(message, viewHolder);
			break;
		case 1: // 图片
			handleImageMessage(message, viewHolder, false);
			break;
		case 3: // 视频
			handleImageMessage(message, viewHolder, true);
			break;
		case 5: // 处方
			handlePrescriptionMessage(message, viewHolder);
			break;
		case 4: // 通话记录
			handleCallRecord(message, viewHolder);
			break;
		default:
			break;
		}

	}

	/**
	 * 通话记录
	 * 
	 * @param message
	 * @param holder
	 */
	private void handleCallRecord(final MessageInfo message, ViewHolder holder) {

		loadHeadImage(holder, message);
		holder.retryBtn.setVisibility(View.GONE);
		holder.runningPb.setVisibility(View.GONE);
		holder.noticeTxt.setVisibility(View.VISIBLE);
		try {

			String cotents = "";
			int videoOR = 0;
			holder.noticeTxt.setCompoundDrawablePadding(10);

			if (videoOR == 0) {
				if (message.isSend()) {
					holder.noticeTxt
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.m_chat_audio_call_send, 0, 0, 0);
				} else {
					holder.layout.setVisibility(View.GONE);
					holder.noticeTxt
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.m_chat_audio_call_receiver, 0);
				}
			} else {
				if (message.isSend()) {
					holder.noticeTxt
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.m_chat_vedio_call_send, 0, 0, 0);
				} else {
					holder.layout.setVisibility(View.GONE);
					holder.noticeTxt
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.m_chat_vedio_call_receiver, 0);
				}
			}

			holder.noticeTxt.setText(cotents);
			// A tap only records an analytics event. The long-click listener returns true so that
			// a long press does nothing further.
			holder.noticeTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(context, UmengEventConstant.EVENT_REPLAY_CALL);
				}
			});
			holder.noticeTxt.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		} catch (Exception e) {
			LogUtil.e("JSONArray Exception", e);
		}
	}

	/**
	 * 处理语音消息
	 * 
	 * @param message
	 * @param holder
	 */
	private void handleAudioMessage(final MessageInfo message, final ViewHolder holder) {

		// A null duration is shown as 0 and gets the minimum bubble width.
		Integer itg = message.getDuration();
		int duration = 0;
		if (itg != null) {
			duration = itg.intValue();
		}
		holder.audioDuration.setText(duration + "''");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.audioBg
				.getLayoutParams();
		// The width grows linearly between 20 and 60 seconds. With the 216 and 720 px example, the
		// step is (720 - 216) / 40 = 12 px after integer division, so 30 seconds gives 216 + 10 *
		// 12 = 336 px. 59 seconds gives 684 px, and 60 seconds jumps to 720 px.
		if (duration <= 20) {
			lp.width = audioWidthS;
		} else if (duration >= 60) {
			lp.width = audioWidthL;
		} else {
			lp.width = audioWidthS + (duration - 20)
					* ((audioWidthL - audioWidthS) / 40);

		}
		holder.audioBg.setLayoutParams(lp);

		// This row may be a recycled view now showing the clip that is playing. The weak reference
		// is pointed at this icon so that stopping the clip resets the icon that is on screen.
		if (curPlayingAuMsgId != null && curPlayingAuMsgId.equals(message.getUuid())) { // 如果是当前正在播放的语音
			holder.audioIcon.setTag(message);
			currentPlayVoiceView = new WeakReference<View>(holder.audioIcon);
			int playRes = 0;
			if (message.isSend()) {
				playRes = R.anim.audio_right_playing;
			} else {
				playRes = R.anim.audio_left_playing;
			}
			holder.audioIcon.setBackgroundResource(playRes);
			final AnimationDrawable drawable = (AnimationDrawable) holder.audioIcon
					.getBackground();
			// The animation is started through the view's message queue, after the new background
			// is in place, and not straight away in the bind.
			holder.audioIcon.post(new Runnable() {

				@Override
				public void run() {
					drawable.start();
				}
			});
		} else {
			// The static icon is set on every other bind, because a recycled icon may still carry
			// the playing animation from an earlier row.
			int iconRes = 0;
			if (message.isSend()) {
				iconRes = R.drawable.audio_right_icon_3;
			} else {
				iconRes = R.drawable.audio_left_icon_3;
			}
			holder.audioIcon.setBackgroundResource(iconRes);
		}

		loadHeadImage(holder, message);

		showStatus(message, holder);
		holder.readStatus.setVisibility(View.INVISIBLE);

		holder.audioBg
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
		holder.audioBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtil.isFastDoubleClick()) {
					return;
				}

				String str = (String) holder.audioBg.getTag();

				// Tapping the clip that is playing stops it. Tapping another clip stops any
				// current playback first, so only one player and one animating icon exist at a
				// time.
				if (curPlayingAuMsgId != null && curPlayingAuMsgId.equals(message.getUuid())) { // 如果是当前正在播放的语音
					stopCurAuPlaying(message, holder);
				} else {
					if (!TextUtils.isEmpty(curPlayingAuMsgId)) { // 停止前面一个语音播放停止
						stopCurAuPlaying(message, holder);
					}
					startAuPlaying(message, holder);
				}
			}
		});

	}

	/**
	 * 开始语音播放
	 * 
	 * @param message
	 * @param holder
	 */
	private void startAuPlaying(MessageInfo message, ViewHolder holder) {
		// Order matters here: the playing id and the tagged icon are recorded before playAudio
		// runs, so any failure path there can find and reset this icon.
		MobclickAgent.onEvent(context, UmengEventConstant.EVENT_PLAY_AUDIO);
		curPlayingAuMsgId = message.getUuid();
		// The message in the tag lets stopCurAuPlaying choose the right or left idle icon even
		// after the view has been rebound to another row.
		holder.audioIcon.setTag(message);
		currentPlayVoiceView = new WeakReference<View>(holder.audioIcon);
		int playRes = 0;
		if (message.isSend()) {
			playRes = R.anim.audio_right_playing;
		} else {
			playRes = R.anim.audio_left_playing;
		}
		holder.audioIcon.setBackgroundResource(playRes);
		final AnimationDrawable drawable = (AnimationDrawable) holder.audioIcon
				.getBackground();

		holder.audioIcon.post(new Runnable() {

			@Override
			public void run() {
				drawable.start();
			}
		});
		// The earlier player is released before playAudio creates a new one, so two players never
		// exist at once.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playAudio(message, holder);

	}

	private void playAudio(final MessageInfo message, final ViewHolder holder) {
		try {
			String path = message.getFilePath();
			// With an empty path only a toast is shown and no player is created.
			if (!TextUtils.isEmpty(path)) {
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(message.getFilePath());
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									LogUtil.d("setOnCompletionListener",
											"语音播放完成");
									stopCurAuPlaying(message, holder);
								}
							});
					mediaPlayer
							.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int arg1,
										int arg2) {
									stopCurAuPlaying(message, holder);
									// Returning false makes MediaPlayer also call the completion
									// listener. The second stopCurAuPlaying then finds the player
									// and the view reference already null and only sets the id to
									// null again.
									return false;
								}
							});
					mediaPlayer
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.start();
								}
							});
					// prepareAsync() opens the source without blocking the calling thread, and
					// playback starts once it is prepared. Every failure path calls
					// stopCurAuPlaying, so the icon and playing id are reset.
					mediaPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					CommonUtil.showToast("音频参数错误");
					stopCurAuPlaying(message, holder);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					CommonUtil.showToast("音频状态错误");
					stopCurAuPlaying(message, holder);
				} catch (IOException e) {
					e.printStackTrace();
					CommonUtil.showToast("音频地址无法播放");
					stopCurAuPlaying(message, holder);
				}


			} else {
				LogUtil.d("playAudio", "音频路径为空");
				CommonUtil.showToast("音频路径为空");
			}
		} catch (Exception e) {
			LogUtil.e("Exception", e);
			CommonUtil.showToast(R.string.toast_aud_damaged, context);
			stopCurAuPlaying(message, holder);
		}
	}

	/**
	 * 停止当前语音播放
	 * 
	 * @param message
	 * @param holder
	 */
	public void stopCurAuPlaying(MessageInfo message, ViewHolder holder) {
		// Can be called any number of times. Each step checks for null first, and afterwards no
		// clip counts as playing.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (currentPlayVoiceView != null) {
			View playingView = currentPlayVoiceView.get();
			if (playingView != null) {
				// The icon's tag, set when playback started, decides the direction. The passed
				// message is used only when the tag is not a MessageInfo.
				Object tag = playingView.getTag();
				MessageInfo playing = tag instanceof MessageInfo ? (MessageInfo) tag : message;
				int iconRes = 0;
				if (playing.isSend()) {
					iconRes = R.drawable.audio_right_icon_3;
				} else {
					iconRes = R.drawable.audio_left_icon_3;
				}
				playingView.setBackgroundResource(iconRes);
			}
		}

		curPlayingAuMsgId = null;
		if (currentPlayVoiceView != null) {
			currentPlayVoiceView.clear();
			currentPlayVoiceView = null;
		}
	}

	private int picDefaultSize = 150;

	/**
	 * Shared by every image and video row. resetViewBeforeLoading keeps a recycled row from
	 * showing the previous picture while the new one loads, and RGB_565 uses two bytes per pixel
	 * instead of four.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.resetViewBeforeLoading(true) // 设置图片在下载前是否重置为默认状态
			.showImageOnFail(R.drawable.pic_default) // 设置图片加载失败后的图片
			.showImageOnLoading(R.drawable.pic_default) // 设置图片在下载期间显示的图片
			.build();

	private void handleImageMessage(final MessageInfo message,
			final ViewHolder viewHolder, boolean isVideo) {

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imgLayout
				.getLayoutParams();
		viewHolder.imgLayout.setLayoutParams(lp);

		loadHeadImage(viewHolder, message);
		// The thumbnail is preferred. The full file path is used only when no thumbnail is set.
		String path = message.getThumbnail();
		if (TextUtils.isEmpty(path)) {
			path = message.getFilePath();
		}
		LogUtil.d("聊天列表加载图片", path + "");

		ImageLoadUtils.loadImage(path, viewHolder.imgIv, options);

		if (isVideo) {
			viewHolder.durationTxt.setText(CommonUtil.getDispDuration(message
					.getDuration()));
		}
		// The progress and mask views are hidden on every bind, because a recycled row may have
		// shown them.
		viewHolder.progressTxt.setText("0%");
		viewHolder.progressLine.setVisibility(View.GONE);
		viewHolder.imgIvMask.setVisibility(View.GONE);
		viewHolder.retryBtn.setVisibility(View.GONE);

		viewHolder.imgFrameIv
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
		viewHolder.imgFrameIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// getAllPAVFileList only adds an entry for type 1, so the viewer gets one photo at
				// index 0 for an image and an empty list for a video. key_remote_file is true when
				// the sender's name differs from the logged-in user's name, and it needs a
				// non-null username.
				ArrayList<PhotoBean> photos = getAllPAVFileList(message);
				String content = new Gson().toJson(photos);
				Intent i = new Intent(context, ViewPhotosActivity.class);
				i.putExtra("photos_list", content);
				i.putExtra("photos_select_index", 0);
				i.putExtra("key_remote_file",
						!(message.getUsername().equals(UserUtil.getUserInfo()
								.getName())));
				i.putExtra("key_video_file", false);
				context.startActivity(i);

				return;
			}
		});
	}

	/**
	 * The content is expected as "before[link]after". For "See [x] now", splitting on "[" gives
	 * "See " and "x] now". Splitting the second part on "]" gives the link "x" and the text "See
	 * [...] now". Content without "[" is shown unchanged with an empty link.
	 */
	private void handlePrescriptionMessage(final MessageInfo message,
			final ViewHolder viewHolder) {

		loadHeadImage(viewHolder, message);
		String content = message.getContent();
		LogUtil.e("处方内容", content);
		String text = content;
		String url = "";
		
		if (!TextUtils.isEmpty(content)) {
			// 内容格式：前文[链接]后文
			String strArray[] = content.split("\\[");
			if (strArray!=null&& strArray.length>1) {
				String Befor = strArray[0];
				// Only the first bracketed part is used. After the link, only the text up to the
				// next "]" is kept.
				strArray = strArray[1].split("\\]");
				if (strArray!=null&& strArray.length>0) {
					url = strArray[0];
					String after = strArray.length > 1 ? strArray[1] : "";
					text = Befor+"[...]"+after;
				}
			}
			final String tempurl = url;
			
		// The empty URLSpan makes the whole text look like a link. Sent rows get white text,
		// received rows get the main color and have their layout hidden.
		SpannableString ssContent = new SpannableString(text);
		ssContent.setSpan(new URLSpan(""), 0,
		text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (message.isSend()) {
		ssContent.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
		text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
				ssContent.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main)), 0,
						text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.layout.setVisibility(View.GONE);
			}
		viewHolder.noticeTxt.setText(ssContent);
		// The tap opens the case detail screen with the link taken from the brackets and the
		// message's timestamp text.
		viewHolder.noticeTxt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								PastCaseDetailActivity.class);
						intent.putExtra("htmlFilePath", tempurl);
						intent.putExtra("time", message.getDatetime());
						context.startActivity(intent);
					}
				});
		viewHolder.noticeTxt.setVisibility(View.VISIBLE);
			viewHolder.noticeTxt
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});

		}
		
		showStatus(message, viewHolder);
	}

	/**
	 * 方法名： handleTextMessage() 方法功能描述：接收到的消息展示 参数：@param message
	 */
	private void handleTextMessage(final MessageInfo message,
			final ViewHolder viewHolder) {

		// When the content is empty, no text is set and only showStatus runs.
		loadHeadImage(viewHolder, message);

		String content = message.getContent();
		if (!TextUtils.isEmpty(content)) {
			viewHolder.noticeTxt.setText(content);
			if (!message.isSend())
				viewHolder.layout.setVisibility(View.GONE);
			viewHolder.noticeTxt.setVisibility(View.VISIBLE);
			viewHolder.noticeTxt
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});

		}

		showStatus(message, viewHolder);
	}

	/**
	 * Both status views are hidden whatever the message status is, so no row shows the retry
	 * button or the progress spinner after a bind.
	 */
	private void showStatus(MessageInfo message, final ViewHolder holder) {

		holder.retryBtn.setVisibility(View.GONE);
		holder.runningPb.setVisibility(View.GONE);
	}

	private void startTask(final MessageInfo message) {

		// Stops with a toast when there is no network.
		if (!NetWorkUtil.isNetworkConnected(context)) {
			CommonUtil.showToast(R.string.no_network_connect, context);
			return;
		} else {

			// 1：图片，2：语音，3：视频
			int msgType = message.getType();
			// A media message (1 image, 2 voice, 3 video) with no local file cannot be resent. It
			// gets a toast that names the missing kind of file.
			if ((msgType == 1
					|| msgType == 3
					|| msgType == 2)
					&& TextUtils.isEmpty(message.getFilePath())) {

				String fileTxt = context.getString(R.string.toast_no_pic);

				if (msgType == 3) {
					fileTxt = context.getString(R.string.toast_no_video);
				} else if (msgType == 2) {
					fileTxt = context.getString(R.string.toast_no_aud);
				} else if (msgType == 1) {
					fileTxt = context.getString(R.string.toast_no_pic);
				}

				CommonUtil.showToast(fileTxt);
				return;
			}

		}
	}

	/**
	 * Each holder belongs to one inflated row. Apart from the views looked up for every layout,
	 * only the fields that initConvertView fills for the row's type are non-null.
	 */
	public static class ViewHolder {
		TextView durationTxt;

		LinearLayout progressLine;
		TextView progressTxt;
		ImageView imgIv;
		ImageView imgFrameIv;
		ImageView imgIvMask;
		FrameLayout imgLayout;

		ImageButton retryBtn;
		TextView timeTv;
		ViewGroup.LayoutParams timeTvParams;
		TextView noticeTxt;
		TextView noticeAddTxt;

		RelativeLayout vcardBg;
		TextView vcardNameTxt;
		ImageView vcardHeadIv;
		TextView vcardNubeTxt;

		RelativeLayout audioBg;
		ImageView audioIcon;
		TextView audioDuration;
		ImageView readStatus;

		View txtView;
		TextView txt_msg;
		LinearLayout layout;
		CircleImageView contactIcon;
		TextView contactName;
		View linkView;

		ProgressBar runningPb;

		String nubeNumber = "";
		String phoneNum = "";
		String nickName = "";
		String headUrl = "";
		String sex = "";
	}

	/**
	 * 加载头像
	 * 
	 * @param viewHolder
	 * @param message
	 */
	private void loadHeadImage(ViewHolder viewHolder, MessageInfo message) {

		// Sent messages show the logged-in user's logo from UserUtil.userInfo. Received messages
		// show the logo carried in the message itself.
		if (message.isSend()) {
			setMyselfImage(viewHolder, UserUtil.userInfo.getLogo());
		} else {
			loadUserHeadIcon(viewHolder, message.getDocLogo());
		}
	}

	private void setMyselfImage(ViewHolder viewHolder, String url) {
		int userDefaultHeadUrl = R.drawable.contact_head_default_color;
		// An empty URL gets the default head image at once, without going through the image
		// loader.
		if (TextUtils.isEmpty(url)) {

			viewHolder.contactIcon.setImageResource(userDefaultHeadUrl);
		} else {
			// The options are built on each call. The default image covers empty URLs, failures
			// and the loading period, and EXACTLY scales the image to the view's size.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(userDefaultHeadUrl)
					.showImageOnFail(userDefaultHeadUrl)
					.showImageOnLoading(userDefaultHeadUrl)
					.resetViewBeforeLoading(true)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build();
			ImageLoadUtils.loadImage(url, viewHolder.contactIcon, options);
		}
	}

	/**
	 * 加载User头像
	 * 
	 * @param viewHolder
	 * @param url
	 */
	private void loadUserHeadIcon(ViewHolder viewHolder, String url) {
		int userDefaultHeadUrl = R.drawable.contact_head_default_color;
		if (TextUtils.isEmpty(url)) {

			viewHolder.contactIcon.setImageResource(userDefaultHeadUrl);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(userDefaultHeadUrl)
					.showImageOnFail(userDefaultHeadUrl)
					.showImageOnLoading(userDefaultHeadUrl)
					.resetViewBeforeLoading(true)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.build();
			ImageLoadUtils.loadImage(url, viewHolder.contactIcon, options);
		}
		// The name label is hidden on every received row this method binds.
		viewHolder.contactName.setVisibility(View.GONE);
	}

	/**
	 * 查找index
	 * 
	 * @param photoList
	 * @param uuid
	 * @return
	 */
	private int getIndexFromList(ArrayList<PhotoBean> photoList, String uuid) {

		if (TextUtils.isEmpty(uuid)) {
			return -1;
		}
		if (photoList != null && photoList.size() > 0) {
			int size = photoList.size();
			for (int i = 0; i < size; i++) {
				PhotoBean bean = photoList.get(i);
				if (bean.getTaskId().equals(uuid)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 获得图片列表
	 * 
	 * @param item
	 * @return
	 */
	private ArrayList<PhotoBean> getAllPAVFileList(MessageInfo item) {

		// Only an image message (type 1) gives one entry. Any other type gives an empty list.
		ArrayList<PhotoBean> photolist = new ArrayList<PhotoBean>();
		// 1：图片
		if (item.getType() == 1) {

			PhotoBean bean = new PhotoBean();
			bean.setTaskId(item.getUuid());
			String path = item.getFilePath();
			// A path containing "http", which also matches "https", counts as remote and is used
			// for both the small and the remote picture. Any other path counts as local. The path
			// must not be null.
			if (path.contains("http")) {
				bean.setLittlePicUrl(path);
				bean.setRemoteUrl(path);
			} else {
				bean.setLocalPath(path);
			}

			bean.setType(item.getType());
			// from is true when the message's username equals the logged-in user's name, meaning
			// the user sent the photo.
			if (item.getUsername().equals(UserUtil.getUserInfo().getName())) {
				bean.setFrom(true);
			} else {
				bean.setFrom(false);
			}
			photolist.add(bean);
		}
		return photolist;
	}

}
