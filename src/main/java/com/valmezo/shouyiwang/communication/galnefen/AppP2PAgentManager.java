/*
 * Wraps the galnefen connection SDK client for the app's audio and video calls. It drives the
 * sequence Init → Login → Logout → Uninit, places, answers and hangs up calls, and passes SDK
 * events on to the rest of the app as broadcasts, toasts and activity starts. Each SDK callback
 * (the On... methods) packs its arguments into a ";"-joined string and posts it to the Handler,
 * whose handleMessage parses the string and acts on it. Login progress is an integer in the static
 * statesLogin, written in this class only through setStatesLogin; autoLogin and autoLogOut read it
 * to pick the next SDK call, and the asynchronous OnInit, OnLogin and OnLogout results advance it.
 * Most public methods first call getCheck, which needs a network, recreates a null client and
 * reloads credentials from curUI.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.galnefen.connectevent.api.CommonGalnefenConnSDKAPI_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConnCB_V2_2;
import com.galnefen.connectevent.api.ICommonGalnefenConn_V2_2;
import com.galnefen.connectevent.base.CallingData;
import com.galnefen.connectevent.base.ManageLog;
import com.galnefen.connectevent.sdk.CbEventIdDef;
import com.galnefen.connectevent.sdk.StringUtils;
import com.galnefen.connectevent.utils.CallAudioPlayer;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.data.GalnefenCallData;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.BroadCastUtils;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.sip.constant.CallManageConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：呼叫相关类
 */
public class AppP2PAgentManager implements ICommonGalnefenConnCB_V2_2 {
    /**
     * Handler what-codes for local work: 99 shows msg.obj as a toast, and 3 reruns autoLogOut,
     * posted with a delay when logout has to wait.
     */
    public static final int HANDLER_WHAT_SHOWTOST=99;
    public static final int HANDLER_WHAT_LOGOUTING = 3;
    /**
     * Static SDK handle shared by all guarded methods. The constructor and initClient always
     * replace it, checkClient fills it only when it is null, and the static updateToken uses it
     * directly.
     */
    public static ICommonGalnefenConn_V2_2 client;
    public static final String TAG = "galnefen-DemoActivity";
    public static final boolean isDebug = false;
    /**
     * The call currently being placed or received. setMakeCallData replaces it, and the ON_RING,
     * ON_CONNECT and ON_NEWCALL handlers change it. It is serialized with Gson into the call
     * broadcasts and into the new-call activity's extra.
     */
    public GalnefenCallData callData = new GalnefenCallData();
    /**
     * Signed-in user whose appkey, name, uid and video number become APP_KEY, nickName, password
     * and nubeNum in initData.
     */
    public static UserInfo curUI;
    /**
     * Static so that the static helpers and the callbacks can reach it; the context from the most
     * recently constructed manager replaces any earlier one.
     */
    private static Context mContext = null;
    /**
     * Cleared by stopRing; read and set through isDisconnectedRing and setDisconnectedRing.
     */
    public static boolean isDisconnectedRing = false;
    /**
     * Changed only by setMute after the SDK returns 0, so it reflects the last mute change the SDK
     * accepted.
     */
    public static boolean isMute = false;
    /**
     * Login progress read by autoLogin, autoLogOut and canCall. autoLogin treats 1 as needing
     * Init, 2 as needing Login, and 3 and 4 as logged in.
     */
    public static int statesLogin=OutCallUtil.BS_UNInit;

    /**
     * Creating the client registers this object as the receiver of every SDK callback. initData
     * then loads the credentials that later Login calls need.
     */
    public AppP2PAgentManager(Context con) {
        LogUtil.d("AppP2PAgentManager");
        mContext = con;
        // The application context outlives any activity passed in as con.
        client = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(mContext.getApplicationContext(), this);
        initData();
    }
    /**
     * Always builds a new client bound to this callback and overwrites the static one, unlike
     * checkClient.
     */
    public void initClient(){
         client = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(mContext.getApplicationContext(), this);
    }
    public void initData() {
        // Reloads the user only when something is missing: no user yet, or an empty appkey, number
        // or password. An example is after ON_UNREGISTER clears nubeNum and password.
        if (curUI == null || TextUtils.isEmpty(APP_KEY) || TextUtils.isEmpty(nubeNum) || TextUtils.isEmpty(password)) {
            if (UserUtil.userInfo == null) {
                UserUtil.initUserInfo();
            }
            curUI = UserUtil.userInfo;
        }
        // Runs whenever curUI exists, so values set through the setters or by ON_REGISTER are
        // overwritten from curUI on the next guarded call.
        if(curUI !=null) {
            APP_KEY = curUI.getAppkey();
            nickName = curUI.getName();
            password = curUI.getUid();
            nubeNum = curUI.getVideoNum();
        }
    }

    /**
     * Gate used by nearly every SDK-facing method. It returns true only when a network is
     * connected, and then ensures the client and refreshes the credentials. Otherwise it toasts
     * the setting_internet text and returns false, and the caller skips its SDK call.
     */
    public boolean getCheck(){
        boolean netsuccess=true;
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            checkClient();
            initData();
        }else{
            netsuccess=false;
            sendMessage(HANDLER_WHAT_SHOWTOST,mContext.getString(R.string.setting_internet));
        }
        return  netsuccess;
    }

    public void checkClient() {
        if (client == null) {
            client = CommonGalnefenConnSDKAPI_V2_2.CreateCommonGalnefenConn(mContext.getApplicationContext(), this);
        }
    }

    /**
     * Starts the SDK. The final result arrives later in OnInit, whose ON_INTI handler moves the
     * state to UnLogin and calls setLogin.
     */
    private void setInit() {
        LogUtil.begin("");
        if(getCheck()) {
            int code = client.Init("");
            switch (code) {
                case 0:
                    break;
                // On -1, writes the config asset to storage (a failure is only logged), resets the
                // state and lets autoLogin retry from whatever state it then reads.
                case -1:
                    try {
                        copyGalnefenConnectConfig(mContext);
                        setStatesLogin(OutCallUtil.BS_UNInit);
                    } catch (IOException e) {
                        LogUtil.d("AppP2PAgentManager---setInit", "复制SDK配置文件失败");
                        setStatesLogin(OutCallUtil.BS_UNInit);
                    }
                    autoLogin();
                    break;
                case -2://已经初始化
                    LogUtil.d("AppP2PAgentManager---handler", "已经初始化");
                    // The next step after init is Login, so the state must read UnLogin before
                    // setLogin runs.
                    setStatesLogin(OutCallUtil.BS_UnLogin);
                    setLogin();
                    break;
                case 1:
                    break;
                case 2://调用太快
                    LogUtil.d("调用太快");
                    break;
                case 3://无网络
                    sendMessage(HANDLER_WHAT_SHOWTOST,"无网络");
                    break;
                case -3:
                    break;
            }
            LogUtil.d("setInit执行"+code);
        }
        LogUtil.end("");
    }

    /**
     * Releases the SDK after logout; setLogout and the ON_LOGOUT handler call it once logout has
     * succeeded. Codes 0 and -2 both leave the state at UNInit.
     */
    private void setUnInit() {
        LogUtil.begin("");
        if(getCheck()) {
            int code = client.Uninit();
            switch (code) {
                case 0:
                    setStatesLogin(OutCallUtil.BS_UNInit);
                    break;
                case -1:
                    break;
                case -2:
                    setStatesLogin(OutCallUtil.BS_UNInit);
                    break;
                case 1:
                    break;
                case 2://调用太快
                    LogUtil.d("调用太快");
                    break;
                case 3://无网络
                    sendMessage(HANDLER_WHAT_SHOWTOST,"无网络");
                    break;
            }
            LogUtil.d("setUnInit执行"+code);
        }
        LogUtil.end("");
    }

    /**
     * Registers with the appkey and uid. The assigned number arrives in OnRegister, and the
     * ON_REGISTER handler logs in with it at once.
     */
    public void  setRegister() {
        if(getCheck()) {
            client.Register(APP_KEY, password);
            LogUtil.d("setRegister执行");
        }
    }

    /**
     * The result arrives in OnUnregister. On "0" the handler clears nubeNum and password, which
     * the next getCheck reloads from curUI.
     */
    public void setUnRegister() {
        if(getCheck()) {
            client.Unregister(APP_KEY, nubeNum, password);
            LogUtil.d("setUnRegister执行");
        }
    }

    /**
     * A synchronous -3 is handled like a finished login: the state moves to the logged-in value,
     * the number is published and the audio service is bound, as in ON_LOGIN with -3. A -2 means
     * the SDK is not initialized, so the state falls back to UNInit for autoLogin to redo Init.
     */
    private void setLogin() {
        if(getCheck()) {
            int code = client.Login(APP_KEY, nubeNum, password, nickName, userUniqueIdentifer);
            switch (code) {
                case 0:
                    break;
                case -5:
                    break;
                case -4:
                    sendMessage(HANDLER_WHAT_SHOWTOST,"登陆号码不合法");
                    break;
                case -3:
                    setStatesLogin(OutCallUtil.BS_Connect2GalnefenNet);
                    NetPhoneApplication.setNubeNum(nubeNum);
                    CallAudioPlayer.getInstance().bindPlayAudioSvc(mContext);
                    break;
                case -2:
                    setStatesLogin(OutCallUtil.BS_UNInit);
                    break;
                case -1:
                    sendMessage(HANDLER_WHAT_SHOWTOST,"参数不合法");
                    break;
                case 1:
                    break;
                case 2://调用太快
                    LogUtil.d("调用太快");
                    break;
                case 3://无网络
                    sendMessage(HANDLER_WHAT_SHOWTOST,"无网络");
                    break;
            }
            LogUtil.d("setLogin执行");
        }
    }

    /**
     * Codes 0 and -3 both count as logged out and continue with setUnInit. A -2 only marks the SDK
     * as uninitialized, without calling Uninit.
     */
    public void setLogout() {
        if(getCheck()) {
            int code = client.Logout();
            switch (code) {
                case 0:
                    setStatesLogin(OutCallUtil.BS_UnLogin);
                    setUnInit();
                    break;
                case -1:
                    break;
                case -3:
                    setStatesLogin(OutCallUtil.BS_UnLogin);
                    setUnInit();
                    break;
                case -2:
                    setStatesLogin(OutCallUtil.BS_UNInit);
                    break;
                case 1:
                    break;
                case 2://调用太快
                    LogUtil.d("调用太快");
                    break;
                case 3://无网络
                    sendMessage(HANDLER_WHAT_SHOWTOST,"无网络");
                    break;
            }
            LogUtil.d("setLogout执行");
        }
    }

    /**
     * Passed as the unique-identifier argument of Login and LoginWithToken. It stays "1" unless
     * setUserUniqueIdentifer changes it.
     */
    private String userUniqueIdentifer = "1";
    /**
     * Credentials that initData fills from curUI; they stay empty strings until a user is
     * available.
     */
    private String APP_KEY = "";
    private String nickName = "";
    private String password = "";
    private String nubeNum = "";
    /**
     * Delay in milliseconds before HANDLER_WHAT_LOGOUTING reruns autoLogOut.
     */
    int delayMillisCheck = 3000;

    /**
     * Reports statesLogin only when getCheck passes. Offline it returns BS_UNInit, so autoLogin,
     * autoLogOut and canCall see an uninitialized SDK whenever the network is down.
     */
    public int getLoginStatus() {
        LogUtil.begin("");
        int states=OutCallUtil.BS_UNInit;
        if(getCheck()) {
            states = statesLogin;
        }
        LogUtil.end("states="+states);
        return states;
    }

    /**
     * States 3 and 4 are the two logged-in states that autoLogin recognizes. Any other state,
     * including the offline result, returns false.
     */
    public boolean canCall() {
        LogUtil.begin("");
        boolean canCall = false;
        int conStatus = getLoginStatus();
        if ((conStatus == 3 || conStatus == 4)) {
            canCall = true;
        }
        LogUtil.end("canCall="+canCall);
        return canCall;
    }

    /**
     * Moves login forward one step from the current state. Init and Login finish asynchronously,
     * and their handlers call setLogin or update the state, so each call continues from where the
     * last one stopped. Nothing happens while a call is active.
     */
    public void autoLogin() {
        LogUtil.begin("");
        if (!OutCallUtil.isCalling()) {
            int conStatus = getLoginStatus();
            switch (conStatus) {
                case 1:
                    setInit();
                    break;
                case 2:
                    setLogin();
                    break;
                case 3:
                    LogUtil.d("autoLogIn","登录成功但未关联坐席");
                    break;
                case 4:
                    LogUtil.d("autoLogIn","登录成功且关联坐席成功");
                    break;
            }
        } else {
            LogUtil.d("PushManager--->autoLogin", "正在通话中,不需检查通话sdk");
        }
        LogUtil.end("");
    }

    /**
     * Steps toward logout: it uninitializes in state 1 and logs out in states 3 and 4. In state 2
     * it re-posts itself after delayMillisCheck, 3000 ms, repeating for as long as the state reads
     * 2 and no call is active. A failed ON_LOGOUT uses the same retry.
     */
    public void autoLogOut() {
        LogUtil.begin("");
        if (!OutCallUtil.isCalling()) {
            int conStatus = getLoginStatus();
            switch (conStatus) {
                case 1:
                    setUnInit();
                    break;
                case 2:
                    handler.sendEmptyMessageDelayed(HANDLER_WHAT_LOGOUTING, delayMillisCheck);
                    break;
                case 3:
                    LogUtil.d("autoLogOut","登录成功但未关联坐席");
                    setLogout();
                    break;
                case 4:
                    LogUtil.d("autoLogOut","登录成功且关联坐席成功");
                    setLogout();
                    break;
            }
        } else {
            LogUtil.d("PushManager--->autoLogin", "正在通话中,禁止退出");
        }
        LogUtil.end("");
    }

    /**
     * 应用只有一个呼叫管理类：NetPhoneApplication.onCreate创建的p2pAgentMgr。
     */
    public static AppP2PAgentManager getInstance() {
        // The static init and updateToken reach the manager only through this field of the
        // application.
        return NetPhoneApplication.p2pAgentMgr;
    }

    /**
     * 准备好SDK客户端；登录由随后的Login()进行。
     */
    public static void init() {
        getInstance().checkClient();
    }

    public void Login() {
        // Same as autoLogin: one step from the current state, and nothing during a call.
        autoLogin();
    }

    public void Logout() {
        autoLogOut();
    }

    /**
     * 带随路信令cad的呼叫；失败时与makeCall(videoId, calltype)一样提示并通知。
     */
    public void makeCall(String videoId, int calltype, String cad) {
        // The caller supplies cad, and the display name is taken from callData as it stands. Any
        // nonzero code goes through setMakeCallFail, which also closes the video view for
        // callData's doctor id.
        if (getCheck()) {
            int code = client.MakeCall(videoId, calltype, callData.getName(), cad, OutCallUtil.PRIORITY_DEFAULT);
            ManageLog.E(TAG, "MakeCall=" + StringUtils.makecallResult(code));
            if (code != 0) {
                setMakeCallFail("呼叫失败：" + StringUtils.makecallResult(code));
            }
        }
    }

    public void MonitorCall(String videoId, int calltype, String cad) {
        if (getCheck()) {
            // The result is only logged; there is no failure path.
            int code = client.MonitorCall(videoId, calltype, cad);
            ManageLog.E(TAG, "MonitorCall=" + StringUtils.makecallResult(code));
        }
    }

    /**
     * 0：来电会被本端自动拒接（系统电话正在振铃或通话，见ON_NEWCALL）；1：不会。
     */
    public int GetAutoRefuseIncomingCallStatus() {
        // TelephonyManager reports 1 while ringing and 2 during a call. Either one means the phone
        // line is busy, which matches the automatic hangup in ON_NEWCALL.
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephony.getCallState();
        return (2 == state || 1 == state) ? 0 : 1;
    }

    public void SendShortMsg(String number, String content) {
        if (getCheck()) {
            // number must parse as a decimal int; otherwise parseInt throws NumberFormatException
            // before the SDK is called.
            int code = client.SendShortMsg(Integer.parseInt(number), content);
            ManageLog.D(TAG, "SendShortMsg=" + code);
        }
    }

    /**
     * 一键拜访消息：以在线通知发给对方视讯号。
     */
    public void sendOKVMessage(String nubeNumber, String body) {
        if (getCheck()) {
            // The delivery result arrives in OnSendOnlineNotify as "result;seq".
            int code = client.SendOnlineNotify(nubeNumber, body);
            ManageLog.D(TAG, "sendOKVMessage=" + code);
        }
    }

    /**
     * 账号换了新token：用它重新登录通话SDK。
     */
    public static void updateToken(String token) {
        AppP2PAgentManager mgr = getInstance();
        if (mgr.getCheck()) {
            // Uses the static client and the manager's credentials as getCheck has just refreshed
            // them. The outcome comes back through OnLoginWithToken.
            int code = client.LoginWithToken(mgr.APP_KEY, token, mgr.nubeNum, mgr.nickName, mgr.userUniqueIdentifer);
            ManageLog.D(TAG, "LoginWithToken=" + code);
        }
    }

    public void SwitchCamera(int cameraId) {
        if(getCheck()) {
            client.SwitchCamera(cameraId);
        }
        ManageLog.D(TAG, "client initVedioSurface=");
    }

    /**
     * 设置视频渲染view
     *
     * @param localSurface  本地视频渲染view
     * @param remoteSurface 远程视频渲染view
     */
    public void initVedioSurface(SurfaceView localSurface, SurfaceView remoteSurface) {
        if(getCheck()) {
            client.initVedioSurface(localSurface, remoteSurface);
        }
        ManageLog.D(TAG, "client initVedioSurface=");
    }

    public void StopCameraPreview() {
        if(getCheck()) {
            client.StopCameraPreview();
        }
        ManageLog.D(TAG, "client StopCameraPreview=");
    }

    public void EnableCamera(boolean isenable) {
        if(getCheck()) {
            // The code is looked up in the unregister-reason text table for the log line only.
            int result = client.EnableCamera(isenable);
            ManageLog.D(TAG, "client EnableCamera=" + result + ":" + StringUtils.UnRegisterReason(result + ""));
        }
    }

    public boolean setMute(boolean mute) {
        if(getCheck()) {
            LogUtil.d("设置是否静音","");
            // isMute changes only when the SDK accepts the change with 0. Offline or on an error
            // it is left as it was and false is returned.
            int result = client.EnableMute(mute);
            ManageLog.D(TAG, "client setMute=" + result + ":" + StringUtils.UnRegisterReason(result + ""));
            if (result == 0) {
                isMute = mute;
                return true;
            }
        }
        return false;
    }

    public void setMuteRing(boolean isMute) {
        if(getCheck()) {
            // The argument goes straight to EnableRing; the result is only logged.
            int result = client.EnableRing(isMute);
            ManageLog.D(TAG, StringUtils.UnRegisterReason(result + ""));
            ManageLog.D(TAG, "client setMuteRing=" + result);
        }
    }

    /**
     * Stops the local ring and clears isDisconnectedRing, with or without a network.
     */
    public void stopRing() {
        ManageLog.D("ring", "stopRing");
        // Called only for getCheck's side effects, either a credential refresh or the no-network
        // toast; stopping the player does not depend on its result.
        getCheck();
        CallAudioPlayer.getInstance().stopPlay();
        isDisconnectedRing = false;
        ManageLog.D("ring", "stopRing");
    }

    public Uri ringUri = null;

    /**
     * Plays ringUri only when the network is up and a URI has been set. Status 1 uses the player's
     * ring mode, except on one device model, which uses startPlay with 1 like every other status.
     */
    public void startRing(int status) {
        ManageLog.D("ring", "startRing");
        LogUtil.begin("");
        if(getCheck()) {
            if (null != ringUri) {
                LogUtil.d("开始响铃", "铃声为:" + ringUri);
                ManageLog.D("slk", "ringUri2=" + ringUri);
                if (status == 1) {
                    // Build.MODEL is compared exactly, so any other model string takes the
                    // startRing path.
                    if (Build.MODEL.equals("ZTE U930HD")) {
                        CallAudioPlayer.getInstance().startPlay(ringUri, 1);
                    } else {
                        LogUtil.d("slk", "CallAudioPlayer.getInstance().startRing(ringUri)");
                        CallAudioPlayer.getInstance().startRing(ringUri);
                    }
                } else {
                    CallAudioPlayer.getInstance().startPlay(ringUri, 1);
                }
            }
        }
        ManageLog.D("ring", "startRing");
        LogUtil.end("");
    }

    /**
     * On success confirmAppVideoStatus gets "1"; OnDisconnect later sends "0". Offline, with no
     * client, or on a nonzero code, it returns false.
     */
    public boolean AnswerCall(int type) {
        if(getCheck()) {
            if (null != client) {
                int code = client.AnswerCall(type);
                if (0 == code) {
                    OutCallUtil.confirmAppVideoStatus(mContext, "1");
                    return true;
                } else {
                    ManageLog.D(TAG, "client AnswerCall=" + code);
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the SDK returns 0. Offline or with no client it returns false without
     * hanging up.
     */
    public boolean HangupCall(int reason) {
        LogUtil.d("HangupCall");
        boolean isHanguiCall = false;
        if(getCheck()) {
            if (null != client) {
                int code = client.HangupCall(reason);
                if (0 == code) {
                    isHanguiCall = true;
                }
                ManageLog.D(TAG, "HangupCall return Code = " + code);
            }
        }
        return isHanguiCall;
    }

    /**
     * Prepares callData for an outgoing call, with a JSON cad holding the user's mobile and
     * nickname. The cad is {} when curUI is null, and a failing put keeps only the keys written
     * before it. No SDK call happens here.
     */
    public void setMakeCallData(String doctorId, String videoId, int calltype, String name, String openFireAccount, String logo) {
        JSONObject obj = new JSONObject();
        if (null != curUI) {
            try {
                obj.put(OutCallUtil.NEW_CALL_DATA_SUB_KEY_MOBILE, curUI.getPhone());
                obj.put(OutCallUtil.NEW_CALL_DATA_SUB_KEY_NICKNAME, curUI.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String cad = obj.toString();
        LogUtil.d("makeCall videoId:" + videoId + " calltype:" + calltype + " cad:"
                + cad);
        // A fresh object, so Sid, status and media format from a previous call do not carry over.
        callData = new GalnefenCallData();
        callData.setDoctorId(doctorId);
        callData.setVideoId(videoId);
        callData.setLogo(logo);
        callData.setName(name);
        callData.setCallType(calltype);
        callData.setSzExtendSignalInfo(cad);
        callData.setOpenFireAccount(openFireAccount);
    }

    /**
     * Places a call with an empty cad and priority 1, taking the caller name from callData.
     * Failure codes become toasts through setMakeCallFail. A -100 or any unlisted nonzero code
     * also restarts the login path.
     */
    public void makeCall(String videoId, int calltype) {
        LogUtil.begin("");
        if(getCheck()) {
            LogUtil.d("开始呼叫", "videoId=" + videoId + "&calltype=" + calltype);
            int code = client.MakeCall(videoId, calltype, callData.getName(), "", 1);
            ManageLog.E(TAG, "client MakeCall=" + code);
            ManageLog.E(TAG, "MakeCall=" + StringUtils.makecallResult(code));
            switch (code) {
                case OutCallUtil.DISCONNECTED_4_ACD_UN_PERMIT:
                    setMakeCallFail("坐席未允许呼叫");
                    break;
                case OutCallUtil.DISCONNECTED_4_CAD_TOO_LONG:
                    setMakeCallFail("随路信令太长  【随路信令长度<128字节】");
                    break;
                case OutCallUtil.DISCONNECTED_4_CALLED_WRONG:
                    setMakeCallFail("被叫不合法");
                    break;
                case OutCallUtil.DISCONNECTED_4_CALLTYPE_WRONG:
                    setMakeCallFail("呼叫类型不合法");
                    break;
                case OutCallUtil.DISCONNECTED_4_CALL_SELF:
                    setMakeCallFail("自己呼叫自己");
                    break;
                case OutCallUtil.DISCONNECTED_4_DEST_NULL:
                    setMakeCallFail("被叫号或随路信令为空");
                    break;
                case OutCallUtil.DISCONNECTED_4_LOGOUT:
                    setMakeCallFail("用户未登录");
                    break;
                case OutCallUtil.DISCONNECTED_4_LOCAL_CONNECTING:
                    setMakeCallFail("本端正在通话中");
                    break;
                case OutCallUtil.DISCONNECTED_4_WLAN_NOK:
                    setMakeCallFail("网络不可用");
                    break;
                // -100 means the channel connection dropped: the state resets to UNInit and
                // NetPhoneApplication.setSDKLogin is called.
                case -100:
                    setMakeCallFail("通道连接断开,请稍后再试");
                    setStatesLogin(OutCallUtil.BS_UNInit);
                    NetPhoneApplication.setSDKLogin();
                    break;
                case 0:
                    break;
                // Unlisted failures call autoLogin, which reruns Init or Login according to the
                // state it reads.
                default:
                    setMakeCallFail("呼叫失败："+StringUtils.makecallResult(code));
                    autoLogin();
                    break;
            }
            LogUtil.d("makeCall return Code = " + code);
            // Analytics events are counted on every attempt made with a network, whether or not
            // code was 0. Audio and audio-video call types each add their own event.
            MobclickAgent.onEvent(mContext, UmengEventConstant.EVENT_P2P_CALL);
            if (calltype == OutCallUtil.CT_SIP_AUDIO) {
                MobclickAgent.onEvent(mContext, UmengEventConstant.EVENT_P2P_IPCALL);
            }
            if (calltype == OutCallUtil.CT_SIP_AV) {
                MobclickAgent.onEvent(mContext, UmengEventConstant.EVENT_P2P_VEDIOCALL);
            }
        }else{
            setMakeCallFail(mContext.getString(R.string.setting_internet));
            setStatesLogin(OutCallUtil.BS_UNInit);
            NetPhoneApplication.setSDKLogin();
        }
        LogUtil.end("");
    }

    /**
     * Shared failure path: it sends the ordered broadcast, posts the toast through the Handler and
     * closes the video view for callData's doctor id.
     */
    private void setMakeCallFail(String error) {
        LogUtil.begin("");
        BroadCastUtils.sendOrderedBroadcast(mContext, "action_galnefen_connection_fail");
        sendMessage(HANDLER_WHAT_SHOWTOST, error);
        OutCallUtil.closeVideo(mContext, getCallData().getDoctorId());
        LogUtil.end("");
    }

    /**
     * Posts to the Handler so that toasts and state changes run on its thread, whatever thread the
     * caller is on; each call creates a new Message.
     */
    public void sendMessage(int mywhat, String myobj) {
        Message msg = new Message();
        msg.what = mywhat;
        msg.obj = myobj;
        handler.sendMessage(msg);
    }

    /**
     * new Handler() with no Looper argument binds to the Looper of the thread that constructs this
     * manager, so every case below runs there in posting order.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WHAT_LOGOUTING:
                    autoLogOut();
                    break;
                case HANDLER_WHAT_SHOWTOST:
                    String text = (String) msg.obj;
                    CommonUtil.showToast(text);
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_LOG_UPLOAD_CALL_BACK: // the log upload's result, for the maintenance menu (MiJiView)
                    mContext.sendBroadcast(new Intent(mContext.getPackageName()
                            + ".android.eventcb_galnefen_android_on_log_upload_call_back")
                            .putExtra("KEY_BROADCAST_INTENT_DATA", (String) msg.obj));
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_SDK_DEBUG_CALL_BACK: // the SDK's debug info, for the maintenance menu's overlay (MiJiView)
                    BroadCastUtils.sendCallBroadcase(mContext, mContext.getPackageName()
                            + ".android.eventcb_galnefen_android_on_sdk_debug_call_back", (String) msg.obj);
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_CDRNOTIFY: // a finished call's record (CDR): the dial pad's call list and the chat's record
                    com.valmezo.netphone.ui.activity.ipcall.OutCallUtil.convertCDR2Chat((String) msg.obj);
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_NEWONLINENOTIFY: // "sender;text" of an online notify: a watching device's ("SM3HK:") is house keeping
                case CbEventIdDef.GALNEFEN_ANDROID_ON_NEW_SHORT_MSG_ARRIVE: // "sender;text" of a short message: the netphone message download (SipMessageReceiver)
                    // Splits at the first ';' only, so a text that contains ';' stays whole. For
                    // example, "100;a;b" gives sender "100" and text "a;b".
                    String[] shortMsg = ((String) msg.obj).split(";", 2);
                    // Only online notifies can carry the house-keeping prefix. The six-character
                    // prefix is cut off, the rest is parsed as JSON and the sender is added. For
                    // example, "100;SM3HK:{\"k\":1}" broadcasts {"k":1,"sender":"100"}.
                    if (msg.what == CbEventIdDef.GALNEFEN_ANDROID_ON_NEWONLINENOTIFY && shortMsg[1].startsWith("SM3HK:")) {
                        try {
                            BroadCastUtils.sendCallBroadcase(mContext, CallManageConstant.SIPEVENT_ACTION_HOUSE_KEEPING,
                                    new JSONObject(shortMsg[1].substring(6)).put("sender", shortMsg[0]).toString());
                        } catch (JSONException e) {
                            LogUtil.e("看家消息无法解析:" + shortMsg[1], e);
                        }
                    } else {
                        // Short messages and other notifies are broadcast with the text only; the
                        // sender part is dropped.
                        BroadCastUtils.sendCallBroadcase(mContext, CallManageConstant.RECEIVED_SHORT_MSG, shortMsg[1]);
                    }
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_INTI:
                    LogUtil.d("AppP2PAgentManager---handler","ON_INTI");
                    // OnInit sends the reason as a string. Only "0" counts as success and moves on
                    // to Login.
                    String nReason = (String) msg.obj;
                    if (nReason.equals("0")) {
                        LogUtil.d("AppP2PAgentManager---handler","初始化完成");
                        setStatesLogin(OutCallUtil.BS_UnLogin);
                        setLogin();
                    } else {
                        LogUtil.d("AppP2PAgentManager---handler",
                                "Init失败：" + StringUtils.logoutReason(nReason + ""));
                    }
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_UNINIT:
                    LogUtil.d("AppP2PAgentManager---handler","ON_UNINIT");
                    // A failed uninit still resets the state to UNInit; on success the state stays
                    // as setUnInit already set it.
                    String onUnInitReason = (String) msg.obj;
                    if (!onUnInitReason.equals("0")) {
                        LogUtil.d("AppP2PAgentManager---handler",
                                "unInit失败：" + StringUtils.logoutReason(onUnInitReason + ""));
                        setStatesLogin(OutCallUtil.BS_UNInit);
                    }else{
                        LogUtil.d("AppP2PAgentManager---handler", "unInit成功");
                    }
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_REGISTER:
                    LogUtil.d("AppP2PAgentManager---handler","ON_REGISTER");
                    // OnRegister sends "reason;number" and writes "null" for an empty number, so
                    // arr[1] always exists.
                    String[] arr = ((String) msg.obj).split(";");
                    ManageLog.E(TAG, "ON_REGISTER="
                            + StringUtils.registerResult(arr[0]));
                    if (arr[0].equals("0")) {
                        LogUtil.d("AppP2PAgentManager---handler","注册成功");
                        // The new number is used for an immediate Login here. The next getCheck
                        // replaces it from curUI when a user is loaded.
                        nubeNum = arr[1];
                        NetPhoneApplication.setNubeNum(nubeNum);
                        int login = client.Login(APP_KEY, nubeNum, password, nickName, userUniqueIdentifer);
                        ManageLog.E(TAG, "Login=" + login + ";" + StringUtils.initReason(login));
                        if (login == 0) {
                            CommonUtil.showToast(nubeNum + "登录成功");
                        } else {
                            CommonUtil.showToast(nubeNum + "登录失败:" + StringUtils.initReason(login));
                        }
                    } else {
                        LogUtil.d("AppP2PAgentManager---handler","注册失败" + arr[0]);
                    }
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_UNREGISTER:
                    LogUtil.d("AppP2PAgentManager---handler","ON_UNREGISTER");
                    ManageLog.E(TAG, "case GALNEFEN_ANDROID_ON_UNREGISTER---");
                    ManageLog.E(TAG, StringUtils.onUnRegisterResult((String) msg.obj));
                    if(((String) msg.obj).equals("0")){
                        nubeNum = "";
                        password = "";
                    }
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_LOGIN:
                    LogUtil.d("AppP2PAgentManager---handler","ON_LOGIN");
                    // "0" is a fresh login and also starts P2PService. "-3" (already logged in)
                    // sets the same state without starting the service. Any other code is only
                    // logged, and parseInt throws if the text is not an integer.
                    String loginResult = (String) msg.obj;
                    if (loginResult.toString().equals("0")) {
                        setStatesLogin(OutCallUtil.BS_Connect2GalnefenNet);
                        NetPhoneApplication.setNubeNum(nubeNum);
                        CallAudioPlayer.getInstance().bindPlayAudioSvc(mContext);
                        // the notification's buttons; started once logged in (explicit: Android 5+)
                        mContext.startService(new Intent(mContext, P2PService.class));
                        LogUtil.d("AppP2PAgentManager---handler",nubeNum + "登录成功");
                    } else {
                        if (loginResult.toString().equals("-3")) {
                            setStatesLogin(OutCallUtil.BS_Connect2GalnefenNet);
                            NetPhoneApplication.setNubeNum(nubeNum);
                            CallAudioPlayer.getInstance().bindPlayAudioSvc(mContext);
                            LogUtil.d("AppP2PAgentManager---handler",nubeNum + "已经登录");
                        } else {
                            LogUtil.d("AppP2PAgentManager---handler",
                                    "登录失败:" + StringUtils.initReason(Integer.parseInt(loginResult.trim())));
                        }
                    }
                    ManageLog.E(TAG, "ON_LOGIN=" + StringUtils.machOnLoginReason(((String) msg.obj)));
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_LOGOUT:
                    LogUtil.d("AppP2PAgentManager---handler","ON_LOGOUT");
                    // Every logout result stops the ring first.
                    stopRing();
                    String mynReason = (String) msg.obj;
                    // "0" and "-3" both finish the logout by uninitializing. Every other result,
                    // "-2" included, retries autoLogOut after delayMillisCheck.
                    if (mynReason.equals("0")) {
                        setStatesLogin(OutCallUtil.BS_UnLogin);
                        StringUtils.logoutReason(mynReason + "");
                        setUnInit();
                    }else if(mynReason.equals("-3")) {
                        setStatesLogin(OutCallUtil.BS_UnLogin);
                        StringUtils.logoutReason(mynReason + "");
                        setUnInit();
                    } else if (mynReason.equals("-2")) {
                        handler.sendEmptyMessageDelayed(HANDLER_WHAT_LOGOUTING, delayMillisCheck);
                    }else{
                        handler.sendEmptyMessageDelayed(HANDLER_WHAT_LOGOUTING, delayMillisCheck);
                    }
                    ManageLog.D(TAG, "ON_LOGOUT=" + msg.obj);
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_RING:
                    LogUtil.d("AppP2PAgentManager---handler","ON_RING");
                    ManageLog.D(TAG, "ON_RING=" + msg.obj);
                    // Marks callData as ringing (0) before it is serialized into the call-begin
                    // broadcast.
                    callData.setStatus(0);
                    String content = new Gson().toJson(callData);
                    BroadCastUtils.sendCallBroadcase(mContext, "galnefen_android_on_make_call_begin", content);
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_CONNECT:
                    LogUtil.d("AppP2PAgentManager---handler","ON_CONNECT");
                    // Set before parsing, so that autoLogin and autoLogOut stay idle for the whole
                    // call.
                    OutCallUtil.setCalling(true);
                    // 格式: mediaFormat;Sid
                    String ConnectStr = (String) (msg.obj);
                    if (!TextUtils.isEmpty(ConnectStr)) {
                        // Limit -1 keeps trailing empty fields, so "1;" still yields two parts and
                        // parts[1] exists.
                        String[] parts = ConnectStr.split(";", -1);
                        String mediaFormat = parts[0];
                        String Sid = parts[1];
                        callData.setSid(Sid);
                        CallingData.setStatus(2);
                        // An empty media format leaves the previous value in callData.
                        if (!TextUtils.isEmpty(mediaFormat.trim())) {
                            callData.setMediaFormat(Integer.parseInt(mediaFormat));
                        }
                        String content2 = new Gson().toJson(callData);
                        BroadCastUtils.sendCallBroadcase(mContext, "galnefen_action_on_connect", content2);
                    }
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_DISCONNECT:
                    LogUtil.d("AppP2PAgentManager---handler","ON_DISCONNECT");
                    // Cleared before the payload check, so login steps resume even when the
                    // payload is empty.
                    OutCallUtil.setCalling(false);
                    String DisconnectStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(DisconnectStr)) {
                        CallingData.setStatus(-1);
                        String[] parts = DisconnectStr.split(";", -1);
                        String disconnectReason = (parts[0]);
                        String Sid = (parts[1]);
                        // The broadcast carries JSON {"nReason":...,"Sid":...}, with both values
                        // as strings.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("nReason", disconnectReason);
                            if (Sid == null) Sid = "";
                            data.put("Sid", Sid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BroadCastUtils.sendCallBroadcase(mContext, "galnefen_action_on_disconnect", data.toString());
                    }
                    break;
                case CbEventIdDef.GALNEFEN_ANDROID_ON_NEWCALL:
                    LogUtil.d("AppP2PAgentManager---handler","ON_NEWCALL");

                    TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    int state = telephony.getCallState();
                    if (2 == state //TELEPHONY_SERVICE返回值 2--通话  1--响铃
                            || 1 == state) {
                        // HangupCall(0) goes through getCheck, so offline the call is not hung up;
                        // in both cases the break skips the incoming-call screen.
                        HangupCall(0);
                        LogUtil.d("系统电话在振铃/通话时 主动挂断电话");
                        break;
                    }

                    ManageLog.D(TAG, "ON_NEWCALL=" + msg.obj);
                    // OnNewcall writes "null" for empty fields because String.split drops trailing
                    // empty strings. Without that, an empty extend info would leave strArr with
                    // four entries. For example, an empty nickname and extend info arrive as
                    // "100;null;s1;1;null".
                    String[] strArr = msg.obj.toString().split(";");
                    String videoId = strArr[0];
                    String name = strArr[1];
                    String sid = strArr[2];
                    String CallType = strArr[3].trim();
                    String szExtendSignalInfo = strArr[4].trim();
                    // The activity starts in a new task because mContext need not be an activity.
                    Intent iNewCall = new Intent();
                    iNewCall.setClass(mContext, VoiceCallActivity.class);
                    callData.setName(name);
                    callData.setVideoId(videoId);
                    callData.setCallType(Integer.parseInt(CallType));
                    callData.setSid(sid);
                    callData.setStatus(1);
                    callData.setSzExtendSignalInfo(szExtendSignalInfo);
                    callData.setOpenFireAccount(szExtendSignalInfo.startsWith("{") ? new Gson().fromJson(szExtendSignalInfo, GalnefenCallData.class).getOpenFireAccount() : ""); // the vet's account, for confirmAppVideoStatus on answer
                    String content1 = new Gson().toJson(callData);
                    iNewCall.putExtra("NewCall", content1);
                    iNewCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(iNewCall);
                    break;
            }
        }
    };

    @Override
    public void OnAgentDisconnect(String guid, int reason, String agentNum) {
        String mynReason = guid + ";" + reason + ";" + agentNum;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_AGENTDISCONNECT, mynReason);

    }

    @Override
    public void OnCdrNotify(String cdrInfo) {
        // The CDR string is passed on unchanged; the handler gives it to convertCDR2Chat.
        ManageLog.E(TAG, "cdr come from jni="+cdrInfo);
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_CDRNOTIFY, cdrInfo);
    }

    @Override
    public void OnConnect(int mediaFormat, String Sid) {
        // OnConnect and OnDisconnect both pack "first;Sid", and the handler splits them with limit
        // -1.
        String mynReason = mediaFormat + ";" + Sid;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_CONNECT, mynReason);

    }

    @Override
    public void OnDisconnect(int nReason, String Sid) {
        String mynReason = nReason + ";" + Sid;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_DISCONNECT, mynReason);
        // This callback also acts directly, on the thread that invoked it, besides posting to the
        // Handler.
        OutCallUtil.confirmAppVideoStatus(mContext, "0");

    }

    @Override
    public void OnEnableCamera(int nReason, boolean status) {
        String mynReason = nReason + ";" + status;
    }

    @Override
    public void OnIM_NewMsgArrive(String msgType, String title, String sender, String msgId, String text, String thumUrl,
                                  String nikeName, String sendTime, int durationSec,long time) {
        String mynReason =msgType+";"+title+";"+sender+";"+msgId+";"+text+";"+thumUrl+";"+nikeName+";"+sendTime+";"+durationSec+";"+time;
        ManageLog.D("Demo",mynReason);
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_NEWMESSAGE, mynReason);
    }

    @Override
    public void OnIM_SendMessage(String msgid, int result, long time) {
        String mynReason = msgid + ";" + result + ";" + time;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_SENDMESSAGE, mynReason);
    }

    @Override
    public void OnIM_SendMessageComb(String msgid, int result, long time) {
        String mynReason = msgid + ";" + result + ";" + time;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_SENDMESSAGECOMB, mynReason);
    }

    @Override
    public void OnIM_UpLoadFileProcess(String msgid, int percent) {
        String str =msgid+";"+percent;
        ManageLog.E(TAG, "IM_OnUpLoadFileProcess="+msgid+":"+percent);
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_UPLOADFILEPROCESS, str);
    }

    @Override
    public void OnIM_Upload(String seqId, String urlJson) {
        String mynReason = seqId + ";;;;;" + urlJson;
        ManageLog.D("DemoActivity",  mynReason);
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_UPLOADFILE, mynReason);
    }

    @Override
    public void OnInit(int nReason) {
        String mynReason = nReason + "";
        ManageLog.E(TAG, "Init=" + nReason + ";" + StringUtils.initReason(nReason));
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_INTI, mynReason + "");
    }

    @Override
    public void OnUninit(int nReason) {
        String mynReason = nReason + "";
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_UNINIT, mynReason + "");
    }

    @Override
    public void OnLogin(int nReason) {
        String mynReason =nReason + "";
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_LOGIN, mynReason);
    }

    @Override
    public void OnLoginWithToken(int nReason, String token) {
        String mynReason = nReason + ";" + token;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_LOGIN_WITH_TOKEN, mynReason);
    }

    @Override
    public void OnLogout(int nReason) {
        String mynReason = nReason + "";
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_LOGOUT, mynReason);
    }

    @Override
    public void OnMakeCallQueuePos(String accessNum, int pos) {
        String mynReason=accessNum+";"+pos;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_SYSACDQUEUE, mynReason);
    }

    @Override
    public void OnNewMonicall(String szCallerNum, String szCallerNickname,
                              String Sid, int CallType, String szExtendSignalInfo) {
        // Empty fields become "null" so that the five-field string keeps all its fields when
        // split, as in OnNewcall.
        if (szCallerNum.equals("")) {
            szCallerNum = "null";
        }
        if (szCallerNickname.equals("")) {
            szCallerNickname = "null";
        }
        if (Sid.equals("")) {
            Sid = "null";
        }
        if (szExtendSignalInfo.equals("")) {
            szExtendSignalInfo = "null";
        }
        String newcall = szCallerNum + ";" + szCallerNickname + ";" + Sid + ";" + CallType + ";" + szExtendSignalInfo;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_NEW_MONITORCALL, newcall);
    }

    @Override
    public void OnNewOnlineNotify(String sender, String msg) {
        String mynReason = sender + ";" + msg;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_NEWONLINENOTIFY, mynReason);
    }

    @Override
    public void OnNewPermitUserCall(String guid, String agentNum, int callType) {
        String mynReason =guid+";"+agentNum+";"+callType;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_NEWPERMITUSERCALL, mynReason);
    }

    @Override
    public void OnNewShortMsgArrive(String sender, String msg) {
        String str=sender+";"+msg;
        ManageLog.E(TAG,"OnNewShortMsgArrive"+str);
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_NEW_SHORT_MSG_ARRIVE, str);
    }

    @Override
    public void OnNewUnPermitUserCall(String guid, String agentNum, int callType) {
        String str=guid+";"+agentNum+";"+callType;
        ManageLog.E(TAG,"OnNewUnPermitUserCall-guid="+guid+" agentNum="+agentNum+" callType="+callType);
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_NEWUNPERMITUSERCALL, str);
    }

    @Override
    public void OnNewcall(String szCallerNum, String szCallerNickname,
                          String Sid, int CallType, String szExtendSignalInfo) {
        // Empty values become "null" so that the handler's split always yields the five fields it
        // indexes.
        if (szCallerNum.equals("")) {
            szCallerNum = "null";
        }
        if (szCallerNickname.equals("")) {
            szCallerNickname = "null";
        }
        if (Sid.equals("")) {
            Sid = "null";
        }
        if (szExtendSignalInfo.equals("")) {
            szExtendSignalInfo = "null";
        }
        String newcall = szCallerNum + ";" + szCallerNickname + ";" + Sid + ";" + CallType + ";" + szExtendSignalInfo;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_NEWCALL, newcall);
    }

    @Override
    public void OnOccupyingAgent(String guid, int nReason, String szNubeNum) {
        String mynReason =guid+";"+nReason+";"+szNubeNum;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_OCCUPYINGAGENT, mynReason);
    }

    @Override
    public void OnOccupyingAgentQueuePos(String accessNum, int pos) {
        String mynReason=accessNum+";"+pos;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_ASYNACDQUEUE, mynReason);
    }

    @Override
    public void OnRegister(int nReason, String szNubeNum) {
        // An empty number becomes "null" so that the ON_REGISTER handler's split keeps a second
        // field.
        String mynReason = nReason + ";" + (szNubeNum.equals("") ? "null" : szNubeNum);
        ManageLog.E(TAG, "OnRegister"+ mynReason+";"+StringUtils.initReason(nReason));
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_REGISTER, mynReason + "");
    }

    @Override
    public void OnRemoteCameraEnabled(boolean arg0) {

    }

    @Override
    public void OnRemoteRotate(int rotate) {
        ManageLog.E(TAG, "OnRemoteRotate=rotate="+rotate);
    }

    @Override
    public void OnRing(String Sid) {
        String mynReason = Sid;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_RING, mynReason);
    }

    @Override
    public void OnSDKDebugInfo(String info) {
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_SDK_DEBUG_CALL_BACK, info);
    }

    @Override
    public void OnSendOnlineNotify(int result, int seq) {
        String mynReason = result + ";" + seq;
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_SENDONLINENOTIFY, mynReason);
    }

    @Override
    public void OnSendShortMsg(int msgid, int result) {
        String str =msgid+";"+result;
        ManageLog.E(TAG,"OnSendShortMsg"+str);
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_SEND_SHORT_MSG, str);

    }

    @Override
    public void OnStartCameraPreview(int videoFormat) {
    }

    @Override
    public void OnStopCameraPreview() {
    }

    @Override
    public void OnUnregister(int nReason) {
        String mynReason = nReason + "";
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_UNREGISTER, mynReason + "");
    }

    @Override
    public void OnUploadLog(int nReason){
        String mynReason =nReason+"";
        sendMessage(CbEventIdDef.GALNEFEN_ANDROID_ON_LOG_UPLOAD_CALL_BACK, mynReason);
    }

    public GalnefenCallData getCallData() {
        return callData;
    }

    public void setCallData(GalnefenCallData bcd) {
        // Replaces the object that the call handlers change and broadcast.
        callData = bcd;
    }

    public boolean isDisconnectedRing() {
        return isDisconnectedRing;
    }

    public void setDisconnectedRing(boolean isDisconnectedRing) {
        AppP2PAgentManager.isDisconnectedRing = isDisconnectedRing;
    }

    public boolean isMute() {
        return isMute;
    }

    public Uri getRingUri() {
        return ringUri;
    }

    public void setRingUri(Uri uri) {
        this.ringUri = uri;
    }

    public static UserInfo getCurUI() {
        return curUI;
    }

    public static void setCurUI(UserInfo curUII) {
        AppP2PAgentManager.curUI = curUII;
    }

    /**
     * Copies the SDK config asset butelconnect.ini into the folder from getFilePath, creating the
     * parent folders first. setInit calls it when Init returns -1, and IO errors propagate to the
     * caller.
     */
    public static void copyGalnefenConnectConfig(Context context) throws IOException {
        LogUtil.begin("");
        AssetManager mAssetManager = context.getAssets();//获取assets目录下的资源
        String asset = "butelconnect.ini";
        InputStream source = mAssetManager.open(new File(asset).getPath());
        File destinationFile = new File(getFilePath(), asset);   //将要存放在sdcard的路径
        destinationFile.getParentFile().mkdirs();
        OutputStream destination = new FileOutputStream(destinationFile);
        byte[] buffer = new byte[1024];
        int nread;
        while ((nread = source.read(buffer)) != -1) {
            // A zero-length read falls back to a single-byte read so the loop keeps advancing.
            if (nread == 0) {
                nread = source.read();
                if (nread < 0)
                    break;
                destination.write(nread);
                continue;
            }
            destination.write(buffer, 0, nread);
        }
        destination.close();
        LogUtil.end("");
    }

    /**
     * Returns "" when CommonUtil.getSDPath gives nothing. Otherwise it returns the SD path plus
     * the package folder with a trailing separator.
     */
    public static String getFilePath() {
        LogUtil.begin("");
        String sdCardPath = CommonUtil.getSDPath();
        String Path;
        if (TextUtils.isEmpty(sdCardPath)) {
            Path = "";
        } else {
            Path = sdCardPath + File.separator + "com.valmezo.shouyiwang"
                    + File.separator;
        }
        LogUtil.end("FilePath:" + Path);
        return Path;
    }

    public static int getStatesLogin() {
        return statesLogin;
    }

    /**
     * Every state change in this class goes through here, which keeps the preference in step with
     * statesLogin.
     */
    public static void setStatesLogin(int statesLogin) {
        AppP2PAgentManager.statesLogin = statesLogin;
        // netphone code reads the call login (state 3) as this preference
        NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_FOR_SIP_REG_OK, String.valueOf(statesLogin == OutCallUtil.BS_Connect2GalnefenNet));
    }

    public String getUserUniqueIdentifer() {
        return userUniqueIdentifer;
    }

    public void setUserUniqueIdentifer(String userUniqueIdentifer) {
        this.userUniqueIdentifer = userUniqueIdentifer;
    }

    public String getAPP_KEY() {
        return APP_KEY;
    }

    /**
     * A value set here lasts only until initData runs again with a loaded curUI.
     */
    public void setAPP_KEY(String APP_KEY) {
        this.APP_KEY = APP_KEY;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNubeNum() {
        return nubeNum;
    }

    public void setNubeNum(String nubeNum) {
        this.nubeNum = nubeNum;
    }
}
