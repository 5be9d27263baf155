/*
 * Client-side agent that binds a service in the app's own package, obtains a RealAuthManager from
 * its binder, and reports results through the abstract onInit and onAuthenticate callbacks. init
 * registers a broadcast receiver and then calls initHandler, which builds the Handler and
 * Messenger before binding. After that, server replies (via the Messenger), connection callbacks
 * and token-change broadcasts all reach the caller as Messages on that one handler. The shared
 * fields mStatus (NULL, INITED, RELEASE) and mOperation (NULL, INIT, AUTH) gate init, setUserInfo,
 * authenticate and getAuthenticateInfo. When the service disconnects, the agent rebinds and
 * replays an authenticate call that was cached in the meantime.
 */
package cn.obvolor.authentication.agent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import cn.obvolor.authentication.server.AuthManager;
import cn.obvolor.authentication.server.AuthenticateInfo;
import cn.obvolor.authentication.server.RealAuthManager;
import cn.obvolor.log.CustomLog;
import cn.obvolor.log.LogcatFileManager;

/**
 * 鉴权sdk，对外接口<br>
 *
 */
public abstract class AuthenticationAgent {

	private final String TAG = "AuthenticationAgent";
	/**
	 * Action added to the receiver's IntentFilter, and checked again in onReceive.
	 */
	private final String AUTH_INFO_CHANGED = "cn.obvolor.authentication.authinfochange";
	
	//manager一核、内核interface
	private RealAuthManager mRealAuthManager;
	
	//返回码
	private class ReturnCode {
		//成功
		public static final int SUCCESS = 0;
		
		//失败
		public static final int FAILED = 1;
	}	
			
	//状态码
	private class StatusCode {
		//sdk初始化后状态
		public static final int INITED = 1;
		
		//sdk初始化前状态和sdk释放后状态
		public static final int NULL = 0;
		
		//sdk将要释放状态
		public static final int RELEASE = 2;
	}
	
	//操作码
	private class OperationCode {
		//初始化操作
		public static final int INIT = 1;

		//鉴权操作
		public static final int AUTH = 2;
		
		//空闲状态
		public static final int NULL = 0;
	}
		
	//消息码
	private class MsgWhat {
		//鉴权成功
		public static final int AUTH_SUC = 0;

		//鉴权失败
		public static final int AUTH_FAILED = 1;
		
		//初始化成功
		public static final int INIT_SUC = 2;

		//初始化失败
		public static final int INIT_FALIED = 3;
	}

	
	/**
	 * Becomes INITED only in onServiceConnected, after a manager has been obtained, and becomes
	 * RELEASE in release().
	 */
	private int mStatus = StatusCode.NULL;             	//当前状态码
	/**
	 * init sets this to INIT and authenticate sets it to AUTH; each handler case, release() and
	 * the authenticate exception path reset it to NULL. While it is not NULL, init, setUserInfo,
	 * authenticate and getAuthenticateInfo refuse to run.
	 */
	private int mOperation = OperationCode.NULL;	   	//当前操作
	/**
	 * True from onServiceDisconnected until the next onServiceConnected finishes; it separates a
	 * reconnect, which replays cached auth, from the first connect, which posts INIT_SUC.
	 */
	private boolean mIsConnecting = false;				//当前是否正在连接服务
	private Context mContext;
	private Handler mClientHandler;	        			//消息处理handler
	private Messenger mClientMessenger;			   		//消息发送messenger
	private String mUserCenterUrl;						//usercenterurl
	/**
	 * Holds at most one authenticate call made while reconnecting; a later call overwrites an
	 * earlier one.
	 */
	private CacheAuthParams mCacheAuthParams = new CacheAuthParams();
	
	/**
	 * 缓存鉴权参数类<br>
	 *
	 */
	private class CacheAuthParams{
		/**
		 * doCachedAuth replays only when this is true; clearCachedAuthParams resets it once a
		 * manager has accepted the call.
		 */
		public boolean isCached = false;

		public String token = null;

		public String imei = null;

		public String appKey = null;

		public String account = null;

		public String password = null;

		public String productId = null;

		public String appType = null;
	}
	
	/**
	 * 发起sdk初始化.<br>
	 * 
	 * @param context
	 *            上下文
	 * 
	 * @return 返回码，参见ReturnCode
	 */
	public int init(Context context) {
		// The return value only says whether init was accepted; the outcome of binding arrives
		// later through onInit.
		int rc = ReturnCode.SUCCESS;
		if (mOperation != OperationCode.NULL) {
			CustomLog.d(TAG, "初始化时，状态不合法 mOperation = " + mOperation);
			rc = ReturnCode.FAILED;
		} else {
			// Already initialized: nothing is rebound or re-registered, rc stays SUCCESS and
			// onInit is not called again.
			if (mStatus == StatusCode.INITED) {
				CustomLog.d(TAG, "初始化时，状态不合法 mStatus = " + mStatus);
			} else {
				CustomLog.d(
						TAG,
						"初始化时，状态合法，开始初始化 from threadid = "
								+ Thread.currentThread().getId() + " mOperation = "
								+ mOperation + "; mStatus = " + mStatus);
				// INIT is set before binding because bindService and the connection callbacks post
				// INIT_FALIED only while mOperation is INIT.
				mOperation = OperationCode.INIT;
				mContext = context;
				// 注册那个广播接收器
				this.registerBroadcastReceiver(mContext);
		        // On a non-main thread, initHandler ends in Looper.loop(), which does not return
		        // until that looper quits, so the logging lines below run only after that.
		        initHandler();
		        LogcatFileManager.getInstance().setLogDir("jmeetingsdk");
		        LogcatFileManager.getInstance().start("cn.obvolor.jmeetingsdkagent");
			}
		}
		return rc;
	}
	
	private void initHandler(){
		CustomLog.d(TAG, "initHandler from threadid = " + Thread.currentThread().getId());
		boolean isMainThread = false;
		// new Handler() with no arguments uses the calling thread's Looper, so a worker thread
		// must call Looper.prepare() before the handler is created.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			isMainThread = true;
		} else {
			isMainThread = false;
		}

		if (isMainThread != true) {
			CustomLog.d(TAG,
					"初始化子线程handler from threadid = " + Thread.currentThread().getId());
			Looper.prepare();
			CustomLog.d(TAG,
					"初始化子线程handler end from threadid = " + Thread.currentThread().getId());
		} else {
			CustomLog.d(TAG,
					"初始化主线程handler from threadid = " + Thread.currentThread().getId());
		}
		// Every case first resets mOperation to NULL, so a new init or authenticate is accepted
		// even when the result is then dropped.
		mClientHandler = new Handler() {
			@Override
			public void handleMessage(Message msgFromServer) {
				CustomLog.d(TAG, "收到服务器的消息 from threadid = "
						+ Thread.currentThread().getId());
				switch (msgFromServer.what) {
				case MsgWhat.AUTH_SUC: {// 鉴权成功
					CustomLog.d(TAG, "收到服务器的消息 AUTH_SUC mOperation:" + mOperation + ",mStatus:" + mStatus);
					mOperation = OperationCode.NULL;
					// Results are passed on only while INITED, so replies that arrive after
					// release() are ignored.
					if (mStatus == StatusCode.INITED) {
						//获取鉴权信息对象
						Bundle bundle =msgFromServer.getData();
						// The class loader is set so the AuthenticateInfo Parcelable can be
						// unmarshalled. When the message came from the broadcast path, the bundle
						// is the broadcast extras, and getParcelable returns null if they carry no
						// "authinfo".
						bundle.setClassLoader(AuthenticateInfo.class.getClassLoader()); 
						AuthenticateInfo authInfo = (AuthenticateInfo) bundle
								.getParcelable("authinfo");
						CustomLog.d(TAG, "得到服务器认证信息");

						// 鉴权成功
						onAuthenticate(ReturnCode.SUCCESS, authInfo);
					}
				}
					break;
				case MsgWhat.AUTH_FAILED: {// 鉴权失败
					CustomLog.d(TAG, "收到服务器的消息 AUTH_FAILED mOperation:" + mOperation + ",mStatus:" + mStatus);
					mOperation = OperationCode.NULL;
					if (mStatus == StatusCode.INITED) {
						//获取鉴权信息对象
						Bundle b =msgFromServer.getData();
				        b.setClassLoader(AuthenticateInfo.class.getClassLoader()); 
						AuthenticateInfo bb = (AuthenticateInfo) b.getParcelable("authinfo");
						// 鉴权失败
						if(bb!=null){
							onAuthenticate(bb.getStatus(), bb);
						}else{
							AuthenticateInfo elseinfo=new AuthenticateInfo();
							elseinfo.setStatus(1);
							elseinfo.setMessage("其他异常");
							onAuthenticate(ReturnCode.FAILED, elseinfo);
						}
						
					}
				}
					break;
				case MsgWhat.INIT_SUC: {// 初始化成功
					CustomLog.d(TAG, "收到服务器的消息 INIT_SUC mOperation:" + mOperation + ",mStatus:" + mStatus);
					mOperation = OperationCode.NULL;
					if (mStatus == StatusCode.INITED) {
						onInit(ReturnCode.SUCCESS);
					}
				}
					break;
				case MsgWhat.INIT_FALIED: {// 初始化失败
					CustomLog.d(TAG, "收到服务器的消息 INIT_FALIED mOperation:" + mOperation + ",mStatus:" + mStatus);
					mOperation = OperationCode.NULL;
					// Unlike the other cases, this one fires in the NULL status too, because bind
					// and connect failures happen before INITED is ever set.
					if(mStatus != StatusCode.RELEASE){
						onInit(ReturnCode.FAILED);
					}
				}
					break;
				}
				super.handleMessage(msgFromServer);
			}
		};

		// onServiceConnected hands this Messenger to the service, so server replies run
		// handleMessage above.
		mClientMessenger = new Messenger(mClientHandler);

		// Binding happens after the handler exists, because the connection callbacks and the
		// bind-failure path post to mClientHandler.
		this.bindService(mContext);

		if (isMainThread != true) {
			CustomLog.d(TAG, "initHandler end from threadid = "
					+ Thread.currentThread().getId());
			Looper.loop();
		} else {
			CustomLog.d(TAG, "initHandler end from threadid = "
					+ Thread.currentThread().getId());
		}
	}
	
	/**
	 * 初始化结果回调接口<br>
	 * 
	 * @param returnCode
	 *            初始化结果
	 */
	public abstract void onInit(int returnCode);
	
	/**
	 * 设置用户信息，不可用传null.<br>
	 * 
	 * @param imei
	 *            设备号
	 * 
	 * @param appKey
	 *            appkey
	 * 
	 * @param account
	 *            用户id
	 * 
	 * @param password
	 *            密码
	 * 
	 * @param productId
	 *            产品id
	 * 
	 * @param appType
	 *            应用类型
	 * 
	 * @return 返回码，参见ReturnCode
	 */	
	
	public int setUserInfo(String userCenterUrl,
		String imei, 
		String appKey, 
		String account, 
		String password, 
		String productId, 
		String appType) {
		int returnCode = ReturnCode.SUCCESS;
		try {
			// The checks run in this order: status, then pending operation, then manager presence.
			// Any exception from the manager is mapped to FAILED, and mOperation is never changed
			// here.
			if (mStatus != StatusCode.INITED) {
				CustomLog.d(TAG, "setUserInfo，状态不合法 mStatus:"+mStatus);
				returnCode = ReturnCode.FAILED;
			} else if(mOperation != OperationCode.NULL) {
				CustomLog.d(TAG, "setUserInfo，状态不合法 mOperation:"+mOperation);
				returnCode = ReturnCode.FAILED;
			} else {
				if(mRealAuthManager == null){
					CustomLog.d(TAG, "setUserInfo，mRealAuthManager == null ");
					returnCode = ReturnCode.FAILED;
				}else{
					// The return code comes straight from the manager; no handler message is
					// involved.
					returnCode = mRealAuthManager.setUserInfo(userCenterUrl, imei, appKey, account, password, productId, appType);
				}	
			}
		} catch (Exception e) {
			CustomLog.d(TAG, "setUserInfo，Exception  " + e);
			returnCode = ReturnCode.FAILED;
		}

		return returnCode;
	}
	
	/**
	 * 设置用户信息，不可用传null.<br>
	 * 
	 * @param imei
	 *            设备号
	 * 
	 * @param appKey
	 *            appkey
	 * 
	 * @param account
	 *            用户id
	 * 
	 * @param password
	 *            密码
	 * 
	 * @param productId
	 *            产品id
	 * 
	 * @param appType
	 *            应用类型
	 * 
	 * @return 返回码，参见ReturnCode
	 */	
	public int setUserInfo(
		String imei, 
		String appKey, 
		String account, 
		String password, 
		String productId, 
		String appType) {
		// Passing null as the user-center URL to the seven-argument form.
		return setUserInfo(null, imei, appKey, account, password, productId, appType);
	}

	
	/**
	 * 释放sdk，进入后，sdk将不可用<br>
	 * 
	 */
	public void release() {
		CustomLog.d(TAG, "release");
        try {
			// Order matters: the operation is dropped and the manager released before unbinding,
			// and mStatus becomes RELEASE so that late connection callbacks and handler results
			// are ignored.
			this.unRegisterBroadcastReceiver(mContext);
			mOperation = OperationCode.NULL;
			if (mRealAuthManager != null) {
				mRealAuthManager.release();
				mRealAuthManager = null;
			}
			if (mContext != null) {
				unBindService(mContext);
			}
			mStatus = StatusCode.RELEASE;
			mIsConnecting = false;
        } catch (Exception e) {
	    	CustomLog.d(TAG, "release Exception "+e);
	    }
	}
	
	/**
	 * 获取认证信息.<br>
	 * 
	 * @return 认证信息
	 */
	public AuthenticateInfo getAuthenticateInfo() {
		CustomLog.d(TAG, "getAuthenticateInfo");
		// Stays null when not INITED, when an operation is pending, when there is no manager, or
		// when the manager throws.
		AuthenticateInfo cout = null;
		try {
			if (mStatus != StatusCode.INITED) {
				CustomLog.d(TAG, "setUserInfo，状态不合法 mStatus:"+mStatus);
			} else if(mOperation != OperationCode.NULL) {
				CustomLog.d(TAG, "setUserInfo，状态不合法 mOperation:"+mOperation);
			} else {
				if(mRealAuthManager != null){
					cout = mRealAuthManager.getAuthenticateInfo();
				}	
			}
		} catch (Exception e) {
			CustomLog.d(TAG, "getAuthenticateInfo，Exception异常  " + e);
			cout = null;
		}
		return cout;
	}
	
	/**
	 * 鉴权结果回调接口<br>
	 * 
	 * @param returnCode
	 *            鉴权结果
	 * 
	 * @param authenticateInfo
	 *            认证信息
	 */
	public abstract void onAuthenticate(int returnCode,
			AuthenticateInfo authenticateInfo);
	
	/**
	 * 设置usercenter url<br>
	 * 
	 * @param userCenterUrl
	 *            usercenterurl
	 */
	public void setUserCenterUrl(String userCenterUrl) {
		// authenticate reads this field on each call; the setUserInfo overloads take their own URL
		// argument instead.
		this.mUserCenterUrl = userCenterUrl;
	}
	
	/**
	 * 发起认证，不可用传null.<br>
	 * 
	 * @param token
	 *            认证token
	 * 
	 * @return 返回码，参见ReturnCode
	 */
	public int authenticate(String token) {
		// Only the token is sent; device and user fields go through as null.
		return authenticate(token, null, null, null, null, null, null);
	}
	
	/**
	 * 发起认证，不可用传null.<br>
	 * 
	 * @param token
	 *            认证token
	 * 
	 * @param imei
	 *            设备号
	 * 
	 * @param appKey
	 *            appkey
	 * 
	 * @param account
	 *            用户id
	 * 
	 * @param password
	 *            密码
	 * 
	 * @param productId
	 *            产品id
	 * 
	 * @param appType
	 *            应用类型
	 * 
	 * @return 返回码，参见ReturnCode
	 */
	public int authenticate(String token, String imei, String appKey, String account,
			String password, String productId, String appType) {
		// On the caching path this stays FAILED even though the call is queued; the result of the
		// replay reaches the caller only through onAuthenticate.
		int returnCode = ReturnCode.FAILED;
		if (mOperation != OperationCode.NULL || mStatus != StatusCode.INITED) {
			CustomLog.e(TAG, "鉴权时，状态不合法 mOperation = " + mOperation
					+ "; mStatus = " + mStatus);
			returnCode = ReturnCode.FAILED;
		} else {
			CustomLog.d(TAG,
					"鉴权时，状态合法，开始鉴权 from threadid = "
							+ Thread.currentThread().getId());
			try {
				if (mRealAuthManager == null) {
					// 如果正在连接服务器,先保存下来，连接上直接调用
					if(mIsConnecting){
						CustomLog.e(TAG, "缓存cacheAuthParams");
						this.cacheAuthParams(token, imei, appKey, account, 
								password, productId, appType);
					}else{
						returnCode = ReturnCode.FAILED;
					}
				} else {
					// AUTH is set before the call so that server replies and broadcasts with code
					// 1 or 2 are treated as answers to this call; the catch block restores NULL.
					mOperation = OperationCode.AUTH;
					returnCode = mRealAuthManager.authenticate(token, mUserCenterUrl, imei, appKey, account,
							password, productId, appType);
					// The cache is cleared once the manager call returns, whatever code it
					// returned, so a queued call is replayed only once. If the manager throws, the
					// cache is not cleared.
					this.clearCachedAuthParams();
				}
			} catch (Exception e) {
				CustomLog.d(TAG, "鉴权时，Exception异常  " + e);
				mOperation = OperationCode.NULL;
				returnCode = ReturnCode.FAILED;
			}
		}
		return returnCode;
	}

	/**
	 * Goes through the same state gates as the public authenticate; onServiceConnected calls it
	 * only on a reconnect, after mStatus is INITED.
	 */
	private void doCachedAuth(){
		if(mCacheAuthParams.isCached){
			this.authenticate(mCacheAuthParams.token, mCacheAuthParams.imei, mCacheAuthParams.appKey, mCacheAuthParams.account,
					mCacheAuthParams.password, mCacheAuthParams.productId, mCacheAuthParams.appType);
		}
	}

	private void cacheAuthParams(String token, String imei, String appKey, String account,
			String password, String productId, String appType){
		mCacheAuthParams.isCached = true;  
		mCacheAuthParams.token = token;
		mCacheAuthParams.imei = imei;
		mCacheAuthParams.appKey = appKey;
		mCacheAuthParams.account = account;
		mCacheAuthParams.password = password;
		mCacheAuthParams.productId = productId;
		mCacheAuthParams.appType = appType;
	}

	private void clearCachedAuthParams(){
		mCacheAuthParams.isCached = false;
		mCacheAuthParams.token = null;
		mCacheAuthParams.imei = null;
		mCacheAuthParams.appKey = null;
		mCacheAuthParams.account = null;
		mCacheAuthParams.password = null;
		mCacheAuthParams.productId = null;
		mCacheAuthParams.appType = null;
	}
	
	
	private void bindService(Context context){

		CustomLog.d(TAG, "bindService from threadid = "
				+ Thread.currentThread().getId());
		try{
			Intent intent = new Intent("android.intent.action.AuthenticationService");
			// Setting the package turns the action intent into one that bindService accepts on
			// Android 5.0 and later, and limits it to a service in the app's own package.
			intent.setPackage(context.getPackageName());
			boolean result = context.bindService(intent, connUseAIDL, Context.BIND_AUTO_CREATE);
			// A false result posts INIT_FALIED only during init; when a rebind fails, nothing is
			// posted and mIsConnecting stays true.
			if (!result) {
				if(mOperation == OperationCode.INIT){
					CustomLog.e(TAG, "bindService failed");
					Message msg = Message.obtain();
					msg.what = MsgWhat.INIT_FALIED;
					mClientHandler.sendMessage(msg);					
				}
			}
		} catch(Exception e){
			CustomLog.d(TAG, "bindService end Exception"+e);
		}

		CustomLog.d(TAG, "bindService end from threadid = "
				+ Thread.currentThread().getId());
	}

	private void unBindService(Context context){
		try {
			// unbindService throws IllegalArgumentException when the connection is not bound; this
			// is caught and logged.
			context.unbindService(connUseAIDL);
		} catch (Exception e) {
			CustomLog.d(TAG, "unBindService Exception"+e);
		}
	}

	private ServiceConnection connUseAIDL = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			CustomLog.d("ServiceConnection", "onServiceConnected() from threadid = "
					+ Thread.currentThread().getId());
			if (mStatus == StatusCode.RELEASE) {
				CustomLog.e(TAG, "ServiceConnection mStatus: " + mStatus);
				return;
			}
			// With a null binder, the first connection always reports INIT_FALIED, while a
			// reconnect reports it only if an init is pending.
			if (service == null) {
				if(!mIsConnecting){
					Message msg = Message.obtain();
					msg.what = MsgWhat.INIT_FALIED;
					mClientHandler.sendMessage(msg);
				} else {
					if(mOperation == OperationCode.INIT){
						Message msg = Message.obtain();
						msg.what = MsgWhat.INIT_FALIED;
						mClientHandler.sendMessage(msg);
					}
				}
			} else {
				Bundle bundle = new Bundle();
				// The client Messenger goes to the service inside the bundle passed to
				// getInstance.
				bundle.putParcelable("messenger",mClientMessenger);
				try {
					mRealAuthManager = AuthManager.Stub.asInterface(service).getInstance(bundle);
				} catch (Exception e) {
					CustomLog.e(TAG, "ServiceConnection Exception: " + e);
					if (!mIsConnecting || mOperation == OperationCode.INIT) {
						Message msg = Message.obtain();
						msg.what = MsgWhat.INIT_FALIED;
						mClientHandler.sendMessage(msg);
					}
					mIsConnecting = false;
					return;
				}
				
				// INITED is set only after getInstance succeeds, so a failed connect leaves the
				// public calls gated.
				mStatus = StatusCode.INITED;
				
				// The first connect posts INIT_SUC for onInit; a reconnect replays any cached auth
				// and does not call onInit.
				if(!mIsConnecting){
					Message msg = Message.obtain();
					msg.what = MsgWhat.INIT_SUC;
					mClientHandler.sendMessage(msg);
				} else {
					// sdk恢复状态
					doCachedAuth();
				}
			}
			mIsConnecting = false;
		}
		

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

			CustomLog.d("ServiceConnection", "onServiceDisconnected() from threadid = "
					+ Thread.currentThread().getId());

			if (mStatus == StatusCode.RELEASE) {
				CustomLog.e(TAG, "onServiceDisconnected StatusCode: " + mStatus);
				return;
			}
			
			// Any pending operation is turned into a failure message before the reconnect starts.
			if(mOperation == OperationCode.INIT){
				Message msg = Message.obtain();
				msg.what = MsgWhat.INIT_FALIED;
				mClientHandler.sendMessage(msg);
			} else if(mOperation == OperationCode.AUTH){
				Message msg = Message.obtain();
				msg.what = MsgWhat.AUTH_FAILED;
				mClientHandler.sendMessage(msg);
			}
			
			//重连
			mIsConnecting = true;
			mRealAuthManager = null;
			bindService(mContext);
		}
	};
	
	// ***************************
		// ****** 鉴权信息变更广播
		// *****************************
		private void registerBroadcastReceiver(Context context) {
			CustomLog.d(TAG, "registerBroadcastReceiver from threadid = "
					+ Thread.currentThread().getId());
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(AUTH_INFO_CHANGED);
				// On API 33 and later the flagged overload is used with RECEIVER_NOT_EXPORTED, so
				// the system does not deliver broadcasts from other apps to this receiver.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					context.registerReceiver(mAuthInfoChangedBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(mAuthInfoChangedBroadcastReceiver, filter);
				}
			} catch (Exception e) {
				CustomLog.d(TAG, "registerBroadcastReceiver exception" + e);
			}
			CustomLog.d(TAG, "registerBroadcastReceiver end from threadid = "
					+ Thread.currentThread().getId());
		}

		private void unRegisterBroadcastReceiver(Context context){
			try{
				context.unregisterReceiver(mAuthInfoChangedBroadcastReceiver);
			} catch( Exception e) {
				CustomLog.d(TAG, "unRegisterBroadcastReceiver Exception"+e);
			}
		}
		
		private BroadcastReceiver mAuthInfoChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(AUTH_INFO_CHANGED)) {
					CustomLog.d(TAG, "收到鉴权token更新广播 from threadid = "
							+ Thread.currentThread().getId());
					Bundle bundle = new Bundle();
					bundle = intent.getExtras();
					// A missing "result" defaults to 2 and takes the failure branch. Code 0 posts
					// AUTH_SUC even when no authenticate is pending; codes 1 and others post only
					// while AUTH is pending.
					int code = bundle.getInt("result",2);
					Message msg = Message.obtain();
					String log = null;
					if (0 == code) {
						log = "收到鉴权token更新广播:更新token";
						
						CustomLog.d(TAG, log);
						msg.what = MsgWhat.AUTH_SUC;
						
					} else if (1 == code) {
						log = "收到鉴权token更新广播:token有效";
						CustomLog.d(TAG, log);
						if (mOperation == OperationCode.AUTH) {
							msg.what = MsgWhat.AUTH_SUC;
						} else {
							return;
						}
					} else {
						log = "收到鉴权token更新广播：获取token失败";
						CustomLog.d(TAG, log);
						if (mOperation == OperationCode.AUTH) {
							msg.what = MsgWhat.AUTH_FAILED;
						} else {
							return;
						}
					}
					// All extras are forwarded, and the handler reads "authinfo" from them.
					msg.setData(bundle);
					mClientHandler.sendMessage(msg);
				}
			}
		};	
}
