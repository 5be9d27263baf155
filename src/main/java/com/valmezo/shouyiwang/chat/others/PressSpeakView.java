/*
 * Press-and-hold voice recorder button. A touch-down inside the view starts a MediaRecorder
 * writing an AMR-NB 3GP file to the cache directory. Dragging outside clears isRecordStart and
 * shows red cancel text, and dragging back re-arms it. On finger up the recorder is stopped, and
 * the listener gets the file and the elapsed milliseconds only if the press is still armed. All of
 * this runs in dispatchTouchEvent, before children see the event.
 */
package com.valmezo.shouyiwang.chat.others;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ChatDateUtil;
import com.valmezo.shouyiwang.utils.ChatSdCardUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

@SuppressLint("ClickableViewAccessibility")
public class PressSpeakView extends RelativeLayout {
	/** 放大动画效果 */
	private static Animation scaleAnimation;
	/** 录音文件存放的绝对目录地址 */
	private String fileDir;
	/** 录音监听器 */
	private RecordListener recordListener;
	/** 录音View */
	private TextView tvRecord;
	/** 录音Layout */
	private RelativeLayout rlRecord;
	/** 录音机 */
	private MediaRecorder recorder;
	/**
	 * Latest recording file, set in startRecordVoice and passed to recordFinish on release.
	 */
	private File audioFile;

	/**
	 * Milliseconds at touch-down, set only when a listener is present.
	 */
	private long sendStartVoicepreTime = 0;
	private long sendVoicetime = 0;

	/**
	 * True while the press is armed; on release it decides whether the listener is notified.
	 */
	boolean isRecordStart = false;

	public PressSpeakView(Context context) {
		super(context);
		init(context);
	}

	public PressSpeakView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PressSpeakView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setClickable(true);
		fileDir = ChatSdCardUtil.getCacheDir(context);
		// Inflated with no parent and then added at 195 as this view's child.
		RelativeLayout vRecord = (RelativeLayout) View.inflate(context, R.layout.press_speak_view_layout, null);
		tvRecord = (TextView) vRecord.findViewById(R.id.tv_speak);
		rlRecord = (RelativeLayout) vRecord.findViewById(R.id.rl_speak);

		// scaleAnimation is static, so the most recently created instance's animation is shared by
		// all instances.
		scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_button);
		addView(vRecord);
	}

	@Override
	@SuppressLint({ "Recycle", "NewApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Event coordinates are local to this view; the bounds are the view's own origin plus its
		// size.
		final int cur_x = (int) event.getX();
		final int cur_y = (int) event.getY();
		final int recordBtnBeginX = 0;
		final int recordBtnBeginY = 0;
		final int recordBtnEndX = recordBtnBeginX + getWidth();
		final int recordBtnEndY = recordBtnBeginY + getHeight();

		LogUtil.d("cur_x=" + cur_x + "$cur_y=" + cur_y + "&" + "recordBtnBeginX=" + recordBtnBeginX + "$"
				+ "recordBtnBeginY=", recordBtnBeginY + "&" + "recordBtnEndX=" + recordBtnEndX + "$" + "recordBtnEndY=",
				"" + recordBtnEndY);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时开始录音
			if (cur_x > recordBtnBeginX && cur_x < recordBtnEndX && cur_y > recordBtnBeginY && cur_y < recordBtnEndY) {
				// Down uses strict bounds: for a 200x80 view x=0 and x=200 are rejected and 1..199
				// accepted, while ACTION_MOVE accepts the edges.
				isRecordStart = true;
				if (tvRecord != null) {
					tvRecord.setText(getResources().getString(R.string.text_record_loosen_end));
					tvRecord.setTextColor(getResources().getColor(R.color.main));
				}
				if (recordListener != null) {
					recordListener.recordStart();
					LogUtil.d("录音", "录音开始");
					sendStartVoicepreTime = System.currentTimeMillis();
				}
				// Recording starts even when no listener is set.
				startRecordVoice();
			}

			break;
		case MotionEvent.ACTION_UP:
			if (tvRecord != null) {
				tvRecord.setText(getResources().getString(R.string.text_record_press_speak));
				tvRecord.setTextColor(getResources().getColor(R.color.main));
			}
			rlRecord.setBackgroundResource(R.drawable.press_speak_view_bg_selector);
			// Stopping first lets MediaRecorder finish writing the file before the listener
			// receives it.
			stopRecordVoice();
			// 手指抬起时，停止录音，判断用户是否取消了录音
			if (isRecordStart) {
				LogUtil.d("录音", "录音完成");
				isRecordStart = false;
				if (recordListener != null) {
					// For example, down at 1000 ms and up at 3500 ms gives 2500.
					sendVoicetime = System.currentTimeMillis() - sendStartVoicepreTime;
					recordListener.recordFinish(audioFile, sendVoicetime);
				}
			} else {
				LogUtil.d("录音", "录音取消完成");
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel stops the recorder without notifying the listener.
			stopRecordVoice();
			isRecordStart = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指移动时，判断用户是否要取消录音，并通知UI进行相应的变化
			if (cur_x >= recordBtnBeginX && cur_x <= recordBtnEndX && cur_y >= recordBtnBeginY
					&& cur_y <= recordBtnEndY) {
				// 继续的状态
				if (!isRecordStart) {
					// Re-arming does not restart the recorder, because leaving the bounds never
					// stopped it.
					isRecordStart = true;
					if (rlRecord != null) {
						rlRecord.setBackgroundResource(R.drawable.press_speak_bg_press);
						tvRecord.setTextColor(getResources().getColor(R.color.main));
					}
				}
				// UI处理. 放大按钮. 文字状态
				if (tvRecord != null) {
					if (scaleAnimation != null) {
						tvRecord.startAnimation(scaleAnimation);
					}
					tvRecord.setText(getResources().getString(R.string.text_record_loosen_end));
				}
				LogUtil.d("录音", "录音继续");
			} else {
				// 取消录音的状态
				// UI处理，放大按钮，文字状态
				if (isRecordStart) {
					LogUtil.d("录音", "取消录音");
					// Only the flag is cleared here; the recorder keeps running until up or
					// cancel.
					isRecordStart = false;
					rlRecord.setBackgroundResource(R.drawable.press_speak_bg_press);
					if (tvRecord != null) {
						if (scaleAnimation != null) {
							tvRecord.startAnimation(scaleAnimation);
						}
						tvRecord.setText(getResources().getString(R.string.text_record_loosen_cancel));
						tvRecord.setTextColor(Color.RED);
					}
				}
			}

			break;
		}
		// The event still goes through normal dispatch, so children and onTouchEvent receive it
		// too.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void startRecordVoice() {
		try {
			// A fresh recorder is built on each press, and MediaRecorder requires this order:
			// source, format, encoder, output file, prepare, start.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The name has one-second precision, so two presses within the same second write to
			// the same file.
			audioFile = new File(fileDir, ChatDateUtil.formatDatetime(new Date(), "yyyyMMddHHmmss") + ".3gp");
			if (!audioFile.exists()) {
				LogUtil.i("speak", String.valueOf(audioFile.createNewFile()));
			}
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();

		} catch (IllegalStateException | IOException e) {
			// A failure at any step releases whatever recorder was created and clears the field.
			stopRecordVoice();
		}
	}

	private void stopRecordVoice() {
		if (recorder != null) {
			try {
				// stop throws a RuntimeException when nothing valid was recorded, such as on a
				// very short press; reset and release still run after it.
				recorder.stop();
			} catch (RuntimeException e) {
				LogUtil.d("录音", "stop failed");
			}
			recorder.reset();
			recorder.release();
		}
		// Cleared in every case, so a second call does nothing.
		recorder = null;
	}

	public RecordListener getRecordListener() {
		return recordListener;
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	/**
	 * 录音监听器
	 */
	static public abstract class RecordListener {
		public abstract void recordFinish(File audioFile, long sendVoicetime);

		public void recordStart() {

		}
	}
}
