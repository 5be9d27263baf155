/*
 * Drives a video player's overlay (play switches, full-screen switch, seek bar, time labels, wait
 * spinner and poster image) for a GalnefenVideoView attached through setVideoView. The controller
 * registers itself as that view's listener, so playback callbacks such as reset, prepared,
 * buffering, progress, completion, error and key presses flow in and update the widgets. Taps on
 * switches and drags on the seek bar flow out as start, pause, seek and full-screen calls on the
 * view. Screen-level decisions go up to the host through OnVideoViewControllerListener, using the
 * integer codes declared here. The flags showStart, canHideController and isDoError carry state
 * between these callbacks, and a Handler hides the overlay five seconds after it is shown.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valmezo.shouyiwang.view.SwitchButton;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 视频播放组件控制类
 * 这里对视频播放过程，按钮进行控制操作
 *
 * 注意：该组件必须配合ButelVideoView使用<br>
 * 此view 主要控制view 播放进度、退出、播放状态等问题<br>
 *
 * 使用方法：<br>
 * 1，实现OnVideoViewControllerListener;<br>
 * 2，setOnVideoViewControllerListener()设置监听器;<br>
 * 3，传入ButelVideoView对象;setVideoView()方法<br>
 */

public class GalnefenVideoViewController extends RelativeLayout implements
		SeekBar.OnSeekBarChangeListener, SwitchButton.OnCheckedChangeListener,
		View.OnTouchListener, View.OnClickListener, GalnefenVideoView.OnVideoViewListener {

	/**
	 * Codes passed as the what argument of OnVideoViewControllerListener.onInfo. They let the host
	 * react to full-screen changes, top-button taps, the first play tap and a seek that could not
	 * be made.
	 */
	public static final int GALNEFEN_VIDEO_VIEW_FULLSCREEN = 10000;
	public static final int GALNEFEN_VIDEO_VIEW_SMALLSCREEN = 10001;
	public static final int GALNEFEN_VIDEO_VIEW_CLICK_TOP_LEFT = 10002;
	public static final int GALNEFEN_VIDEO_VIEW_CLICK_TOP_RIGHT = 10003;
	public static final int GALNEFEN_VIDEO_VIEW_FIRST_CLICK_PLAY = 10004;
	public static final int GALNEFEN_VIDEO_VIEW_CANNOT_FAST_FORWARD = 10005;

	/**
	 * Handler message codes: one refreshes the total-time label, the other hides the overlay after
	 * the delay set in showControlView.
	 */
	private static final int UPDATE_TOTAL_TIME = 100;
	private static final int UPDATE_HIDE_CONTROL = 200;
	/**
	 * 通知外部进行控制使用的接口，只返回信息，不处理事件
	 */
	public interface OnVideoViewControllerListener {

		/** errol播放错误，extra预留参数 */
		public boolean onError(GalnefenVideoView video, int errol, int extra);

		/** 显示信息 */
		public boolean onInfo(GalnefenVideoView video, int what);
	}

	private Context mContext = null;

	private ImageView mVideoImage = null;

	private RelativeLayout mVideoViewController = null;
	private RelativeLayout mVideoBottomBtns = null;
	private RelativeLayout mVideoTopBtns = null;

	private Button mTopLeftBtn = null;			// topLeft  返回， 全屏切小屏
	private Button mTopRightBtn = null;			// topRight

	private SwitchButton mPlay = null;			// 点击播放/暂停
	private SwitchButton mcenterPlay = null;	// 居中大按钮控制视频播放、暂停
	private SwitchButton mFullScreen = null;	// 控制全屏

	private TextView mPlayTime = null;			// 视频播放时间
	private TextView mTotalTime = null;			// 视频总时间
	private SeekBar mTimeBar = null;
	private ProgressBar mWaitBar = null;

	/**
	 * Null until setVideoView is called; many methods check it for null, and while it is null the
	 * overlay shows the poster and unchecked switches.
	 */
	private GalnefenVideoView mVideo = null; 		// video播放类
	private OnVideoViewControllerListener mVideoControllerListener = null; //设置接口，接收ACTIVITY
	private String videoImagePath = "";

	/**
	 * Set to false in the live case by setType; it undoes user drags and stops progress updates to
	 * the seek bar.
	 */
	private boolean isTimeBarEnable = true;		//是否可拖动进度条
	/**
	 * Cleared when a drag happens while the duration is unknown, so the end of that drag reports
	 * GALNEFEN_VIDEO_VIEW_CANNOT_FAST_FORWARD; it is set again at the start of every drag.
	 */
	private boolean mDoFastForward = true; 		// 相应快进
	/**
	 * Set after the first error reaches the host, so later errors are not forwarded until
	 * onClickPlay or onReset clears it.
	 */
	private boolean isDoError = false;
	/**
	 * Last progress set by code rather than by the user; a drag that cannot seek snaps back to it.
	 */
	private int mSeekBarProgress = 0; 			// 保存进度条原数据

	/** 在开始、切换的时候，隐藏音视频暂停 */
	private boolean showStart = false;

	/**
	 * Stays false until onReset, so the timed auto-hide and tap-to-hide do nothing before playback
	 * has been reset once.
	 */
	private boolean canHideController = false;

	public GalnefenVideoViewController(Context context) {
		super(context, null);
		initBtn(context);
	}

	public GalnefenVideoViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBtn(context);
	}

	public GalnefenVideoViewController(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initBtn(context);
	}

	/**
	 * Shared by all constructors: inflates the layout, wires the listeners, then shows the overlay
	 * and resets it to zero time. options and mHandler are instance field initializers, which Java
	 * runs before this constructor body, so they are ready here.
	 */
	private void initBtn(Context context) {
		LogUtil.begin("");
		this.mContext = context;

		initView();
		initListener();

		canHideController = false;
		showControlView();
		resetUpdateView();
		LogUtil.end("");
	}

	private void initView() {
		LogUtil.begin("");
		// Inflating with this as root attaches the layout directly to this RelativeLayout.
		View v = inflate(mContext, R.layout.galnefen_video_view_controller, this);

		mVideoViewController = (RelativeLayout) v.findViewById(R.id.galnefen_video_view_controller);

		mVideoTopBtns = (RelativeLayout) v.findViewById(R.id.galnefen_video_top_btns_layout);
		mTopLeftBtn = (Button) v.findViewById(R.id.galnefen_video_view_left_btn);
		mTopRightBtn = (Button) v.findViewById(R.id.galnefen_video_view_right_btn);

		mVideoBottomBtns = (RelativeLayout) v.findViewById(R.id.galnefen_video_bottom_btns_layout);
		mPlay = (SwitchButton) v.findViewById(R.id.galnefen_video_view_play_btn);
		mPlay.setOnBackgroundResource(R.drawable.galnefen_video_view_controller_play_on_selector);
		mPlay.setOffBackgroundResource(R.drawable.galnefen_video_view_controller_play_off_selector);

		mcenterPlay = (SwitchButton) v.findViewById(R.id.galnefen_video_view_center_play_btn);
		mcenterPlay.setOnBackgroundResource(R.drawable.galnefen_video_view_controller_center_play_on_selector);
		mcenterPlay.setOffBackgroundResource(R.drawable.galnefen_video_view_controller_center_play_off_selector);

		mFullScreen = (SwitchButton) v.findViewById(R.id.galnefen_video_view_full_screen_btn);
		mFullScreen.setOnBackgroundResource(R.drawable.galnefen_video_view_controller_fullscreen_on_selector);
		mFullScreen.setOffBackgroundResource(R.drawable.galnefen_video_view_controller_fullscreen_off_selector);

		mPlayTime = (TextView) v.findViewById(R.id.galnefen_video_view_play_time);
		mTotalTime = (TextView) v.findViewById(R.id.galnefen_video_view_total_time);
		mTimeBar = (SeekBar) v.findViewById(R.id.galnefen_video_view_seekbar);
		mWaitBar = (ProgressBar) v.findViewById(R.id.galnefen_wait_progress);

		mVideoImage = (ImageView) v.findViewById(R.id.galnefen_video_bg_image);

		LogUtil.end("");
	}

	private void initListener() {
		LogUtil.begin("");
		mVideoViewController.setOnTouchListener(this);
		mTopLeftBtn.setOnClickListener(this);
		mTopRightBtn.setOnClickListener(this);
		mPlay.setOnCheckedChangeListener(this);
		mcenterPlay.setOnCheckedChangeListener(this);
		mFullScreen.setOnCheckedChangeListener(this);
		mTimeBar.setOnSeekBarChangeListener(this);
		mVideoImage.setOnClickListener(this);
		LogUtil.end("");
	}

	/**
	 * Stores the poster path so later resets reload the same image, then loads it now.
	 */
	public void setVideoImagePath(String imagePath){
		LogUtil.begin("");
		this.videoImagePath = imagePath;
		loadImage();
		LogUtil.end("");
	}

	/**
	 * 加载图片
	 */
	private void loadImage(){
		// With options, the placeholder drawable is shown for an empty path, while loading and on
		// failure.
		ImageLoadUtils.loadImage(videoImagePath, mVideoImage, options);
	}


	/**
	 * 重新给与UI更新信息
	 */
	private void resetUpdateView() {
		// Returns every widget to the not-yet-playing state: switches synced to the video, 00:00
		// play time, current duration, empty seek bar, hidden spinner, layout chosen by media type
		// and the poster reloaded.
		LogUtil.begin("");
		/** 显示图片 */
		doUpdateButtonView();
		/** 播放时间更新 */
		mPlayTime.setText(formatTime(0));
		/** 总时间更新 */
		setTotalTime();

		/** 重置进度条 */
		mTimeBar.setProgress(0);
		// Secondary progress is the buffered amount fed by onBufferingUpdate.
		mTimeBar.setSecondaryProgress(0);

		setWaitbarVisibility(View.GONE);
		setType();
		setVideoImageVisibility();
		loadImage();
		LogUtil.end("");
	}

	/**
	 * The live case hides the times and seek bar, disables seeking and uses the center play
	 * switch; otherwise the small play switch and seek bar are shown.
	 */
	private void setType(){
		if (isLive()) {
			setTimesSeekBarVisibility(View.GONE);
			setSeekBarEnable(false);
			mPlay.setVisibility(RelativeLayout.GONE);
			mcenterPlay.setVisibility(RelativeLayout.VISIBLE);
		} else {
			setTimesSeekBarVisibility(View.VISIBLE);
			setSeekBarEnable(true);
			mPlay.setVisibility(RelativeLayout.VISIBLE);
			mcenterPlay.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * 设置视频播放器的状态
	 *
	 * @param visible
	 *            View.VISIBLE playTime暂停等控制器显示，View.GONE playTime暂停等控制器不显示
	 */
	private void setTimesSeekBarVisibility(int visible) {
		LogUtil.begin("visible=" + visible);

		// Only mTimeBar is null-checked; the time labels are taken as inflated along with it.
		if (mTimeBar != null) {
			mTimeBar.setVisibility(visible);
			mTotalTime.setVisibility(visible);
			mPlayTime.setVisibility(visible);
		}
		LogUtil.end("");
	}

	/**
	 * 设置视频播放器的状态
	 *
	 * @param enable
	 *            enable=true 可进行左右滑动功能， false 不可进行左右滑动
	 */
	private void setSeekBarEnable(boolean enable) {
		LogUtil.begin("enable=" + enable);

		// Only records the flag; the bar stays touchable, and onProgressChanged resets user drags
		// while it is false.
		isTimeBarEnable = enable;
		LogUtil.end("");
	}

	/**
	 * 设置受控制的ButelVideoView
	 */
	public void setVideoView(GalnefenVideoView v) {
		LogUtil.begin("");
		// Registering as the view's listener is what routes playback callbacks here, so the
		// overlay only tracks playback after this call.
		mVideo = v;
		mVideo.setOnVideoViewListener(this);
		mVideoViewController.setOnTouchListener(this);
		LogUtil.end("");
	}

	/**
	 * 设置ButelVideoViewController监听器
	 *
	 * @param l
	 *            监听器
	 */
	public void setOnVideoViewControllerListener(OnVideoViewControllerListener l) {
		LogUtil.begin("");
		mVideoControllerListener = l;
		LogUtil.end("");
	}

	// *************************** 0.1事件监听
	/**
	 * 点击事件监听 ，点击PLAY控制器消失或者显示<br>
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the press toggles the overlay; returning false lets the touch go on to other
		// handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			showOrHideControlView();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.galnefen_video_bg_image:
			showOrHideControlView();
			break;

		case R.id.galnefen_video_view_left_btn: // Back

			// Fast double taps are dropped so one tap cannot trigger two back actions.
			if(!CommonUtil.isFastDoubleClick()){
				doBack();
			}
			break;

		case R.id.galnefen_video_view_right_btn:// TopRight
			if(!CommonUtil.isFastDoubleClick()){
				// The player is paused only if the host returns true from onInfo.
				if(mVideo != null && mVideoControllerListener != null && mVideoControllerListener
						.onInfo(mVideo, GALNEFEN_VIDEO_VIEW_CLICK_TOP_RIGHT)) {
					doPause();
				}
			}
			break;
		}
	}

	/**
	 * 按返回键调用,如果全屏,切换回小屏,如果不是全屏,通知点击了左上角返回
	 */
	public boolean doBack() {
		// Leaves full screen if it is active and reports SMALLSCREEN; otherwise it reports a
		// top-left tap. Returns true only when both a video and a listener are set, which lets
		// onKeyDown consume the back key.
		LogUtil.begin("");
		boolean isDo = false;

		if (mVideo != null && mVideoControllerListener != null) {
			if (mVideo.isFullScreen()) {
				// The switch is unchecked along with the view so the button matches the new mode.
				mFullScreen.setChecked(false);
				mVideo.setFullScreen(false);
				mVideoControllerListener.onInfo(mVideo, GALNEFEN_VIDEO_VIEW_SMALLSCREEN);
			} else {
				mVideoControllerListener.onInfo(mVideo, GALNEFEN_VIDEO_VIEW_CLICK_TOP_LEFT);
			}
			isDo = true;
		}

		LogUtil.end("" + isDo);
		return isDo;
	}

	//#################################################################
	// ###  (2, 视频操作控制,进度,播放,暂停,停止,循环,全屏......) ### start
	// ###
	// #################################################################
	/** Switch开关切换事件 开关切换事件 */
	@Override
	public void onCheckedChanged(SwitchButton button, boolean isChecked) {

		switch (button.getId()) {

		case R.id.galnefen_video_view_center_play_btn:
		case R.id.galnefen_video_view_play_btn:
			onClickPlay(isChecked);
			break;

		case R.id.galnefen_video_view_full_screen_btn:

			onClickFullScreen(isChecked);
			break;
		}
	}

	/**
	 * 点击播放
	 *
	 * @param isChecked
	 */
	private void onClickPlay(boolean isChecked) {
		LogUtil.d("" + isChecked);
		isDoError = false; // 点击播放，重新开启error

		// If the host returns true for the first-play code, it takes over this tap and the
		// switches are only resynced to the real playing state; otherwise the new switch state
		// starts or pauses playback.
		if(mVideoControllerListener != null && mVideoControllerListener.onInfo(mVideo, GALNEFEN_VIDEO_VIEW_FIRST_CLICK_PLAY)){
			doUpdateButtonView();
		}else{
			if (isChecked) {
				doStart();
			} else {
				doPause();
			}
		}
	}

	/**
	 * 暂停
	 */
	private void doPause() {
		// While showStart is set, the video is still being prepared, so no pause is issued and the
		// switches stay checked.
		if (!showStart) {
			// In the live case the stream is released rather than paused, and doStart reloads it.
			if (isLive()) {
				LogUtil.d("直播直接停止");
				if (mVideo != null) {
					mVideo.release();
				}
			} else {
				LogUtil.d("直播暂停");
				if (mVideo != null) {
					mVideo.pause();
				}
			}
			setWaitbarVisibility(View.GONE);
		}
		doUpdateButtonView();
	}

	/**
	 * 开始播放
	 */
	private void doStart() {
		LogUtil.d("");
		// The live case reloads the stream because doPause released it.
		if (isLive()) {
			if (mVideo != null) {
				mVideo.reLoad();
			}
		} else {
			if (mVideo != null) {
				mVideo.start();
			}
		}
		doUpdateButtonView();
	}

	/**
	 * Syncs the switches from the video: all unchecked without a video, both play switches checked
	 * while showStart is set, otherwise matching isPlaying. The poster is then updated.
	 */
	private void doUpdateButtonView() {
		if (mVideo == null) {
			mPlay.setChecked(false);
			mcenterPlay.setChecked(false);
			mFullScreen.setChecked(false);
		} else {
			if (showStart) {
				mPlay.setChecked(true);
				mcenterPlay.setChecked(true);
			} else {
				mPlay.setChecked(mVideo.isPlaying());
				mcenterPlay.setChecked(mVideo.isPlaying());
			}
			mFullScreen.setChecked(mVideo.isFullScreen());
		}

		/** 显示图片 */
		setVideoImageVisibility();
	}

	/**
	 * 全屏小屏切换
	 *
	 * @param isChecked
	 */
	private void onClickFullScreen(boolean isChecked) {
		LogUtil.d("" + isChecked);

		// Nothing changes unless both a video and a listener are set.
		if (mVideoControllerListener != null && mVideo != null) {
			mVideo.setFullScreen(isChecked);
			if (isChecked) {
				mVideoControllerListener.onInfo(mVideo, GALNEFEN_VIDEO_VIEW_FULLSCREEN);
			} else {
				mVideoControllerListener.onInfo(mVideo, GALNEFEN_VIDEO_VIEW_SMALLSCREEN);
			}
		}
	}

	/**
	 * 点击事件,切换控制器的显示和隐藏
	 */
	private void showOrHideControlView() {
		LogUtil.begin("");
		// The bottom bar's visibility stands for the state of the whole overlay.
		if (mVideoBottomBtns.getVisibility() == View.VISIBLE) {
			hideControlView();
		} else {
			showControlView();
		}
		LogUtil.end("");
	}

	private boolean isLive(){
		// 媒体类型1为直播
		return mVideo != null && mVideo.getMediaType() == 1;
	}
	/**
	 * 隐藏，比如在拖动时候隐藏，开始和播放时，回放隐藏，播放，暂停，重新加载播放时候显示跟新btnUI
	 */
	private void hideControlView() {
		LogUtil.d("");
		hideControlView(canHideController);
	}

	/**
	 * With canHide false this does nothing; onReset passes true to force hiding. The live case
	 * also hides the center play switch, since that switch is shown with the overlay.
	 */
	private void hideControlView(boolean canHide) {

		if (canHide) {
			mHandler.removeMessages(UPDATE_HIDE_CONTROL);
			if (isLive()) {
				mcenterPlay.setVisibility(View.GONE);
			}
			mVideoBottomBtns.setVisibility(View.GONE);
			mVideoTopBtns.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示，比如在拖动时候隐藏，开始和播放时，回放隐藏，播放，暂停，重新加载播放时候显示跟新btnUI
	 */
	private void showControlView() {
		LogUtil.d("");
		// Any pending hide is cancelled first, so each show restarts the five-second countdown.
		mHandler.removeMessages(UPDATE_HIDE_CONTROL);
		mHandler.sendEmptyMessageDelayed(UPDATE_HIDE_CONTROL, 5000);

		if (isLive()) {
			mcenterPlay.setVisibility(View.VISIBLE);
		}
		mVideoBottomBtns.setVisibility(View.VISIBLE);
		mVideoTopBtns.setVisibility(View.VISIBLE);
		setTotalTime();
	}


	/**
	 * Shows the duration with a leading slash, or /00:00 when there is no video.
	 */
	private void setTotalTime(){
		// 视频时长获取
		int totalTime = 0;
		if (mVideo != null) {
			totalTime = mVideo.getDuration();
		}
		mTotalTime.setText("/" + formatTime(totalTime));
	}

	/**
	 * 格式化：时间
	 *
	 * @param time
	 *            参数为毫秒单位的
	 * @return String 格式化成01:01:00形式
	 */
	private String formatTime(long time) {
		// Example: 75000 ms gives 75 s, which is 1 minute, so the result is 01:15. 3725000 ms
		// gives 3725 s, which is 62 minutes, so the hour form gives 01:02:05. Zero and negative
		// times stay 00:00.
		int secondtime = (int) time / 1000;

		/** 默认 */
		String timeStr = "00:00";

		if (time > 0) {
			// Under 60 minutes the form is mm:ss, so 3599 s shows 59:59 and 3600 s switches to
			// 01:00:00.
			if (secondtime / 60 < 60) {
				timeStr = unitFormat(secondtime / 60) + ":"
						+ unitFormat(secondtime % 60);
			} else {
				int hour = secondtime / 3600;
				if (hour > 99) {
					timeStr = "99:59:59";/** 超过99小时时最高显示99:59:59 */
				} else {
					int minute = (secondtime - hour * 3600) / 60;
					int second = secondtime - hour * 3600 - minute * 60;

					timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
							+ unitFormat(second);
				}
			}
		}
		return timeStr;
	}

	/**
	 * 时分秒补位
	 *
	 * @param i
	 * @return
	 */
	private String unitFormat(int i) {
		String retStr = null;
		// Pads 0 to 9 to two digits, e.g. 5 becomes 05; other values, negatives included, are
		// printed as they are.
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}

		return retStr;
	}

	// #################################################################
	// ###  视频操作控制,进度,播放,暂停,停止,循环,全屏......) ###  end
	// ###
	// #################################################################

	// #################################################################
	// ###  (3, 手机屏幕事件) ###  start
	// ###
	// #################################################################
	@Override
	public boolean onKeyDown(GalnefenVideoView video, int keyCode, KeyEvent event) {
		// Returns true only for keys it acted on: play/pause toggles playback, stop pauses only
		// while playing, and back defers to doBack. Nothing is handled without a video.
		boolean flag = false;
		LogUtil.begin("keyCode=" + keyCode);

		if (mVideo != null) {
			switch (keyCode) {
			// 耳机键、媒体播放暂停键
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (mVideo.isPlaying()) {
					doPause();
				} else {
					doStart();
				}
				flag = true;
				break;
			// 媒体停止键
			case KeyEvent.KEYCODE_MEDIA_STOP:
				if (mVideo.isPlaying()) {
					doPause();
					flag = true;
				}
				break;
			// 返回键
			case KeyEvent.KEYCODE_BACK:
				flag = doBack();
				break;
			}
		}
		return flag;
	}

	// #################################################################
	// ###  (3, 手机屏幕事件,返回，暂停，home等) ###  end
	// ###
	// #################################################################

	// #################################################################
	// ###  (4, 视频播放监听) ### start
	// ###
	// #################################################################
	@Override
	public void onReset(GalnefenVideoView video) {
		// Puts the overlay into loading mode. showStart keeps the play switches checked, auto-hide
		// is enabled from here on, and the overlay is forced hidden. The spinner and poster stay
		// shown until onPrepared.
		LogUtil.begin("");
		isDoError = false;
		showStart = true;
		canHideController = true;
		resetUpdateView();
		hideControlView(true);
		setWaitbarVisibility(View.VISIBLE);
		mVideoImage.setVisibility(View.VISIBLE);
		LogUtil.end("");
	}

	@Override
	public void onStart(GalnefenVideoView video) {
		doUpdateButtonView();
		hideControlView();
	}

	@Override
	public void onPaused(GalnefenVideoView video) {
		doUpdateButtonView();
		showControlView();
		setWaitbarVisibility(View.GONE);
	}

	@Override
	public void onPrepared(GalnefenVideoView video) {
		LogUtil.begin("");
		showStart = false;
		setTotalTime();

		// Refreshes the total time once more after one second.
		mHandler.sendEmptyMessageDelayed(UPDATE_TOTAL_TIME, 1000);
		mVideo.requestFocus();
		// Playback starts as soon as the video is prepared; showStart is cleared first, so later
		// switch syncs follow isPlaying.
		mVideo.start();
		mPlay.setChecked(true);
		mcenterPlay.setChecked(true);
		setWaitbarVisibility(View.GONE);
		setVideoImageVisibility();
		LogUtil.end("");
	}

	@Override
	public void onCompletion(GalnefenVideoView video) {
		LogUtil.begin("");
		showStart = false;
		mPlay.setChecked(false);
		mcenterPlay.setChecked(false);
		setWaitbarVisibility(View.GONE);
		setVideoImageVisibility();

		// Only when seeking is enabled does completion fill the bar to 100 and show the full
		// duration as the play time.
		if(isTimeBarEnable){
			mTimeBar.setProgress(100);
			mPlayTime.setText(formatTime(mVideo.getDuration()));
		}
		LogUtil.end("");
	}

	@Override
	public boolean onError(GalnefenVideoView video, int what, int extra) {
		LogUtil.begin("what=" + what + "extra=" + extra);
		// Defaults to true, including for repeat errors held back by isDoError; otherwise the
		// host's answer is returned.
		boolean isdo = true;
		showStart = false;
		setWaitbarVisibility(View.GONE);
		setVideoImageVisibility();

		if (mVideoControllerListener != null && !isDoError) {
			isDoError = true;
			isdo = mVideoControllerListener.onError(video, what, extra);
		}
		return isdo;
	}

	/**
	 * 更新视频缓存进度
	 *
	 * @param percent
	 */
	@Override
	public void onBufferingUpdate(GalnefenVideoView video, int percent) {
		LogUtil.d("percent=" + percent);
		// percent goes straight into the secondary progress, read as a percentage, the same scale
		// onProgressChanged uses to compute seek times.
		mTimeBar.setSecondaryProgress(percent);
	}

	@Override
	public boolean onMediaTypeChanged(GalnefenVideoView video, int mediaType) {
		// Re-lays out the controls for the new media type.
		setType();
		return false;
	}

	@Override
	public void onReleased(GalnefenVideoView video) {
	}

	/**
	 * 设置播放进度
	 *
	 * @param percent
	 * @param time
	 */
	@Override
	public void onCompletedProgress(GalnefenVideoView video, int percent, long time) {

		/** 可拖动进度条时更新进度 */
		if (isTimeBarEnable) {
			LogUtil.d("percent=" + percent);
			mTimeBar.setProgress(percent);
		}
		// The play-time label updates even when the bar is frozen, so the live case still shows
		// elapsed time.
		mPlayTime.setText(formatTime(time));

		// The total time is refreshed only while the overlay is visible.
		if (mVideoBottomBtns.getVisibility() == View.VISIBLE) {
			/** 控制器显示时更新总时长 */
			setTotalTime();
		}

	}

	@Override
	public boolean onInfo(GalnefenVideoView video, int what, int extra) {
		LogUtil.begin("what=" + what + "extra=" + extra);
		// The spinner is shown between buffering start and end, and the poster follows isPlaying.
		// Always returns true.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			setWaitbarVisibility(View.VISIBLE);
			setVideoImageVisibility();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			setWaitbarVisibility(View.GONE);
			setVideoImageVisibility();
		}

		return true;
	}

	/**
	 * 设置播放中状态图片显示
	 */
	private void setWaitbarVisibility(int barVisibility){
		// Visibility is set only when it changes, avoiding redundant calls.
		if(mWaitBar.getVisibility() != barVisibility){
			mWaitBar.setVisibility(barVisibility);
		}
	}

	/**
	 * 设置播放图片
	 */
	private void setVideoImageVisibility(){
		int imageVisibility = View.GONE;

		// The poster covers the video whenever there is no video or it is not playing.
		if (mVideo == null || !mVideo.isPlaying()) {
			imageVisibility = View.VISIBLE;
		}

		if (mVideoImage.getVisibility() != imageVisibility) {
			mVideoImage.setVisibility(imageVisibility);
		}
	}

	// #################################################################
	// ### (4, 视频播放监听 ) ###  end
	// ###
	// #################################################################

	// #################################################################
	// ###  (5, SeekBar监听) ### start
	// ###
	// #################################################################

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		showControlView();
		// Ending a drag shows the overlay again, since drag start cancelled the hide timer, and
		// reports a seek that could not be made.
		if (!mDoFastForward && mVideoControllerListener != null) {
			mVideoControllerListener.onInfo(mVideo, GALNEFEN_VIDEO_VIEW_CANNOT_FAST_FORWARD);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		mDoFastForward = true;
		// Cancels auto-hide so the overlay stays up while dragging.
		mHandler.removeMessages(UPDATE_HIDE_CONTROL);
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		if (fromUser) {
			if (isTimeBarEnable && mVideo != null) {
				if (mVideo.getDuration() > 0) {
					// The seek target is the duration scaled by progress as a percentage, e.g.
					// 200000 ms at progress 25 gives 50000 ms.
					int time = mVideo.getDuration() * progress / 100;
					mVideo.seekTo(time);
				} else{
					// The duration is unknown, so the drag is undone and marked for the
					// CANNOT_FAST_FORWARD report.
					mDoFastForward = false;
					mTimeBar.setProgress(mSeekBarProgress);
				}
			} else {
				// Seeking is disabled or there is no video, so user moves are reset to 0.
				mTimeBar.setProgress(0);
			}
		} else {
			// Progress changes made by code are remembered as the position to restore.
			mSeekBarProgress = progress;
		}
	}

	// #################################################################
	// ### (5, SeekBar监听) ###  end
	// ###
	// #################################################################

	/** 进行Handler控制UI */
	private Handler mHandler = new Handler() {
		// A Handler built with no arguments posts to the looper of the thread that constructs this
		// view, so both messages run there.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_TOTAL_TIME:
				setTotalTime();
				break;
			/** 隐藏暂停等btnView */
			case UPDATE_HIDE_CONTROL:
				hideControlView();
				break;
			}
		}
	};

	/**
	 * 设置右上角按钮图标
	 */
	public void setRightTopBtn(){
		// Only the right-hand drawable is set; the zeros leave the other sides empty.
		mTopRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.galnefen_video_view_btn_righthome_selector, 0);

	}

	/**
	 * Images are decoded as RGB_565 and cached in memory and on disk; resetViewBeforeLoading
	 * clears the previous image before each load.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.publicno_empty_img_l)
			.showImageOnFail(R.drawable.publicno_empty_img_l)
			.showImageOnLoading(R.drawable.publicno_empty_img_l)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

}
