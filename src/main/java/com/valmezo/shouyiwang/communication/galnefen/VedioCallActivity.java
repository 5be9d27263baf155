/*
 * Runs one video call screen. It creates an SDK connection with itself as the callback target,
 * binds the local and remote SurfaceViews, and shows elapsed call time through a one-second
 * message loop on its Handler. It also hides the control panel five seconds after it appears and
 * maps vertical swipes and hardware keys to call volume. Hang-up comes from the end button, the
 * headset key, a ten-second fallback timer, a missing surface, an SDK disconnect or one of three
 * local broadcasts. The SDK disconnect and the broadcasts end through setDisconnection, and the
 * ten-second timer finishes the screen directly. The b_active_finish flag and the shared
 * CallingData status coordinate these paths with onStop.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.connectevent.api.CommonGalnefenConnSDKAPI_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConn_V2_2;
import com.galnefen.connectevent.api.IRecordGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.IRecordGalnefenConn_V2_2;
import com.galnefen.connectevent.base.CallingData;
import com.galnefen.connectevent.base.ManageLog;
import com.galnefen.connectevent.sdk.StringUtils;
import com.galnefen.connectevent.utils.BaseVideoActivity;
import com.galnefen.connectevent.utils.SpeakerUtil;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Receives every call-event and recording callback for the connection it creates. Many callbacks
 * are empty, a few hand events on to the application-wide agent manager, and a disconnect closes
 * the screen.
 */
public class VedioCallActivity extends BaseVideoActivity implements
		View.OnClickListener, ICommonGalnefenConnCB_V2_2, IRecordGalnefenConnCB_V2_2,
		View.OnTouchListener {
	private RelativeLayout allView;
	private RelativeLayout rlFunction = null;
	private ImageView initbgImg = null;
	private ImageButton closeBtn = null;
	private ImageButton muteBtn = null;
	private ImageButton openCameraBtn = null;
	private ImageButton switchCameraBtn = null;
	/**
	 * Replaced in onCreate, onRestart and onStart, each time with this activity as the callback
	 * target, so SDK events reach whichever instance of the screen started last.
	 */
	ICommonGalnefenConn_V2_2 client;
	IRecordGalnefenConn_V2_2 clientR;
	public Context con;
	private CommonWaitDialog waitDialog;
	int takePicType = 1;
	boolean recordType = true;
	private SurfaceView remoteVideoSurfaceview = null;
	private SurfaceView localVideoSurfaceview = null;
	/**
	 * Static, so the value outlives a single instance of the screen. Only setMute changes it, and
	 * only after the SDK accepts the change.
	 */
	public static boolean isMute = false;
	/**
	 * Becomes true once the call is being ended from this side or the end has already been
	 * handled. onStop then skips the ongoing-call notification, and setDisconnection skips the
	 * end-of-call vibration.
	 */
	private boolean b_active_finish = false;
	/**
	 * Handler message codes: 0 repaints the duration label and re-queues itself every second, 1
	 * hides the control panel, and 3 closes the screen if no disconnect arrives within ten seconds
	 * of a hang-up request.
	 */
	private final int MSG_UPDATE_DURATION = 0;
	private final int MSG_SHOW_BUTTON = 1;
	private final int MSG_AUTO_HANGUP_DELAY = 3;// 无应答自动挂断消息类型

	private ImageView netQosSignalImg = null;
	private TextView duration = null;

	
	  /**
	   * Counts ACTION_DOWN events since the last endVolumeTip reset; ACTION_MOVE adjusts volume
	   * only while it is positive.
	   */
	  private int movingVolumeStatus = 0;
	    /**
	     * Vertical pixels gathered in the current gesture; upward motion is positive because each
	     * step is computed as previous y minus current y.
	     */
	    private int lastDistance = 0;
	    /**
	     * Leftover sub-step pixels carried from the previous gesture. endVolumeTip sets it to
	     * lastVolumePoint times 4, and the first volume-adjusting move adds it to lastDistance.
	     */
	    private int lastVolumeY = 0;
	    /**
	     * Remainder of lastDistance inside one volume step, divided by 4, which is added to the
	     * displayed percentage.
	     */
	    private int lastVolumePoint=0;
	    /**
	     * Volume last written to the system, so SpeakerUtil.setCallVolume runs only when the
	     * computed level actually changes.
	     */
	    private int movedVolume;
	    /**
	     * Previous raw touch position. It is overwritten on every move, so each distance is
	     * measured from the last event rather than from the touch-down point.
	     */
	    private int down_y = 0;
	    private int down_x = 0;

	    /**
	     * A full-range swipe of 400 pixels spans the whole call volume range.
	     */
	    private static final int MAX_VOLUME_Y = 400;// 上滑音量调节最大范围
	    /**
	     * Dead zone of 400 / 50 = 8 pixels that a vertical swipe must cross before it starts
	     * changing volume.
	     */
	    private static final int MIN_Y_MOVING = MAX_VOLUME_Y / 50;
	    private int currentVolume = 0;
	    private int maxCallVolume;
	    /**
	     * Divisor that turns leftover pixels into percentage points; e.g. 30 leftover pixels give
	     * 30 / 4 = 7 points.
	     */
	    private static final int VOLUME_Y_PERCENT = 4;// 1/4音量进度
	    private boolean startMovingVol = false;
	    private View volumnView = null;
	    private TextView volumePgTv = null;
	   
	    private int volumePer;
	    /**
	     * Starts at 400 / 5 = 80 but is replaced in initVolumeControl by 400 / maxCallVolume, e.g.
	     * 50 pixels per level when the maximum is 8.
	     */
	    private int stepPerVolume = MAX_VOLUME_Y / 5;//步长
	    
	/**
	 * Mirrors whether rlFunction is visible, so a tap on the video area can toggle the panel.
	 */
	private boolean isShowBtns = false;
	/**
	 * Sets up the screen in a fixed order: it marks a call in progress, registers the three
	 * call-ending broadcasts, creates the SDK connection and its recording connection, then builds
	 * the window and views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OutCallUtil.setCalling(true);
		logE("ipvedio onCreate---");
		LogUtil.begin("");
		bindBroadcast();
		registerReceiver();
		client = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(
				getApplicationContext(), this);

		clientR = client.getRecordConn(this);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Android requires requestWindowFeature before setContentView; called later it throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.butelconnect_vedio_call_view);

		// initView must run before setListener, because the listeners attach to the views it looks
		// up and to the con field it assigns.
		initView();// 初始化
		setListener();// 设置监听
		LogUtil.end("");

	}

	/**
	 * Recreates the connection when the screen comes back from the stopped state; onStart follows
	 * and replaces it once more.
	 */
	protected void onRestart() {
		super.onRestart();
		LogUtil.begin("");

		client = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(
				getApplicationContext(), this);

		clientR = client.getRecordConn(this);
		LogUtil.end("");

	}

	/**
	 * Runs after onCreate and after each restart, so initView has already found the surfaces.
	 * Binding them also restarts the duration loop that onStop removed.
	 */
	protected void onStart() {
		super.onStart();
		LogUtil.begin("");
		client = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(
				getApplicationContext(), this);

		clientR = client.getRecordConn(this);
		
		// Hands both surfaces to the SDK, marks the camera open, and queues the first duration
		// tick one second out.
		initVedioSurface(localVideoSurfaceview, remoteVideoSurfaceview);
		LogUtil.end("");

	}

	/**
	 * Shows both video surfaces and restores speaker state. If either surface is null it ends the
	 * call with code 1 and marks the end as started here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		 LogUtil.begin("");
		    OutCallUtil.setCalling(true);
		        logE("onResume in video activity");
		        if ((this.localVideoSurfaceview != null) && (this.remoteVideoSurfaceview != null)) {
		            this.localVideoSurfaceview.setVisibility(View.VISIBLE);
		            this.remoteVideoSurfaceview.setVisibility(View.VISIBLE);

		            // Disables and unclicks the switch button when GalnefenUtils reports that
		            // switching is unavailable; onResume has no branch that enables it again.
		            if (false == GalnefenUtils.enableSwitchCamera()) {
		                switchCameraBtn.setEnabled(false);
		                switchCameraBtn.setClickable(false);

		            }

		            // Relies on con, which is assigned in initView during onCreate.
		            GalnefenUtils.setSpeakerResume(con.getApplicationContext());

		            logE("onResume in video activity end");

		            LogUtil.end("");
		        } else {
		            logE("initVedioSurface() surfaceview is null, hangup call");
		            client.HangupCall(1);
		            b_active_finish = true;
		        }
	}

	/**
	 * Unregisters the broadcast receiver, resets the shared call data to status -1, calls
	 * initClient on the application's agent manager, clears the calling flag and reports video
	 * status "0".
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 LogUtil.begin("");
		log("---vedio onDestroy");
		unregisterReceiver();
		
		CallingData.setStatus(-1);
		CallingData.reset(true);
		NetPhoneApplication.p2pAgentMgr.initClient();
		OutCallUtil.setCalling(false);
		OutCallUtil.confirmAppVideoStatus(con,"0");
		LogUtil.end("");
	}

	/**
	 * 加载视图
	 */
	private void initView() {
		 // Assigns con, looks up every view, and starts with the remote placeholder hidden and the
		 // control panel shown. Showing the panel also queues its five-second auto-hide.
		 LogUtil.begin("");
		logE("initview---");

		con = this;
		netQosSignalImg = (ImageView) findViewById(R.id.net_signal_qos_icon);
		duration = (TextView) findViewById(R.id.video_call_time);
		duration.setText("00:00");
		allView = (RelativeLayout) findViewById(R.id.rt_remote_video);
		rlFunction = (RelativeLayout) findViewById(R.id.rl_function);
		openCameraBtn = (ImageButton) rlFunction
				.findViewById(R.id.open_camera_btn);
		muteBtn = (ImageButton) rlFunction.findViewById(R.id.mute_btn);
		closeBtn = (ImageButton) rlFunction
				.findViewById(R.id.end_vediocall_btn);
		switchCameraBtn = (ImageButton) rlFunction
				.findViewById(R.id.switch_camera);

		initbgImg = (ImageView) findViewById(R.id.init_bg);
		remoteVideoSurfaceview = (SurfaceView) findViewById(R.id.remote_video_surfaceview);
		localVideoSurfaceview = (SurfaceView) findViewById(R.id.local_video_surfaceview);
		localVideoSurfaceview.setFocusable(true);
		remoteVideoSurfaceview.setFocusable(true);
		allView.setOnTouchListener(this);
		// Assumes the remote camera is on at start; OnRemoteCameraEnabled switches the placeholder
		// image later.
		handleRemoteCameraStatus(true);
		CallingData.setRecieverdIFrame(false);

		logE("initview end---");
		// Must run after allView is found, because the volume overlay is added into it.
		initVolumeControl();
		isShowControlPanel(true);

		 LogUtil.end("");
	}
	  /**
     * 音量控制器加载
     */
    private void initVolumeControl() {
    	 // Builds the centred volume overlay inside the remote video layout and sizes the swipe
    	 // step. maxCallVolume must be positive for the division below.
    	 LogUtil.begin("");
        maxCallVolume = SpeakerUtil.getMaxCallVolume(getBaseContext());
        // Integer division: a maximum of 7 gives 400 / 7 = 57 pixels per volume level.
        stepPerVolume = (MAX_VOLUME_Y/maxCallVolume);
        // Inflated only once; later calls keep the existing overlay and only recompute the step.
        if (volumnView == null) {
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            volumnView = inflater.inflate(R.layout.butelconnect_speaker_progress_layout, null);
            volumePgTv = (TextView) volumnView.findViewById(R.id.volume_txt);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            volumnView.setLayoutParams(lp);
            allView.addView(volumnView);
            volumnView.setVisibility(View.GONE);
        }
        
        LogUtil.end("");
    }


	/**
	 * Each call queues one more duration message; onStop removes them all, so the loop runs only
	 * while the screen is visible.
	 */
	private void initVedioSurface(SurfaceView localVideoSurfaceview,
			SurfaceView remoteVideoSurfaceview) {
		 LogUtil.begin("");
		client.initVedioSurface(localVideoSurfaceview, remoteVideoSurfaceview);
		isCameraOpen = true;
		if (handler != null) {
			handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION, 1000);

		}

		 LogUtil.end("");
	}

	/**
	 * Attaches the tap-to-toggle panel handler and the four button handlers. Each button ignores a
	 * click that CommonUtil.isFastDoubleClick flags as a rapid repeat.
	 */
	private void setListener() {
		 LogUtil.begin("");
		logD("initControl---");
		allView.setOnTouchListener(this);
		// A swipe that showed the volume overlay returns true from onTouch on ACTION_UP. The view
		// then never sees the release, so the swipe does not also toggle the panel.
		allView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowControlPanel(!isShowBtns);
			}
		});
		switchCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent on every accepted click, even when the camera cannot
				// be switched.
				if (!CommonUtil.isFastDoubleClick()) {
					if (GalnefenUtils.enableSwitchCamera()) {
						client.SwitchCamera(1);
					}
					MobclickAgent.onEvent(con,"20008");
				}
			}
		});

		openCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastDoubleClick()) {
					// Toggles the local camera. Opening enables sending, shows the local preview
					// and sets the pressed icon. Closing stops the preview before disabling
					// sending and restores the plain icon.
					if (isCameraOpen != true) {
						isCameraOpen = true;
						BaseVideoActivity.isCameraOpen = true;

						client.EnableCamera(isCameraOpen);// 允许通话时本地摄像头开启发送
						localVideoSurfaceview.setVisibility(View.VISIBLE);
						openCameraBtn
								.setImageResource(R.drawable.butelconnect_connected_op_camera_pressed);
						logD("UpdateLocalCamera(1)");



					} else {
						client.StopCameraPreview();

						isCameraOpen = false;
						BaseVideoActivity.isCameraOpen = isCameraOpen;

						client.EnableCamera(isCameraOpen);// 允许通话时本地摄像头开启发送
						
						openCameraBtn
								.setImageResource(R.drawable.butelconnect_connected_op_camera);
						logD("UpdateLocalCamera(0)");


					}

					MobclickAgent.onEvent(con,"20009");

				} else {
					// A rapid repeat on the camera button shows a warning toast instead of
					// toggling.
					CommonUtil.showToast(con
							.getString(R.string.butelconnect_ip_vedio_frequently_change));
				}
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the wait dialog and queues the ten-second forced close before requesting
				// hang-up code 0. If OnDisconnect arrives first, setDisconnection removes that
				// pending message.
				if (!CommonUtil.isFastDoubleClick()) {
				openWaitDialog();
				logD("--挂断 视频电话 发送10秒自动挂断消息 --");
				if (handler != null) {
					handler.sendEmptyMessageDelayed(MSG_AUTO_HANGUP_DELAY,
							10 * 1000L);

				}
				client.HangupCall(0);
				b_active_finish = true;
				}

			}
		});
		muteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastDoubleClick()) {

				// setMute changes isMute only when the SDK returns 0, so after a failed call the
				// icon and notification keep the old state.
				if (isMute) {
					setMute(false);

				} else {
					setMute(true);

				}
				setMuteButtonBG();
				// Refreshes the ongoing-call notification so it carries the new mute state,
				// reading name, type, status and video id from the agent manager's call data.
				OutCallUtil.pushNotifacationForCallOn(
						1,NetPhoneApplication.p2pAgentMgr.getCallData()
									.getCallType(),
						NetPhoneApplication.p2pAgentMgr.getCallData().getStatus(),
						NetPhoneApplication.p2pAgentMgr.getCallData().getName(),
						NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId(),
						VedioCallActivity.class,isMute);

				MobclickAgent.onEvent(con,"20010");

				}

			}
		});
		logD("initControl end---");
		 LogUtil.end("");
	}

	

	

	/**
	 * 设置是否静音
	 * 
	 * @param Mute
	 */
	public boolean setMute(boolean Mute) {
		 // Returns true only when the client exists and EnableMute returns 0. If the client is
		 // null or the result is non-zero it returns false, and isMute keeps its value.
		 LogUtil.begin("");
		if (client != null) {
			LogUtil.d("设置是否静音", "");
			int result = client.EnableMute(Mute);
			ManageLog.D("IpVedioConnectedActivity",
					"VedioCallActivity client setMute=" + result + ":"
							+ StringUtils.UnRegisterReason("" + result));

			
			if (0 == result) {
				isMute = Mute;
				if (isMute) {
					LogUtil.d("VedioCallActivity---setMute", "音量关闭");
				} else {
					LogUtil.d("VedioCallActivity---setMute", "音量打开");
				}
				 LogUtil.end("true");

				return true;
			} else {
				LogUtil.end("result != 0");

			}
		} else {
			LogUtil.end("client = null");
		}

		 return false;
	}

	/**
	 * The icon follows isMute, so it must be called after setMute to reflect a change.
	 */
	private void setMuteButtonBG() {
		 LogUtil.begin("");
		if (isMute) {
			muteBtn.setImageResource(R.drawable.butelconnect_connected_op_mac);
		} else {
			muteBtn.setImageResource(R.drawable.butelconnect_connected_op_mac_pressed);
		}
		 LogUtil.end("");
	}

	
	  /**
	   * A rotation hides the volume overlay and resets the swipe state, so a gesture does not
	   * continue across the new layout.
	   */
	  public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        LogUtil.begin("屏幕方向" + newConfig.orientation);
	        endVolumeTip();
	        
	       
	       LogUtil.end("");
	    }

	
	

	/**
	 * 根据isShow设置控制层面板消失或一段时间后隐藏,true 显示
	 */
	private void isShowControlPanel(boolean isShow) {
		// Showing the panel removes any pending hide and queues a new one, so each tap restarts
		// the five-second timer. Hiding leaves a pending hide queued; when it fires it only hides
		// the panel again.
		LogUtil.begin("");
		if (isShow) {
			rlFunction.setVisibility(View.VISIBLE);
			isShowBtns = true;
			
			if (handler != null) {
				handler.removeMessages(MSG_SHOW_BUTTON);
				handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 5000);

			}

			logD("floatView true");
			LogUtil.end("floatView true");
			
		} else {
			rlFunction.setVisibility(View.GONE);
			isShowBtns = false;

			logD("floatView false");
			LogUtil.end("floatView false");
		}
	}

	private void openWaitDialog() {
		 LogUtil.begin("");
		// Closing first leaves waitDialog null at the check, so every call builds and animates a
		// fresh dialog.
		closeWaitDialog();
		if (waitDialog == null) {
			waitDialog = new CommonWaitDialog(this, "请稍等...");
			waitDialog.startAnimation();

			

		}
		 LogUtil.end("");
	}

	/**
	 * Stops the animation and drops the reference, so a later open creates a new dialog.
	 */
	private void closeWaitDialog() {
		 LogUtil.begin("");
		if (waitDialog != null) {
			waitDialog.clearAnimation();
			waitDialog = null;
		}
		 LogUtil.end("");
	}

	/**
	 * Shows the raw result as a toast; reason 0, sequence 5 and path p display as
	 * "OnTakePicture=0;5;p".
	 */
	@Override
	public void OnTakePicture(int reason, int seqNum, String picturePath)
	{
		String str = "OnTakePicture=" + reason + ";" + seqNum + ";"
				+ picturePath;
		ManageLog.E("IpVedioConnectedActivity", "" + str);

		makeToast(str);
	}

	/**
	 * Same as OnTakePicture, joined without a prefix, e.g. "0;1;p".
	 */
	@Override
	public void OnRecord(int reason, int rectype, String recPath)
	{
		String str = reason + ";" + rectype + ";" + recPath;
		ManageLog.E("IpVedioConnectedActivity", "OnRecord=" + str);
		makeToast(str);
	}

	private void makeToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnInit(int nReason) {

	}

	@Override
	public void OnUninit(int nReason) {
		LogUtil.i("ipvedio", "OnUninit=" + nReason);

	}

	@Override
	public void OnRegister(int nReason, String szNubeNum)
	{

	}

	@Override
	public void OnUnregister(int nReason)
	{
		LogUtil.i("ipvedio", "OnUnregister=" + nReason);
	}

	@Override
	public void OnLogin(int nReason)
	{
	}

	@Override
	public void OnLogout(int nReason)
	{

		LogUtil.i("ipvedio", "nReason=" + nReason);
	}

	@Override
	public void OnRing(String Sid) // 被叫振铃
	{

	}

	@Override
	public void OnNewcall(String szCallerNum, String szCallerNickname,
			String Sid, int CallType, String szExtendSignalInfo)// 新的来电
	{
		String newcall = szCallerNum + ";" + szCallerNickname + ";" + Sid + ";"
				+ CallType + ";" + szExtendSignalInfo;

		LogUtil.d("Vedio--OnNewcall", newcall);
	}

	/**
	 * Only logs the media format and session id; the duration loop started in onStart does not
	 * wait for this event.
	 */
	@Override
	public void OnConnect(int mediaFormat, String Sid)// 通话接通,正式通话
	{
		LogUtil.begin("");
		String mynReason = mediaFormat + ";" + Sid;

		LogUtil.end("Vedio--OnConnect:" + mynReason);
	}

	@Override
	public void OnDisconnect(int nReason, String Sid) {
		    LogUtil.begin("");
			String mynReason = nReason + ";" + Sid;
			LogUtil.d("Vedio--OnDisconnect", mynReason);
			// Every SDK disconnect, whatever the reason, closes the screen.
			setDisconnection();
			LogUtil.end("");

	}

	/**
	 * Shared end path for SDK disconnects and the three broadcasts. It stops timers, records the
	 * end time, and finishes the screen exactly through finish().
	 */
	private void setDisconnection() {
		LogUtil.begin("");
		try {
			// A failure to cancel the notification is logged and does not stop the rest of the
			// teardown.
			NotificationUtil.cancelNotifacationById("10");
			} catch (Exception e) {
				LogUtil.e("Exception:", e);
			}
		
		// Removing both messages keeps a late duration tick or forced close from running after
		// this teardown.
		if (handler != null) {
			handler.removeMessages(MSG_AUTO_HANGUP_DELAY);
			handler.removeMessages(MSG_UPDATE_DURATION);
		}
	
		// Vibrates only when the shared status is 2 and this side did not start the end, that is,
		// when the call was ended from elsewhere.
		if (CallingData.getStatus() == 2
				&& !b_active_finish) {
			OutCallUtil.vibratorWhenEndCall(con);
		}
	
		CallingData.setEndtime(System.currentTimeMillis());
	
		closeWaitDialog();
		// Set before finish() so the onStop that follows does not post an ongoing-call
		// notification.
		b_active_finish = true;
	
		finish();
	
		LogUtil.end("");
	}

	@Override
	public void OnMakeCallQueuePos(String accessNum, int pos) {

	}

	@Override
	public void OnOccupyingAgentQueuePos(String accessNum, int pos) {

	}

	@Override
	public void OnAgentDisconnect(String guid, int reason, String agentNum) {

	}

	@Override
	public void OnOccupyingAgent(String guid, int reason, String agentNum) {

	}

	@Override
	public void OnEnableCamera(int nReason, boolean status) {

	}

	@Override
	public void OnRemoteCameraEnabled(boolean bEnabled) {
		handleRemoteCameraStatus(bEnabled);
	}

	/**
	 * When the remote camera is off, shows the placeholder over the remote video and a toast; when
	 * it is on, hides the placeholder.
	 */
	private void handleRemoteCameraStatus(boolean bEnabled) {
		 LogUtil.begin("");
		if (bEnabled) { // 远端摄像头开启
			initbgImg.setVisibility(View.INVISIBLE);
		} else { // 远端摄像头关闭
			initbgImg.setVisibility(View.VISIBLE);
			CommonUtil
					.showToast(con
							.getString(R.string.butelconnect_ip_vedio_B_closeVedio));
		}
		 LogUtil.end("");
	}

	@Override
	public void OnStartCameraPreview(int videoFormat) {

	}

	@Override
	public void OnStopCameraPreview() {

	}

	@Override
	public void OnIM_Upload(String seqId, String urlJson) {

	}

	@Override
	public void OnSendOnlineNotify(int reason, int seqId) {

	}

	@Override
	public void OnNewOnlineNotify(String sender, String msg) {
		NetPhoneApplication.p2pAgentMgr.OnNewOnlineNotify(sender, msg); // while this screen holds the SDK's callbacks
	}

	@Override
	public void OnNewPermitUserCall(String guid, String agentNum, int callType) {

	}

	@Override
	public void OnCdrNotify(String cdrInfo) {
		NetPhoneApplication.p2pAgentMgr.OnCdrNotify(cdrInfo); // while this screen holds the SDK's callbacks
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 输出debug日志，标记为ipvedio
	 * 
	 * @param str
	 */
	private void logD(String str) {

		ManageLog.D("ipvedio", str);
	}

	/**
	 * 输出debug日志，标记为ipvedio
	 * 
	 * @param str
	 */
	private void logE(String str) {

		ManageLog.D("ipvedio", str);
	}

	/**
	 * 输出debug日志，标记为IpVedio
	 * 
	 * @param str
	 */
	private void log(String str) {

		ManageLog.D("IpVedio", str);
	}

	@Override
	public void OnIM_UpLoadFileProcess(String msgid, int percent) {

	}

	/**
	 * Hides the volume overlay, stops the duration loop and closes the wait dialog. If the call
	 * was not ended, it posts an ongoing-call notification that reopens this activity.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		 LogUtil.begin("");
		endVolumeTip();

		// False means the call is still running while the screen goes to the background.
		if (b_active_finish == false) {
	 		OutCallUtil.pushNotifacationForCallOn(
					1,
					2,CallingData.getStatus(),
					NetPhoneApplication.p2pAgentMgr
							.getCallData().getName(), NetPhoneApplication.p2pAgentMgr
							.getCallData().getVideoId(), VedioCallActivity.class,
							isMute);

			
		}
		
		if (handler != null) {

			handler.removeMessages(MSG_UPDATE_DURATION);
		}
		closeWaitDialog();
		 LogUtil.end("");
	}

	
	  /**
	   * Resets the gesture and stores leftover pixels for the next one, e.g. a lastVolumePoint of
	   * 5 becomes a carry of 20 pixels. Returns true only if the overlay was showing.
	   */
	  private boolean endVolumeTip() {
	        LogUtil.begin("");
	        boolean result = false;
	        movingVolumeStatus = 0;
	        lastDistance = 0;
	        startMovingVol = false;
	        lastVolumeY=lastVolumePoint*VOLUME_Y_PERCENT;
	        // The end log is written only when the overlay is being hidden.
	        if (volumnView.getVisibility() == View.VISIBLE) {
	            volumnView.setVisibility(View.GONE);
	            LogUtil.end("false");
	            result = true;
	        }
	       
	        return result;
	    }

	/**
	 * Created with the no-argument constructor during construction on the main thread, so every
	 * message below runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_DURATION: {
				// 更新通话时长

				if (duration != null) {
					// Time since the shared connected time; 65,000 ms elapsed gives 65 seconds,
					// which CommonUtil.secToTime formats.
					int seconds = (int) ((System.currentTimeMillis() -

					CallingData.getConnectedtime()) / 1000L);

					duration.setText(CommonUtil.secToTime(seconds));
					// Re-queues itself, so one message keeps the loop going until removeMessages
					// clears it.
					if (handler != null) {
						handler.sendEmptyMessageDelayed(MSG_UPDATE_DURATION,
								1000);
					}
				}

			}
				break;
			case MSG_SHOW_BUTTON:
				isShowControlPanel(false);
				break;
			// Fires only if no disconnect removed it within ten seconds after a hang-up request.
			// It records the end time and reason 6, and changes type 1 to 2 when the status is not
			// 2. It then resets the call data and closes the screen.
			case MSG_AUTO_HANGUP_DELAY:
				b_active_finish = true;
				CallingData.setEndtime(System.currentTimeMillis());
				CallingData.setDisconnectReason(6);
				if (CallingData.getStatus() != 2) {
					if (CallingData.getType() == 1) {
						CallingData
								.setType(2);
					}
				}
				CallingData.setStatus(-1);
				CallingData.reset(true);
				finish();
				break;
			default:
				break;
			}
		}
	};

	 /**
	  * Turns vertical swipes on the video area into call volume changes. The level is measured
	  * from the volume read at touch-down plus the pixels moved since the gesture passed the dead
	  * zone.
	  */
	 @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        boolean result = false;
	        switch (event.getActionMasked()) {
	            case MotionEvent.ACTION_DOWN:
	                logD("MotionEvent.ACTION_DOWN");
	                down_x = (int) event.getRawX();
	                down_y = (int) event.getRawY();
	                logD("MotionEvent.ACTION_DOWN down_y:" + down_y);
	                // Reading the volume here makes each gesture relative to the level at
	                // touch-down.
	                movingVolumeStatus++;
	                currentVolume = SpeakerUtil.getCurrentVolume(getBaseContext());
	                movedVolume = currentVolume;
	                logD("MotionEvent.ACTION_DOWN currentVolume:" + currentVolume);
	                break;
	            case MotionEvent.ACTION_MOVE: {
	                // Moves are ignored until an ACTION_DOWN has been seen since the last reset.
	                if (movingVolumeStatus > 0) {
	                    int current_x = (int) event.getRawX();
	                    int current_y = (int) event.getRawY();
	                    int distanceX = down_x - current_x;
	                    int distanceY = down_y - current_y;
	                    down_x = current_x;
	                    down_y = current_y;
	                   
	                    // Only mostly vertical moves count. At 0% downward motion is not added,
	                    // and at 100% upward motion is not added, so overshooting a bound does not
	                    // have to be undone first.
	                    if (Math.abs(distanceX) <= Math.abs(distanceY)) {
	                        // 音量已到边界时不再累计同方向的滑动
	                        if ((volumePer > 0 || distanceY >= 0)
	                                && (volumePer < 100 || distanceY <= 0)) {
	                            lastDistance += distanceY;
	                        }

	                        // Until the gathered distance reaches 8 pixels nothing changes; once
	                        // it does, the count restarts at zero so the dead zone pixels do not
	                        // move the volume.
	                        if (!startMovingVol) {
	                            if (Math.abs(lastDistance) < MIN_Y_MOVING) {
	                                break;
	                            }
	                            startMovingVol = true;
	                            lastDistance = 0;
	                        }

	                            // Adds the carry from the previous gesture once, then clears it so
	                            // it is not counted again.
	                            lastDistance += lastVolumeY;
	                            lastVolumeY=0; 
	                            // With a step of 50, a current volume of 3 and 130 gathered
	                            // pixels, temp is 2 and resultVolume is 5.
	                            int temp = lastDistance / stepPerVolume;
	                            int resultVolume = currentVolume + temp;
	                            logD("MotionEvent.ACTION_MOVE resultVolume:" + resultVolume
	                                    + "|lastDistance=" + lastDistance 
	                                    + "|lastVolumeY=" + lastVolumeY 
	                                    + "|distanceY=" + distanceY);
	                            // At either bound the level is clamped. A remainder pushing
	                            // further past the bound is dropped, while one pointing back into
	                            // range is kept.
	                            if (resultVolume >= maxCallVolume) {
	                                resultVolume = maxCallVolume;
	                                if(lastDistance>0){
	                                    lastVolumePoint=0;
	                                }else{
	                                    // Java's remainder keeps the sign of lastDistance, so
	                                    // downward leftovers give negative points.
	                                    lastVolumePoint= (lastDistance%stepPerVolume)/VOLUME_Y_PERCENT;
	                                }
	                            } else if (resultVolume <= 0) {
	                                resultVolume = 0;
	                                if(lastDistance>0){
	                                    lastVolumePoint= (lastDistance%stepPerVolume)/VOLUME_Y_PERCENT;
	                                }else{
	                                    lastVolumePoint= 0;
	                                }
	                            }else{
	                            	lastVolumePoint=(lastDistance%stepPerVolume)/VOLUME_Y_PERCENT;
	                            }

	                            // Continuing the example with a maximum of 8: 5 * 100 / 8 = 62,
	                            // plus (130 % 50) / 4 = 7, shows 69%.
	                            volumePer = (resultVolume * 100) / maxCallVolume
	                                    + lastVolumePoint;
	                            // Values of 1 or less, including negatives from a downward
	                            // remainder, display as "1%".
	                            if (volumePer <= 1) {
	                            	volumePgTv.setText("1%");
	                            } else {
	                            	volumePgTv.setText(volumePer + "%");
	                            }


	                            // 提示音量变化
	                            if (volumnView.getVisibility() != View.VISIBLE) {
	                                // The first visible step applies the volume at once and
	                                // records it, so the change check below does not fire again
	                                // for the same level.
	                                volumnView.setVisibility(View.VISIBLE);
	                                SpeakerUtil.setCallVolume(getBaseContext(), resultVolume);
	                                movedVolume = resultVolume;
	                            }
	                            
	                            // Later moves write the volume and log the analytics event only
	                            // when the integer level changes.
	                            if(movedVolume != resultVolume){
	                                SpeakerUtil.setCallVolume(getBaseContext(), resultVolume);
	                                movedVolume = resultVolume;
	                                MobclickAgent.onEvent(getBaseContext(),"20013");
	                            }
	                    }
	                }
	                break;
	            }
	            case MotionEvent.ACTION_UP: {
	                logD("MotionEvent.ACTION_UP");
	                // endVolumeTip resets the gesture; returning its result consumes the release
	                // only when the overlay was showing.
	                result = endVolumeTip();
	                break;
	            }
	            default:
	                break;
	        }
	        return result;
	    }

	    /**
	     * Handles the back, volume and headset keys here and returns true for them; other keys go
	     * to the default handling.
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean result = false;
	        switch (keyCode) {
	            // Back is consumed, so the call screen cannot be left with the back key.
	            case KeyEvent.KEYCODE_BACK: {
	                result = true;
	                break;
	            }
	            case KeyEvent.KEYCODE_VOLUME_UP: {
	                endVolumeTip();
	                // A hardware step changes the volume outside the swipe math, so the pixel
	                // carry is dropped to keep the next swipe from adding a stale remainder.
	                lastVolumeY=0;
	                SpeakerUtil.setCallVolume(getBaseContext(), true);
	                result = true;
	                MobclickAgent.onEvent(getBaseContext(),"20013");
	                break;
	            }
	          case KeyEvent.KEYCODE_VOLUME_DOWN: 
              {
                  endVolumeTip();
                  lastVolumeY=0;
                  SpeakerUtil.setCallVolume(getBaseContext(), false);
                  result = true;
                  MobclickAgent.onEvent(getBaseContext(),"20013");
                  break;
              }
	            case KeyEvent.KEYCODE_HEADSETHOOK://耳机按键挂断
	            {
	                endVolumeTip();
	                // The headset key hangs up only when the shared status is 2; in other states
	                // the key is still consumed and does nothing.
	                if (CallingData.getStatus() == 2) {
	                    openWaitDialog();
	                    client.HangupCall(0);
	                    b_active_finish = true;
	                }
	                result = true;
	                break;
	            }
	            default:
	                break;
	        }

	        return result?result:super.onKeyDown(keyCode, event);
	    }
	@Override
	public void OnRemoteRotate(int rotate) {
		logD("handleSipEventRemoteRotate rotate= " + rotate);

	}

	@Override
	public void OnIM_SendMessage(String msgid, int result, long serverTime) {

	}

	@Override
	public void OnIM_SendMessageComb(String msgid, int result, long serverTime) {

	}

	@Override
	public void OnIM_NewMsgArrive(String msgType, String title, String sender,
			String msgId, String text, String thumUrl, String nikeName,
			String sendTime, int durationSec, long serverTime) {

	}

	@Override
	public void OnNewUnPermitUserCall(String guid, String agentNum, int callType) {

	}

	@Override
	public void OnSendShortMsg(int msgid, int result) {

	}

	@Override
	public void OnNewShortMsgArrive(String sender, String msg) {
		NetPhoneApplication.p2pAgentMgr.OnNewShortMsgArrive(sender, msg); // while this screen holds the SDK's callbacks
	}

	@Override
	public void OnLoginWithToken(int nReason, String token) {

	}

	@Override
	public void OnNewMonicall(String szCallerNum, String szCallerNickname,
			String Sid, int CallType, String szExtendSignalInfo) {

	}

	@Override
	public void OnSDKDebugInfo(String info) {
		NetPhoneApplication.p2pAgentMgr.OnSDKDebugInfo(info); // while this screen holds the SDK's callbacks
	}

	@Override
	public void OnUploadLog(int reason) {

	}
	
	/**
	 * 网络信号质量
	 * @param netQos
	 */
	private	void handleNetQosNotify(int netQos){
		// Maps quality levels 1 to 4 to signal icons; any other value leaves the current icon.
		LogUtil.d("handleNetQosNotify:"+netQos);
		if(netQosSignalImg!=null){
			switch (netQos)
			{
				case 1:
					netQosSignalImg.setImageResource(R.drawable.butelconnect_net_signal_verygood);
					break;
				case 2:
					netQosSignalImg.setImageResource(R.drawable.butelconnect_net_signal_good);
					break;
				case 3:
					netQosSignalImg.setImageResource(R.drawable.butelconnect_net_signal_normal);
					break;
				case 4:
					netQosSignalImg.setImageResource(R.drawable.butelconnect_net_signal_bad);
					break;
				default:
					break;
			}
		}

	}
	
	/**
	 * Each of the three actions shows a toast and ends the screen through setDisconnection.
	 */
	private BroadcastReceiver mVedioReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(
					"action_galnefen_connection_fail")) {

				CommonUtil.showToast("视屏通讯失败");
				setDisconnection();

			}else if(intent.getAction().equals(
					"action_galnefen_doctor_hangup")){
				CommonUtil.showToast("对方已挂断通讯");
				setDisconnection();
			}else if(intent.getAction().equals(
					"action_galnefen_doctor_offline")){
				// For the offline action the toast is shown after teardown has already called
				// finish().
				setDisconnection();
				CommonUtil.showToast("医生已离线");
			}

		}

	};

	/**
	 * Registered in onCreate and removed in onDestroy, so these broadcasts end the call for the
	 * whole life of the screen.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_galnefen_connection_fail");
		filter.addAction("action_galnefen_doctor_hangup");
		filter.addAction("action_galnefen_doctor_offline");
		// From API 33 the receiver is registered as not exported, so other apps cannot deliver
		// these actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mVedioReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mVedioReceiver, filter);
		}
	}

	private void unregisterReceiver(){
		if(mVedioReceiver!=null){
			LogUtil.d("unregisterReceiver");
			unregisterReceiver(mVedioReceiver);
			// Clearing the field makes a second call a no-op instead of unregistering twice.
			mVedioReceiver=null;
		}
	}

	 
}
