/*
 * Binds the device to one of two push services and reports the resulting token to the app server.
 * registerPush and unregisterPush pick the service from the shared static platformType. The chosen
 * CPushClient calls back binderServce with a token, which is posted to pushHandler as a
 * REPORT_SERVER message and reported through PushMessageUtil.reportServer when a user is logged in
 * and the token is non-empty. Incoming messages reach getOnMessageFromPush and go, tagged with the
 * matching channel, to PushMessageUtil.dealMessageFromPush. autoLogin and autoLogout act on the
 * isReportPush flag, which unregisterPush clears, and skip all work while OutCallUtil reports a
 * call in progress.
 */
package com.valmezo.shouyiwang.push;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.communication.galnefen.OutCallUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.tornelio.push.CMessage;
import com.tornelio.push.CPushClient;
import com.tornelio.push.XinGePushReceiver;
import com.tencent.android.tpush.XGPushConfig;

/**
 * Routes push for one of two platforms picked by the static platformType. "1" uses xgClient and the
 * XinGe receiver; any other value uses miClient. platformType must not be null, since each branch
 * calls equals on it.
 */
public class PushManager implements CPushClient.onMessageListerner {
    //向服务器上报推送token的消息
    public static final int REPORT_SERVER = 8;
    //推送平台类型（1 ：信鸽推送  2：小米推送）
    public static String platformType = "2";
    //1：信鸽推送
    private static final PushMessageUtil.PushChannelType XIN_GE = PushMessageUtil.PushChannelType.XIN_GE_PUSH;
    //2：小米推送
    private static final PushMessageUtil.PushChannelType XIAO_MI = PushMessageUtil.PushChannelType.XIAO_MI_PUSH;
    /**
     * Both clients are static and created at class load, so every PushManager instance shares
     * them, and each keeps the listener set on it most recently.
     */
    public static CPushClient xgClient = new CPushClient(CPushClient.XIN_GE);
    public static CPushClient miClient = new CPushClient(CPushClient.XIAO_MI);
    /**
     * Set only by the XinGe branch of registerPush; unregisterPush unregisters it only when it is
     * non-null.
     */
    private XinGePushReceiver myPushReceiver;

    /**
     * Last token delivered through pushHandler, saved even when it is empty or no user is logged
     * in.
     */
    private String curPushToken;

    // 推送绑定的标记
    private boolean isReportPush = false;

    /**
     * Receivers must be unregistered on the same context they were registered on, so both happen
     * through this field.
     */
    private Context mContext;

    public PushManager(Context con) {
        mContext = con;
    }

    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so
     * PushManager must be created on a thread with a Looper, and handleMessage runs there.
     */
    Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REPORT_SERVER:
                    // sendMessage is what puts a String into obj for this message type.
                    String token = (String) msg.obj;
                    setCurPushToken(token);
                    LogUtil.d("PushManager--->pushHandler", "token:" + token);
                    // The token is saved first in every case but reported only after login and
                    // when non-empty; for example, a null token is stored as null and nothing is
                    // sent.
                    if (UserUtil.hasLogin() && !TextUtils.isEmpty(token)) {
                        PushMessageUtil.reportServer(NetPhoneApplication.context,
                                UserUtil.userInfo.getUserId() + "", token, "1", platformType);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 登录时自动绑定推送
     */
    public void autoLogin() {
        // Registers only when the flag is false, so a second call after a successful report does
        // nothing.
        if (!isReportPush()) {
            LogUtil.d("PushManager--->autoLogin", "重新绑定");
            // During a call registration is skipped, and autoLogin does not retry it by itself
            // later.
            if (!OutCallUtil.isCalling()) {
                registerPush();
            } else {
                LogUtil.d("PushManager--->autoLogin", "正在通话中,不需注册绑定推送");
            }
        } else {
            LogUtil.d("PushManager--->autoLogin", "推送已上报绑定");
        }
    }

    /**
     * 退出登录时自动解绑推送
     */
    public void autoLogout() {
        // Nothing happens when the flag is false; during a call the push stays registered and the
        // flag stays true.
        if (isReportPush()) {
            if (!OutCallUtil.isCalling()) {
                unregisterPush();
            } else {
                LogUtil.d("PushManager--->autoLogin", "正在通话中,不需解绑注销推送");
            }
        }
    }

    /**
     * 注册推送服务
     */
    public void registerPush() {
        LogUtil.d("PushManager--->registerPush", "begin");
        // Any value other than "1" falls to the XiaoMi branch, for example "2" or "3".
        if (platformType.equals("1")) {
            LogUtil.d("PushManager--->registerPush", "注册信鸽推送服务");
            // Each call creates and registers a fresh receiver and overwrites the field, so
            // unregisterPush can only remove the one from the most recent call.
            myPushReceiver = new XinGePushReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.tencent.android.tpush.action.PUSH_MESSAGE");
            intentFilter.addAction("com.tencent.android.tpush.action.FEEDBACK");
            mContext.registerReceiver(myPushReceiver, intentFilter);
            // The listener is set before registering so the binding callback reaches binderServce
            // on this instance.
            xgClient.setOnMessageListerner(this);
            // 注册推送：Context、APP ID、APP KEY、平台ID（1 信鸽，2 小米）
            xgClient.registerPush(mContext, "XG_ACCESS_ID_PLACEHOLDER", "XG_ACCESS_KEY_PLACEHOLDER",CPushClient.XIN_GE);
            // The message and token read here only feed log lines; the token that gets reported
            // arrives through binderServce.
            CMessage mesaage=xgClient.getMessage();
            if(mesaage!=null){
                LogUtil.d("info","CMessage="+mesaage.getTitle());
                 String token=xgClient.getToken(mContext,CPushClient.XIN_GE);

                LogUtil.d("registerPush","koken="+token);

            }
             String XinGetoken=XGPushConfig.getToken(mContext);
            LogUtil.d("SYSP", "信鸽推送token="+XinGetoken);

        } else {
            LogUtil.d("PushManager--->registerPush", "注册小米推送服务");
            miClient.setOnMessageListerner(this);
            if (miClient != null) {
                // The token read right after registering is only logged; reporting still waits for
                // binderServce.
                miClient.registerPush(mContext, "MI_APP_ID_PLACEHOLDER", "MI_APP_KEY_PLACEHOLDER",CPushClient.XIAO_MI);
                String XiaoMitoken=miClient.getToken(mContext,CPushClient.XIAO_MI);
                LogUtil.d("registerPush","小米推送token="+XiaoMitoken);
            }
        }
        LogUtil.d("PushManager--->registerPush", "end");
    }


    /**
     * 注销推送服务
     */
    public void unregisterPush() {
        LogUtil.d("PushManager--->unregisterPush", "begin");
        if (platformType.equals("1")) {
            if (xgClient != null) {
                LogUtil.d("PushManager--->unregisterPush", "飞鸽注销推送服务");
                xgClient.unRegisterPush(mContext,CPushClient.XIN_GE);
            }
            if (myPushReceiver != null) {
                LogUtil.d("PushManager--->unregisterPush", "注销推送服务");
                mContext.unregisterReceiver(myPushReceiver);
            }
        } else {
            if (miClient != null) {
                LogUtil.d("PushManager--->unregisterPush", "小米注销推送服务");
                miClient.unRegisterPush(mContext,CPushClient.XIAO_MI);
            }
        }
        // Cleared whichever branch ran, so the next autoLogin registers again.
        setReportPush(false);
        LogUtil.d("PushManager--->unregisterPush", "end");
    }

    /**
     * 推送绑定后回调，上报token
     */
    @Override
    public void binderServce(String token) {
        // The token goes through pushHandler instead of being reported here, so the report runs on
        // the handler's thread.
        LogUtil.d("PushManager--->binderServce", "begin");
        sendMessage(REPORT_SERVER, token);
        LogUtil.d("PushManager--->binderServce", "end");
    }

    /**
     * 向pushHandler发送消息
     */
    public void sendMessage(int mywhat, String myobj) {
        Message msg = new Message();
        msg.what = mywhat;
        msg.obj = myobj;
        // Queued, not run inline; handleMessage processes it later on the handler's looper.
        pushHandler.sendMessage(msg);


    }

    /**
     * 收到推送消息
     */
    @Override
    public void getOnMessageFromPush(CMessage cmessage) {
        LogUtil.d("PushManager--->getOnMessageFromPush", "begin");
        // A null message is dropped, with only the begin and end lines logged.
        if (cmessage != null) {

            cmessage.getTitle();
            // Only the content string is passed on for handling.
            String message = cmessage.getContent();
            cmessage.getCustomContent();
            cmessage.getDescription();
            LogUtil.d("收到推送消息", message);
            // The channel tag comes from platformType at the moment of receipt, not from which
            // client delivered the message, so changing platformType after registering changes the
            // tag.
            if (platformType.equals("1")) {
                LogUtil.d("PushManager--->getOnMessageFromPush", "接收到信鸽推送消息");
                PushMessageUtil.dealMessageFromPush(NetPhoneApplication.context, message, XIN_GE);
            } else {
                LogUtil.d("PushManager--->getOnMessageFromPush", "接收到小米推送消息");
                PushMessageUtil.dealMessageFromPush(NetPhoneApplication.context, message, XIAO_MI);
            }
        }
        LogUtil.d("PushManager--->getOnMessageFromPush", "end");

    }

    /**
     * 获取推送平台类型
     * 1：信鸽推送  2：小米推送
     */
    public static String getPlatformType() {
        return platformType;
    }


    /**
     * 保存推送平台类型
     * 1：信鸽推送  2：小米推送
     */
    public static void setPlatformType(String platformType) {
        // Affects every later register, unregister and message dispatch in all instances; set it
        // before registerPush and keep it until unregisterPush, or unregisterPush will address the
        // other client.
        PushManager.platformType = platformType;
    }

    /**
     * 推送是否绑定到服务器的标识
     */
    public boolean isReportPush() {
        // True means the token counts as bound on the server; unregisterPush resets it to false.
        return isReportPush;
    }

    public void setReportPush(boolean reportPush) {
        isReportPush = reportPush;
    }

    public String getCurPushToken() {
        return curPushToken;
    }

    /**
     * Called from pushHandler for every REPORT_SERVER message, before the login and empty-token
     * checks.
     */
    public void setCurPushToken(String curPushToken) {
        this.curPushToken = curPushToken;
    }
}
