/*
 * Runs as a started Android service that reacts to call-notification button presses and to
 * phone-state and outgoing-call broadcasts, and keeps a periodic login check for the calling SDK
 * running. onCreate registers mReceiver and binds the audio player. onStartCommand schedules the
 * timer and promotes the service to the foreground. Each timer tick posts GALNEFEN_ANDROID_ON_INTI
 * to serviceHandler, which calls NetPhoneApplication.setSDKLogin on the handler's thread. The
 * receiver copies each button broadcast's extras into instance fields that its branches then read.
 * onDestroy asks for this same service to be started again and then undoes what onCreate and
 * checkSDK set up.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.galnefen.connectevent.utils.CallAudioPlayer;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.data.GalnefenCallData;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
  * @Description:p2p服务
  */
public class P2PService extends Service{
	
	

/**
 * Message code for the periodic channel check; onStartCommand also uses it as the foreground
 * notification id.
 */
public static final int GALNEFEN_ANDROID_ON_INTI = 0x2711;

/**
 * Shared by checkSDK, which schedules on it, and onDestroy, which cancels it.
 */
private  Timer timer = new Timer(); 
/**
 * Period between channel checks in milliseconds: 20000 ms is 20 s.
 */
private static final int INIT_TIMER = 20000; 

/**
 * Action-only intent; onDestroy sets its component to this class before passing it to
 * startService.
 */
static Intent intentRemoteService = new Intent("galnefen.p2p.service");


/**
 * Points to the service instance once onCreate runs and stays null before then; it is static so
 * code outside the service can reach a Context.
 */
public static Context context;
	
	
    /**
     * Hold the extras of the latest ACTION_BUTTON broadcast; the mute branch reuses them to
     * rebuild the same notification.
     */
    String notificationNumberString,notificationNameString,notificationBtnstyString;
	int notificationSourceId,notificationType;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives while the service
	 * is alive.
	 */
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.begin("");
			LogUtil.d("onReceive action = " + intent.getAction());
			//通知栏界面事件处理
			if(intent.getAction().equals(OutCallUtil.ACTION_BUTTON))
			{
						// Missing int extras read as 0 and missing string extras as null, so a
						// broadcast without sourceId is treated as a voice call.
						int buttonId = intent.getIntExtra(OutCallUtil.INTENT_BUTTONID_TAG, 0);
						notificationNumberString = intent.getStringExtra("nubeNumber");
						notificationNameString = intent.getStringExtra("name");
						notificationBtnstyString =intent.getStringExtra("btnsty");
						notificationSourceId = intent.getIntExtra("sourceId", 0);
						int callTypeForNewCall = intent.getIntExtra("callType", 0);
						LogUtil.d("buttonId:"+buttonId+",notificationBtnstyString:"+notificationBtnstyString
								+",notificationNameString:"+notificationNameString+",notificationSourceId:"+notificationSourceId);
						switch (buttonId) {
							
							// sourceId 0 opens the voice screen with re_entry set, and any other
							// value opens the video screen; FLAG_ACTIVITY_NEW_TASK is needed
							// because a receiver context is not an Activity.
							case OutCallUtil.BUTTON_ICO://通话中应用图标按钮 
								
								LogUtil.d("点击notification：通话中应用图标按钮");
								if (notificationSourceId == 0) {
									Intent ico_intent = new Intent(context,VoiceCallActivity.class);
									ico_intent.putExtra("re_entry", true);
									ico_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ico_intent.putExtra("btn_id", "BUTTON_ICO");
									context.startActivity(ico_intent);
												
								} else {
									Intent ico_intent = new Intent(context,VedioCallActivity.class);
									ico_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ico_intent.putExtra("btn_id", "BUTTON_ICO");
									context.startActivity(ico_intent);
								}
												
								// Collapses the notification shade so the reopened call screen is
								// visible.
								NotificationUtil.collapseStatusBar(context);
												
								break;
							case OutCallUtil.BUTTON_CALLBACK:// 回拨按钮
								LogUtil.d("点击notification：回拨按钮");
								// callType defaults to 1 here; any value other than CT_SIP_AV
								// becomes CT_SIP_AUDIO, so only these two types reach the call
								// screen.
								notificationType =intent.getIntExtra("callType", 1);
								if(notificationType != OutCallUtil.CT_SIP_AV){
									notificationType = OutCallUtil.CT_SIP_AUDIO;
								}
								LogUtil.d( "notificationNumberString:"+notificationNumberString+",notificationType:"+notificationType+",notificationNameString:"+notificationNameString);
								GalnefenCallData bcd = new GalnefenCallData();
								bcd.setName(notificationNameString);
								bcd.setVideoId(notificationNumberString);
								bcd.setCallType(notificationType);
			                	// The callback always goes to VoiceCallActivity; the call type
			                	// travels inside the JSON "NewCall" extra instead.
			                	Intent intentCall;
			                	intentCall = new Intent(context, VoiceCallActivity.class);
			                		
								intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								String content = new Gson().toJson(bcd);
								intentCall.putExtra("NewCall", content);
								context.startActivity(intentCall);						
								MobclickAgent.onEvent(context, UmengEventConstant.EVENT_P2P_NOTIFICATION_MISSCALL_CALLBACK);
								break;
							case OutCallUtil.BUTTON_REFUSE://挂断
								// Hangs up, then removes the notification keyed by the number and
								// the one keyed "10". If the agent throws, the call screen is
								// opened with btn_id NOTICE_REFUSE so it can handle the refusal
								// itself.
								try {
									NetPhoneApplication.p2pAgentMgr.HangupCall(0);
									NotificationUtil.cancelNotifacationById(notificationNumberString);
									NotificationUtil.cancelNotifacationById("10");
									LogUtil.d("点击notification：拒接或挂断按钮");
								} catch (Exception e) {
									if(notificationSourceId == 0){
									Intent no_intent = new Intent(context,VoiceCallActivity.class);
									no_intent.putExtra("re_entry",true);
									no_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									no_intent.putExtra("btn_id", "NOTICE_REFUSE");
									context.startActivity(no_intent);
									}else{
										Intent no_intent = new Intent(context,VedioCallActivity.class);
										no_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										no_intent.putExtra("btn_id", "NOTICE_REFUSE");
										context.startActivity(no_intent);
									}
									
								}
								NotificationUtil.collapseStatusBar(context);
								break;
							case OutCallUtil.BUTTON_ACCEPT:	//1、接听电话 2、mute 
								// One button serves two purposes: if its label (btnsty) equals the
								// answer-phone string it answers the call, otherwise it toggles
								// mute.
								if(NotificationUtil.getString(R.string.butelconnect_notification_answer_phone).equals(notificationBtnstyString))
								{
									try {
										// callTypeForNewCall comes from the "callType" extra,
										// which defaults to 0.
										boolean result = NetPhoneApplication.p2pAgentMgr.AnswerCall(callTypeForNewCall);
										LogUtil.d("AnswerCall result:"+result);
									} catch (Exception e) {
										Intent intent2 = new Intent(context, VoiceCallActivity.class);
										intent2.putExtra("re_entry", true);
										intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent2);
									}

								}
								else
								{
									try {
										
										NotificationUtil.cancelNotifacationById(notificationNumberString);
										String tempString ;
										// tempString is the label for the next action: after
										// muting, the button should read "cancel mute", and after
										// unmuting, "set mute".
										if(NetPhoneApplication.p2pAgentMgr.isMute() == false){//Mute
											tempString = NotificationUtil.getString(R.string.butelconnect_notification_cancel_mute);
											NetPhoneApplication.p2pAgentMgr.setMute(true);
											LogUtil.d("click notification：mute");
										}else{
											tempString = NotificationUtil.getString(R.string.butelconnect_notification_set_mute);
											NetPhoneApplication.p2pAgentMgr.setMute(false);
											LogUtil.d("click notification：cancel mute");
										}
										// Rebuilds the notification cancelled above, passing the
										// agent's new mute state.
										NotificationUtil.showNotification(notificationNumberString, notificationNameString, notificationSourceId, notificationBtnstyString,NetPhoneApplication.p2pAgentMgr.isMute());
										
										// Tells open call screens the new button text so they
										// match the notification.
										Intent intentMakemute = new Intent("galnefen_action_notification_on_makemute");
										intentMakemute.putExtra("btnContent", tempString);
										sendBroadcast(intentMakemute);
									} catch (Exception e) {
										if(notificationSourceId ==0){
											Intent mute_intent = new Intent(context,VoiceCallActivity.class);
											mute_intent.putExtra("re_entry",true);
											mute_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											mute_intent.putExtra("btn_id", "NOTICE_MUTE");
											context.startActivity(mute_intent);
										}else{
											Intent mute_intent = new Intent(context,VedioCallActivity.class);
											mute_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											mute_intent.putExtra("btn_id", "NOTICE_MUTE");
											context.startActivity(mute_intent);
										}
									}
								}
								break;
							default:
								break;
						}
					
				
			}
			else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) || intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				 //电话状态改变
				 //取消之前所有通话 
				NetPhoneApplication.p2pAgentMgr.HangupCall(0);
			}
			LogUtil.end("");
		}
	};

	/**
	 * The Handler is bound to the looper of the thread that creates the service, so setSDKLogin
	 * runs there and not on the Timer thread.
	 */
	Handler serviceHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GALNEFEN_ANDROID_ON_INTI:
				LogUtil.d( "serviceHadler","开始执行通讯通道检查");
				NetPhoneApplication.setSDKLogin(); 
				LogUtil.d( "serviceHadler","结束执行通讯通道检查");
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.begin("");
		context = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction(OutCallUtil.ACTION_BUTTON);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		// From Android 13 (TIRAMISU) onward the exported flag must be given; RECEIVER_NOT_EXPORTED
		// limits delivery to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		CallAudioPlayer.getInstance().bindPlayAudioSvc(context);
		LogUtil.end("");
	}
	
	@Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtil.begin("");
        LogUtil.end("");
    }
	/**
	 * Returning null means clients cannot bind; the service is only used in started mode.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.begin("");
			LogUtil.end("");
		return null;
	}

	/**
	  * @Title: checkSDK 
	  * @Description: 定时执行通讯通道检查
	  * @return void    返回类型
	  */
	private void checkSDK() {
		// The first run is immediate (delay 0), then one runs every 20 s. Removing the message
		// before sending keeps at most one check queued in the handler.
		if(timer!=null)
		{
			 timer.scheduleAtFixedRate(new TimerTask() {  
				 @Override  
				 public void run() {  
					 serviceHandler.removeMessages(GALNEFEN_ANDROID_ON_INTI);
					 serviceHandler.sendEmptyMessage(GALNEFEN_ANDROID_ON_INTI);
			         } 
			     }, 0, INIT_TIMER);
		}
	}

	/**  
	 * @Description: onStartCommand
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.begin("");
		LogUtil.d("----onStartCommand");
		// A second start within the isFastDoubleClick window returns early and skips both the
		// scheduling and the foreground setup.
		if (CommonUtil.isFastDoubleClick()) {
			return super.onStartCommand(intent, flags, startId);
		}
		checkSDK();
		// The intent is null when the system restarts a killed sticky service; in that case the
		// service is not made foreground.
		if (intent != null) {
			Notification notification = new Notification(R.drawable.nube_phone_icon,
					"CallManagerService is running",
					System.currentTimeMillis());
			// Tapping the notification sends the same start intent back to this service.
			PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0); 
			notification.setLatestEventInfo(
					this, "P2PService", "P2PService is running！", pintent);
			startForeground(GALNEFEN_ANDROID_ON_INTI, notification);
			LogUtil.d("设置为前台服务");
		}
		LogUtil.end("");
		return super.onStartCommand(intent, flags, startId);
	}
	
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d("----onUnbind");
        LogUtil.begin("");
        LogUtil.end("");
        return super.onUnbind(intent);
    }


	
	/**
	 * Requests a new start of this service first, then drops any pending check, stops the timer,
	 * unregisters the receiver and unbinds the audio player.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.begin("");
		startService(intentRemoteService.setClass(this, P2PService.class));
		serviceHandler.removeMessages(GALNEFEN_ANDROID_ON_INTI);
		if(timer!=null)
		{
			timer.cancel();
		}
		LogUtil.d("----onDestroy");
		unregisterReceiver(mReceiver);
		CallAudioPlayer.getInstance().unbindPlayAudioSvc(context);
		LogUtil.end("");
	}
	
	/**
	  * @Title: isServiceWork 
	  * @Description: 检查服务是否已经在运行
	  * @return boolean    返回类型
	  */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (0<myList.size()) {
			for (int i = 0; i < myList.size(); i++) {
				String mName = myList.get(i).service.getClassName().toString();
				if (mName.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
		} else {
			return false;
		}
		return isWork;
	}
	
}
