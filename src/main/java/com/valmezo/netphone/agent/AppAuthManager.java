/*
 * Drives login through an authentication agent: appAuth stores the account, password and an
 * optional listener and starts the agent, and the agent's callbacks finish the flow. All state is
 * static and shared by every caller: the agent, its init flag, the pending credentials and the
 * listener. The order is init, then onInit with code 0 calls auth, then onAuthenticate saves the
 * returned identity and token in the preference store and releases the agent. A failure goes to
 * the pending listener once or, when none is set, to a broadcast asking the user to log in again;
 * invalidToken uses this path to re-authenticate with stored credentials.
 */
package com.valmezo.netphone.agent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.obvolor.authentication.agent.AuthenticationAgent;
import cn.obvolor.authentication.server.AuthenticateInfo;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

public class AppAuthManager {

	private static AuthenticationAgent authenticationAgent = null;
	/**
	 * Set only by a successful onInit; auth is called directly only while it is true.
	 */
	private static boolean initSucc = false;
	public static AppAuthManager authMgr = null;
	private static Context mContext = null;
	
	private static String mAccount = "";
	private static String mPassword = "";
	
	/**
	 * Notified at most once per attempt, because each callback clears it after calling
	 * onAuthCompleted.
	 */
	private static  onAuthListener mListener = null;
	
	public interface onAuthListener {
		void onAuthStart();
		void onAuthCompleted(int valueCode,String appType);
	}
	
	/**
	 * Rebuilds the manager whenever the agent is gone, as after each appRelease; the constructor
	 * starts a fresh init.
	 */
	public static AppAuthManager getInstance() {
		if (authMgr == null || authenticationAgent ==null ) {
			authMgr = null;
			authenticationAgent = null;
			initSucc = false;
			authMgr = new AppAuthManager();
		}

		return authMgr;
	}
	
	public void setAuthListener(onAuthListener listener) {
		mListener = listener;
	}
	
	public AppAuthManager() {
		LogUtil.d("AppAuthManager 初始化");
		mContext = NetPhoneApplication.getContext();
		
		authenticationAgent = new AuthenticationAgent() {
			
			@Override
			public void onInit(int valueCode) {
				
				LogUtil.d("收到初始化回应 valueCode:" + valueCode);
				LogUtil.d("收到初始化回应 account:" + mAccount);
				// Code 0 means the agent is ready; auth then sends the credentials saved by
				// appAuth.
				if (valueCode == 0) {
					initSucc = true;		
					//初始化成功后传入用户信息
					auth();
				} else {
					initSucc = false;
					if(mListener != null){
						mListener.onAuthCompleted(valueCode, "");
						mListener = null;
						appRelease();
					}else {
						//平台认证里出现异常，刷新token，需要给予用户提示，并且引导用户进入登陆页面
						appRelease();
						sendReloginBroadcast();
					}
				}
				
				
			}
			
			@Override
			public void onAuthenticate(int valueCode, AuthenticateInfo authInfo) {
				LogUtil.d("收到鉴权回应 valueCode = " + valueCode);
				LogUtil.d("获取服务端的AuthInfo authInfo == null : " + (authInfo == null));
				// Success needs both code 0 and a non-null info object; anything else takes the
				// failure branch.
				if (valueCode == 0 && authInfo != null) {
					//认证成功,保存认证信息
					String nubeNumber = authInfo.getNubeNumber();
					String accessTokenId = authInfo.getAccessToken();
					String mobileNumber = authInfo.getMobile();
					String nickName = authInfo.getNickname();
					LogUtil.d( String.format("统一认证 nubeNumber = %s", nubeNumber));
					DaoPreference daoPre = NetPhoneApplication.getPreference();
					
					 daoPre.setKeyValue(PrefType.LOGIN_NUMBER_CHANGE, CommonUtil.testChangeLoginNumber(nubeNumber +""));
					 
					 daoPre.setKeyValue(PrefType.BEFORE_LOGIN_NUMBER, nubeNumber);//保存登录时候的号码
					daoPre.setKeyValue(PrefType.USER_NICKNAME, nickName);
					daoPre.setKeyValue(PrefType.LOGIN_NUBENUMBER, nubeNumber);
					daoPre.setKeyValue(PrefType.LOGIN_MOBILE, mobileNumber);
					// Saves the password as given to appAuth, which invalidToken later reads back
					// to log in again.
					daoPre.setKeyValue(PrefType.LOGIN_PASSWORD, mPassword);
					daoPre.setKeyValue(PrefType.LOGIN_ACCESSTOKENID, accessTokenId);
					daoPre.setKeyValue(PrefType.LOGIN_USER_UUID, authInfo.getUid());
					String apptype = authInfo.getAppType();
					if(mListener != null){
						mListener.onAuthCompleted(valueCode, apptype);
						mListener = null;
					}
					// The agent is released after each successful authentication, so the next
					// appAuth goes through getInstance and a new init.
					appRelease();
					// For these terminal types the new token is also passed to the P2P SDK, but
					// only while the kicked-offline dialog flag reads "false".
					if(CommonConstant.DEV_TERMINAL_TYPE.equals(apptype) 
							|| CommonConstant.DEV_TERMINAL_TYPE_PC.equals(apptype)
							|| CommonConstant.DEV_TERMINAL_TYPE_BBS.equals(apptype)){
						String offsite = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_OFFSITE_TIP, "false");
						LogUtil.d("登陆账号 apptype " + apptype + " 被踢对话框是否弹出 " + offsite);
						if ("false".equals(offsite)) {
							LogUtil.d("被踢对话框没有弹出，更新SDK token");
							AppP2PAgentManager.updateToken(accessTokenId);
						}
					}
				} else {
					//认证失败，需要给予用户提示，并且引导用户进入登陆页面(无提示)
					if(mListener != null){
						mListener.onAuthCompleted(valueCode, "");
						mListener = null;
						appRelease();
					}else {
						//平台认证里出现异常，刷新token，需要给予用户提示，并且引导用户进入登陆页面
						appRelease();
						sendReloginBroadcast();
					}
				}
			}
		};
		//init
		int ret = authenticationAgent.init(mContext);
		LogUtil.d("init ret = " + ret);
	}
	
	private static void sendReloginBroadcast(){
		Intent intent = new Intent(BizConstant.TOKEN_INVALID_LOGIN_ACTION);
		NetPhoneApplication.getContext().sendBroadcast(intent);
	}
	
	/**
	 * Example: with an agent present but not yet initialised, init is called and onInit then calls
	 * auth with these credentials. After a successful authentication the agent is null, so
	 * getInstance builds a new one whose init leads to auth the same way.
	 */
	public static synchronized void appAuth(String account, String pwd,onAuthListener listener) {
		LogUtil.d(String.format("account = %s", account));
		mAccount = account;
		mPassword = pwd;
		mListener = listener;
		if(mListener != null){
			mListener.onAuthStart();
		}
		if (authenticationAgent != null) {
			if (!initSucc) {
				//init
				int ret = authenticationAgent.init(mContext);
				LogUtil.d("init ret = " + ret);
			} else {
				auth();
			}
			
		} else {
			LogUtil.d("authenticationAgent == null");
			getInstance();
		} 
	}
	
	/**
	 * Releases only an agent whose init succeeded, then drops it so that getInstance will build a
	 * new one.
	 */
	public void appRelease() {
		if (authenticationAgent != null && initSucc) {
			authenticationAgent.release();
			authenticationAgent = null;
			initSucc = false;
		}
		
	}
	
	/**
	 * Does nothing when either credential is empty. Otherwise it passes the agent's current access
	 * token, or null when the agent holds no info, to authenticate; the result comes back through
	 * onAuthenticate.
	 */
	private static void auth() {
		LogUtil.d(String.format("account = %s", mAccount));
		if (TextUtils.isEmpty(mAccount) || TextUtils.isEmpty(mPassword)) {
			return;
		}
		String userCenterUrl = UrlConstant.getCommUrl(PrefType.KEY_USER_CENTER_URL);
		String token  = null;
		String imei = CommonConstant.COMMOM_SERIAL_NUM;
		String appId = null;
		String account = mAccount;
		String password = mPassword; // LOGIN_PASSWORD (UserUtil) already holds the password's MD5
		String platform = "all";
		String apiVersion = CommonConstant.DEV_TERMINAL_TYPE;
		if (authenticationAgent != null) {
			authenticationAgent.setUserInfo(userCenterUrl, imei, appId, account, password, platform, apiVersion);
			AuthenticateInfo authInfo = authenticationAgent.getAuthenticateInfo();
			if (authInfo != null) {
				token = authInfo.getAccessToken();
			}
			int ret = authenticationAgent.authenticate(token);//参数为null或则对象
			LogUtil.d("authenticate ret : " + ret);
		}
		
	}
	
	/**
	 * Handles a token the server rejected. It returns without acting when error is 0, when no
	 * number or password is stored (as after logOff) or while the kicked-offline dialog is shown.
	 * Otherwise, with autologin it re-authenticates with no listener, so a failure ends in the
	 * relogin broadcast; without autologin the broadcast is sent at once.
	 */
	public static synchronized void invalidToken(String token, int error, boolean autologin){
		LogUtil.d(String.format("type = %s  autologin = %s", error, autologin));
		//1/判断是否存在账号密码
		String account = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		String password = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_PASSWORD, "");
		if(error == 0 || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
			return;
		}
		//2/判断是否在被踢框弹出
		String offsite = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_OFFSITE_TIP, "");
		if("true".equals(offsite)){
			LogUtil.d("被踢对话框弹出，暂不获取token");
			return;
		}
		//3/判断是否要自动登录
		if(autologin){
			appAuth(account, password,null);
		}else {
			sendReloginBroadcast();
		}
	}
	
}
