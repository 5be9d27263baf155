/*
 * Sends the device's push token to the server and turns each incoming push message into app-wide
 * signals. reportServer posts the user id, token, device type and platform through APIClient, and
 * a successful reply sets the report flag on NetPhoneApplication.ps. dealMessageFromPush hands the
 * raw text to parsingOfXiaoMiPush, which parses it with Gson and maps its message type to an
 * ordered broadcast action. When this app's package is not on top of the task stack,
 * showNotifyNews also posts a status-bar notification whose PendingIntent opens
 * MainFragmentActivity, on a tab chosen by getStartActivityIntent.
 */
package com.valmezo.shouyiwang.push;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.BaseResponse;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.model.ExtraInfo;
import com.valmezo.shouyiwang.model.PushMessageInfo;
import com.valmezo.shouyiwang.utils.Actions;
import com.valmezo.shouyiwang.utils.BroadCastUtils;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.google.gson.Gson;

import java.util.List;

public class PushMessageUtil {
	/** 医生状态刷新 */
	public static final String ACTION_DOCTORS_REFRESH = "action_doctors_refresh"; 
    /** 刷新本次咨询等待人数 */
    public static final String ACTION_GALNEFEN_BEFOR_NUM_REFRESH = "action_galnefen_befor_num_refresh"; 
    /** 回拨号码 */
    public static final String ACTION_GALNEFEN_MAKECALL = "action_galnefen_makecall";
    /** 连接失败 */
    public static final String ACTION_GALNEFEN_CONNECTION_FAIL = "action_galnefen_connection_fail";
    /** 连接成功 */
    public static final String ACTION_GALNEFEN_CONNECTION_SUCCESS = "action_galnefen_connection_success";
    /** 医生离线 */
    public static final String ACTION_GALNEFEN_DOCTOR_OFFLINE = "action_galnefen_doctor_offline";
    /** 医生正常挂机 */
    public static final String ACTION_GALNEFEN_DOCTOR_HANGUP = "action_galnefen_doctor_hangup";
	
	/** push是否已绑定的标记 */
	public static final String STATUS_SET = "1";
	public static final String STATUS_UNSET = "0";
    
    /**
     * The push channels a caller can name when handing a message to dealMessageFromPush.
     */
    public enum PushChannelType {
    	XIN_GE_PUSH, XIAO_MI_PUSH;
    }
    
    private static final String TAG = PushMessageUtil.class.getSimpleName();
    private static String IS_MYSELSF;
    /**
     * 向手医服务器上报push平台的token，将userid与token绑定，便于手医服务器实现推送的一系列功能
     * @param token
     */
    public static void reportServer(final Context context, final String userId, final String token, String deviceType, final String pushPlatform) {
    	// userId and token are captured again by the handler below, which logs them when binding
    	// succeeds.
    	PushReportRequest request = new PushReportRequest();
    	request.setUserId(userId);
    	request.setToken(token);
    	request.setDeviceType(deviceType);
    	request.setPushPlatform(pushPlatform);
		APIClient.pushReportService(request, new BaseAsyncHttpResponseHandler() {
			// Neither empty override calls super, so whatever the base handler does before and
			// after the request is not run here.
			@Override
			protected void onPreExecute() {
			}

			@Override
			public void onFinish() {
			}
			@Override  
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				BaseResponse response;
				// A Gson error or an exception from checkObjResponse is logged and ends the
				// callback before isSuccess is read, so the report flag stays unchanged.
				try {
					response = new Gson().fromJson(content, BaseResponse.class);
					LogUtil.i(TAG, "response="+response.toString());
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					LogUtil.d(TAG, ""+ e);
					return;
				}
				// Only a success reply sets the report flag; a failing reply just logs the raw
				// body.
				if (response.isSuccess()) {
					LogUtil.d("推送服务绑定","成功");
					LogUtil.d(TAG,"服务器绑定push成功！ userId="+userId+"  deviceToken="+token);
					NetPhoneApplication.ps.setReportPush(true);
				} else {
					LogUtil.d(TAG,"服务器绑定push失败！msg:"+content);
					LogUtil.d("推送服务绑定","失败,返回数据:"+content);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// A transport failure shows a toast and leaves the report flag as it was.
				CommonUtil.showToast("绑定推送token失败");
			}
		});
    }
    
    public static void dealMessageFromPush(final Context context,final String message,final PushChannelType pushType){
    	parsingOfXiaoMiPush(context, message);
    }
    
    /**
     * 解析xiaoMipush的消息
     * @param context
     * @param mContent
     */
    private static void parsingOfXiaoMiPush(final Context context,String mContent){
    	// LogUtil.end at the bottom runs only on the full path; each early return skips it.
    	LogUtil.begin("");
       	 PushMessageInfo json; 
    		try {		
	    		 json = new Gson().fromJson(mContent, PushMessageInfo.class);
	    		String extra = json.getExtra();
	    		// extra is itself a JSON string nested in the message and is parsed a second time;
	    		// if it is malformed, the whole message is dropped in the catch below.
	    		if(extra!=null){
	    			 ExtraInfo feedback = new Gson().fromJson(extra, ExtraInfo.class);
	    			  ResponseUtil.checkObjResponse(extra);
	    		}
	    		   ResponseUtil.checkObjResponse(json);
    		} catch (Exception e) {
    			LogUtil.d(TAG,"json解析错误::"+mContent);
    			return;
    		}
    		// Keeps a null parse result from reaching getMsgType below.
    		if (json == null) {
    			LogUtil.d(TAG,"json解析错误::"+mContent);
    			return;
    		}
    		// Types 6 and 11 both send the hang-up action, and 7 sends doctor-offline; type 8 and
    		// any unlisted type send no broadcast. For example, msgType 11 produces
    		// ACTION_GALNEFEN_DOCTOR_HANGUP, the same as 6.
    		switch (json.getMsgType()) {
			case 1:
				 BroadCastUtils.sendOrderedBroadcast(context,PushMessageUtil.ACTION_DOCTORS_REFRESH);
				break;
			case 2:
				BroadCastUtils.sendOrderedBroadcast(context,PushMessageUtil.ACTION_GALNEFEN_BEFOR_NUM_REFRESH);
			    break;
			case 3:
				 BroadCastUtils.sendOrderedBroadcast(context,PushMessageUtil.ACTION_GALNEFEN_MAKECALL);
				 break;
			case 4:
				 BroadCastUtils.sendOrderedBroadcast(context,PushMessageUtil.ACTION_GALNEFEN_CONNECTION_FAIL);
				break;
			case 5:
				 BroadCastUtils.sendOrderedBroadcast(context,PushMessageUtil.ACTION_GALNEFEN_CONNECTION_SUCCESS);
				break;
			case 6:
				 BroadCastUtils.sendOrderedBroadcast(context,PushMessageUtil.ACTION_GALNEFEN_DOCTOR_HANGUP);
				break;
			case 7:
				 BroadCastUtils.sendOrderedBroadcast(context,PushMessageUtil.ACTION_GALNEFEN_DOCTOR_OFFLINE);
				break;
			case 11:
				 BroadCastUtils.sendOrderedBroadcast(context,PushMessageUtil.ACTION_GALNEFEN_DOCTOR_HANGUP);
				break;
			default:
				break;
			}
    		// The notification depends only on foreground state, not on msgType, and carries the
    		// raw JSON text. For example, msgType 8 in the background sends no broadcast but still
    		// posts a notification that opens tab 2.
    		if (!isAppInForeground(context)) {
    			showNotifyNews(context, json.getMsgType(), mContent);
    		}
    		LogUtil.end("");
    }
    
    /**
     * 判断一个activity是否在运行
     * @param mContext
     * @param activityClassName 类名
     * @return
     */
    public static boolean isActivityRunning(Context mContext,String activityClassName){
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task, and its top activity's full class name
        // is compared with the argument, which must not be null.
        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
        if (info != null && info.size() > 0) {
            ComponentName component = info.get(0).topActivity;
            if (activityClassName.equals(component.getClassName())) {
            	return true;
            }
        }
        return false;
    }
    
    /**
     * 判断本app是不是在前台运行
     * 
     * @param context
     * @return
     */
    public static boolean isAppInForeground(Context context) {
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
    	// Foreground means the top task's top activity belongs to this app's package; an empty
    	// list counts as background.
    	if (!tasks.isEmpty()) {
    	    ComponentName topActivity = tasks.get(0).topActivity;
    	    if (topActivity.getPackageName().equals(context.getPackageName())) {
    	    	return true;
    	    }
    	}
    	return false;
    }
    
    	/**
    	 * 推送消息栏通知(显示图标)
    	 * @param context 
    	 * @param noticeType 通知类型
    	 * @param content 消息内容
    	 */
    	public static void showNotifyNews(Context context,int noticeType,String content){
    		// noticeType 1 and 8 open MainFragmentActivity on tab 1 or tab 2; other types open it
    		// where it is.
    		Intent intent = getStartActivityIntent(context, noticeType);
    		// ACTION_MAIN with CATEGORY_LAUNCHER and these flags make the launch behave like a
    		// launcher tap, while isPush tells the activity it came from a notification.
    		intent.putExtra("isPush", true);
    		intent.addCategory(Intent.CATEGORY_LAUNCHER);
    		intent.setAction(Intent.ACTION_MAIN);
    		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

    		// In-process receivers of the new-count action hear of the message before the
    		// notification is posted.
    		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.ACTION_MESSAGE_NEW_COUNT_CHANGE));
    		// The same id serves as the PendingIntent request code and the notification id; with
    		// FLAG_UPDATE_CURRENT, a repeated request code would overwrite the earlier intent's
    		// tab extra.
    		int messageId=NotificationUtil.getNewMessageId();
    		// The PendingIntent is built from the application context, not the caller's context.
    		PendingIntent pendingIntent = PendingIntent.getActivity(NetPhoneApplication.context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		NotificationUtil.notifyStatus(context, messageId, context.getString(R.string.app_name), content,pendingIntent,R.drawable.notifycation_id);
    	}
    	
    	private static Intent getStartActivityIntent(Context context, int noticeType){
    		Intent intent=null;
    		 		LogUtil.i(TAG, "noticeType="+noticeType);
    		 		switch (noticeType) {
    		 		case 1:// 新消息提醒
    		 			intent = new Intent(context, MainFragmentActivity.class);
    		 			intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX,1);
    		 			break;
    		 		case 8:// 咨询信息提醒
    		 			intent=new Intent(context,MainFragmentActivity.class );
    		 			intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX,2);
    		 			break; 
    		 		default:
    		 			// Every other type, including the call-status types 2 to 7 and 11, opens
    		 			// the activity with no tab extra.
    		 			intent = new Intent(context, MainFragmentActivity.class);
    		 			break;
    		 		}
    		 		return intent;
    	}
}
