/*
 * Runs the full-screen call page for a peer-to-peer voice or video call. The call state lives in
 * the shared call data of NetPhoneApplication.p2pAgentMgr and in the static CallingData, and the
 * status field picks the layout: queue, outgoing (0), incoming (1) or connected (2). setView
 * rebuilds the single FrameLayout container from that status on each resume. Call events arrive as
 * broadcasts through mReceiver, which routes them to setCallOut, OnConnect, OnDisconnect or a
 * queue refresh. A main-thread Handler runs the one-second call timer and the answer, ring-back
 * and hang-up timeouts, and finishing through activeFinishSelf or the hang-up path sets
 * b_active_finish so onDestroy can release ringing, notifications and the system manager.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.connectevent.base.CallingData;
import com.galnefen.connectevent.utils.CallAudioPlayer;
import com.galnefen.connectevent.utils.SpeakerUtil;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.data.GalnefenCallData;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.VedioSendRequest;
import com.valmezo.shouyiwang.http.response.VedioSendResponse;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.ImageLoadUtils;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.valmezo.shouyiwang.utils.SYWUtils;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.RoundCornerImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallActivity extends Activity{
	/**
	 * The activity itself, kept so the anonymous listeners and the handler can pass a Context to
	 * the utility calls.
	 */
	private Context con;
	private FrameLayout callViewLayout;
	private Button muteBtn;
	private Button acceptBtn;
	private Button refuseBtn;
	private Button speakerbtn;
	private Button echoTailSetBtn=null;
	private ImageView silentImg=null;

	/**
	 * mCallTime exists only after addConnectedView builds the audio connected layout, and the
	 * MSG_DURATION tick stops re-posting itself while it is null. tvBeforNum is set only by
	 * addQueueView, and setBeforNum skips the update when it is null.
	 */
	private TextView mCallTime, tvBeforNum;
	private ImageView headHaloImageView = null;
	/**
	 * Mirrors the speaker state for the connected view. It flips only after SpeakerUtil confirms
	 * that the speaker changed, so a refused change leaves both the icon and the flag as they
	 * were.
	 */
	private boolean isHandsFree = false;
	/**
	 * Set by the video call's message button. While it is true, OnDisconnect skips its busy-toast
	 * block.
	 */
	private boolean handupBySelf = false;
	/**
	 * Set once OnDisconnect runs. onResume then finishes the page unless the disconnect tone is
	 * still playing, so a return to an ended call does not rebuild its views.
	 */
	private boolean hasDisconnectedRecieved = false;
	public static final int CALL_IN = 1;
	public static final String REENTRY_ACTIVITY = "re_entry";	
	private CommonWaitDialog waitDialog;

	private final int MSG_DURATION = 0;//计时
	private final int MSG_AUTO_DISCONNECT = 2;//超时未接通自动挂机
	private final int MSG_AUTO_DISCONNECT_HANGUP = 5;//超时未主动挂机

	/**
	 * Unanswered-call timeout: 30 seconds for an incoming call (posted in onCreate and setCallOut)
	 * and 60 seconds for an outgoing one. When it fires, the handler hangs up; OnConnect and
	 * OnDisconnect cancel it.
	 */
	private final int MSG_TIMEOUT_DISCONNECT_HANGUP = 6;
	/**
	 * Posted by addCallOutView two seconds after dialing to switch the ring URI to the bundled
	 * ring-back tone. isRingback keeps this from happening twice.
	 */
	private final int MSG_CALL_2S_PLAYRING = 7;

	/**
	 * Grace period of 5000 ms that handupCallN waits for a disconnect event before
	 * MSG_AUTO_DISCONNECT_HANGUP closes the page anyway.
	 */
	public static final int AUTO_DISCONNECT_DELAYTIME = 5 * 1000;

	/**
	 * Prefix for raw resource URIs, built in initViews. Appending a resource name such as
	 * butelconnect_busy gives the URI passed to setRingUri, so no tone URI can be built before
	 * initViews has run.
	 */
	private String APP_RAW_PATH;
	/**
	 * Used by setCallOut for an incoming call only when ringName is non-empty; otherwise the
	 * bundled pure tone is chosen.
	 */
	private String ringUriForCallIn;
	/**
	 * True once the ring-back tone has been selected. MSG_AUTO_DISCONNECT reports a failed
	 * outgoing call only while this is still false.
	 */
	private boolean isRingback = false;
	/**
	 * Marks a finish requested by this page (activeFinishSelf, handupCallN, or the handoff to the
	 * video page). onDestroy runs its cleanup only when this is set, and clears it.
	 */
	private boolean b_active_finish = false;
	/**
	 * Checked by setCallOut to choose between ringUriForCallIn and the default incoming ring.
	 */
	private String ringName ="";
	/**
	 * Preview camera for the video queue and outgoing layouts. It is opened in surfaceCreated and
	 * released in surfaceDestroyed, or at once when opening fails.
	 */
	private Camera camera=null;
	/**
	 * Static flag showing that a call page is up. It is set in initViews and onResume and cleared
	 * on the paths that end the call.
	 */
	public static boolean callPageInRunning = false;

	/**
	 * Session id from the most recent disconnect broadcast, kept statically so it outlives this
	 * activity.
	 */
	public static String mLastSid = "";
	@Override
	protected void onCreate(Bundle savedInstanceStated) {
		super.onCreate(savedInstanceStated);
		LogUtil.begin("");
		//先隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		con = this;
		// Keeps the screen on for the whole call; onResume also takes a wake lock through the
		// system manager.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must come before initViews, which immediately calls disableKeyguard on the system
		// manager created here.
		GalnefenUtils.initSystemManager(this);
		setContentView(R.layout.butelconnect_call_view);
		initViews();
		// an incoming call has no ring event (setCallOut), so its unanswered timeout starts here
		if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
			handler.sendEmptyMessageDelayed(MSG_TIMEOUT_DISCONNECT_HANGUP, 1000 * 30);
		}
		LogUtil.end("");
	}

	private void initViews(){
		LogUtil.begin("");
		GalnefenUtils.getmSystemManager().disableKeyguard();
		// The receiver is registered once per instance and unregistered in onDestroy. Broadcasts
		// sent before this point are not seen by the page.
		registerReceiver();

		callViewLayout = (FrameLayout) findViewById(R.id.call_view_layout);
		acceptBtn = (Button) findViewById(R.id.mid_btn);
		muteBtn = (Button) findViewById(R.id.left_btn);
		refuseBtn = (Button) findViewById(R.id.right_btn);
		speakerbtn = (Button) findViewById(R.id.speaker_btn);
		// The speaker button starts hidden. Its listener reads the button's label, so the label
		// text is its state.
		speakerbtn.setVisibility(View.GONE);

		echoTailSetBtn = (Button) findViewById(R.id.echo_tail_set_btn);	
		silentImg = (ImageView) findViewById(R.id.silent_img);
		callPageInRunning = true;

		APP_RAW_PATH = "android.resource://" + getPackageName() + "/raw/";
		LogUtil.end("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.begin("");
		VoiceCallActivity.callPageInRunning = true;
		// The wake lock is taken again on every resume.
		GalnefenUtils.getmSystemManager().acquireWakeLock();

		if (isFinishing()) {
			LogUtil.d("ipcall activity isFinishing==true");
		} else {
			// After a disconnect the views are not rebuilt. The page stays only while the
			// disconnect tone plays, so the user can hear it and dismiss it with the refuse
			// button.
			if (hasDisconnectedRecieved) {
				LogUtil.d("ipcall activity onResume: hasDisconnectedRecieved==true");
				if (!NetPhoneApplication.p2pAgentMgr.isDisconnectedRing()) {
					LogUtil.d("ipcall hasDisconnectedRecieved==true but not ring tip");
					this.finish();
				}
			} else {
				// With a CallingData start time of zero only the controls and the layout for the
				// current status are built. Otherwise the notification and the duration timer are
				// also restored.
				if (CallingData.getStarttime() == 0) {
					LogUtil.d(this.getClass().getSimpleName()+"---onResume", "Starttime=0");
					initControl();
				} else {
					LogUtil.d(this.getClass().getSimpleName()+"---onResume", "Starttime!=0");
					// Re-entering a call that is not yet connected re-posts the call notification
					// with the current mute state.
					if(NetPhoneApplication.p2pAgentMgr.getCallData().getStatus()!=2){
						LogUtil.d("非正在通话中点击应用图标重新弹出通知栏");
						OutCallUtil.pushNotifacation(NetPhoneApplication.p2pAgentMgr.getCallData().getStatus(), 
								NetPhoneApplication.p2pAgentMgr.getCallData().getCallType(),
								NetPhoneApplication.p2pAgentMgr.getCallData().getName(),
								NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId(), VoiceCallActivity.class, 
								NetPhoneApplication.p2pAgentMgr.isMute());
					}
					initControl();
					// For a connected call the one-second tick is restarted, so the rebuilt timer
					// label keeps counting from CallingData's connected time.
					if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 2 && handler != null) {
						handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
					}
				}
				boolean wifi = NetWorkUtil.isWifiConnected(VoiceCallActivity.this);
				// Only for an incoming call, a warning that mobile data will be used because Wi-Fi
				// is off.
				if (!wifi && NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
					CommonUtil.showToast("在非Wifi环境下，使用该服务将产生较大手机流量");
				}
				LogUtil.end("");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.begin("");
		boolean ret = false;
		// Volume keys adjust the call volume while connected (status 2) and silence the ring while
		// a call is ringing in (status 1). In any other status they fall through to the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 2) {
				SpeakerUtil.setCallVolume(con, true);
				ret = true;
			}else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
				NetPhoneApplication.p2pAgentMgr.stopRing();
				ret = true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 2) {
				SpeakerUtil.setCallVolume(con, false);
				ret = true;
			}else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
				NetPhoneApplication.p2pAgentMgr.stopRing();
				ret = true;
			}
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
			LogUtil.d("KeyEvent.KEYCODE_HEADSETHOOK");
			// The headset button acts only when no wait dialog is open, meaning no answer or
			// hang-up is already in progress. It hangs up an outgoing (0) or connected (2) call
			// and answers an incoming (1) one.
			if (waitDialog == null) {
				LogUtil.d("KeyEvent.KEYCODE_HEADSETHOOK 111");
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 0) {
					handupCall(false);
					ret = true;
				}else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 2) {
					handupCall(false);
					ret = true;
				}else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
					answerCall();
					ret = true;
				}	
			}
			// 耳机按键总是被消费
			ret = true;
			break;
		}
		// Keys this method did not claim go to the default Activity handling.
		if (ret == false) {
			LogUtil.end("");
			return super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private boolean answerCall() {
		LogUtil.begin("");
		boolean ret = false;
		try {
			LogUtil.d("answerCall in ipcall activity,并发送 20秒连接超时消息");
			if (handler != null) {
				// Arms a 10-second answer timeout. If OnConnect has not cancelled it by then, the
				// handler hangs up an incoming call still at status 1 and closes the page.
				handler.sendEmptyMessageDelayed(MSG_AUTO_DISCONNECT, 10000);
			}
			openWaitDialog(0);
			// The returned flag is only logged. answerCall reports success whenever AnswerCall
			// returns without throwing.
			boolean result = NetPhoneApplication.p2pAgentMgr.AnswerCall(1);
			LogUtil.end("AnswerCall result:"+result);
			ret= true;
		} catch (RuntimeException e) {
			LogUtil.e("answerCall异常:", e);
			LogUtil.end("接听电话失败，请稍后重试1");
			CommonUtil.showToast("接听电话失败，请稍后重试");
			closeWaitDialog();
			ret = false;
		} catch (Exception e) {
			LogUtil.e("answerCall异常:", e);
			closeWaitDialog();
			LogUtil.end("接听电话失败，请稍后重试2");
			CommonUtil.showToast("接听电话失败，请稍后重试");
			ret = false;
		}	
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.begin("");
		unregisterReceiver();
		// Pending timers are removed and the handler is nulled. The duration tick checks for a
		// null handler before re-posting, so its chain ends here.
		if (handler != null) {
			handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
			handler.removeMessages(MSG_AUTO_DISCONNECT_HANGUP);
			handler.removeMessages(MSG_DURATION);
			handler.removeMessages(MSG_CALL_2S_PLAYRING);
			handler = null;
		}
		// Cleanup runs only for finishes this page requested. Notifications are cancelled when the
		// call data is back at -1, the ring stops and the system manager is torn down.
		if (b_active_finish) {
			b_active_finish = false;
			if(NetPhoneApplication.p2pAgentMgr.getCallData().getStatus()==-1){
				NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
				NotificationUtil.cancelNotifacationById(String.valueOf(10));
			}
			NetPhoneApplication.p2pAgentMgr.stopRing();
			GalnefenUtils.destroySystemManager();
			LogUtil.end("");
		}
	}

	private void initControl() {
		LogUtil.begin("");
		// Builds the layout for the current status first. The listeners below belong to the base
		// layout's buttons and are reattached each time this runs.
		setView();
		muteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button only toggles ring muting, and only while a call is ringing in.
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
					muteRing(muteBtn);
				}		
			}
		});
		acceptBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a call is ringing in, the middle button answers and shows a connecting
				// label until answerCall reports failure. Once connected it toggles microphone
				// mute and re-posts the notification with the new mute state.
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
					NetPhoneApplication.p2pAgentMgr.getCallData().getCallType();
					acceptBtn.setText("接通中");
					boolean result=answerCall();
					if(result==false)
					{	
						acceptBtn.setText("接通");
					}
				} else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 2) {
					//静音
					makeMute();
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_IP_MUTE_OP);
					OutCallUtil.pushNotifacationForCallOn(0, NetPhoneApplication.p2pAgentMgr.getCallData().getCallType(),
							NetPhoneApplication.p2pAgentMgr.getCallData().getStatus(),
							NetPhoneApplication.p2pAgentMgr.getCallData().getName(),
							NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId(), VoiceCallActivity.class,
							NetPhoneApplication.p2pAgentMgr.isMute());
				}
			}
		});
		refuseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("refuseBtn onClick ");
				// Disabled on the first press so it cannot send a second hang-up. OnConnect and
				// the disconnect-tone setup in OnDisconnect make it clickable again.
				refuseBtn.setClickable(false);
				NotificationUtil.cancelNotifacationById(String.valueOf(10));
				// If the disconnect tone is playing, the press only stops the tone and closes the
				// page; otherwise it hangs up the live call.
				if (NetPhoneApplication.p2pAgentMgr.isDisconnectedRing()) {
					LogUtil.d("-refuseBtn-语音播报中");
					NetPhoneApplication.p2pAgentMgr.stopRing();
					activeFinishSelf();
					NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
					NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
				} else {
					LogUtil.d("-refuseBtn-挂机中");
					handupCall(false);
					LogUtil.d(" 挂断电话  in ipcall activity");
				}
			}
		});

		speakerbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is the state. The open label turns the speaker on and becomes the
				// close label only if SpeakerUtil then reports the speaker on, and closing works
				// the other way round. A refused change shows a toast and keeps the label.
				String btnText = speakerbtn.getText().toString();
				if (btnText.equals("打开免提")) {
					CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
					SpeakerUtil.setSpeakerOnOrOff(con, true);
					if (SpeakerUtil.isSpeakerOpened(con)) {
						speakerbtn.setText("关闭免提");
					} else {
						CommonUtil.showToast("打开免提失败；请到手机系统与安全中授权");
					}
				} else if (btnText.equals("关闭免提")) {
					CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
					SpeakerUtil.setSpeakerOnOrOff(con, false);
					if (!SpeakerUtil.isSpeakerOpened(con)) {
						speakerbtn.setText("打开免提");
					} else {
						CommonUtil.showToast("关闭免提失败；请到手机系统与安全中授权");
					}
				}
				MobclickAgent.onEvent(con, "20014");
			}
		});

		echoTailSetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		silentImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		LogUtil.end("");
	}

	private void muteRing(Button btn) {
		LogUtil.begin("");
		// The label shows the current state. The cancel label means the ring is muted, so a press
		// restarts the ring and resets the label, icon and mute-ring flag; any other label stops
		// the ring and sets the flag.
		if(btn.getText().toString().equals("取消静铃")){
			NetPhoneApplication.p2pAgentMgr.startRing(1);
			btn.setText("静铃");
			silentImg.setImageResource(R.drawable.butelconnect_silent_normal);
			NetPhoneApplication.p2pAgentMgr.setMuteRing(false);
		}else{
			NetPhoneApplication.p2pAgentMgr.stopRing();
			btn.setText("取消静铃");
			silentImg.setImageResource(R.drawable.butelconnect_silent_press);
			NetPhoneApplication.p2pAgentMgr.setMuteRing(true);
		}
		LogUtil.end("");
	}

	private void setView() {
		LogUtil.begin("");
		// Dispatches on the status in the shared call data. A status outside queue, 0, 1 and 2
		// (such as -1 after a call ends) leaves the current layout untouched.
		if (NetPhoneApplication.p2pAgentMgr.getCallData() != null) {
			if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == OutCallUtil.CALL_STATUS_QUEUE) {
				LogUtil.d(this.getClass().getSimpleName()+"---setView", "setView addCallOutView");
				addQueueView();
			}else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 0) {
				LogUtil.d(this.getClass().getSimpleName()+"---setView", "setView addCallOutView");
				addCallOutView();
			} else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
				LogUtil.d(this.getClass().getSimpleName()+"---setView", "setView addCallInview");
				addCallInview();
			} else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 2) {
				LogUtil.d(this.getClass().getSimpleName()+"---setView", "setView addConnectedView");
				addConnectedView();
			}
		}
		LogUtil.end("");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.begin("");
		//在重用Activity时，必须重新setIntent；在onResume前调用
		setIntent(intent);
		LogUtil.end("");
	}

	// 设置实时排队数
	private void setBeforNum(String strBeforNum) {
		LogUtil.begin("");
		// An empty count from the server is shown as 0; SYWUtils.getBeforNumSS formats the text.
		if (TextUtils.isEmpty(strBeforNum)) {
			strBeforNum = "0";
		}
		if (tvBeforNum != null) {
			tvBeforNum.setText(SYWUtils.getBeforNumSS(strBeforNum));
			tvBeforNum.setVisibility(View.VISIBLE);
		}
		LogUtil.end("");
	}

	private void addQueueView() {
		LogUtil.begin("");
		// Forces the status to queue so that setView keeps choosing this layout on later resumes.
		NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(OutCallUtil.CALL_STATUS_QUEUE);
		callViewLayout.removeAllViews();
		View view = LayoutInflater.from(this).inflate(R.layout.butelconnect_queue_call_view, null);
		SurfaceView surface = (SurfaceView) view.findViewById(R.id.surface_view);

		// Must be assigned before sendVideo, whose asynchronous success callback writes the queue
		// position into this view.
		tvBeforNum = (TextView) view.findViewById(R.id.call_out_info_hint);
		GalnefenCallData bcdOut = NetPhoneApplication.p2pAgentMgr.getCallData();
		// Requests a queue place for this doctor and video id; the reply fills in the count. The
		// refresh broadcast repeats the same request.
		sendVideo(bcdOut.getDoctorId(), bcdOut.getVideoId(), "");

		TextView ipCallName = (TextView) view.findViewById(R.id.call_out_name);
		TextView ipCallNumber = (TextView) view.findViewById(R.id.call_out_number);
		RoundCornerImageView imgView = (RoundCornerImageView) view.findViewById(R.id.call_out_photo);
		imgView.setRound(getResources().getDimensionPixelSize(R.dimen.butelconnect_call_out_photo_width_height_half));
		headHaloImageView = (ImageView) view.findViewById(R.id.halo_imageview);
		// The halo view's background must be an AnimationDrawable in the layout, or this cast
		// fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) headHaloImageView.getBackground();
		animationDrawable.start();
		View mirrorView = view.findViewById(R.id.mirror_view);
		imgView.setBackgroundResource(R.drawable.butelconnect_contact_head_default);
		setHeadIcon(imgView);
		displayNameUI(ipCallName, ipCallNumber);
		callViewLayout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Looked up through the activity rather than the inflated view, so it is found only
		// because the view was added to callViewLayout on the line above.
		ImageView btnhangup = (ImageView) findViewById(R.id.btn_call_out_hang_up);
		btnhangup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("排队界面挂断");
				// Double taps are filtered. Leaving the queue calls OutCallUtil.closeVideo for the
				// doctor instead of hanging up a call, then closes the page.
				if (!CommonUtil.isFastDoubleClick()) {
					GalnefenCallData bcd = NetPhoneApplication.p2pAgentMgr.getCallData();
					OutCallUtil.closeVideo(con, bcd.getDoctorId());
					activeFinishSelf();
				}		
			}
		});
		// Call type 2 is video. The preview surface is sized to the screen and the camera follows
		// the surface's lifetime; for other types the preview and its mirror overlay are hidden.
		if (NetPhoneApplication.p2pAgentMgr.getCallData().getCallType() == 2) {
			autoAdjustSurfaceViewSize(surface);
			surface.getHolder().setKeepScreenOn(true);
			surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surface.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
				}
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					boolean succ = openCamera(holder);
					if (succ == false) {
						surface.setVisibility(View.INVISIBLE);
						mirrorView.setVisibility(View.INVISIBLE);
					}
				}
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					closeCamera();
				}
			});
		} else {
			surface.setVisibility(View.INVISIBLE);
			mirrorView.setVisibility(View.INVISIBLE);
		}
		// While queued, the bundled ring-back tone is selected and the ring is started.
		NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_ringback"));
		NetPhoneApplication.p2pAgentMgr.startRing(1);
		LogUtil.end("");
	}
	/**
	 * functions :外呼客户播报通话主页面
	 */
	private void addCallOutView() {
		LogUtil.begin("");
	
		//2秒后播放回铃音
		int intervalTime = (int) (System.currentTimeMillis() - CallingData.getStarttime());
		// Example: if dialing started 1500 ms ago, intervalTime is 1500, which is at most 2000, so
		// MSG_CALL_2S_PLAYRING is posted for 2000 ms later. If the layout is rebuilt after more
		// than 2000 ms and the tone has not started, any pending post is replaced by a new one.
		int delayTime = 2000;
		LogUtil.d("addCallOutView intervalTime="+intervalTime);
		if (handler != null && intervalTime <= delayTime) {
			LogUtil.d("addCallOutView send MSG_CALL_2S_PLAYRING");
			handler.sendEmptyMessageDelayed(MSG_CALL_2S_PLAYRING, delayTime);

		}
		//如果页面展示时间已经超过2秒且尚未播放回铃音，则重新发送播放消息
		else if (handler != null && isRingback == false) {
			LogUtil.d("外呼页面展示时间超过2秒,开始响铃");
			handler.removeMessages(MSG_CALL_2S_PLAYRING);
			handler.sendEmptyMessageDelayed(MSG_CALL_2S_PLAYRING, delayTime);
		}
		// Sets CallingData type 0 and call status 0. OnDisconnect needs type 1 to detect a missed
		// call, so a call shown here is never reported as missed.
		CallingData.setType(0);
		NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(0);
		callViewLayout.removeAllViews();
		View view = LayoutInflater.from(this).inflate(R.layout.butelconnect_call_out_view, null);
		SurfaceView surface = (SurfaceView) view.findViewById(R.id.surface_view);

		TextView ipCallName = (TextView) view.findViewById(R.id.call_out_name);
		TextView ipCallNumber = (TextView) view.findViewById(R.id.call_out_number);
		RoundCornerImageView imgView = (RoundCornerImageView) view.findViewById(R.id.call_out_photo);
		imgView.setRound(getResources().getDimensionPixelSize(R.dimen.butelconnect_call_out_photo_width_height_half));
		headHaloImageView = (ImageView) view.findViewById(R.id.halo_imageview);
		AnimationDrawable animationDrawable = (AnimationDrawable) headHaloImageView.getBackground();
		animationDrawable.start();
		View mirrorView = view.findViewById(R.id.mirror_view);
		imgView.setBackgroundResource(R.drawable.butelconnect_contact_head_default);
		setHeadIcon(imgView);
		displayNameUI(ipCallName, ipCallNumber);

		callViewLayout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		ImageView btnhangup = (ImageView) findViewById(R.id.btn_call_out_hang_up);
		btnhangup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("点击-btnhangup-挂机");
				// While the disconnect tone plays, the button only stops the tone and closes the
				// page. Otherwise it disables itself before hanging up so a second tap cannot send
				// another hang-up. An analytics event is logged in both cases, split between video
				// and voice call types.
				if (NetPhoneApplication.p2pAgentMgr.isDisconnectedRing()) {
					LogUtil.d("-btnhangup-语音播报中");
					NetPhoneApplication.p2pAgentMgr.stopRing();
					activeFinishSelf();
					NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
					NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
				} else {
					LogUtil.d("-btnhangup-挂机中");
					btnhangup.setClickable(false);
					btnhangup.setEnabled(false);
					handupCall(false);
					LogUtil.d(" 挂断电话  in ipcall activity");
				}
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getCallType() == 2) {
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_VEDIOCALL_HUNGUP);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_OUTCALL_HUNGUP);
				} else {
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_IPCALL_HUNGUP);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_OUTCALL_HUNGUP);
				}
			}
		});

		if (NetPhoneApplication.p2pAgentMgr.getCallData().getCallType() == 2) {
			autoAdjustSurfaceViewSize(surface);
			surface.getHolder().setKeepScreenOn(true);
			surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surface.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
				}
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					boolean succ = openCamera(holder);
					if (succ == false) {
						surface.setVisibility(View.INVISIBLE);
						mirrorView.setVisibility(View.INVISIBLE);
					}
				}
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					closeCamera();
				}
			});
		} else {
			surface.setVisibility(View.INVISIBLE);
			mirrorView.setVisibility(View.INVISIBLE);
		}
		LogUtil.end("");
	}

	private void displayNameUI(TextView nameTV, TextView numberTV) {
		LogUtil.begin("");
		if (NetPhoneApplication.p2pAgentMgr.getCallData() != null) {
			// The name and the video id each get their view only when non-empty; an empty value
			// hides its view instead of leaving a blank line.
			String Nickname = NetPhoneApplication.p2pAgentMgr.getCallData().getName();
			if (!TextUtils.isEmpty(Nickname)) {
				nameTV.setText(Nickname);
				nameTV.setVisibility(View.VISIBLE);
			} else {
				nameTV.setVisibility(View.GONE);
			}
			String nuberNumber = NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId();
			if (!TextUtils.isEmpty(nuberNumber)) {
				numberTV.setText(nuberNumber);
				numberTV.setVisibility(View.VISIBLE);
			} else {
				numberTV.setVisibility(View.GONE);
			}
		}
		LogUtil.end("");
	}

	private void autoAdjustSurfaceViewSize(SurfaceView surfaceview) {
		LogUtil.begin("");
		int w = CommonUtil.getScreenWidth(con);
		int h = CommonUtil.getScreenHeight(con);
		if (surfaceview != null) {
			// The cast requires the surface to sit in a RelativeLayout in both the queue and
			// outgoing layouts.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceview.getLayoutParams();

			// The 640x480 preview is shown rotated, so it is scaled to the full screen height with
			// its width kept at 480/640 of that. The extra width is split into equal negative side
			// margins, cropping both sides. Example: a 1080x1920 screen gives width 1920/640*480 =
			// 1440 and margins of -(1440-1080)/2 = -180 on each side.
			params.width = (int) (1.0f * h / 640 * 480);//8:6,需要裁剪左右的显示 
			params.height = h;
			params.leftMargin = -(params.width - w) / 2;
			params.rightMargin = -(params.width - w) / 2;
			params.topMargin = 0;
			params.bottomMargin = 0;

			surfaceview.setLayoutParams(params);
		}
		LogUtil.end("");
	}

	private boolean openCamera(SurfaceHolder holder) {
		LogUtil.begin("");
		boolean ret = false;
		// Camera index 1 is tried first; with fewer than two cameras the code falls back to index
		// 0.
		int cameraFace = 1;
		int cameras = Camera.getNumberOfCameras();
		// With no camera at all the method shows a toast and returns false, so the caller hides
		// the preview.
		if (cameras < 1) {
			CommonUtil.showToast("打开摄像头失败");
			LogUtil.end("打开摄像头失败");
		}else {	
			if (cameras<2 && 1 == cameraFace) {
				cameraFace = 0;
			}		
			try {
				camera = Camera.open(cameraFace);
				// The preview size is fixed at 640x480 to match autoAdjustSurfaceViewSize and is
				// rotated 90 degrees for the portrait screen.
				if (holder != null && camera != null) {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setPreviewSize(640, 480);
					camera.setParameters(parameters);
					camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				}
				LogUtil.end("");
				// Success only means Camera.open did not throw. With a null holder the camera is
				// held without a preview.
				ret = true;
			} catch (Exception e) {
				LogUtil.d(" openCamera fail: " + e.getLocalizedMessage());
				CommonUtil.showToast("打开摄像头失败");
				if (camera != null) {
					camera.release();
				}
				camera = null;
				LogUtil.end("打开摄像头失败2");
			}
		}
		return ret;
	}

	private void closeCamera() {
		LogUtil.begin("");
		if (camera != null) {
			// Clears the preview callback and stops the preview before releasing, then nulls the
			// field so a second call does nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		LogUtil.end("");
	}

	/**
	 * function:设置头像
	 * */
	private void setHeadIcon(ImageView iv) {
		LogUtil.begin("");
		if (NetPhoneApplication.p2pAgentMgr.getCallData() != null) {
			String iconUrl = NetPhoneApplication.p2pAgentMgr.getCallData().getLogo();
			//默认头像
			int userDefaultHeadUrl = R.drawable.contact_head_default_color;
			// An empty logo URL shows the default head directly. Otherwise the loader shows the
			// same default while loading, on failure and for an empty URI, and caches in memory
			// and on disk with RGB_565 bitmaps.
			if (TextUtils.isEmpty(iconUrl)) {
				iv.setImageResource(userDefaultHeadUrl);
			} else {
				//设置头像展示
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(userDefaultHeadUrl)
				.showImageOnFail(userDefaultHeadUrl)
				.showImageOnLoading(userDefaultHeadUrl)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				ImageLoadUtils.loadImage(iconUrl, iv, options);
			}
		} else {
			LogUtil.d("setHeadIcon 数据为空");
		}
		LogUtil.end("");
	}

	/**
	 * functions :入呼叫界面
	 */
	private void addCallInview() {
		LogUtil.begin("");
		// Type 1 marks the CallingData as incoming. If OnDisconnect later finds no connected time,
		// this type turns the call into a no-answer notification.
		CallingData.setType(1);
		NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(1);
		callViewLayout.removeAllViews();
		View view = LayoutInflater.from(VoiceCallActivity.this).inflate(R.layout.butelconnect_call_in, null);

		TextView ipCallName = (TextView) view.findViewById(R.id.call_in_name);
		TextView ipCallNumber = (TextView) view.findViewById(R.id.call_in_number);
		TextView ipCallinfo = (TextView) view.findViewById(R.id.call_in_info_hint);

		RoundCornerImageView imgView = (RoundCornerImageView) view.findViewById(R.id.call_in_photo);
		imgView.setRound(getResources().getDimensionPixelSize(R.dimen.butelconnect_call_in_photo_width_height_half));

		headHaloImageView = (ImageView) view.findViewById(R.id.halo_imageview);
		AnimationDrawable animationDrawable = (AnimationDrawable) headHaloImageView.getBackground();
		animationDrawable.start();

		imgView.setBackgroundResource(R.drawable.butelconnect_contact_head_default);
		setHeadIcon(imgView);

		displayNameUI(ipCallName, ipCallNumber);

		RelativeLayout audioAnswerLayout = (RelativeLayout) view.findViewById(R.id.audio_call_in_view);
		LinearLayout videoAnswerLayout = (LinearLayout) view.findViewById(R.id.video_call_in_view);
		callViewLayout.addView(view);

		// These buttons are found through the activity, so they must exist in the call-in layout
		// that was just added.
		ImageView btnInfo1 = (ImageView) findViewById(R.id.btn_info_1);
		ImageView btnInfo2 = (ImageView) findViewById(R.id.btn_info_2);
		TextView txtInfo1 = (TextView) findViewById(R.id.txt_info_1);
		TextView txtInfo2 = (TextView) findViewById(R.id.txt_info_2);

		// A video call offers video answer, answer as voice, message and refuse. A voice call
		// offers answer, hang-up and message. Each answer path stops the ring first.
		if (NetPhoneApplication.p2pAgentMgr.getCallData().getCallType() == 2) {
			ipCallinfo.setText("视频呼叫来自...");
			videoAnswerLayout.setVisibility(View.VISIBLE);
			audioAnswerLayout.setVisibility(View.GONE);

			txtInfo1.setText("消息");
			txtInfo2.setText("语音接听");
			btnInfo2.setBackgroundResource(R.drawable.butelconnect_call_in_video2audio_answer_bg);
			btnInfo2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d("入呼叫,接听前----stopRing");
					NetPhoneApplication.p2pAgentMgr.stopRing();
					// Answering with media 1 makes the video call a voice call. The call type in
					// the shared data is set to 1, so the connected view stays on this page
					// instead of opening the video page.
					boolean result = NetPhoneApplication.p2pAgentMgr.AnswerCall(1);
					//接听语音
					NetPhoneApplication.p2pAgentMgr.getCallData().setCallType(1);
					LogUtil.d("AnswerCall result:"+result);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_VEDIO_INCOMINGCALL_IPANSWER);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_INCOMINGCALL_ANSWER);
				}
			});

			Button btnVideoAnswer = (Button) findViewById(R.id.video_call_in_answer);
			btnVideoAnswer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NetPhoneApplication.p2pAgentMgr.stopRing();
					// Answers with media 2 and keeps call type 2, so when OnConnect builds the
					// connected view the page hands over to VedioCallActivity.
					boolean result = NetPhoneApplication.p2pAgentMgr.AnswerCall(2);
					//接听视频
					NetPhoneApplication.p2pAgentMgr.getCallData().setCallType(2);
					LogUtil.d("AnswerCall result:"+result);
					MobclickAgent.onEvent(con, "20019");
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_INCOMINGCALL_ANSWER);
				}
			});

			//消息
			btnInfo1.setBackgroundResource(R.drawable.butelconnect_call_in_reply_msg_bg);
			btnInfo1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.showToast("消息按钮");
					NetPhoneApplication.p2pAgentMgr.stopRing();
					// The message button only stops the ring and sets handupBySelf. It does not
					// hang up, and the flag suppresses the busy toast when the call later
					// disconnects.
					handupBySelf = true;
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_VEDIO_INCOMINGCALL_MSG);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_INCOMINGCALL_MSG_HUNGUP);
				}
			});
			Button btnVideoRefuse = (Button) findViewById(R.id.call_in_video_refuse_btn);
			btnVideoRefuse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NetPhoneApplication.p2pAgentMgr.stopRing();
					handupCall(false);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_VEDIO_INCOMINGCALL_HUNGUP);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_INCOMINGCALL_HUNGUP);
				}
			});
			LogUtil.d("addCallInview end");
		}else{
			ipCallinfo.setText("语音呼叫来自...");
			audioAnswerLayout.setVisibility(View.VISIBLE);
			videoAnswerLayout.setVisibility(View.GONE);

			txtInfo1.setText("挂机");
			txtInfo2.setText("消息");

			btnInfo1.setBackgroundResource(R.drawable.butelconnect_call_in_audio_refuse_bg);
			btnInfo1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled before hanging up so that repeated taps cannot send more than one
					// hang-up.
					btnInfo1.setClickable(false);
					btnInfo1.setEnabled(false);
					NetPhoneApplication.p2pAgentMgr.stopRing();
					handupCall(false);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_IP_INCOMINGCALL_HUNGUP);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_INCOMINGCALL_HUNGUP);
				}
			});

			btnInfo2.setBackgroundResource(R.drawable.butelconnect_call_in_reply_msg_bg);
			btnInfo2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.showToast("消息按钮");
					NetPhoneApplication.p2pAgentMgr.stopRing();
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_IP_INCOMINGCALL_MSG);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_INCOMINGCALL_MSG_HUNGUP);
				}
			});
			Button btnanswer = (Button) findViewById(R.id.audio_call_in_answer);
			btnanswer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d("btnanswer-语音呼入接听中");
					NetPhoneApplication.p2pAgentMgr.stopRing();
					// Unlike answerCall, this path sets no answer timeout and opens no wait
					// dialog.
					boolean result = NetPhoneApplication.p2pAgentMgr.AnswerCall(1);
					LogUtil.d("AnswerCall result:"+result);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_IP_INCOMINGCALL_ANSWER);
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_INCOMINGCALL_ANSWER);
				}
			});
		}
		LogUtil.end("");
	}

	@SuppressLint("InflateParams")
	private void addConnectedView() {
		LogUtil.begin("");
		// Sets status 2 first, so the notifications and any later setView on resume treat the call
		// as connected.
		NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(2);
		callViewLayout.removeAllViews();

		// Video calls are not shown here. The audio notification is replaced by one that points at
		// VedioCallActivity, that page is started, and this one finishes with b_active_finish set
		// so onDestroy still stops the ring and releases the system manager.
		if (NetPhoneApplication.p2pAgentMgr.getCallData().getCallType() == 2) {
			NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
			//跳转到视频通话界面
			Intent intent = new Intent(con, VedioCallActivity.class);
			startActivity(intent);
			OutCallUtil.pushNotifacationForCallOn(1,NetPhoneApplication.p2pAgentMgr.getCallData().getCallType(),
					NetPhoneApplication.p2pAgentMgr.getCallData().getStatus(),
					NetPhoneApplication.p2pAgentMgr.getCallData().getName(),
					NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId(), VedioCallActivity.class, 
					NetPhoneApplication.p2pAgentMgr.isMute());
			
			b_active_finish = true;
			NetPhoneApplication.p2pAgentMgr.stopRing();
			finish();
		} else {
			View view = LayoutInflater.from(this).inflate(R.layout.butelconnect_call_connected, null);
			TextView ipCallName = (TextView) view.findViewById(R.id.call_connect_name);
			TextView ipCallNumber = (TextView) view.findViewById(R.id.call_connect_number);
			mCallTime = (TextView) view.findViewById(R.id.call_connect_time);

			RoundCornerImageView imgView = (RoundCornerImageView) view.findViewById(R.id.call_connect_photo);
			imgView.setRound(getResources().getDimensionPixelSize(R.dimen.butelconnect_call_connect_photo_width_heigth_half));
			callViewLayout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			imgView.setVisibility(View.VISIBLE);

			if (handler != null) {
				// Starts the one-second timer. Each tick recomputes the elapsed time from
				// CallingData's connected time instead of counting ticks.
				handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
			}

			imgView.setBackgroundResource(R.drawable.butelconnect_contact_head_default);
			setHeadIcon(imgView);

			displayNameUI(ipCallName, ipCallNumber);
			ImageView btnhangup2 = (ImageView) findViewById(R.id.btn_call_connect_hang_up);
			btnhangup2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnhangup2.setClickable(false);
					btnhangup2.setEnabled(false);
					NetPhoneApplication.p2pAgentMgr.stopRing();
					handupCall(false);
					LogUtil.d(" 挂断电话  in ipcall activity");
				}
			});

			RelativeLayout muteLayout = (RelativeLayout) findViewById(R.id.call_connect_mute_layout);
			final ImageView muteImageView = (ImageView) findViewById(R.id.call_connect_mute_tag);
			// The mute icon is drawn from the agent's mute state when the view is built, so it
			// stays correct after a rebuild on resume.
			if (NetPhoneApplication.p2pAgentMgr.isMute()) {
				muteImageView.setImageResource(R.drawable.butelconnect_ipcall_mute_press);
			} else {
				muteImageView.setImageResource(R.drawable.butelconnect_ipcall_mute_normal);
			}

			muteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d("-muteLayout-点击静音");
					// The icon is read back from isMute after makeMute rather than assumed
					// toggled, so a failed change keeps the old icon.
					makeMute();
					if (NetPhoneApplication.p2pAgentMgr.isMute()) {
						muteImageView.setImageResource(R.drawable.butelconnect_ipcall_mute_press);
					} else {
						muteImageView.setImageResource(R.drawable.butelconnect_ipcall_mute_normal);
					}
					MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_IP_MUTE_OP);
					OutCallUtil.pushNotifacationForCallOn(0, 
							NetPhoneApplication.p2pAgentMgr.getCallData().getCallType(),
							NetPhoneApplication.p2pAgentMgr.getCallData().getStatus(),
							NetPhoneApplication.p2pAgentMgr.getCallData().getName(),
							NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId(), VoiceCallActivity.class, 
							NetPhoneApplication.p2pAgentMgr.isMute());
				}
			});

			//免提
			RelativeLayout handsfreeLayout = (RelativeLayout) findViewById(R.id.call_connect_hands_free_layout);
			final ImageView handsfreeImageView = (ImageView) findViewById(R.id.call_connect_hands_free_tag);
			// isHandsFree is an instance field, so the icon keeps its state when this view is
			// rebuilt within the same activity.
			if (isHandsFree) {
				handsfreeImageView.setImageResource(R.drawable.butelconnect_ipcall_hands_free_press);
			} else {
				handsfreeImageView.setImageResource(R.drawable.butelconnect_ipcall_hands_free_normal);
			}

			handsfreeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.d("-handsfreeLayout-点击免提");
					// As with the speaker button, MODE_NORMAL is set before either switch.
					// isHandsFree flips only when SpeakerUtil confirms the new speaker state;
					// otherwise a toast is shown.
					if (isHandsFree) {
						CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
						SpeakerUtil.setSpeakerOnOrOff(con, false);
						if (!SpeakerUtil.isSpeakerOpened(con)) {
							//关闭扬声器
							handsfreeImageView.setImageResource(R.drawable.butelconnect_ipcall_hands_free_normal);
							isHandsFree = false;
						} else {
							CommonUtil.showToast("关闭免提失败；请到手机系统与安全中授权");
						}
					} else {
						CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
						SpeakerUtil.setSpeakerOnOrOff(con, true);
						if (SpeakerUtil.isSpeakerOpened(con)) {
							handsfreeImageView.setImageResource(R.drawable.butelconnect_ipcall_hands_free_press);
							isHandsFree = true;
						} else {
							CommonUtil.showToast("打开免提失败；请到手机系统与安全中授权");
						}
					}
					MobclickAgent.onEvent(con, "20014");
				}
			});
			LogUtil.end("");
		}
	}

	private boolean makeMute() {
		boolean ret = false;
		// Toggles the agent's microphone mute. It returns true when setMute does not throw; on
		// either exception type it shows a toast for the direction attempted and returns false.
		if (NetPhoneApplication.p2pAgentMgr.isMute()) {
			try {
				NetPhoneApplication.p2pAgentMgr.setMute(false);
				ret =true;
			} catch (RuntimeException e) {
				LogUtil.e("makeMute异常:", e);
				CommonUtil.showToast("取消静音失败，请稍后重试");
				return ret;
			} catch (Exception e) {
				LogUtil.e("makeMute异常:", e);
				CommonUtil.showToast("取消静音失败，请稍后重试");
				return ret;
			}
		} else {
			try {
				NetPhoneApplication.p2pAgentMgr.setMute(true);
				ret =true;
			} catch (RuntimeException e) {
				LogUtil.e("makeMute异常:", e);
				CommonUtil.showToast("静音失败，请稍后重试");
				return ret;
			} catch (Exception e) {
				LogUtil.e("makeMute异常:", e);
				CommonUtil.showToast("静音失败，请稍后重试");
				return ret;
			}
		}
		return true;
	}

	public void activeFinishSelf() {
		LogUtil.begin("");
		// Type 2 is what OnDisconnect sets when it posts the no-answer notification. For that type
		// the two cancellations are skipped; for other types the notification keyed by the call
		// number and notification 10 are removed.
		if (CallingData.getType() != 2) {
			LogUtil.d("视频通话4");
			NotificationUtil.cancelNotifacationById(CallingData.getNumber());
			NotificationUtil.cancelNotifacationById(String.valueOf(10));
		}
		NetPhoneApplication.p2pAgentMgr.stopRing();
		// The flag is set before finish so that onDestroy runs its cleanup.
		b_active_finish = true;
		finish();
		LogUtil.end("");
	}

	private void closeWaitDialog(){
		LogUtil.begin("");
		if (waitDialog != null) {
			// Stops the dialog animation and drops the reference. The null field is what lets
			// openWaitDialog and the headset button treat no operation as pending.
			waitDialog.clearAnimation();
			waitDialog = null;
		}
		LogUtil.end("");
	}

	private void openWaitDialog(int opt){
		LogUtil.begin("进入 openWaitDialog( "+opt+")");
		// Only one wait dialog exists at a time; the opt argument is only logged.
		if (waitDialog == null) {
			waitDialog = new CommonWaitDialog(this, "请稍等…");
			waitDialog.startAnimation();
		}
		LogUtil.end("");
	}

	/**
	 * 挂断电话
	 * @return 挂机是否成功
	 */
	private boolean handupCall(boolean logoutStatus) {
		return handupCallN(logoutStatus, -1);
	}

	private boolean handupCallN(boolean logoutStatus, int reason) {
		LogUtil.begin("");
		boolean ret = false;
		// The wait dialog is skipped once CallingData reports itself destroyed.
		if (!CallingData.isDestroyed()) {
			openWaitDialog(1);
		}
		LogUtil.d("handupCall in ipcall activity,并发送 10秒断开超时消息");
		if (handler != null) {
			// Arms the 5-second fallback. Unless a disconnect broadcast cancels it,
			// MSG_AUTO_DISCONNECT_HANGUP resets the status to -1 and closes the page.
			handler.sendEmptyMessageDelayed(MSG_AUTO_DISCONNECT_HANGUP, AUTO_DISCONNECT_DELAYTIME);
		}
		try {

			// b_activedEndCall tells OnDisconnect that this side ended the call, so it finishes at
			// once with no vibration or tone. With logoutStatus true, it is set only for a call
			// still ringing in (status 1).
			if (logoutStatus == false) {	
				LogUtil.d("client.HangupCall(0)");
				NetPhoneApplication.p2pAgentMgr.HangupCall(0);
				b_activedEndCall = true;
			} else {
				NetPhoneApplication.p2pAgentMgr.HangupCall(0);
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
					b_activedEndCall = true;
				}
			}
			ret = true;
		} catch (RuntimeException e) {
			LogUtil.e("hangupCall异常:", e);
			ret = false;
		} catch (Exception e) {
			LogUtil.e("hangupCall异常:", e);
			ret = false;
		}
		// The dialog closes right after the hang-up request returns. b_active_finish is set even
		// when the request threw, so a later destroy still runs the cleanup.
		closeWaitDialog();
		b_active_finish = true;
		LogUtil.end(""+ret);
		return ret;
	}

	public void OnConnect() {
		LogUtil.begin("");
		// The connected time drives the call timer and tells OnDisconnect the call was answered,
		// so no no-answer notification is posted.
		CallingData.setConnectedtime(System.currentTimeMillis());
		if (handler != null) {
			// The answer, unanswered and ring-back timers no longer apply once the call is
			// connected.
			handler.removeMessages(MSG_AUTO_DISCONNECT);
			handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
			handler.removeMessages(MSG_CALL_2S_PLAYRING);
		}
		if (refuseBtn != null) {
			// Makes the refuse button clickable again in case a press disabled it.
			refuseBtn.setClickable(true);
		}
		closeWaitDialog();
		LogUtil.d("handleSipEventConnected type = " + NetPhoneApplication.p2pAgentMgr.getCallData().getMediaFormat());
		// The call is treated as audio when its type is 1 or its media format is 0. A type-2 call
		// that connects this way is changed to type 1, so addConnectedView keeps it on this page;
		// the toast appears only on the calling side (status 0).
		if (1 == NetPhoneApplication.p2pAgentMgr.getCallData().getCallType()
				|| NetPhoneApplication.p2pAgentMgr.getCallData().getMediaFormat() == 0) {
			LogUtil.d("音频通话");
			OutCallUtil.pushNotifacationForCallOn(0,
					NetPhoneApplication.p2pAgentMgr.getCallData().getCallType(),
					NetPhoneApplication.p2pAgentMgr.getCallData().getStatus(),
					NetPhoneApplication.p2pAgentMgr.getCallData().getName(),
					NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId(), VoiceCallActivity.class, 
					NetPhoneApplication.p2pAgentMgr.isMute());
			if (2 == NetPhoneApplication.p2pAgentMgr.getCallData().getCallType()) {
				NetPhoneApplication.p2pAgentMgr.getCallData().setCallType(1);
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 0) {
					CommonUtil.showToast("对方已切换到语音模式，请用听筒接听");
				}
			}
		} else if (2 == NetPhoneApplication.p2pAgentMgr.getCallData().getCallType()
				|| NetPhoneApplication.p2pAgentMgr.getCallData().getMediaFormat() != 0) {
			LogUtil.d("视频通话");
		}
		// Stops any ring-back or incoming ring before the connected view is built.
		NetPhoneApplication.p2pAgentMgr.stopRing();
		addConnectedView();
		LogUtil.end("");
	}

	private void SDKVersionLowerAlertDialog() {
		LogUtil.begin("");
		// Shown for disconnect reason -4820. It cannot be cancelled, and both buttons close the
		// page.
		CommonDialog builder = new CommonDialog(this, getLocalClassName(), 201);
		builder.setTitle(R.string.butelconnect_ip_call_sdkversion_lower_dlg_title);
		builder.setMessage(R.string.butelconnect_ip_call_sdkversion_lower_dlg_content);
		builder.setPositiveButton(new BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				activeFinishSelf();
			}
		}, R.string.butelconnect_ip_call_sdkversion_lower_dlg_positive_btn);
		builder.setCancleButton(new BtnClickedListener() {
			@Override
			public void onBtnClicked() {
				activeFinishSelf();
				LogUtil.d("SDK版本低对话框，点击‘取消’");
			}
		}, R.string.butelconnect_btn_cancle);
		builder.setCancelable(false);
		builder.showDialog();
		LogUtil.end("");
	}

	private void setCompletionListener() {
		// Attaches completionListener to the shared audio player so the page learns when the
		// disconnect tone ends.
		CallAudioPlayer.getInstance().setOnCompletionListener(completionListener);
	}

	private OnCompletionListener completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// When the disconnect tone finishes, the page closes and the disconnected-ring flag is
			// cleared, so later button presses hang up normally. The call status is reset to -1.
			LogUtil.begin("");
			activeFinishSelf();

			NetPhoneApplication.p2pAgentMgr.setDisconnectedRing(false);
			NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
			NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
			VoiceCallActivity.callPageInRunning = false;
			LogUtil.end("");
		}
	};

	/**
	 * True once this side has requested the hang-up through handupCallN; OnDisconnect reads it to
	 * skip the tone and vibration.
	 */
	private boolean b_activedEndCall = false;
	public void OnDisconnect(int reason,String sid) {
		LogUtil.begin("OnDisconnect:"+reason+", "+sid);
		// Keeps the session id in the static mLastSid and sets hasDisconnectedRecieved so that
		// onResume will not rebuild the page.
		mLastSid = sid;
		hasDisconnectedRecieved = true;
		// Vibrates only when a connected call was ended from the other side.
		if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 2 && b_activedEndCall == false) {
			OutCallUtil.vibratorWhenEndCall(this);
		}

		// Every timer is cancelled, including the 5-second hang-up fallback, because the
		// disconnect it waits for has now arrived.
		if (handler != null) {
			handler.removeMessages(MSG_DURATION);
			handler.removeMessages(MSG_AUTO_DISCONNECT);
			handler.removeMessages(MSG_AUTO_DISCONNECT_HANGUP);
			handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
			handler.removeMessages(MSG_CALL_2S_PLAYRING);
		}
		GalnefenUtils.setSystemManagerOnDisconnect();
		if (refuseBtn != null) {
			refuseBtn.setClickable(false);
		}
		LogUtil.d("handleSipEventDisconnected cancel tongzhilan");
		NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_AUDIOCALL_ID));
		NotificationUtil.cancelNotifacationById(String.valueOf(10));

		CallingData.setEndtime(System.currentTimeMillis());
		// An incoming call (type 1) with no connected time is a missed call. Its type becomes 2,
		// which also keeps activeFinishSelf from cancelling notifications, and a no-answer
		// notification is posted.
		if (CallingData.getType() == 1 && 0 == CallingData.getConnectedtime()) {
			CallingData.setType(2);
			OutCallUtil.pushNotifacationForNoAnswer(CallingData.getStatus(), CallingData.getCalltype(),
					CallingData.getDstNickName(), CallingData.getNumber(), VoiceCallActivity.class);
			MobclickAgent.onEvent(con, UmengEventConstant.EVENT_P2P_NOTIFICATION_MISSCALL_COUNT);
		}
		closeWaitDialog();
		NetPhoneApplication.p2pAgentMgr.stopRing();
		SpeakerUtil.setSpeakerOnOrOff(con, false);
		// The busy toast appears only for nonzero reasons other than caller cancel, -100000,
		// -100001 and -100002. Example: reason -100001 gives 100001 + (-100001) = 0, so no toast
		// is shown.
		if (!handupBySelf) {
			// 弹出提示
			if ((reason != 0) && (reason != OutCallUtil.DISCONNECTED_4__CALLER_CANCEL)
					&& ((100000 + reason) != 0) && ((100002 + reason) != 0) && (100001 + reason != 0)) {
				CommonUtil.showToast("对方忙，请稍后再试(" + reason + ")");
			}
			handupBySelf = false;
		}
		// The ring URI is cleared here. After the branches below, a non-null URI means one of them
		// chose a tone to play.
		NetPhoneApplication.p2pAgentMgr.setRingUri(null);
		// After a hang-up from this side the page closes at once with no tone.
		if (b_activedEndCall == true) {
			activeFinishSelf();
			NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
			NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
			callPageInRunning = false;
		} else {
			// For the remaining reasons a tone is chosen only when CallingData status is not 1;
			// for status 1 the branches leave the URI null. Reason -4820 shows a dialog and -4865
			// returns, and both skip the tone and finish steps at the end.
			if(reason == -999 || reason == -1301 || reason ==-1300) {
				if (CallingData.getStatus() == 1){
				}
				else{
					NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_serv_fail"));
				}
			}else if (reason == -4820) {
				SDKVersionLowerAlertDialog();
				NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
				NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
				callPageInRunning = false;
				return;
			}else if (reason == -4865){
				return;
			}else 
				if (reason == OutCallUtil.DISCONNECTED_4_GETUSERINFO_ERROR) {
					if (CallingData.getStatus() == 1)
					{
					}else{
						NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_noconnected"));
					}
				}else if (reason == OutCallUtil.DISCONNECTED_4_GET_DESUSERINFO_ERROR) {
					if (CallingData.getStatus() == 1){
					}
					else{
						NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_noconnected"));
					}
				}else if (reason == -6032 || reason == -6033) {
					if (CallingData.getStatus() == 1){
					}
					else{
						NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_noconnected"));
					}
				}else if(reason == OutCallUtil.DISCONNECTED_4__CALLEE_BUSY_HERE){
					if (CallingData.getStatus() == 1)
					{
					}else{
						NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_busy"));
					}
				}else if (reason == -4866){
					if (CallingData.getStatus() == 1){
					}
					else{
						NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_busy"));
					}
				}else if(reason == -6030||reason == 100000||reason == 100001||reason == 100002){
					if (CallingData.getStatus() == 1){
					}
					else{
						LogUtil.d("handleSipEventDisconnected reason==6030");
						NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_busy2"));
					}
				}else if(CallingData.isCustomerservice())
				{
					// Customer-service calls get no tone for reasons 0, -4821 and -4822. Other
					// reasons get the service-failure tone while CallingData status is 0.
					if (reason == 0 || reason == -4821|| reason == -4822)
					{
					}
					else if (CallingData.getStatus() == 0)
					{
						NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_serv_fail"));
					}
				}else {
					// Other calls end without a tone for reason 0, caller cancel, -4821 and -4822.
					// Any other reason gets the not-connected tone while CallingData status is 0
					// and an immediate finish otherwise.
					if (reason == 0||reason == OutCallUtil.DISCONNECTED_4__CALLER_CANCEL||reason == -4821|| reason == -4822)
					{
						activeFinishSelf();
						NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
						NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
						callPageInRunning = false;
					}else {
						if (CallingData.getStatus() == 0)
						{
							NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_noconnected"));
						}
						else {

							activeFinishSelf();
							NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
							callPageInRunning = false;
						}
					}
				}
				// When a tone was chosen, customer-service calls switch to the service-failure
				// tone. The completion listener is attached, the refuse button is made clickable,
				// and the disconnected-ring flag is raised so the buttons stop the tone instead of
				// hanging up.
				if (NetPhoneApplication.p2pAgentMgr.getRingUri() != null) {
					if (CallingData.isCustomerservice()) {
						NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_serv_fail"));
					}
					setCompletionListener();
					if (refuseBtn != null) {
						refuseBtn.setClickable(true);
					}
					NetPhoneApplication.p2pAgentMgr.setDisconnectedRing(true);
				}
				// Each path that reaches this point resets the status and calls activeFinishSelf,
				// including paths that already did so above.
				NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
				callPageInRunning = false;
				activeFinishSelf();	
				LogUtil.end("");
		}
	}

	/**
	 * functions : 设置呼出
	 */
	private void setCallOut() {
		LogUtil.begin("");
		LogUtil.end("");
		// The current intent, kept up to date by onNewIntent, is read here; a missing btn_id extra
		// leads to the call notification being posted.
		String temp = getIntent().getStringExtra("btn_id");
		if (TextUtils.isEmpty(temp)) {
			OutCallUtil.pushNotifacation(NetPhoneApplication.p2pAgentMgr.getCallData().getStatus(), 
					NetPhoneApplication.p2pAgentMgr.getCallData().getCallType(),
					NetPhoneApplication.p2pAgentMgr.getCallData().getName(),
					NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId(), VoiceCallActivity.class, 
					NetPhoneApplication.p2pAgentMgr.isMute());
		}
		LogUtil.d(this.getClass().getSimpleName()+"---onResume", "");
		// The unanswered timeout is 30 seconds for status 1 and 60 seconds for status 0. It is
		// chosen before addCallOutView below overwrites the status with 0.
		if (handler != null) {
			if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
				handler.sendEmptyMessageDelayed(MSG_TIMEOUT_DISCONNECT_HANGUP, 1000 * 30);
			} else if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 0) {
				handler.sendEmptyMessageDelayed(MSG_TIMEOUT_DISCONNECT_HANGUP, 1000 * 60);
			}
		}
		// For status 1 the ring URI is the custom one when ringName is non-empty, otherwise the
		// bundled pure tone.
		if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
			if (ringName != null && !TextUtils.isEmpty(ringName) && ringName.length() > 0) {
				LogUtil.d("呼入响铃路径:"+ringUriForCallIn);
				NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(ringUriForCallIn));
			} else {
				LogUtil.d("呼入响铃默认路径:"+"----------------");
				NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_puretone"));
			}
		} 
		// Always ends in the outgoing layout, which also sets the status and the CallingData type
		// to 0.
		addCallOutView();
		LogUtil.end("");
	}

	// 接收广播
	private void registerReceiver() {
		LogUtil.begin("");
		IntentFilter filter = new IntentFilter();
		filter.addAction("galnefen_action_on_connect");
		filter.addAction("galnefen_action_on_disconnect");
		filter.addAction("galnefen_android_on_queue_pos");
		filter.addAction("galnefen_android_on_make_call_begin");
		filter.addAction("action_galnefen_befor_num_refresh");
		filter.addAction("action_galnefen_makecall");
		filter.addAction("action_galnefen_connection_fail");
		filter.addAction("action_galnefen_connection_success");
		filter.addAction("action_galnefen_doctor_hangup");
		filter.addAction("action_galnefen_doctor_offline");
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		LogUtil.end("");
	}

	private void unregisterReceiver() {
		LogUtil.begin("");
		// mReceiver is nulled after the first unregister, so a repeated call skips the platform
		// unregister, which would throw for a receiver that is no longer registered.
		if (mReceiver != null) {
			LogUtil.d("unregisterReceiver");
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		LogUtil.end("");
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.begin("");
			// Dispatches on the action string: call start, connect, disconnect, queue position
			// (only logged), queue refresh and dial request. The connection-failure, doctor-hangup
			// and doctor-offline actions each show a toast and close the page.
			if (intent.getAction().equals("galnefen_android_on_make_call_begin")) {
				setCallOut();
			} else if (intent.getAction().equals("galnefen_action_on_connect")) {
				OnConnect();
			} else if (intent.getAction().equals("galnefen_action_on_disconnect")) {
				// The disconnect payload is a JSON string carrying Sid and nReason. optInt returns
				// 0 when nReason is missing, and OnDisconnect then handles the event as reason 0.
				String data = intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
				LogUtil.d("收到DISCONNECT广播："+data);
				JSONObject info = null;
				try {
					info = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String Sid=info.optString("Sid");
				int nReason = info.optInt("nReason");
				OnDisconnect(nReason,Sid);
			} else if (intent.getAction().equals("galnefen_android_on_queue_pos")) {
				String Msg = intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
				LogUtil.d("收到排队位置广播："+Msg);
			} else if (intent.getAction().equals("action_galnefen_befor_num_refresh")) {	
				GalnefenCallData bcdOut = NetPhoneApplication.p2pAgentMgr.getCallData();
				sendVideo(bcdOut.getDoctorId(), bcdOut.getVideoId(), "");
			} else if (intent.getAction().equals("action_galnefen_makecall")) {	
				LogUtil.d("VoiceCallActivity----mReceiver", "开始呼叫");
				// Dials the video id from the shared call data with its call type.
				NetPhoneApplication.p2pAgentMgr.makeCall(NetPhoneApplication.p2pAgentMgr.getCallData().getVideoId(), NetPhoneApplication.p2pAgentMgr.getCallData().getCallType());

			}else if (intent.getAction().equals("action_galnefen_connection_fail")) {
				CommonUtil.showToast("视屏通讯失败");
				activeFinishSelf();
			}else if (intent.getAction().equals("action_galnefen_connection_success")) {
			}else if (intent.getAction().equals("action_galnefen_doctor_hangup")) {
				CommonUtil.showToast("对方已挂断通讯");
				activeFinishSelf();
			}else if (intent.getAction().equals("action_galnefen_doctor_offline")) {
				CommonUtil.showToast("医生已离线");
				activeFinishSelf();
			}
			LogUtil.end("");
		}
	};

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper; every timer
	 * on this page runs there and can touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d("handleMessage Message:" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DURATION:
				if (mCallTime != null) {
					long conected = CallingData.getConnectedtime();
					LogUtil.d("handler","连接时间long"+conected);
					// Example: 65,000 ms after connection, secCount is 65 and CommonUtil.secToTime
					// turns it into the label text. The tick then re-posts itself for the next
					// second.
					int  secCount = (int)((System.currentTimeMillis() - conected)/1000);
					LogUtil.d("handler","连接时间count"+secCount);
					String Connectedtime = CommonUtil.secToTime(secCount);
					LogUtil.d("handler","连接时间Connectedtime"+Connectedtime);
					mCallTime.setText(Connectedtime);
					if (handler != null) {
						handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
					}
				}
				break;
			case MSG_TIMEOUT_DISCONNECT_HANGUP:
				
				LogUtil.d("无操作超时，自动挂断电话");
				// The branches only log; in every status the call is hung up through the agent.
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 0) {
					LogUtil.d("(外呼70秒)无操作超时，自动挂断电话");
				} else {
					if (1 == NetPhoneApplication.p2pAgentMgr.getCallData().getStatus()) {
						LogUtil.d("(来电60秒)无操作超时，自动挂断电话");
					}
				}
				NetPhoneApplication.p2pAgentMgr.HangupCall(0);
				break;
			case MSG_AUTO_DISCONNECT_HANGUP:
				// Fallback for a hang-up that got no disconnect event within
				// AUTO_DISCONNECT_DELAYTIME: the status is reset, the dialog closed and the page
				// finished.
				LogUtil.d("挂断电话10秒超时消息  MSG_AUTO_DISCONNECT_HANGUP: " + CallingData.getStatus());
					NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
					closeWaitDialog();
					callPageInRunning = false;
					activeFinishSelf();
				break;
			case MSG_AUTO_DISCONNECT:
				// An incoming call still at status 1 ten seconds after answering is hung up and
				// the page closed. A call at status 0 is hung up only if the ring-back tone never
				// started.
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 1) {
					CommonUtil.showToast("接听失败");
					NetPhoneApplication.p2pAgentMgr.HangupCall(0);
					closeWaitDialog();
					activeFinishSelf();
					NetPhoneApplication.p2pAgentMgr.getCallData().setStatus(-1);
				}
				if (NetPhoneApplication.p2pAgentMgr.getCallData().getStatus() == 0 && !isRingback) {
					CommonUtil.showToast("呼叫失败");
					NetPhoneApplication.p2pAgentMgr.HangupCall(0);
				}
				break;
			case MSG_CALL_2S_PLAYRING:
				LogUtil.d("MSG_CALL_2S_PLAYRING 外呼2秒，要求播放回铃音");
				// Sets the ring URI to the ring-back tone on the first post only; later posts just
				// log.
				if (!isRingback) {
					LogUtil.d("MSG_CALL_2S_PLAYRING 外呼2秒，播放假的回铃音");
					isRingback = true;
					NetPhoneApplication.p2pAgentMgr.setRingUri(Uri.parse(APP_RAW_PATH + "butelconnect_ringback"));
				} else {
					LogUtil.d("MSG_CALL_2S_PLAYRING 外呼2秒，回铃音已在播放");
				}
				break;
			default:
				break;
			}
		}
	};

	public void sendVideo(String doctorId, String videoId,
			String sendTime) {
		LogUtil.begin("");
		// Without a network connection only a toast is shown and no request is sent.
		if(NetWorkUtil.isNetworkConnected(this)){
			VedioSendRequest request =new VedioSendRequest();
			request.setDoctorId(doctorId);
			request.setVideoId(videoId);
			request.setSendTime(sendTime);
			APIClient.sendVideo(request,new BaseAsyncHttpResponseHandler(){
				@Override
				protected void onPreExecute() {}
				@Override
				public void onFinish() {}
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					VedioSendResponse response = null;
					try {
						// If parsing or ResponseUtil.checkObjResponse fails, a data-error toast is
						// shown and the method stops. A successful reply with data updates the
						// queue count with the trimmed beforeNum; anything else shows the server's
						// message.
						response=new Gson().fromJson(content, VedioSendResponse.class);
						ResponseUtil.checkObjResponse(response);
					} catch (Exception e) {
						CommonUtil.showToast("后台数据异常");
						LogUtil.d("VoiceCallActivity--->sendVideo", "开始排队失败");
						return;
					}	
					if(response.isSuccess()&&response.getData()!=null){
						String beforeName = response.getData().getBeforeNum().trim();
						LogUtil.d("VoiceCallActivity--->sendVideo", "开始排队成功,排队数:"+beforeName);
						//刷新排队数
						setBeforNum(beforeName);
					}else{
						CommonUtil.showToast(response.getMsg());
						LogUtil.d("VoiceCallActivity--->sendVideo", "开始排队失败:"+response.getMsg());
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					CommonUtil.showToast(R.string.text_request_fail,VoiceCallActivity.this.con);
					LogUtil.d("VoiceCallActivity--->sendVideo", "开始排队失败:"+content);
				}
			});
		}else{
			CommonUtil.showToast("网络异常");
		}
		LogUtil.end("");
	}
}
