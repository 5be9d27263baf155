/*
 * Dispatches incoming broadcasts by action string to message download, file download,
 * house-keeping, short-message sending and token handling. The INIT action first checks a stored
 * flag. If the message server login has not been recorded, a background thread logs in three app
 * names in turn. Only when all three succeed does it store the flag and broadcast the download
 * action, which this same receiver then handles. Download requests go through
 * MessageReceiveAsyncTask.isRunning(): while a task runs, a thread waits two minutes and
 * rebroadcasts the download action so the check repeats.
 */
package com.valmezo.netphone.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valmezo.biz.work.HouseKeepingRunnable;
import com.valmezo.biz.work.MessageReceiveAsyncTask;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.agent.AppAuthManager;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.filetask.FileTaskManager;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.sip.constant.CallManageConstant;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收Sip服务发送的广播
 */
public class SipMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		//这里处理接收到广播的操作
		if (intent.getAction().equals(BizConstant.INIT_MSG_ACTION)) {
			LogUtil.d("收到 INIT_MSG_ACTION");
			messageInitialize();
		} else if (intent.getAction().equals(BizConstant.DOWNLOAD_MSG_ACTION)) {
			LogUtil.d("收到 DOWNLOAD_MSG_ACTION; 当前的MessageReceiveAsyncTask状态:"+MessageReceiveAsyncTask.isRunning());
			// A busy task is not queued. The sleeping thread rebroadcasts DOWNLOAD_MSG_ACTION
			// after 2*60*1000 = 120000 ms, and since that broadcast lands back here, the wait
			// repeats in two-minute rounds until the task has finished.
			if(MessageReceiveAsyncTask.isRunning()){
				new Thread(new Runnable(){

					@Override
					public void run() {
						try {
							Thread.sleep(2*60*1000);
							Intent tempIntent = new Intent(BizConstant.DOWNLOAD_MSG_ACTION);
							context.sendBroadcast(tempIntent);
						} catch (InterruptedException e) {
							LogUtil.e("线程暂停2min", e);
						}
						
					}
					
				}).start();
			} else{
				new MessageReceiveAsyncTask().executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR, "");
			}
		} else if (intent.getAction().equals(CallManageConstant.RECEIVED_SHORT_MSG)) {
			LogUtil.d("收到 RECEIVED_SHORT_MSG; 当前的MessageReceiveAsyncTask状态:"+MessageReceiveAsyncTask.isRunning());
			// The delayed retry sends DOWNLOAD_MSG_ACTION rather than this action, so the retried
			// run goes through the branch above and starts the task with an empty string instead
			// of the type extra.
			if(MessageReceiveAsyncTask.isRunning()){
				new Thread(new Runnable(){

					@Override
					public void run() {
						try {
							Thread.sleep(2*60*1000);
							Intent tempIntent = new Intent(BizConstant.DOWNLOAD_MSG_ACTION);
							context.sendBroadcast(tempIntent);
						} catch (InterruptedException e) {
							LogUtil.e("收到 RECEIVED_SHORT_MSG：线程暂停2min", e);
						}
						
					}
					
				}).start();
			} else{
				String siptype = intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
				LogUtil.d("RECEIVED_SHORT_MSG type="+siptype);
				new MessageReceiveAsyncTask().executeOnExecutor(ThreadPoolManger.THREAD_POOL_EXECUTOR, siptype);
			}
		} else if(intent.getAction().equals(BizConstant.DOWNLOAD_FILE_ACTION)){
			LogUtil.d("收到 DOWNLOAD_FILE_ACTION 自动下载广播");
			// Files are queued only when isCanDownLoadData allows it; otherwise the ids carried by
			// this broadcast are not kept anywhere here.
			if(NetWorkUtil.isCanDownLoadData()){
				List<String> id_list = intent.getStringArrayListExtra(MessageReceiveAsyncTask.DOWNLOAD_IDLIST);
				if(id_list!=null&&id_list.size()>0){
					FileTaskManager taskmanager = NetPhoneApplication.getFileTaskManager();
					for(String id:id_list){
						LogUtil.d("DOWNLOAD_FILE_ACTION,id:"+id);
						taskmanager.addTask(id, null);
					}
				}
			}
		}
		else if(intent.getAction().equals(CallManageConstant.SIPEVENT_ACTION_HOUSE_KEEPING)){
			String sipData = intent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
			LogUtil.d("收到I看家sip消息广播:"+sipData);
			new Thread(new HouseKeepingRunnable(context,sipData)).start();
		}
		else if(intent.getAction().equals(BizConstant.JMEETING_INVITE_ACTION)){
			//此处不做处理
		} else if (intent.getAction().equals(CallManageConstant.SN_ACTION)) {
			String numbers = intent.getStringExtra("number");
			String content = intent.getStringExtra("content");
			LogUtil.d("onReceive send sms,numbers=" + numbers + ",content=" + content);
			// Several recipients arrive as one semicolon-joined string. For "1001;1002" the loop
			// sends the same content twice, once per number. String.split drops trailing empty
			// entries, so "1001;" sends only to "1001".
			if(numbers.indexOf(";")!=-1){
				String[] numberArray = numbers.split(";");
				for(String number:numberArray){
					AppP2PAgentManager.getInstance().SendShortMsg(number, content);
				}
			}else{
				AppP2PAgentManager.getInstance().SendShortMsg(numbers, content);
			}
		}else if (intent.getAction().equals(CallManageConstant.TOKEN_INVALID)) {
			LogUtil.d("sip msg receiver get invalid action");
			// Both token actions make the same call and differ only in the last argument: false
			// here, true for FORCE_LOGIN_SIP_ACTION below.
			AppAuthManager.invalidToken("", 1, false);
		}else if (intent.getAction().equals(CallManageConstant.FORCE_LOGIN_SIP_ACTION)) {
			LogUtil.d("sip msg receiver get force login action");
			AppAuthManager.invalidToken("", 1, true);
		}
	}

	private void messageInitialize(){
		// An empty stored value means the message server login has not been recorded yet.
		// loginMessageThread writes "1" after a full success, so later INIT broadcasts skip the
		// login and go straight to the download broadcast.
		String haslogin = NetPhoneApplication.getPreference().getKeyValue(
				DaoPreference.PrefType.LOGIN_MSG_SERVER, "");
		//如果没有登录启三个,启动消息下载的广播
		if (TextUtils.isEmpty(haslogin)) {
			loginMessageThread();
		} else { 
			Intent msgintent = new Intent(BizConstant.DOWNLOAD_MSG_ACTION);
			NetPhoneApplication.getContext().sendBroadcast(msgintent);
			LogUtil.d("sendBroadcast:BizConstant.DOWNLOAD_MSG_ACTION");
		}
	}
	
	//登陆到消息服务器
	private void loginMessageThread(){
		// Runs off the main thread because each login is a synchronous HTTP request. The three
		// logins are chained: a failure stops the rest and nothing is stored, so the next INIT
		// broadcast repeats all three from the start.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = syncLoginMessageServer("netphone");
				if (success) {
					success = syncLoginMessageServer("FamilyAlbum");
				}
				if (success) {
					success = syncLoginMessageServer("Contacts");
				}
				//如果成功,保存状态
				if (success) {
					NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_MSG_SERVER, "1");
					
					//启动消息下载的广播
					Intent msgintent = new Intent(BizConstant.DOWNLOAD_MSG_ACTION);
					NetPhoneApplication.getContext().sendBroadcast(msgintent);
					LogUtil.d("sendBroadcast:BizConstant.DOWNLOAD_MSG_ACTION");
				}
			}
		}).start();
	
	}
	
	/**
	 * 发送请求登录到消息服务器
	 */
	private boolean syncLoginMessageServer(String appname){
		// Returns true only when a token is stored, the request returns an OK result, and the JSON
		// body's "status" is 0. A missing token skips the request entirely, and unparsable JSON or
		// a missing "status" key returns false.
		boolean success = false;
	 
		String token = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
		
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(appname)) {
			HttpUtils http = new HttpUtils();
			SyncResult result = http.sendSync(HttpRequest.HttpMethod.POST, 
					UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL)
					, GetInterfaceParams.getMessageParams(appname, token), "-15");
			if (result != null && result.isOK()) {
				int status = 0;
				try {
					JSONObject jsonObj = new JSONObject(result.getResult());
					status = jsonObj.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
					return success;
				}
				if (status==0) {
					success = true;
				} 
			}
		}
		return success;
	}
	
	
}
