/*
 * Runs one contact synchronization pass, meant for a worker thread, and reports its progress
 * through a Handler. run() publishes a preparing status, then syncs contact data: it fills blank
 * names from the device address book, uploads pending friend rows and downloads changes page by
 * page. It then sends the numbers of visible app contacts to the server and batch-updates their
 * profiles through a content provider, calls the pym update, broadcasts that data changed and that
 * sync finished, and updates new-friend records before invoking the optional callback. syncStatus,
 * isRunning, errorType and netErrorMessage are instance state written by the steps and read by
 * publishMessage, so the order of steps decides what the Handler receives.
 */
package com.valmezo.biz.work;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.ContactPo;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.dao.NetPhoneDao;
import com.valmezo.netphone.dao.NetPhoneDaoImpl;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.ui.activity.SearchAccoutResult;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncWork implements Runnable
{
	//错误类型常量
	/**
	 * 网络错误
	 */
	public static final int ERROR_TYPE_NET = 1;
	/**
	 * 其他错误
	 */
	public static final int ERROR_TYPE_OTHER = 2;
	/**
	 * 无错误
	 */
	public static final int DEFAULT_CODE=0;
	/**
	 * Set only by doSyncContactData and handed to the callback at the end of run; later steps
	 * never change it, so it reflects the contact sync step alone.
	 */
	private int errorType = DEFAULT_CODE;
	//运行状态常量
	/**
	 * 准备同步状态
	 */
	public static final int PREPARE_STATUS = 0; 
	/**
	 * 正在同步状态
	 */
	public static final int OPERATION_STATUS = 1;
	/**
	 * 同步结束状态
	 */
	public static final int FINISH_STATUS = 2;
	//同步失败重试次数
	public static final int SYN_RETRY_COUNT = 2;
	
	/**
	 * 同步状态
	 */
	private int syncStatus = -99;
	
	/**同步结果*/
	private boolean isSyncSec;
	/**
	 * 上下文环境变量
	 */
	private Context context = null;
	/**
	 * 同步后的回调函数
	 */
	private SyncPostCallBackListener listener = null;
	/**
	 * 同步动作类
	 */
	private SyncAction syncAction;
	
	/**
	 * 消息
	 */
	private Handler myHandler;
	/**
	 * 第一次登陆时同步
	 */
	private boolean isFirstLogin = false;
	private NetPhoneDao dao;
	/**
	 * Only when true does publishMessage forward netErrorMessage to the Handler.
	 */
	private boolean isAttached = false;
	/**
	 * Holds the message of the last CustomNetException until publishMessage sends it and clears
	 * it; when isAttached is false it is never sent or cleared.
	 */
	private String netErrorMessage="";
	//--------------------状态码对照---------------------//
	
	/**
	 * 错误状态详细对照
	 */
	private static SparseArray<String> errorInfoMap = new SparseArray<String>();
	
	/**
	 * Keys match ERROR_TYPE_NET, ERROR_TYPE_OTHER and DEFAULT_CODE; the text is used only in log
	 * output.
	 */
	static
	{
		
		errorInfoMap.put(0, "无错误");
		errorInfoMap.put(1, "网络错误");
		errorInfoMap.put(2, "其他错误");
	}
	/**
	 * True from the start of run until the pym update returns; published to the Handler as message
	 * what=3.
	 */
	private boolean isRunning = false;
	//运行状态常量
	private static SparseArray<String> statusInfoMap = new SparseArray<String>();
	
	/**
	 * Keys match PREPARE_STATUS, OPERATION_STATUS and FINISH_STATUS; publishMessage uses the text
	 * only for logging.
	 */
	static
	{
		statusInfoMap.put(0, "准备同步");
		statusInfoMap.put(1, "正在同步");
		statusInfoMap.put(2, "同步结束");
	}
	

	
	/**
	 * doPostCallBack is invoked on the thread that executes run, after both broadcasts, with the
	 * final errorType.
	 */
	public interface SyncPostCallBackListener
	{
		void doPostCallBack(Integer errorType);
	}
	

	/**
	 * @param context 上下文
	 * @param handler 为了提交同步正在进行过程中给出的提示
	 */
    public DataSyncWork(Context context,Handler handler)
	{
		this.context = context;
		this.myHandler = handler;
		// SyncAction and the DAO share the caller's context; they are built once and reused by
		// every step and every retry.
		syncAction = new SyncAction(context);
		dao = new NetPhoneDaoImpl(context);
	}
    
    /**
     * @param context
     * @param handler
     * @param firstLogin 是否是第一次登陆后同步
     */
    public DataSyncWork(Context context,Handler handler,boolean firstLogin)
    {
    	this(context,handler);
    	this.isFirstLogin = firstLogin;
    }
    
    /**
     * Same as the firstLogin constructor, but also lets network error text be forwarded to the
     * Handler.
     */
    public DataSyncWork(Context context,Handler handler,boolean _firstLogin,boolean _isAttached)
    {
    	this(context,handler);
    	this.isFirstLogin = _firstLogin;
        this.isAttached = _isAttached;
    }

	@Override
	public void run()
	{
		//准备同步过程
		this.syncStatus = PREPARE_STATUS;
		this.isRunning = true;
		// The first publish sends PREPARE_STATUS with isRunning true; doSyncContactData
		// immediately follows with OPERATION_STATUS.
		publishMessage();
		
		//跟新通迅录数据
		doSyncContactData();
		// Runs even when the contact sync failed; its own failures are only logged and leave
		// errorType unchanged.
		doFindNubeContact();
		doUpdatePym();
		this.isRunning = false;
		// Sends the status left by doSyncContactData, always FINISH_STATUS once it returns,
		// together with isRunning false.
		this.publishMessage();
		this.updateDateBrodcast();
		doUpdateRecord();
		
		/** 提前发送广播同时不阻塞 */
		if(listener != null)
		{
			// The callback receives the contact-sync error code even though the find, pym and
			// record steps ran after it.
			listener.doPostCallBack(errorType);
		}
		
	}
	
	private void doUpdatePym() {
	   dao.doUpdatePym();
	}
	
	private void doUpdateRecord()
	{
		dao.doUpdateNewfriendRecord();
	}
	
	/**
	 * 发送数据更新成功广播
	 */
	private void updateDateBrodcast()
	{
		Intent intent = new Intent();
		intent.setAction(BizConstant.NUBE_DATA_UPDATE_ACTION);
		// The first-login extra is attached once and the flag is then cleared, so running the same
		// instance again sends a plain broadcast.
		if(this.isFirstLogin)
		{
			Bundle budle = new Bundle();
			budle.putBoolean("linkman_first_login_id", isFirstLogin);
			intent.putExtras(budle);
			this.isFirstLogin = false;
		}
		this.context.sendBroadcast(intent);
		LogUtil.d("发送数据更新广播:" + BizConstant.NUBE_DATA_UPDATE_ACTION);
		
		
		// The finish broadcast is sent on every run, whatever the sync result was.
		Intent intent2 = new Intent();
		intent2.setAction(BizConstant.SYNC_FINISH_ACTION);
		this.context.sendBroadcast(intent2);
		LogUtil.d("发送同步完成广播:" + BizConstant.SYNC_FINISH_ACTION);
	}
	
	/**
	 * 进行数据同步操作
	 */
	protected void doSyncContactData()
	{
		// Publishes OPERATION_STATUS with isRunning still true, before any network work starts.
		this.syncStatus = OPERATION_STATUS;
		this.publishMessage();
		
		
		
		// Only the generic Exception branch retries; SQLite, CustomNetException, IOException and
		// OutOfMemoryError end the loop at once. With SYN_RETRY_COUNT 2: failure at retryCnt 1 or
		// 2 sleeps and retries, failure at 3 gives up, so at most three attempts, each redoing
		// loadContact and the upload.
		int retryCnt = 0;
		//出错时最多重试SYN_RETRY_COUNT次
		while(true)
		{
			retryCnt++;
			try
			{
				// An empty token means there is no login session; the attempt ends with
				// ERROR_TYPE_OTHER and makes no network call.
				String jsessionId = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
				LogUtil.d("loginPreference  doSyncContactData jsessionId +" + jsessionId  );
				if(!TextUtils.isEmpty(jsessionId))
				{
					//本地app联系人中的名字为空的名字显示为系统联系人中的名字
					this.loadContact();
					
					//上传
					this.uploadDatas(jsessionId);
					
					//下载
					this.downloadDatas(jsessionId);
				
					// Reached only when loadContact, upload and download all returned without
					// throwing.
					isSyncSec = true;
					errorType = DEFAULT_CODE;
				}else
				{
					isSyncSec = false;
					errorType = ERROR_TYPE_OTHER;
					
				}
				syncStatus = FINISH_STATUS;
			}catch(SQLiteException e)
			{
				LogUtil.e("DataSync get Error IOException:",e);
				e.printStackTrace();
				syncStatus = FINISH_STATUS;
				isSyncSec = false;
				errorType = ERROR_TYPE_OTHER;
			}
			catch(SyncAction.CustomNetException e)
			{
				LogUtil.e("DataSync get Error CustomNetException:",e);
				syncStatus = FINISH_STATUS;
				isSyncSec = false;
				errorType = ERROR_TYPE_NET;
				if(!TextUtils.isEmpty(netErrorMessage))
				{
					netErrorMessage = "";
				}
				// Kept for the next publishMessage call, which forwards it as message what=4 only
				// when isAttached.
				netErrorMessage = e.getMessage();
			}
			catch(IOException e)
			{
				LogUtil.e("DataSync get Error IOException:",e);
				syncStatus = FINISH_STATUS;
				isSyncSec = false;
				errorType = ERROR_TYPE_OTHER;
			}
			 catch (OutOfMemoryError e) {
					LogUtil.e("OutOfMemoryError", e);
					 isSyncSec = false;
					errorType = ERROR_TYPE_OTHER;
					syncStatus = FINISH_STATUS;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				LogUtil.e("同步过程出错：", e);
				// A bad download return code is thrown as IOException, so it is not retried here.
				if(retryCnt <= SYN_RETRY_COUNT)
				{
					LogUtil.d("同步失败，第【"+ retryCnt + "】次重试。");
					try
					{
						// An interrupted sleep is only logged; the loop still continues with the
						// next attempt.
						Thread.sleep(1000);
					} catch (InterruptedException e1)
					{
						LogUtil.e("睡眠线程异常",e1);
					}
					continue;
				}else 
				{
					isSyncSec = false;
					errorType = ERROR_TYPE_OTHER;
					syncStatus = FINISH_STATUS;
				}
			}
			// Every path except a retry reaches this log and returns, with syncStatus already set
			// to FINISH_STATUS.
			LogUtil.d("同步完成 ，同步结果为: " + isSyncSec +",同步过程状态 ："+ errorInfoMap.get(errorType));
			return;
		}
		
	
	}
	
	/**
	 * Sends the status as what=1 and the running flag as what=3, plus the pending error text as
	 * what=4 when attached; a null status sends nothing.
	 */
	private void publishMessage(Integer arg,boolean isRun)
	{
		if(arg != null)
		{
			LogUtil.d("publishMessage同步状态:" + statusInfoMap.get(arg));
			Message message = myHandler.obtainMessage();
			message.what = 1;
			message.obj = arg;
			myHandler.sendMessage(message);

			Message message4 = myHandler.obtainMessage();
			message4.what = 3;
			message4.obj = isRun;
			myHandler.sendMessage(message4);
			
			if(!TextUtils.isEmpty(netErrorMessage) && isAttached)
			{
			Message message2 = myHandler.obtainMessage();
			message2.what = 4;
			message2.obj = netErrorMessage;
			myHandler.sendMessage(message2);
			netErrorMessage = "";
			}
		}
	}
	
	/**
	 * syncStatus is autoboxed here, so the overload always receives a non-null status.
	 */
	private void publishMessage() {
	    this.publishMessage(syncStatus,isRunning);
	}
	
	/**
	 * Must be set before run starts; otherwise no callback is made.
	 */
	public void setSyncPostCallBackListener(SyncPostCallBackListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 同步下载
	 * @param jsessionId
	 * @throws Exception 
	 */
	private void downloadDatas(String jsessionId) throws Exception
	{

		// Pages through changes: startLineNo starts at 1 and grows by the rows returned, stopping
		// on a page of fewer than 100 rows or none. For pages of 100, 100 and 37 rows the requests
		// start at 1, 101 and 201. Only the last response's code is checked, and it must be "1".
		LogUtil.d("同步下载开始");
		try 
		{
			int downLong = 0;
			//组装同步参数
			Map<String , Object> requestMap = new HashMap<String, Object>();
			Map<String, String> maxTimeMap = new HashMap<String, String>();
			SyncData syncData = new SyncData();
			//获取表中的最大时间戳，用于增量更新
			SyncHelpper syncHelppper = new SyncHelpper(context);
			maxTimeMap.put("t_nubefriend",syncHelppper.getMaxTimestamp("t_nubefriend"));
			
			//调用下载接口
			if(maxTimeMap.containsKey("t_nubefriend")){
				int startLineNo = 1;
				do{
					requestMap = setupParams(startLineNo,maxTimeMap.get("t_nubefriend"));
					syncData = syncAction.doDownLoad("downloadContactsData", requestMap, jsessionId);
					LogUtil.d("同步下载调用接口返回码为：" + syncData.getCode());
					if(syncData.getDataSize() != 0){
						downLong = syncData.getDataSize();
						startLineNo += downLong;
					}else {
						downLong = 0;
						break;
					}
					
				}while(downLong >= 100);
				if(!"1".equals(syncData.getCode())){
					throw new IOException("同步下载调用接口成功，但返回码(异常)");
				}
				
				
			}
			// Each page request builds a fresh map, so clearing it only empties the last one.
			requestMap.clear();
			
			LogUtil.d("同步下载成功");
		}  catch (Exception e) {
			LogUtil.e("同步下载出错：", e);
			throw e;
		}
	}
	
	
	/**
	 * 功能描述：组装同步下载入参
	 *
	 * @param startLineNo
	 * @param maxTimestamp
	 * @return
	 * @throws Exception 
	 */
	private Map<String, Object> setupParams(int startLineNo,String maxTimestamp) throws Exception{
		// Builds {"params": {startLineNo, maxNum, timestamp, hasDelete}}; timestamp and hasDelete
		// are sent only when a non-empty timestamp exists, so an empty local table requests a full
		// download.
		Map<String,Object> user = new HashMap<String, Object>();
		JSONObject retList = new JSONObject();
		try {
			retList.put("startLineNo", startLineNo);
			// The page size must stay in step with the threshold of 100 that ends the download
			// loop.
			retList.put("maxNum", 100);
			if(!("").equals(maxTimestamp)){
				LogUtil.d("timestamp = " + maxTimestamp);
				retList.put("timestamp", maxTimestamp);
				retList.put("hasDelete", 1);
			}
			
		} catch (Exception e) {
			LogUtil.e("组装同步下载入参异常", e);
			throw e;
		}
		user.put("params", retList);

		return user;
	}

	
	/**
	 * 同步上传
	 * @param jsessionId
	 * @throws Exception 
	 */
	private void uploadDatas(String jsessionId) throws Exception
	{
		// Only the t_nubefriend entry of the pending-count map is uploaded. Batches are queried
		// and uploaded while the server marks the response as recycle. Before each next batch, the
		// "contacts" array of that response is passed to handleDustData.
		LogUtil.begin("同步上传开始");
		try{
		
		//上传的结果
		Map<String, SyncData> resultMap = new HashMap<String, SyncData>();
		
		SyncData uploadResult = new SyncData();
		
		//1 获取需要上传的数据，包含表名及对应表中需要上传数据的数量
		SyncHelpper syncHelpper = new SyncHelpper(context);
		Map<String , Object> uploadMap = new HashMap<String, Object>();

		//保存当前需要上传的数据 
		Map<String, ContactPo> needSyncMap = null;
		// Entries with a count of zero or less are skipped.
		Map<String, Long> upMap = syncHelpper.getNeedUploadTableAndUploadCount();
		if(upMap != null && upMap.size() > 0){
			for(String key : upMap.keySet()){
				long upCount = upMap.get(key);
				if(upCount <= 0){
					continue;
				}else {
					if(key.equals("t_nubefriend")){
						LogUtil.d("同步上传中，需要上传的数据量为："+ upCount);
						do{
							/** 处理回收站数据 */
							if(uploadResult.isRecyle())
							{
								JSONObject object = uploadResult.getJsonObj();
								if(object != null)
								{
									// The cast requires "contacts" to be a JSON array; anything
									// else throws and ends up in the generic, retried branch.
									JSONArray array = (JSONArray)uploadResult.getJsonObj().get("contacts");
									if(array.length() > 0)
									{
										List<ContactPo> contacts = SyncAction.jsonArrayToContactPo(array);
										syncHelpper.handleDustData(contacts,"uploadContactsData");
									}
								}
							}
							
							//2 组建上传数据
							needSyncMap = syncHelpper.queryNubeDataList();
							// When no rows are found, the loop ends.
							if(needSyncMap != null && needSyncMap.size() > 0){
								// Reuses the same params key, so each batch replaces the previous
								// request body.
								uploadMap.put("params", SyncHelpper.getUploadObject(needSyncMap));
								//3 调用接口
								uploadResult = syncAction.doUpload("uploadContactsData",uploadMap,jsessionId);
								LogUtil.d("同步上传中，调用上传接口返回 码为："+ uploadResult.getCode());
								//未考虑上传失败情况处理 
								resultMap.put("t_nubefriend", uploadResult);
								
							}else{
								break;
							}
						}while(uploadResult != null && uploadResult.isRecyle());
					}
					
				}
			}
		}
		
		
		//保存事个表的数据同步结果
		uploadMap.clear();
		// resultMap keeps only the last response for the table, and needSyncMap holds whatever the
		// last query returned; both are what uploadData writes back.
		if(resultMap != null && resultMap.size() > 0){
			for(String key : resultMap.keySet()){
				//数据处理自己要回流到数据库中 。
				syncHelpper.uploadData(resultMap.get(key),key,needSyncMap);
			}
		}
		
		
		}
		
		catch (Exception e)
		{
			LogUtil.e("同步上传异常：", e);
			throw e;
		}
		LogUtil.d("同步上传成功");
	}


	/**
	 * app联系人中备注名为空的联系人的备注名置为系统通讯录中的备注名
	 */
	public void loadContact() {
		LogUtil.d("app联系人中备注名为空的联系人的备注名置为系统通讯录中的备注名");
		
		/**
		 *  获取所有有名字的好友
		 */
   		List<ContactFriendPo> appContact  = dao.getAppLinkmanData();
   		
   		/**
   		 * 获取本地联系人手机号码
   		 */ 
   		List<ContactFriendPo> localcontactlist = dao.getLocationLinkmanData();
		
   		int app = 0;
   		
		for (app = 0; app < appContact.size(); app++) {
			ContactFriendPo contactFriendPo = appContact.get(app);
			if(TextUtils.isEmpty(contactFriendPo.getName().trim())){
				/**
		   		 * 获取app联系人手机号码
				 */ 
				String phoneString = contactFriendPo.getNumber();
				String ContactId = contactFriendPo.getContactId();
				if(!TextUtils.isEmpty(phoneString)){
					LogUtil.d("好友中备注名为空的联系人对应的手机号："+ phoneString);
				}
				int local = 0;
				
				if (localcontactlist!= null && localcontactlist.size()>0) {

					for (local = 0; local < localcontactlist.size(); local++) {
						ContactFriendPo localcontactFriendPo = localcontactlist
								.get(local);
						String temp = CommonUtil
								.simpleFormatMoPhone(localcontactFriendPo.getNumber());
						// The app-side number is not normalized, so it matches only if it is
						// stored in the normalized form.
						if (temp.equalsIgnoreCase(phoneString)) {
							LogUtil.d("app联系人中备注名为空的联系人与系统匹配的手机号码为" + temp);
							String localname = localcontactFriendPo.getName();
							localname =CommonUtil.fliteIllegalChar(localname);
							dao.upDateNubeContactNameById(ContactId, localname, 0);
						}

					}
					
					
				}
				else{
					// With no device contacts there is nothing to match, so the whole method ends
					// at the first blank-named contact.
					return ;
				}
				
			}
		}
		
	}

	
	/**
	 * Collects the non-empty first-column values of the visible-contact cursor and sends them to
	 * the server. The update operations it builds are applied as one content-provider batch.
	 */
	private void doFindNubeContact(){
		LogUtil.begin("");
		Uri updateUri = Uri.parse("content://com.valmezo.android.netphoneip.provider.syw/UPDATE_NUBE_FRIEND_INFO");
		Cursor appCursor = dao.getVisibleAppContacts();
		List<String> listNumberList =new ArrayList<String>();
		
		// A null cursor returns without the success log; an empty one is closed in the final else.
		if(appCursor != null && appCursor.getCount() > 0){
			try{
			LogUtil.d("appCursor.getCount()="+appCursor.getCount());
			int count = 0;
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			while(appCursor.moveToNext()){
				if(!TextUtils.isEmpty(appCursor.getString(0))){
					count++;
					listNumberList.add(appCursor.getString(0));
				}
			}
			if(count !=0){
				LogUtil.d("上传本地联系人数据:count=" + count);
				doSyncPostData(updateUri, ops,listNumberList);
			}
			//批量插入数据库
			try{
				if(ops != null && ops.size() > 0){
					context.getContentResolver().applyBatch("com.valmezo.android.netphoneip.provider.syw", ops);
					LogUtil.d("同步发现好友，插入数据库");
				}
			}catch(Exception e){
				LogUtil.e("同步发现好友，插入数据库 Exception", e);
			}
			}catch(Exception e){
				LogUtil.e("同步发现好友  doFindNubeContact Exception", e);
				return;
			}finally{
				if(appCursor != null){
					appCursor.close();
				}
			}
		}else if(appCursor == null){

			LogUtil.d("同步发现好友  appCursor == null ");
			return ;
		}else{
			appCursor.close();
		}
		LogUtil.d("同步发现好友  success");
	}
	
	/**
	 * Requires an OK HTTP result and a JSON status of "0"; otherwise it throws. The body passes
	 * through removeDoublet before parsing, and "response" is itself a JSON string that is parsed
	 * a second time.
	 */
	private void doSyncPostData(Uri updateUri,ArrayList<ContentProviderOperation> ops,List<String> list)throws Exception {
		SyncResult result = doHttpAction(list, false);
		if(!result.isOK()){
			throw new Exception("调用接口失败");
		}
		LogUtil.d("调用接口成功");
		String ret_code = "";
		try{
			String bodyString = result.getResult();
			LogUtil.d(" 返回数据： "+ bodyString);
			bodyString = SearchAccoutResult.removeDoublet(bodyString);
			LogUtil.d(" 返回数据排重后： "+ bodyString);
			JSONObject respObject = new JSONObject(bodyString);
			ret_code = respObject.optString("status");
			
			LogUtil.d("ret_code:"+ret_code);
			if("0".equals(ret_code)){
				//获取发现好友
				JSONObject responJsonObject = new JSONObject(respObject.getString("response"));
				// A missing or non-array "users" field throws and aborts all updates for this
				// pass.
				JSONArray jsonArray = (JSONArray)responJsonObject.get("users");
				if(jsonArray != null && jsonArray.length() > 0){
					for(int i=0;i<jsonArray.length();i++){
						try{
							// One bad user entry is logged and skipped; the others are still
							// queued.
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							ContentValues values = new ContentValues();
							values.put("nickname", jsonObject.optString("nickName"));
							values.put("headUrl", jsonObject.optString("headUrl"));
							
							String mobileString = jsonObject.optString("mobile");
							// The number falls back to "phone" when "mobile" is empty.
							if(TextUtils.isEmpty(mobileString)){
								 mobileString = jsonObject.optString("phone");
								 LogUtil.d("phone number:"+mobileString);
							}else {
								LogUtil.d("mobile number:"+mobileString);
							}
							

							values.put("number", mobileString);
							values.put("sex",CommonUtil.getSex(jsonObject.optString("gender")));
							// Each update targets only rows whose nubeNumber matches and whose
							// isDeleted is 0.
							ops.add(ContentProviderOperation
									.newUpdate(updateUri).withValues(values)
									.withSelection(" nubeNumber = ? AND isDeleted=0",new String[]{ jsonObject.optString("nubeNumber")}).build());
							
						}catch(Exception e)
						{
							LogUtil.e("同步发现好友组装参数出错", e);
						}
					}
				}
			}else if(!"0".equals(ret_code)){
				throw new Exception("接口调用成功，但是接口返回失败");
			}
			return;
		}catch (JSONException e) {
			throw e;
		}
	}
	
	/**
	 * 获取自己的详细信息
	 * @param list
	 * @param isNumber
	 * @return
	 */
	private SyncResult doHttpAction(List<String> list,Boolean isNumber){
		// Always called here with isNumber false; the request is delegated to GetSelfInfo.
		return GetSelfInfo.doHttpAction(list, isNumber);
	}
}
