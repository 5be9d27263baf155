/*
 * Chat screen for one contact: it loads the stored history from the app's HTTP API into a ListView
 * through ChatAdapter, then sends text, voice and pictures and shows incoming messages. Each
 * outgoing item goes first to the app's server (sendMessageToService or uploadFileToService), and
 * only a successful response leads to the JSON payload being sent over the Smack Chat built in
 * initChat. All list changes made from other threads go through the handler, so the adapter is
 * only touched on the main thread. Incoming messages arrive as local broadcasts, are filtered by
 * sender account and become MessageInfo rows. The chat, sendUser and currNickname fields are
 * filled on a background thread at creation, so every send path checks network and login first
 * and, while chat is still null, runs initChat again before sending.
 */
package com.valmezo.shouyiwang.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.activity.imgmultiselect.MultiBucketChooserActivity;
import com.valmezo.shouyiwang.activity.imgmultiselect.PhotoManagerUtil;
import com.valmezo.shouyiwang.chat.others.ChatKeyboard;
import com.valmezo.shouyiwang.chat.others.InjectView;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.BaseResponse;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.ChatMessageRequest;
import com.valmezo.shouyiwang.http.request.SendFileRequest;
import com.valmezo.shouyiwang.http.request.SendMsgRequest;
import com.valmezo.shouyiwang.http.response.ChatInfosResponse;
import com.valmezo.shouyiwang.http.response.SendFileResponse;
import com.valmezo.shouyiwang.model.MessageInfo;
import com.valmezo.shouyiwang.model.OpenFireMessageInfo;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.ChatDateUtil;
import com.valmezo.shouyiwang.utils.ChatValueUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.ListUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.json.JSONObject;

public class ChatActivity extends ChatBaseActivity implements ChatKeyboard.ChatKeyboardOperateListener {

	/**
	 * Backing list handed to ChatAdapter; history and new rows reach it through the adapter's add,
	 * update and addAllList calls.
	 */
	List<MessageInfo> list = new ArrayList<MessageInfo>();
	
	@InjectView(id = R.id.lv_chat_content)
	private ListView mListView;

	@InjectView(id = R.id.ckb_chat_board)
	private ChatKeyboard mChatKyboard;
	
	private ChatAdapter mAdapter;// ListView适配器
	/**
	 * Used as receiveId in every request and compared with the sender account of each incoming
	 * broadcast.
	 */
	private String friendRosterUser;//对方用户账号
	private String friendNickname;
	private String currNickname;
	/**
	 * Fallback avatar used when an incoming payload carries no docLogo of its own.
	 */
	private String doctorLogo;//医生头像
	private UserInfo userInfo;
	/**
	 * Stays null until initChat has run on a background thread, which is why each send path tests
	 * it.
	 */
	private Chat chat;
	private String sendUser;
	

	//跳转至该页面的接口	主要目的是传递参数
	public static Intent getIntent(Context context,String openFireAccount,String name,String logo){
		LogUtil.begin("");
		// The three extra keys must match those read in onCreate, which trims each value, so none
		// of them may be null.
		Intent intent=new Intent(context,ChatActivity.class);
		intent.putExtra("user", openFireAccount);
		intent.putExtra("nickname", name);
		intent.putExtra("DoctorLogo", logo);
		LogUtil.end("");
		return intent;
	}

	private void initTitleBar(){
		LogUtil.begin("");
		View title = findViewById(R.id.title);
		TextView titleTxt = (TextView) title.findViewById(R.id.title_txt);
		titleTxt.setText(friendNickname);
		Button backBtn = (Button) title.findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		// Taps arriving too soon after the previous one are ignored by
		// CommonUtil.isFastDoubleClick, so a double tap closes the screen only once.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtil.isFastDoubleClick()){
					finishActivity();
				}
			}
		});
		LogUtil.end("");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.begin("");
		setContentView(R.layout.activity_chat_layout);
		// Registers this activity so the keyboard widget calls send, sendVoice, functionClick and
		// recordStart.
		mChatKyboard.setChatKeyboardOperateListener(this);

		// trim() is called on each extra directly, so a missing extra throws a
		// NullPointerException here.
		friendRosterUser = getIntent().getStringExtra("user").trim();
		friendNickname = getIntent().getStringExtra("nickname").trim();
		doctorLogo = getIntent().getStringExtra("DoctorLogo").trim();

		initTitleBar();

		// The adapter must exist before getChatMessageRecord runs, because the history callback
		// adds straight into mAdapter.
		mAdapter = new ChatAdapter(mContext, list);
		// Taken from a static holder and may be null; in that case no history is requested and
		// uploadFileToService returns without doing anything.
		userInfo = UserUtil.userInfo;
		mListView.setAdapter(mAdapter);
		getChatMessageRecord(friendNickname, userInfo);//初始化聊天聊天记录，
		registerReceiver();
		
		// initChat talks to the Smack manager, so it runs in doInBackground; the returned empty
		// JSONObject is ignored by onPostExecute.
		new AsyncTask<String, Integer, JSONObject>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(String... parm) {
				JSONObject json = new JSONObject();
				initChat();
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
			}

		}.execute();
		LogUtil.end("");
	}

	/**
	 * Resolves the chat JID from the friend's account, derives the file-transfer JID from it and
	 * opens the Chat used by sendMessageToOpenfire.
	 */
	private void initChat(){
		LogUtil.begin("");
		currNickname = NetPhoneApplication.smackMange.getAccountName();
		String chatJid = NetPhoneApplication.smackMange.getChatJidByUser(friendRosterUser);
		sendUser = NetPhoneApplication.smackMange.getFileTransferJidChatJid(chatJid);
		chat = NetPhoneApplication.smackMange.createChat(chatJid);
		LogUtil.end("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.begin("");
		LogUtil.end("");
	}
	
	@Override
	public void send(final String message) {
		LogUtil.begin("");
		// Empty text is dropped before any network or login check, so nothing is sent and no toast
		// appears.
		if(ChatValueUtil.isEmpty(message)){
			LogUtil.end("message空");
			return;
		}
		// The checks run in order: network first, then XMPP login. When not logged in, setSDKLogin
		// starts a login attempt and the message is discarded instead of queued.
		if(NetWorkUtil.isNetworkConnected(mContext)){
			if(NetPhoneApplication.smackMange.isLogined()){
				// If the Chat is not ready yet, initChat runs off the main thread and the send
				// continues in onPostExecute, back on the main thread.
				if(chat==null){
					new AsyncTask<String, Integer, JSONObject>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected JSONObject doInBackground(String... parm) {
							JSONObject json = new JSONObject();
							initChat();
							return json;
						}

						@Override
						protected void onPostExecute(JSONObject result) {
							// Type 0 marks text; a text message has no file URL or thumbnail.
							sendMessageToService(message,0,null,null);
						}
					}.execute();


				}else{
					// The Chat already exists, so the message goes straight to the server request.
					sendMessageToService(message,0,null,null);
				}
			}else{
				NetPhoneApplication.setSDKLogin();
				CommonUtil.showToast("建立连接失败，请稍后再试");
			}
		}else{
			CommonUtil.showToast(getString(R.string.setting_internet));
		}
		LogUtil.end("");
	}

	@Override
	public void sendVoice(final File audioFile, final long duration) {
		LogUtil.begin("");
		if(NetWorkUtil.isNetworkConnected(mContext)){
			if(NetPhoneApplication.smackMange.isLogined()){
				if(chat==null){
					new AsyncTask<String, Integer, JSONObject>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected JSONObject doInBackground(String... parm) {
							JSONObject json = new JSONObject();
							initChat();
							return json;
						}

						@Override
						protected void onPostExecute(JSONObject result) {
							// The recorder's duration is in milliseconds and is cut to whole
							// seconds by integer division, e.g. 4500 ms gives 4.
							long seconds = duration/ 1000;
							int time = Integer.parseInt(String.valueOf(seconds));
							// Type 2 marks voice; no thumbnail is passed, so an empty string is
							// used.
							uploadFileToService(audioFile, 2, time,"");
						}
					}.execute();


				}else{
					long seconds = duration/ 1000;
					int time = Integer.parseInt(String.valueOf(seconds));
					uploadFileToService(audioFile, 2, time,"");
				}
			}else{
				// Same login retry and toast as in send; the recorded file is not uploaded.
				NetPhoneApplication.setSDKLogin();
				CommonUtil.showToast("建立连接失败，请稍后再试");
			}
		}else{
			CommonUtil.showToast(getString(R.string.setting_internet));
		}
		LogUtil.end("");
	}
	
	/**
	 * 将消息发送到OpenFire服务器
	 * @param message
	 */
	public void sendMessageToOpenfire(final String message,final int messageTypeText){
		LogUtil.begin("");
		// Empty payloads are ignored here as well, because callers always pass the JSON they built
		// for the server.
		if(ChatValueUtil.isEmpty(message)){
			return;
		}
		// chat.sendMessage does network I/O, so it runs on a new thread; a NotConnectedException
		// is only printed and the user sees nothing.
		new Thread(){
			@Override
			public void run() {
				try {
					chat.sendMessage(message);
					// Only text (type 0) is added to the list here; file messages already got
					// their row from checkTransferStatus when the upload started.
					if(messageTypeText==0){
						MessageInfo msg = new MessageInfo(0, currNickname,ChatDateUtil.formatDatetime(new Date()), true);
						// The JSON sent is parsed back to recover the text and duration shown in
						// the local row.
						OpenFireMessageInfo msginfo = new Gson().fromJson(message, OpenFireMessageInfo.class);
						msg.setDuration(msginfo.getDuration());
						msg.setContent(msginfo.getMessage());
						// The row is handed to the handler because this code runs on a worker
						// thread.
						handler.obtainMessage(WHAT_MESSAGE_ADD, msg).sendToTarget();
					}
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}

		}.start();
		LogUtil.end("");
	}
	
	/**
	 * 检查传输状态
	 * @param statue 0:传输开始 1：传输中<br>
	 *               2: 传输完成<br>
	 *               3：传输取消<br>
	 *               4：传输错误<br>
	 *               5：传输拒绝<br>
	 * @param type 0：文字 1：图片 2：语音
	 * @param isSend true 是自己发送 false 接受别人 
	 */
	public void checkTransferStatus(final int statue,final File file,final int type,final int duration,final boolean isSend,final String thumbnail) {
		LogUtil.begin("");
		// The row is labelled with our own nickname for sent files and with the contact's nickname
		// for received ones.
		String username = friendNickname;
		if(isSend){
			username = currNickname;
		}
		final String name=username;
		// Each call builds a new MessageInfo with the current time and load state 0 (loading),
		// filled with the local file path, duration and thumbnail.
		final MessageInfo msg = new MessageInfo(type, name,ChatDateUtil.formatDatetime(new Date()), isSend);
		msg.setFilePath(file.getAbsolutePath());
		msg.setLoadState(0);//默认加载状态为加载中
		msg.setDuration(duration);
		msg.setThumbnail(thumbnail);//设置缩率图片
		
		new Thread() {
			@Override
			public void run() {
				LogUtil.e("传输状态" + statue);
				// Status 0 adds a row; 2 sets load state 1 and posts an update; 3, 4 and 5 set -1
				// and post an update; 1 does nothing. uploadFileToService calls this with 0 before
				// sending, then with 2 on success or 4 on failure.
				if (statue < 1) {
					LogUtil.d("ChatActivity--->checkTransferStatus", "传输开始");
					handler.obtainMessage(WHAT_MESSAGE_ADD, msg).sendToTarget();//将传输状态添加到聊天列表中
				}
				if (statue == 2) {
					LogUtil.d("ChatActivity--->checkTransferStatus", "传输完成");
					msg.setLoadState(1);
					handler.obtainMessage(WHAT_MESSAGE_UPDATE, msg).sendToTarget();
				} else if (statue == 3) {
					LogUtil.d("ChatActivity--->checkTransferStatus", "传输取消");
					msg.setLoadState(-1);
					handler.obtainMessage(WHAT_MESSAGE_UPDATE, msg).sendToTarget();
				} else if (statue == 4) {
					LogUtil.d("ChatActivity--->checkTransferStatus", "传输错误");
					msg.setLoadState(-1);
					handler.obtainMessage(WHAT_MESSAGE_UPDATE, msg).sendToTarget();
				} else if (statue == 5) {
					LogUtil.d("ChatActivity--->checkTransferStatus", "传输拒绝");
					msg.setLoadState(-1);
					handler.obtainMessage(WHAT_MESSAGE_UPDATE, msg).sendToTarget();
				}
			}
		}.start();
		LogUtil.end("");
	}

	@Override
	protected void onDestroy() {
		// Clears the unread count stored for this contact before the activity goes away.
		SharedPreferencesUtils.setRemoveUnReadMessage(mContext,friendRosterUser);
		super.onDestroy();
		LogUtil.begin("");
		// Stops incoming broadcasts from reaching a destroyed activity.
		unregisterReceiver();
		LogUtil.end("");
	}

	/* 消息处理handler */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Created on the main thread, so it handles messages on the main looper. ADD appends a row
		// and UPDATE passes the row to the adapter's update; both then scroll to the last item.
		public void handleMessage(android.os.Message msg) {
			LogUtil.begin("");
			switch (msg.what) {
			case WHAT_MESSAGE_ADD:
				LogUtil.d("ChatActivity--->WHAT_MESSAGE_ADD", "增加列表项");
				mAdapter.add((MessageInfo) msg.obj);
				mListView.setSelection(mAdapter.getCount() - 1);
				break;
			case WHAT_MESSAGE_UPDATE:
				LogUtil.d("ChatActivity--->WHAT_MESSAGE_UPDATE", "更新列表项");
				mAdapter.update((MessageInfo) msg.obj);
				mListView.setSelection(mAdapter.getCount() - 1);
				break;
			default:
				break;
			}
			LogUtil.end("");
		}
	};
	
	@Override
	public void recordStart() {
		 
	}
	 
	/**
	 * 底部加号 功能选择
	 */
	@Override
	public void functionClick(int index) {
		// Index 1 opens the gallery chooser and 2 opens the camera; any other index is ignored.
		LogUtil.begin("" + index);
		switch (index) {
		case 1:
			sendPicFromNative(this);
			break;
		case 2:
			sendPicFromCamera(this);
			break;
		}
		LogUtil.end("");
	}

	/**
	 * 选系统相册  发送消息
	 * @param activity
	 */
	private void sendPicFromNative(Activity activity){
		LogUtil.begin("选择图片");
		// The chosen paths come back in onActivityResult under ACTION_SHARE_PIC_FROM_NATIVE, as a
		// string list in Intent.EXTRA_STREAM.
		Intent i=new Intent(activity,MultiBucketChooserActivity.class);
		i.putExtra("key_bucket_type", 1);
		activity.startActivityForResult(i, ACTION_SHARE_PIC_FROM_NATIVE);
		LogUtil.end("");
	}
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	public static final int ACTION_SHARE_PIC_FROM_CAMERA=1102;
	public static final int ACTION_SHARE_PIC_FROM_NATIVE=1103;
	/**
	 * Static, so the path outlives this instance while the process runs; it is set before the
	 * camera starts and read again in takePhotoSuccess.
	 */
	private static String cameraFilePath="";//相机拍照保存的文件地址
	/**
	 * 调用系统相机拍照
	 * @param activity
	 */
	private void sendPicFromCamera(Activity activity){
		LogUtil.begin("调用系统相机拍照");
		// Needs mounted external storage; any exception while building the camera intent shows the
		// "camera not found" toast instead.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File mCurPhotoFile =new File(CommonUtil.getTakePhotoDir(), CommonUtil.makeCusPhotoFileName());
				// The path is saved before launching, because the camera result only reports
				// success and takePhotoSuccess needs to know which file was written.
				cameraFilePath=mCurPhotoFile.getAbsolutePath();
				Intent intent = CommonUtil.getTakePickIntent(mCurPhotoFile);
				activity.startActivityForResult(intent, ACTION_SHARE_PIC_FROM_CAMERA);
			} catch (Exception e) {
				LogUtil.e("Exception", e);
				CommonUtil.showToast(activity.getResources().getString(R.string.taker_not_found));
			}
		}else{
			CommonUtil.showToast(activity.getResources().getString(R.string.sd_unfound));
		}
		LogUtil.end("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent itent) {
		super.onActivityResult(requestCode, resultCode, itent);
		LogUtil.begin("" + resultCode);
		// Only RESULT_OK is handled; a cancelled camera or chooser leaves the chat unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACTION_SHARE_PIC_FROM_CAMERA) {
				if(NetWorkUtil.isNetworkConnected(mContext)){
					if(NetPhoneApplication.smackMange.isLogined()){
						if(chat==null){
							new AsyncTask<String, Integer, JSONObject>() {
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}

								@Override
								protected JSONObject doInBackground(String... parm) {
									JSONObject json = new JSONObject();
									initChat();
									return json;
								}

								@Override
								protected void onPostExecute(JSONObject result) {
									takePhotoSuccess();

								}
							}.execute();


						}else{
							takePhotoSuccess();
						}
					}else{
						NetPhoneApplication.setSDKLogin();
						CommonUtil.showToast("建立连接失败，请稍后再试");
					}
				}else{
					CommonUtil.showToast(getString(R.string.setting_internet));
				}
				// The analytics event is counted even when network or login checks stopped the
				// send.
				MobclickAgent.onEvent(this, UmengEventConstant.EVENT_SEND_PIC);//点击相关计数
			}else if(requestCode==ACTION_SHARE_PIC_FROM_NATIVE){
				LogUtil.d("选择图片 返回");
				if(NetWorkUtil.isNetworkConnected(mContext)){
					if(NetPhoneApplication.smackMange.isLogined()){
						if(chat==null){
							new AsyncTask<String, Integer, JSONObject>() {
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}

								@Override
								protected JSONObject doInBackground(String... parm) {
									JSONObject json = new JSONObject();
									initChat();
									return json;
								}

								@Override
								protected void onPostExecute(JSONObject result) {
									 onSendPicFromNativeBack(mContext,itent);
								}
							}.execute();


						}else{
							onSendPicFromNativeBack(this,itent);
						}
					}else{
						NetPhoneApplication.setSDKLogin();
						CommonUtil.showToast("建立连接失败，请稍后再试");
					}
				}else{
					CommonUtil.showToast(getString(R.string.setting_internet));
				}
				// Same analytics event as for the camera, counted whether or not the pictures were
				// sent.
				MobclickAgent.onEvent(this, UmengEventConstant.EVENT_SEND_PIC);//点击相关计数
			}
		}
		LogUtil.end("");
	}
	
	/**
	 * 处理图片选择完毕后的结果，将对应的图片发送出去
	 * @return
	 */
	public boolean onSendPicFromNativeBack(final Activity activity,Intent data) {
		LogUtil.begin("");
		// Returns false for a null result or an empty selection. True only means the upload thread
		// was started, not that any upload succeeded.
		if (data == null) {
			LogUtil.end("data==null");
			return false;
		}
		final ArrayList<String> selectedPicList = data.getExtras().getStringArrayList(Intent.EXTRA_STREAM);
		if (selectedPicList == null || selectedPicList.size() == 0) {
			LogUtil.end("selectedPicList为空");
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// All selected pictures are uploaded one after another on a single worker thread.
				for (String picPath : selectedPicList) {//循环发送根据路径发送图片
					// getSendImage makes a smaller copy. When it returns a non-empty path, that
					// copy is uploaded and also kept as the thumbnail; otherwise the original file
					// is sent with thumbnail "".
					File thumbnailFile = PhotoManagerUtil.getSendImage(mContext, picPath, false);
					String thumbnail = "";
					if(thumbnailFile != null){
						thumbnail = thumbnailFile.getAbsolutePath();
						if(!TextUtils.isEmpty(thumbnail)){
							picPath = thumbnail;
						}
					}
					File file = new File(picPath);
					LogUtil.d("所选的需要发送的图片路径", picPath);
					uploadFileToService(file, 1, 0,thumbnail);
				}
			}
		}).start();;
		LogUtil.end("");
		return true;
	}
	
	/**
	 * 通过系统相机拍照成功后调用
	 */
	public void takePhotoSuccess(){
		LogUtil.begin("");
		String thumbnail = "";
		// The media scan makes the new photo appear in the system gallery.
		if (!TextUtils.isEmpty(cameraFilePath)){
			CommonUtil.scanFileAsync(this,cameraFilePath);//刷新相册Gallery
		}
		// Same reduction as for gallery pictures: cameraFilePath is replaced by the smaller copy's
		// path when one is produced.
		File thumbnailFile = PhotoManagerUtil.getSendImage(mContext, cameraFilePath, false);//将图片变小
		if(thumbnailFile != null){
			thumbnail = thumbnailFile.getAbsolutePath();
			if(!TextUtils.isEmpty(thumbnail)){
				cameraFilePath = thumbnail;
			}
		}
		uploadFileToService(new  File(cameraFilePath), 1, 0,thumbnail);
		LogUtil.end("");
	}
	


	
	/**
	 * 把消息发给自己的服务器
	 */
	protected void sendMessageToService(final String message, final int messageTypeText,final String url,final String thumbnail) {
		LogUtil.begin("");
		// The request carries both accounts and the type as text: "0" text, "1" picture, "2"
		// voice.
		SendMsgRequest request = new SendMsgRequest();
		request.setSendId(userInfo.getOpenFireAccount());
		request.setReceiveId(friendRosterUser);
		request.setType(messageTypeText+"");//0 文字信息   1图片消息  2语音信息
		OpenFireMessageInfo info = new OpenFireMessageInfo(message, messageTypeText+"",url,thumbnail);
		// This JSON is stored on the server and later sent unchanged over XMPP, so both channels
		// carry the same payload.
		final String conJson = new Gson().toJson(info);
		request.setContent(conJson);
		APIClient.sendChatMsg(request, new BaseAsyncHttpResponseHandler() {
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
				// Any parse failure or exception from checkObjResponse is logged and ends the
				// callback, so nothing is sent over XMPP.
				try {
					LogUtil.d("ChatActivity--->sendMessageToService", content);
					response = new Gson().fromJson(content, BaseResponse.class);
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					LogUtil.i(TAG, e.toString());
					return;
				}
					// Only a successful response leads to the XMPP send; an unsuccessful one is
					// silent to the user.
					if (response.isSuccess()) {
						sendMessageToOpenfire(conJson, messageTypeText);//发送到openfire
					}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// HTTP failure only shows a toast; text messages have no row in the list yet, so
				// nothing needs marking.
				CommonUtil.showToast(R.string.text_request_fail,ChatActivity.this);
			}
		});
		LogUtil.end("");
	}

	/**
	 * 把文件发给自己的服务器
	 * @param file 
	 */
	protected void uploadFileToService(final File file, final int fileType,final int duration,final String thumbnail) {
		LogUtil.begin("");
		// Without a logged-in user nothing is uploaded and no row is added.
		if(userInfo == null ){
			return;
		}
		SendFileRequest request = new SendFileRequest();
		request.setSendId(userInfo.getOpenFireAccount());
		request.setReceiveId(friendRosterUser);
		request.setFileType(fileType+"");
		request.setFile(file);
		request.setDuration(duration);
		APIClient.sendChaFile(request, new BaseAsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				// Runs before the request, adding the row in its loading state (status 0).
				checkTransferStatus(0,file, fileType,duration, true,thumbnail);//将传输状态添加到聊天列表中
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				SendFileResponse response;
				try {
					LogUtil.d("ChatActivity--->uploadFileToService", content);
					response = new Gson().fromJson(content, SendFileResponse.class);
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					LogUtil.i(TAG, e.toString());
					return;
				}
					// Success with data builds the payload from the server's URL, thumbnail URL,
					// file name, size and duration, with no text. It marks the row done (status
					// 2), then sends over XMPP. If data is null or parsing fails, no further
					// status is posted.
					if (response.isSuccess()) {
						if (response.getData() != null) {
							String url = response.getData().getUrl();
							String thumbnailUrl = response.getData().getThumbnail();//缩略图
							String filename = response
									.getData().getFileName();
							String filesize = response
									.getData().getFileSize();
							OpenFireMessageInfo info = new OpenFireMessageInfo(null,
									fileType + "", url,thumbnailUrl, filename, filesize,duration);
							final String conJson = new Gson().toJson(info);
							checkTransferStatus(2,file,fileType,duration,true,thumbnail);//传输完成
							sendMessageToOpenfire(conJson,fileType);
						}
					}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Status 4 sets the row's load state to -1 before the failure toast.
				checkTransferStatus(4, file, fileType,duration
						,true,thumbnail);//传输失败
				CommonUtil.showToast(R.string.text_request_fail,ChatActivity.this);
			}
		});
		LogUtil.end("");
	}
	
	
	/**
	 * 获取聊天消息记录
	 */
	 
	private void getChatMessageRecord(final String doctorName,final UserInfo userInfo) {
		LogUtil.begin("");
		// History is asked for by the contact's nickname (sent as doctorName) and the user's
		// phone, so a null user skips the request entirely.
		if(userInfo == null){
			LogUtil.end("userInfo == null");
			return;
		}
		ChatMessageRequest request = new ChatMessageRequest();
		request.setDoctorName(doctorName);
		request.setPhone(userInfo.getPhone());
		APIClient.getChatMessages(request, new BaseAsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			public void onFinish() {
			}

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				ChatInfosResponse response;
				try {
					//获取聊天消息记录					
					response = new Gson().fromJson(content,ChatInfosResponse.class);
					ResponseUtil.checkObjResponse(response);
				} catch (Exception e) {
					LogUtil.i(TAG, e.toString());
					return;
				}
				// A non-empty history is appended and the list scrolled to the last entry; an
				// empty list or an unsuccessful response leaves the view unchanged.
				if (response.isSuccess()) {
					if(!ListUtil.isEmpty(response.getData())){
						List<MessageInfo> result = response.getData();
						mAdapter.addAllList(result);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mAdapter.getCount() - 1);
						LogUtil.d("SYSP", "mAdapter.getCount()=" + mAdapter.getCount());
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// History loading is not retried; the user only sees a toast.
				CommonUtil.showToast(R.string.text_request_fail,ChatActivity.this);
			}
		});
		LogUtil.end("");
	}

	private BroadcastReceiver brChatList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The extras carry the message JSON and the sender's account.
			if (intent.getAction().equals("OPENFIRE_ACTION_PROCESSMESSAGE")) {
				String content = intent.getStringExtra("OPENFIRE_KEY_PROCESSMESSAGE");
				String openfire = intent.getStringExtra("OPENFIRE_KEY_OPENFIRE");
				LogUtil.d("ChatActivity---->onReceive", "ChatActivity接收消息" + content);
				// Broadcasts with empty content are dropped before any parsing.
				if(TextUtils.isEmpty(content))return;
				// Only messages from the current contact are shown; those from other accounts are
				// logged and skipped.
				if (openfire.equals(friendRosterUser)) {
					OpenFireMessageInfo jsonResult = new Gson().fromJson(content, OpenFireMessageInfo.class);
					LogUtil.d("ChatActivity收到Openfire推送消息",	"text=" + jsonResult.getMessage());
					// The type string picks the row type: "0" text, "5", "1" picture and "2" voice
					// keep their number, and anything else is shown as type 0. Every branch copies
					// the same fields.
					String msgType = jsonResult.getType();

					if ("0".equals(msgType)) {						//文本消息
						MessageInfo msg = new MessageInfo(0,
								friendNickname, ChatDateUtil.formatDatetime(new Date()),
								false);
						LogUtil.i("SYSP", "json=" + content);

						msg.setContent(jsonResult.getMessage());
						msg.setThumbnail(jsonResult.getThumbnail());//缩略图
						msg.setFilePath(jsonResult.getUrl());
						msg.setDoctorId(jsonResult.getDoctorId());
						msg.setDuration(jsonResult.getDuration());
						String logo = jsonResult.getDocLogo();
						if(TextUtils.isEmpty(logo)){
							msg.setDocLogo(doctorLogo);
						}else{
							msg.setDocLogo(jsonResult.getDocLogo());
						}
						// Load state 1 because received content is already on the server and needs
						// no local transfer.
						msg.setLoadState(1);
						handler.obtainMessage(WHAT_MESSAGE_ADD, msg)
								.sendToTarget();
						
					}else if("5".equals(msgType)) {
						MessageInfo msg = new MessageInfo(5,
								friendNickname, ChatDateUtil.formatDatetime(new Date()),
								false);
						LogUtil.i("SYSP", "json=" + content);
						msg.setContent(jsonResult.getMessage());
						msg.setThumbnail(jsonResult.getThumbnail());//缩略图
						msg.setFilePath(jsonResult.getUrl());
						msg.setDoctorId(jsonResult.getDoctorId());
						msg.setDuration(jsonResult.getDuration());
						String logo = jsonResult.getDocLogo();
						if(TextUtils.isEmpty(logo)){
							msg.setDocLogo(doctorLogo);
						}else{
							msg.setDocLogo(jsonResult.getDocLogo());
						}
						msg.setLoadState(1);
						handler.obtainMessage(WHAT_MESSAGE_ADD, msg).sendToTarget();
						
					}else if ("1".equals(msgType)) {						//图片消息
						MessageInfo msg = new MessageInfo(1,
								friendNickname, ChatDateUtil.formatDatetime(new Date()),
								false);
						LogUtil.i("SYSP", "Thumbnail=" + jsonResult.getThumbnail());
						msg.setContent(jsonResult.getMessage());
						msg.setThumbnail(jsonResult.getThumbnail());//缩略图
						msg.setFilePath(jsonResult.getUrl());
						msg.setDoctorId(jsonResult.getDoctorId());
						msg.setDuration(jsonResult.getDuration());
						String logo = jsonResult.getDocLogo();
						if(TextUtils.isEmpty(logo)){
							msg.setDocLogo(doctorLogo);
						}else{
							msg.setDocLogo(jsonResult.getDocLogo());
						}
						msg.setLoadState(1);
						handler.obtainMessage(WHAT_MESSAGE_ADD, msg).sendToTarget();
						
					}else if ("2".equals(msgType)) {						//语音消息
						MessageInfo msg = new MessageInfo(2,
								friendNickname, ChatDateUtil.formatDatetime(new Date()),
								false);
						LogUtil.i("SYSP", "json=" + content);
						msg.setContent(jsonResult.getMessage());
						msg.setThumbnail(jsonResult.getThumbnail());//缩略图
						msg.setFilePath(jsonResult.getUrl());
						msg.setDoctorId(jsonResult.getDoctorId());
						msg.setDuration(jsonResult.getDuration());
						String logo = jsonResult.getDocLogo();
						if(TextUtils.isEmpty(logo)){
							msg.setDocLogo(doctorLogo);
						}else{
							msg.setDocLogo(jsonResult.getDocLogo());
						}
						msg.setLoadState(1);
						handler.obtainMessage(WHAT_MESSAGE_ADD,msg).sendToTarget();
						
					} else {			// 未知类型的消息按照文本消息处理
						MessageInfo msg = new MessageInfo(0,
								friendNickname, ChatDateUtil.formatDatetime(new Date()),
								false);
						LogUtil.i("SYSP", "json=" + content);
						msg.setContent(jsonResult.getMessage());
						msg.setThumbnail(jsonResult.getThumbnail());//缩略图
						msg.setFilePath(jsonResult.getUrl());
						msg.setDoctorId(jsonResult.getDoctorId());
						msg.setDuration(jsonResult.getDuration());
						String logo = jsonResult.getDocLogo();
						if(TextUtils.isEmpty(logo)){
							msg.setDocLogo(doctorLogo);
						}else{
							msg.setDocLogo(jsonResult.getDocLogo());
						}
						msg.setLoadState(1);
						handler.obtainMessage(WHAT_MESSAGE_ADD, msg)
								.sendToTarget();
					}
				}else{
					LogUtil.d("", "其他联系人发来信息");
				}
			}
		}
	};

	private void registerReceiver() {
		LogUtil.begin("");
		IntentFilter filter = new IntentFilter();
		filter.addAction("OPENFIRE_ACTION_PROCESSMESSAGE");
		// From API 33 the flag is passed; RECEIVER_NOT_EXPORTED stops broadcasts sent by other
		// apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(brChatList, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(brChatList, filter);
		}
		LogUtil.end("");
	}

	private void unregisterReceiver() {
		LogUtil.begin("");
		// The field is set to null after unregistering, so a second call does nothing instead of
		// unregistering twice.
		if (this.brChatList != null) {
			LogUtil.d("unregisterReceiver");
			unregisterReceiver(brChatList);
			this.brChatList = null;
		}
		LogUtil.end("");
	}

	/**
	 * Message codes shared by the worker threads that post rows and the handler that applies them.
	 */
	private final int WHAT_MESSAGE_ADD=1;
	private final int WHAT_MESSAGE_UPDATE=2;
}
