/*
 * A SurfaceView that owns one MediaPlayer, keeps a current state and a target state, and reports
 * playback events to a single OnVideoViewListener. setVideoPath resets both states, checks the
 * network and calls restartVideo, which releases the player and posts RESET_MEDIA_PLAYER one
 * second later; the handler then runs openVideo, which creates and asynchronously prepares a
 * player once a surface exists. onPrepared starts playback only if the target state is PLAYING,
 * and normalStart starts a one-second progress loop through the same handler. Surface creation and
 * destruction reopen and release the player while keeping the target state, and completion or
 * error either finishes, restarts or releases depending on media type, buffer percentage and the
 * listener's answer.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.widget.Toast;

import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;

import java.io.IOException;

/**
 * 自定义用于视频的播放的SurfaceView
 * 用于播放各种视神（新闻，点播，直播)
 * 本组件提供视频播放的基本操控，播放状态切换管理。以及网络动态的监听和处理，以保持播放的连贯性
 */
public class GalnefenVideoView extends SurfaceView implements OnPreparedListener, 
							OnCompletionListener, OnErrorListener, OnBufferingUpdateListener,
							OnInfoListener,OnSeekCompleteListener,Callback{
	
	/**组件的基本状态常量**/
	//错误
	private static final int STATE_ERROR			= -1;
	//初始，不可用，已停止
	private static final int STATE_IDLE				= 0;
	//准备阶段
	private static final int STATE_PREPARING		= 1;
	//准备完成，可以播放
	private static final int STATE_PREPARED			= 2;
	//播放
	private static final int STATE_PLAYING			= 3;
	//暂停
	private static final int STATE_PAUSED			= 4;
	//播放完成
	private static final int STATE_COMPLETED		= 5;
	//由于网络切换，导致播放终止，下一次开始时将重新播放
	private static final int STATE_AGAIN			= 6;
	//更新播放进度
	private static final int UPDATE_PROGRESS		= 100;
	//重新通过set the data source 来恢复播放
	private static final int RESET_MEDIA_PLAYER		= 200;
	//从头开始播放的标志
	private static final int FORM_BEGINNING			= 300;
	
	/**当前状态和目标状态变量**/
	//当前状态
	private int mCurrentState 					= STATE_IDLE;
	//目标状态
	private int mTargetState 					= STATE_IDLE;
	
	/**视频的相关属性变量**/
	//视频的宽度默认 为848
	private int mVideoWidth 					= 848;
	//视频的高度 默认 为480
	private int mVideoHeight 					= 480;
	//当前Buffer进度
	private int mCurrentBufferPercentage 		= 0;
	//视频总长
	private int mDuration						= 0;
	//要重新开始播放的播放时间点
	private int mReStartTime					= 0;
	//播放视频是否占拥整个屏幕
	private boolean mIsFullScreen				= false;
	
	//用于视频播放的SurfaceHolder对象
	private SurfaceHolder mSurfaceHolder 		= null;
	//用于视频播放的MediaPlayer对象
	private MediaPlayer mMediaPlayer 			= null;
	//监听视频组件状态，和真接管理视频播放的OnVideoViewListener 对象
	private OnVideoViewListener mOnVideoViewListener ;
	//调用setVideoPath设置播放路径时的时间戳
	private long getSetVideoPathTime 			= -1;
	//播放的视频地址
	private String uriPath						= "";
	/**
	 * Cast to Activity in initVideoView and doFullScreen, so the view must be built with an
	 * Activity context or a ClassCastException follows.
	 */
	private Context mContext;
	//当前媒体类型
	private int mediaType =3;
	//上一次更新进度时的时间
	private long lastTime = 0 ;
	//屏幕的宽度，高度
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		LogUtil.d(mp.getCurrentPosition()+"");
	}

	
	/**
	 * 整个ButelVideoView控件所使用到的Handler对象
	 * 主要用于视频播放的进度更新，和重新播放
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message is posted delayed by this class itself: progress ticks every second,
			// and restart and replay-from-start one second after they are requested.
			switch (msg.what) {
			case UPDATE_PROGRESS:
				updateProcess();
				break;
			case RESET_MEDIA_PLAYER:
				resetMediaPlayer();
				break;
			case FORM_BEGINNING:
				normalStart();
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 开始（继续）将视频的播放更新到目标View
	 * setVideoURI 方法中使用，重新开始播放时使用
	 */
	private void resetMediaPlayer(){
		// Marks when the player was last reopened; updateProcess uses it as an elapsed-time
		// fallback when neither duration nor position is known.
		getSetVideoPathTime = System.currentTimeMillis();
		// Returns early without a path or surface; surfaceCreated later calls openVideo again
		// through onActivityResume.
		openVideo();
		requestLayout();
		invalidate();
	}
	/**
	 * These two flags make onInfo forward buffering start and end only once per transition,
	 * whether the event came from the player or from the stall detection in updateProcess.
	 */
	private boolean isDoBufferingStart = false;
	private boolean isDoBufferingEnd = false;
	/**
	 * 更新播放进度条
	 * 就是将实际播放进度更新到UI
	 */
	private void updateProcess(){
		//整个视频的长度
		int all = getDuration();
		//当前的播放位置
		long Position = getCurrentPosition();
		//当前的播放百分比
		int present = 0;
		// Stall detection: positions 5000 then 5000 on consecutive ticks report buffering start,
		// and a later 6000 reports buffering end.
		if(mTargetState == STATE_PLAYING){//正在播发视频
			// A lastTime of 0 means no non-zero position has been recorded yet, so no stall is
			// reported.
			if(lastTime!=0 && lastTime == Position){//两次记录时间相等的话，表示Buffering
				onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, MediaPlayer.MEDIA_INFO_BUFFERING_START);
			}else{//缓冲结束
				onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, MediaPlayer.MEDIA_INFO_BUFFERING_END);
			}
		}
			
		if(isPlaying()){//播放状态（在进行初始化等情况下是Playing状态的）
			// With a known duration the percentage is position*100/duration, e.g. 30000*100/120000
			// = 25; without one it stays 0.
			if(all != 0){//已获取时间总长度（时移会没有时间总长度，也不会没有实时进度）
				//计算播放百分比
				present = getCurrentPosition()*100/getDuration();
			}else{
				// With no duration and a player position of 0, elapsed wall time stands in, e.g.
				// 4200 ms after resetMediaPlayer ran.
				if(Position==0){//Buffering当前播放时间为0的情况下，自己记录。
					Position = System.currentTimeMillis() - getSetVideoPathTime;
				}
			}
			lastTime = Position;
			//更新UI
			if(mOnVideoViewListener != null){
				mOnVideoViewListener.onCompletedProgress(this, present, Position);
			}
		}
		// Removing before re-posting keeps a single pending tick, so calls from normalStart do not
		// stack extra loops; pause, release, completion, error and restartVideo stop it.
		mHandler.removeMessages(UPDATE_PROGRESS);
		mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.d("");
		// Both branches call setMeasuredDimension, which View requires of every onMeasure, so
		// super.onMeasure is not needed.
		if(!doFullScreen()){
			doAdapterSize(widthMeasureSpec, heightMeasureSpec);
		}
	}
	/**
	 * 按全屏处理视频视频画面
	 * @return
	 */
	private boolean doFullScreen(){
		boolean isDo=false;
		if(mIsFullScreen){
			if(this.mScreenHeight!=0 && this.mScreenWidth!=0){
				this.setMeasuredDimension(mScreenHeight, mScreenWidth);
				this.getHolder().setFixedSize(mScreenHeight, mScreenWidth);
			}else{
				// Fallback when no screen size was stored: reads the current display metrics
				// unswapped.
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels; 
		        int height = dm.heightPixels; 
				setMeasuredDimension(width, height);
				getHolder().setFixedSize(width, height);
			}
			isDo = true;
		}
		LogUtil.d(isDo+"");
		return isDo;
	}
	/**
	 * 按适应比例调节控件容器
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	private void doAdapterSize(int widthMeasureSpec, int heightMeasureSpec){
		LogUtil.begin("");
		//V:高度 Height
		//S：宽度 Width:
		//H：图像的高度==模型的高度；
		//S：图像的宽度==模型的宽度；
		//H>V:图像缩小成: 把图像的高度缩放到模型的高度(即等于模型的高度)，图像的宽度按照等比例缩小(图像的宽度即按模型的高度与图像实际高度之比进行缩放)
		//H<V:图像放大成: 把图像的高度缩放到模型的高度(即等于模型的高度)，图像的宽度按照等比例放大(图像的宽度即按模型的高度与图像实际高度之比进行缩放)
		//图像的高度==模型的高度，图像的宽度==模型的宽度；
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);//图像的宽度
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);//图像的高度
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Box 1080x1920: 848*1920 > 480*1080, so height = 480*1080/848 = 611 (integer
			// division) and width stays 1080.
			if ( mVideoWidth * height  > mVideoHeight * width ) {
				height = mVideoHeight * width / mVideoWidth;
			} else if ( mVideoWidth * height  < mVideoHeight * width ) {
				// Box 1920x600: 848*600 < 480*1920, so width = 848*600/480 = 1060 and height stays
				// 600.
				width = mVideoWidth * height / mVideoHeight;
			} 
		}
		this.setMeasuredDimension(width, height);
		this.getHolder().setFixedSize(width, height);
		LogUtil.end("");
	}
	/**
	 * 界面被隐藏时，停止或中止视频的播放
	 */
	public void onActivityPaused(){
		// Passing false keeps mTargetState and the saved position so onActivityResume can resume
		// where playback stopped.
		release(false);
	}
	
	/**
	 * 界面重新可见时，重新开始或播放视频
	 */
	public void onActivityResume(){
		if(mTargetState == STATE_PLAYING && mOnVideoViewListener!=null){
			//显示控制条
			onInfo(mMediaPlayer,MediaPlayer.MEDIA_INFO_BUFFERING_START,MediaPlayer.MEDIA_INFO_BUFFERING_START);
		}
		// When the target is still PLAYING, onPrepared calls normalStart, which seeks back to the
		// position release(false) stored.
		openVideo();//如果视频是停止状态，需要调用此方法开始或继续播放
		setFullScreen(mIsFullScreen);
	}
	
	/**
	 * 设置是否为全屏播放
	 */
	public void setFullScreen(boolean isFullScreen){
		LogUtil.d("");
		this.mIsFullScreen = isFullScreen;
		if(!doFullScreen()){
			doAdapterSize(0, 0);
		}
	}
	
	/**
	 * 播放是是否为全屏播放
	 */
	public boolean isFullScreen(){
		return this.mIsFullScreen;
	}
	
	/**构造函数**/
	public GalnefenVideoView(Context context) {
		super(context);
		initVideoView(context);
	}

	public GalnefenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView(context);
	}

	public GalnefenVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView(context);
	}

	/**
	 * 完成VideoView的初始化
	 * 构造函数统一调用
	 */
	private void initVideoView(Context context) {
		LogUtil.begin("");
		this.mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels; 
		mScreenHeight = dm.heightPixels; 
		//初始化VideoView显示相关组件
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus is needed for onKeyDown to receive key events and pass them to the listener.
		requestFocus();
		//初始化该对象的相关状态和属性
		mCurrentState  	= STATE_IDLE;
		mTargetState	= STATE_IDLE;
		LogUtil.end("");
	}
	/**
	 * 设置视频在缓冲，短时间中断等情况下的播放时属显示的进度 
	 * 默认情况下，不使用进度
	 */
	public void setMediaType(int mType){
		// Notifies only on an actual change; setVideoPath assigns mediaType directly without this
		// notification.
		if(mediaType!=mType){
			mediaType = mType;
			if(mOnVideoViewListener!=null){
				mOnVideoViewListener.onMediaTypeChanged(this, mType);
			}
		}
	}
	/**
	 * 设置视频的播放路径，然后根据当前状态决定是否开就播放
	 */
	public void setVideoPath(String path,int mediatype){
		LogUtil.begin("path="+path);
		this.uriPath = path;
		this.mediaType = mediatype;
		// Cleared so getDuration cannot return the previous video's length, since it only replaces
		// the cache with positive values.
		mDuration = 0 ;
		mCurrentState  	= STATE_IDLE;
		mTargetState	= STATE_IDLE;
		// Offline, nothing is opened and both states stay IDLE; checkNetWork has already shown a
		// toast.
		if(checkNetWork()){
			if(this.mOnVideoViewListener!=null)
				mOnVideoViewListener.onReset(this);
			restartVideo();
		}
	}
	/**
	 * 获取当前VideoView的媒体播放类型
	 * @return
	 */
	public int getMediaType(){
		return mediaType;
	}
	/**
	 * 释放整个播放器，再重建
	 */
	private void restartVideo(){
		LogUtil.begin("");
		mHandler.removeMessages(UPDATE_PROGRESS);
		if(checkNetWork()){
			//重新播放时将当前时间点清零
			release(true);
			//非wifi情况下，播放Live和NEWS的时间上次提醒
			if(NetWorkUtil.isNotWifiConnected(this.mContext))
				showToast(mContext.getResources().getString(R.string.galnefen_network_of_234G));
			mCurrentState  		= STATE_IDLE;
			mTargetState		= STATE_IDLE;
			mHandler.removeMessages(RESET_MEDIA_PLAYER);
			// Opening is deferred one second; removing any pending message first collapses rapid
			// restarts into one reopen.
			mHandler.sendEmptyMessageDelayed(RESET_MEDIA_PLAYER, 1000);
		}else{
			if(this.mOnVideoViewListener!=null)
				mOnVideoViewListener.onPaused(this);
			// STATE_AGAIN makes a later start() call restartVideo again instead of playing.
			mCurrentState  = STATE_AGAIN;
			mTargetState		= STATE_AGAIN;
		}
		LogUtil.end("");
	}
	@SuppressWarnings("deprecation")
	private void openVideo() {
		LogUtil.begin("");
		if (TextUtils.isEmpty(uriPath) || mSurfaceHolder == null) return;
			
		//通知音乐播放器暂停播放
		Intent i = new Intent("com.android.music.musicservicecommand");  
		i.putExtra("command", "pause");  
		mContext.sendBroadcast(i);  
		
		try {
			//重置为0，并Buffer的更新时，记录，来实现Buffering
			mCurrentBufferPercentage = 0;
			// A player is created and prepared only when none exists; an existing player is left
			// as it is.
			if(mMediaPlayer == null){
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnInfoListener(this);
				mMediaPlayer.setOnSeekCompleteListener(this);
				// setDataSource may throw IOException or IllegalArgumentException, both routed to
				// doError below.
				mMediaPlayer.setDataSource(mContext, Uri.parse(uriPath));
				mMediaPlayer.setDisplay(mSurfaceHolder);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				// Preparation is asynchronous; onPrepared arrives later on this listener.
				mMediaPlayer.prepareAsync();
			}
			
			mCurrentState = STATE_PREPARING;
		} catch (IOException e) {
			doError(e);
		}catch (IllegalArgumentException ex) {
			doError(ex);
		} 
		LogUtil.end("");
	}
	
	/**
	 * Errors become an onError call with MEDIA_ERROR_UNKNOWN and extra 0, only when a player
	 * exists, so the listener decides whether to keep it.
	 */
	private void doError(Exception e){
		LogUtil.e("Error",e);
		if(mMediaPlayer!=null)
			onError(mMediaPlayer,MediaPlayer.MEDIA_ERROR_UNKNOWN,0);
	}
	/**
	 * 提供给客户使用的事件监听器对象
	 * @param listener
	 */
	public void setOnVideoViewListener(OnVideoViewListener listener){
		LogUtil.d("");
		mOnVideoViewListener = listener;
	}

	public void release(){
		release(true);
	}
	/**
	 * 停止视频的播放以及一些相关操作
	 */
	private void release(boolean cleartargetstate) {
		LogUtil.begin("cleartargetstate="+cleartargetstate);
		if(this.mOnVideoViewListener!=null)
			mOnVideoViewListener.onReleased(this);
		if (mMediaPlayer != null) {
			//重新播放时，记录上次播放时间
			mReStartTime = getCurrentPosition();
			//停止进度更新
			mHandler.removeMessages(UPDATE_PROGRESS);
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mCurrentState = STATE_IDLE;
			// A full release also drops the target and the resume point, so the next start begins
			// from zero.
			if(cleartargetstate){
				mTargetState = STATE_IDLE;
				mReStartTime = 0;
			}
			mMediaPlayer = null;
		}
		LogUtil.end("");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.d("keyCode="+keyCode);
		return mOnVideoViewListener!=null?
				mOnVideoViewListener.onKeyDown(this,keyCode,event):super.onKeyDown(keyCode, event);
	}
	
	public void reLoad(){
		setVideoPath(uriPath, mediaType);
	}
	public void start() {
		LogUtil.begin("");
		// After an offline or error stop the player is rebuilt; restartVideo leaves the target
		// IDLE, so onPrepared then only notifies the listener.
		if(mTargetState == STATE_AGAIN || mTargetState == STATE_ERROR)
			restartVideo();
		else if(mTargetState == STATE_COMPLETED ){
			// After completion, replay goes through the handler one second later; onCompletion
			// zeroed mReStartTime, so playback begins at the start.
			mHandler.sendEmptyMessageDelayed(FORM_BEGINNING, 1000);
		}else{
			normalStart();
			LogUtil.end("");
		}
	}
	/**
	 * 播放视频，供start()以及Handler调用
	 */
	private void normalStart(){
		LogUtil.begin("");
		// When not yet playable only the target is set to PLAYING below, so onPrepared or
		// surfaceChanged starts playback later.
		if(isInPlaybackState()){
			try {
				// seekTo clamps the saved position to the duration before the player starts.
				seekTo(mReStartTime);
				mMediaPlayer.start();
				updateProcess();
				mCurrentState = STATE_PLAYING;
				if(mOnVideoViewListener != null)
					mOnVideoViewListener.onStart(this);
			} catch (Exception e) {
				LogUtil.e("start Exception",e);
			}
		}
		mTargetState  = STATE_PLAYING;
		LogUtil.end("");
	}

	public boolean pause() {
		LogUtil.begin("");
		boolean isdo = false;
		// The target is set to PAUSED even when nothing was playing, so a pending preparation
		// neither starts nor notifies onPrepared.
		if (isPlaying()) {
			try{
				mMediaPlayer.pause();
				mReStartTime = getCurrentPosition();
				mHandler.removeMessages(UPDATE_PROGRESS);
				mCurrentState = STATE_PAUSED;
				if(mOnVideoViewListener != null)
					mOnVideoViewListener.onPaused(this);
				isdo = true;
			}catch (Exception e) {
				LogUtil.e("pause Exception",e);
			}
		}
		mTargetState = STATE_PAUSED;
		LogUtil.end("isdo="+isdo);
		return isdo;
	}

	public int getDuration() {
		int duration = 0;
		// The cache keeps the last positive duration, e.g. 60000 is still returned while a live
		// stream momentarily reports 0.
		if (isInPlaybackState()) {
			duration = mMediaPlayer.getDuration();
		}
		LogUtil.d("mMediaPlayer.getDuration()="+duration+"|mDuration="+mDuration);
		if(duration>0 && duration!=mDuration)//鉴于实时和时移播放都会在没有数据时也会返回0，取真实的为最新duration
			mDuration = duration;
		return mDuration;
	}
	
	public int getCurrentPosition() {
		int currentPosition = 0;
		if (mMediaPlayer != null) { 
			currentPosition = mMediaPlayer.getCurrentPosition();
		}
		LogUtil.begin("currentPosition="+currentPosition);
		return currentPosition;
	}

	public boolean seekTo(int msec) {
		boolean isdo = false;
		int duration = getDuration();
		// With an unknown duration of 0, any non-negative request clamps to 0, e.g. seekTo(5000)
		// seeks to 0 and leaves mReStartTime unchanged.
		if(msec>=duration){
			msec = duration;
		}
		if(duration>0){
			//将开始时间点记录下来，调用release时赋值
			mReStartTime = msec;
			LogUtil.d("msec="+msec);
		}
		if(isInPlaybackState()){
			try {
				mMediaPlayer.seekTo(msec);
				isdo = true;
			} catch (Exception e) {
				LogUtil.e("seekTo Exception",e);
			}
		}
		LogUtil.d("isdo="+isdo);
		return isdo;
	}
	
	public int getCurrentStatus(){
		return mCurrentState;
	}
	/**
	 * 返回当前video是否正在播放状态
	 */
	public boolean isPlaying() {
		boolean isPlay = isInPlaybackState() && mMediaPlayer.isPlaying();
		LogUtil.d(isPlay+"");
		return isPlay;
	}
	public int getBufferPercentage() {
		LogUtil.d("");
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	//视频准备完成之后，设置视频画面的显示大小，
	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.begin("");
		setFullScreen(mIsFullScreen);
		mCurrentState = STATE_PREPARED;	
		// A target of IDLE only notifies the listener, PLAYING starts at once, and any other
		// target does nothing.
		if( mTargetState == STATE_IDLE ){
			if(mOnVideoViewListener != null)
				mOnVideoViewListener.onPrepared(this);
		}
		else if( mTargetState == STATE_PLAYING ){
			normalStart();
		}
	}
	
	private boolean isReallyComplete(){
		// The end counts as final only when playable, fully buffered to 100 percent and mediaType
		// is 3.
		return isInPlaybackState() && mCurrentBufferPercentage == 100 && mediaType==3;
	}
	
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.begin("");
		// A completion following an error is ignored so the error handling stands.
		if(mTargetState == STATE_ERROR){//已收到了Error消息
			LogUtil.d("已收到错误消息，不在处理完成事件");
		}else{
			if(isReallyComplete()){
				if(mOnVideoViewListener != null)
					mOnVideoViewListener.onCompletion(this);
				
				mHandler.removeMessages(UPDATE_PROGRESS);
				mCurrentState = STATE_COMPLETED;
				mTargetState = STATE_COMPLETED;
				mReStartTime = 0;
			}else if(mediaType==1){//新闻
				mReStartTime = 0;
				restartVideo();
			}else{//点播，直播
				// The position is read before restartVideo and reassigned after it, because
				// release(true) inside restartVideo zeroes mReStartTime.
				int restartTime = getCurrentPosition();
				restartVideo();
				mReStartTime = restartTime;
			}
			LogUtil.end("");
		}
	}
	

	//处理播放过程中出现的错误
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true tells MediaPlayer the error is handled; false lets it call the completion
		// listener per the platform contract.
		boolean result = true;
		LogUtil.d("what="+what+"|extra="+extra);
		// -1004 matches MediaPlayer.MEDIA_ERROR_IO; an unavailable stream is handled as completion
		// instead of an error.
		if ( extra == -1004 || what == -1004 ) {  // 流数据不可用作为播放已经完成处理
			onCompletion(mp);
			return result;
		} 
		// ERROR states make start() rebuild the player and make onCompletion ignore later
		// completions.
		mCurrentState = STATE_ERROR;
		mTargetState = STATE_ERROR;
		mHandler.removeMessages(UPDATE_PROGRESS);
		/*其他的错误处理，回调播放相关的异常*/
		if(mOnVideoViewListener != null && mOnVideoViewListener.onError(this,what,extra))
			result = true;
		else{
			// When the listener does not handle the error, the player is released while the target
			// stays ERROR.
			release(false);
			result = false;
		}
		return result;
	}
	

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only changes are forwarded; the stored value feeds the 100 percent check in
		// isReallyComplete and is reset to 0 by openVideo.
		if(mCurrentBufferPercentage != percent){
			mCurrentBufferPercentage = percent;
			if(mOnVideoViewListener != null){
				mOnVideoViewListener.onBufferingUpdate(this, percent);
			}
		}
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		LogUtil.begin("");
		boolean result =true;
		if(what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
			if(!isDoBufferingStart){
				isDoBufferingStart = true;
				isDoBufferingEnd = false;
				if(mOnVideoViewListener!=null)
					result = mOnVideoViewListener.onInfo(this, what, extra);
			}
		}else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
			if(!isDoBufferingEnd){
				isDoBufferingEnd = true;
				isDoBufferingStart = false;
				if(mOnVideoViewListener!=null)
					result = mOnVideoViewListener.onInfo(this, what, extra);
			}
		}else {
			if(mOnVideoViewListener!=null)
				result = mOnVideoViewListener.onInfo(this, what, extra);
		}
		return result;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// after we've done all holder, ok to get the component to play
		boolean isValidState =  (mTargetState == STATE_PLAYING);
		// Playback resumes only when the surface size equals the video size, 848x480 unless those
		// fields change.
		boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
		if (mMediaPlayer != null && isValidState && hasValidSize && !isPlaying()) {
			normalStart();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.begin("");
		this.mSurfaceHolder = holder;
		// after we've done all holder, ok to get the component to play
		onActivityResume();
		LogUtil.end("");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.begin("");
		// Clearing the holder makes openVideo refuse until a new surface arrives; release(false)
		// keeps the target for resumption.
		this.mSurfaceHolder = null;
		onActivityPaused();
		LogUtil.end("");
	}
	
	/** 主要用于判断一个方法是否可以被调用 */
	private boolean isInPlaybackState() {
		// Playable states are PREPARED, PLAYING, PAUSED and COMPLETED with a non-null player.
		boolean inPlaybackState = !( mMediaPlayer == null ||
				mCurrentState == STATE_ERROR ||
				mCurrentState == STATE_IDLE ||
				mCurrentState == STATE_AGAIN ||
				mCurrentState == STATE_PREPARING);
		LogUtil.d(inPlaybackState+"");
		return inPlaybackState;
	}
	/**检测网络是否连接**/
	private boolean checkNetWork(){
		boolean connect = NetWorkUtil.isNetworkConnected(mContext);
		if(!connect) showToast(getResources().getString(R.string.no_network_connect));
		return connect;
	}
	
	/**显示toast**/
	private void showToast(String toast){
		Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
		LogUtil.d(toast);
	}
	
	/**
	 * video相关的事件传递的接口，用于将video此组件的播放事件进行处理处理
	 */
	public interface OnVideoViewListener{
		/**
		 * Boolean results matter: onError true keeps the player, onInfo's result goes back to
		 * MediaPlayer, onKeyDown's result reports whether the key was handled, and
		 * onMediaTypeChanged's result is not read here.
		 */
		void onReleased(GalnefenVideoView videoView);
		void onStart(GalnefenVideoView videoView);
		void onPaused(GalnefenVideoView videoView);
		void onPrepared(GalnefenVideoView videoView);//触发起播放通知
		void onReset(GalnefenVideoView videoView);
		void onCompletion(GalnefenVideoView videoView);
		boolean onError(GalnefenVideoView videoView, int what, int extra) ; //播放错误通知
		void onCompletedProgress(GalnefenVideoView videoView,int percentage,long position);//播放中...
		void onBufferingUpdate(GalnefenVideoView videoView,int percent) ;
		boolean onInfo(GalnefenVideoView videoView,int what,int extra) ;
		boolean onKeyDown(GalnefenVideoView videoView,int keyCode, KeyEvent event) ;
		boolean onMediaTypeChanged(GalnefenVideoView videoView,int mediaType);
	}
	
}
