/*
 * Bridges an app to a separately running agent service. It starts and binds the service, wraps the
 * returned binder as an AgentManager, and forwards call, messaging, group, recording and queue
 * requests to it. A missing binding, a failed remote call or a connection state other than 3 or 4
 * is turned into the negative codes declared near the end of the class. Events travel the other
 * way as broadcasts: InsideReceiver maps each action suffix to an event id, sendMessage posts it
 * to agentHandler, and the handler parses the payload and calls whichever callback SetInternalCB
 * or SetExternalCB installed last, with a reflection fallback for some events. All state is static
 * and shared; SetAppContext must run before binding, and a MSG_CHECK_INIT poll every ten seconds
 * refreshes readiness and rebinds when the binder is gone or a remote call fails.
 */
package com.galnefen.p2p.standard.imp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.galnefen.connectevent.base.CommonConstant;
import com.galnefen.p2p.standard.api.IGroupGalnefenP2PAgentCB_V1_0;
import com.galnefen.p2p.standard.api.IInternalGalnefenP2PAgentCB_V1_0;
import com.galnefen.p2p.standard.api.IStandardGalnefenP2PAgentCb;
import com.galnefen.p2p.standard.imp.myaidl.AgentManager;
import com.galnefen.p2p.standard.utils.ConfUtil;
import com.galnefen.p2p.standard.utils.LogUtil;
import com.galnefen.p2p.standard.utils.TransUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-object state of its own: every field is static, and the object from instance()
 * exists only so that callers can reach the request methods. The same statics are read and written
 * by the request methods, agentHandler, serviceConnection and InsideReceiver, so a change to one
 * flag's rules has to be followed through all four.
 */
public class GalnefenP2PAgentController {
    private static final String TAG = "agent-GalnefenController";
    private static final int MSG_CHECK_INIT = 0;
    /**
     * Delay in milliseconds between MSG_CHECK_INIT polls. The handler reschedules the next poll
     * before doing any other work, so once started the poll runs every 10000 ms (10 s) until
     * stopUnbindService or onServiceConnected removes the pending message.
     */
    private static final int MSG_CHECK_INIT_TIMER = 10000;
    private static final int CREATE_TIMER = 70;
    public static final String appkey = null;

    /**
     * Receives events while isStandard is false. Events 10042, 10043, 10044, 10049, 10055, 10070
     * and 10201 are delivered only to this callback, whatever isStandard says, so in standard mode
     * they either drop or take the reflection path.
     */
    public static IInternalGalnefenP2PAgentCB_V1_0 agentIntenalCB = null;
    /**
     * Receives the paired events while isStandard is true; it is set only through SetExternalCB.
     */
    private static IStandardGalnefenP2PAgentCb agentExtenalCB = null;
    /**
     * Group events 10037 and 10038 use this callback in both modes; it is independent of
     * isStandard and of which of the other two callbacks is set.
     */
    private static IGroupGalnefenP2PAgentCB_V1_0 iGroupCB = null;

    /**
     * Chooses which of the two callbacks gets the paired events: SetExternalCB sets it true and
     * SetInternalCB sets it false, so whichever of the two was called last wins.
     */
    private static boolean isStandard = false;
    /**
     * True from onServiceConnected until onServiceDisconnected, stopUnbindService or a poll whose
     * checkInit throws. While it is true startBindRemoteService skips startService and
     * bindService, so it must be cleared before a rebind can actually happen.
     */
    private static boolean isConn = false;
    public static Context context = null;

    /**
     * Set by the poll from checkInit and by InsideReceiver when the init broadcast carries "0";
     * cleared on disconnect, stop or a failed poll. Together with a non-null agentManager it is
     * the readiness test every request method runs first.
     */
    private static boolean serviceHasInit = false;
    /**
     * True only after a login event reports reason 0. While true, any loss of the service (bind,
     * connect, disconnect, or a poll whose checkInit returns false or throws) reports
     * OnLogin(-555) to the active callback once and clears the flag, so the report is not repeated
     * on later ticks.
     */
    private static boolean hasLogined = false;
    private static String myClassName = null;
    private static String myMethodName = null;
    /**
     * Written by inLogin; case 10005 of the handler hands this static value to OnEvent(1, ...)
     * when a login ends with -3001 or 2114.
     */
    public static String token = null;
    public static String nubeNum = null;
    public static String nickName = null;
    public static String userUniqueIdentifier = null;
    /**
     * Binder proxy set in onServiceConnected and nulled on disconnect or stop. When it is null
     * every request returns SERVICE_IS_NOT_READY, and the next poll asks for a new bind instead of
     * calling checkInit.
     */
    private static AgentManager agentManager = null;


    /**
     * Shared controller returned by instance() and getService(); it stays null until instance() is
     * first called.
     */
    private static GalnefenP2PAgentController cs = null;
    /**
     * Used both to start and to bind the service; startBindRemoteService sets its package before
     * every use.
     */
    static Intent intentRemoteService = new Intent("galnefen.p2p.service");


    /**
     * Must run before startBindRemoteService, stopUnbindService or sendBroadcase, all of which use
     * the static context. The package name also becomes CommonConstant.LOG_ROOT.
     */
    public static void SetAppContext(Context cont) {
        context = cont;
        CommonConstant.LOG_ROOT = cont.getPackageName();
        LogUtil.d("---SetAppContext");
    }

    /**
     * Creates the shared controller on the first call and returns the same object afterwards.
     * Handler cases call it before touching a callback, which guarantees cs exists for getService.
     */
    public static GalnefenP2PAgentController instance() {
        if (null == cs) {
            cs = new GalnefenP2PAgentController();
        }
        return cs;
    }

    /**
     * Asks the system to start and bind the service; the binder arrives later through
     * serviceConnection, so requests keep returning SERVICE_IS_NOT_READY until onServiceConnected
     * and a poll have run. The poll calls this again on every tick while agentManager is null.
     */
    public static void startBindRemoteService() {

        if (!isConn) {
            LogUtil.d("before startService");
            // Restricts the intent to this app's own package; startService and bindService throw
            // on purely implicit service intents from Android 5.0 on, so the package must be set
            // before either call.
            intentRemoteService.setPackage(context.getPackageName());
            // Starting the service as well as binding keeps it alive independently of the binding,
            // which is why stopUnbindService both unbinds and stops it.
            context.startService(intentRemoteService);
            LogUtil.d("end startService");

            // BIND_AUTO_CREATE creates the service if it is not running. The returned flag only
            // says whether the bind request was accepted; agentManager is still null when this
            // method returns.
            boolean success = context.bindService(intentRemoteService, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.d("bindService success=" + success);
            LogUtil.d("version" + "---" + "V3.3.0.0a_20160202"
                    + " 1 occupy = guid去掉分号  2显式调用");
        }
        // A login made before this (re)bind is treated as lost: the active callback is told
        // OnLogin(-555) once and hasLogined is cleared. This runs even when isConn skipped the
        // bind above.
        if (hasLogined) {
            instance();
            if (isStandard) {
                agentExtenalCB.OnLogin(-555);
            } else {
                agentIntenalCB.OnLogin(-555);
            }
            hasLogined = false;
        }
    }

    /**
     * Ends the binding and resets isConn, serviceHasInit, hasLogined and agentManager, so requests
     * return SERVICE_IS_NOT_READY until the next bind. The pending poll is removed in both
     * branches; otherwise its next tick would see a null agentManager and bind again.
     */
    public void stopUnbindService() {
        LogUtil.d("isConn=" + isConn);
        if (isConn) {
            // Unbinding comes first because a service that still has a bound client is not
            // destroyed by stopService alone.
            context.unbindService(serviceConnection);
            context.stopService(intentRemoteService);
            isConn = false;
            serviceHasInit = false;
            hasLogined = false;
            agentManager = null;
        } else {
            isConn = false;
            LogUtil.d("---isConn=false stopUnbindService()return");
        }
        // Without this the ten-second poll would keep running and rebind the service shortly after
        // it was stopped.
        agentHandler.removeMessages(MSG_CHECK_INIT);
    }

    /**
     * Returns the shared controller without creating it, so the result is null until instance()
     * has been called at least once.
     */
    public static GalnefenP2PAgentController getService() {
        return cs;
    }


    /**
     * Switches isStandard to false, so paired events go to this callback from now on even if an
     * external callback was installed earlier.
     */
    public static void SetInternalCB(IInternalGalnefenP2PAgentCB_V1_0 iicb) {
        LogUtil.d("SetInternalCB agentIntenalCB=" + iicb);
        agentIntenalCB = iicb;
        isStandard = false;
    }

    /**
     * Switches isStandard to true; from now on paired events go to this callback, and the internal
     * callback only receives the events reserved for it.
     */
    public static void SetExternalCB(IStandardGalnefenP2PAgentCb iecb) {
        isStandard = true;
        LogUtil.d("isStandard = " + isStandard);
        agentExtenalCB = iecb;
    }


    public static void SetGroupCB(IGroupGalnefenP2PAgentCB_V1_0 igcb) {
        iGroupCB = igcb;
    }

    public static void setMyClassName(String className) {
        myClassName = className;
    }

    public static void setMyMethodName(String methodName) {
        myMethodName = methodName;
    }

    /**
     * Readiness test run first by every request: the service must have been marked initialised by
     * a poll or the init broadcast, and the binder must be present. Failing it gives
     * SERVICE_IS_NOT_READY (-99) for int requests, null for GetStatus and MixRecordFile, and a
     * reason of -99 in the JSON-returning requests.
     */
    private boolean isServiceAPIUsefull() {
        LogUtil.d("serviceHasInit=" + serviceHasInit + " agentManager=" + agentManager);
        return (serviceHasInit && null != agentManager);
    }


    /**
     * Token login. The four identity values are stored in the static fields before the readiness
     * test, so they are kept even when the call returns SERVICE_IS_NOT_READY; the appkey parameter
     * only passes through. The int returned is the service's immediate answer, while login results
     * broadcast by the service are handled in handler cases 10041 and 10005.
     */
    public int inLogin(String appkey, String token, String nubeNum, String nickName,
                       String userUniqueIdentifier) {
        this.token = token;
        this.nubeNum = nubeNum;
        this.nickName = nickName;
        this.userUniqueIdentifier = userUniqueIdentifier;
        LogUtil.d("inLogin[appkey=" + appkey + " ,token=" + token + " ,nubeNum=" + nubeNum + " ,nickName=" + nickName +
                " ,userUniqueIdentifier=" + userUniqueIdentifier);
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else {
            try {
                re = agentManager.LoginWithToken(appkey, token, nubeNum, nickName, userUniqueIdentifier);
            } catch (RemoteException e) {
                // A RemoteException means the binder call itself failed and is reported as
                // AIDL_ERROR (-98). agentManager is left in place; the next poll, whose checkInit
                // will then also throw, clears it and rebinds.
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-Login=" + re);
        }
        return re;
    }

    /**
     * Password login. Unlike inLogin it stores nothing in the static identity fields and leaves
     * the password out of the log line. Like every int request it returns -99 when not ready, -98
     * when the remote call fails, otherwise the service's own code.
     */
    public int exLogin(String appkey, String nubeNum, String password, String nickName, String userUniqueIdentifier) {
        LogUtil.d("[" + appkey + " " + nubeNum + " " + nickName + " " + userUniqueIdentifier + "]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else {
            try {
                re = agentManager.Login(appkey, nubeNum, password, nickName, userUniqueIdentifier);
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-Login=" + re);
        }
        return re;
    }

    /**
     * Passes the access number and guid through unchanged. There is no islogNotOK test, so it
     * reaches the service whenever it is bound and initialised.
     */
    public int exReleaseAgent(String accessNube, String guid) {
        LogUtil.d("[" + accessNube + " " + guid + "]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else {
            try {
                re = agentManager.releaseAgent(accessNube, guid);
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-Login=" + re);
        }
        return re;
    }

    /**
     * The service's String answer is returned as is, and the two error codes are turned into text,
     * so a caller receives "-99" or "-98" as strings and must tell them apart from a real answer
     * by content.
     */
    public String exOccupyingAgent(String accessNum, String cad, int TimeOutSec) {
        LogUtil.d("[" + accessNum + " " + cad + TimeOutSec + "]");
        String re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY + "";
        } else {
            try {
                re = agentManager.occupyingAgent(accessNum, cad, TimeOutSec);
            } catch (RemoteException e) {
                re = AIDL_ERROR + "";
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-Login=" + re);
        }
        return re;
    }


    /**
     * No islogNotOK test: logging out is attempted whenever the service is ready. hasLogined is
     * not touched here; only event 10006 with reason 0 clears it.
     */
    public int Logout() {
        LogUtil.d("[ Logout() ]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else {
            try {
                re = agentManager.Logout();
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("Logout=" + re);
        }
        return re;
    }

    /**
     * Forwards the reason unchanged. Like Logout, MakeCall, GetStatus and SetGpsInfo it skips the
     * islogNotOK test.
     */
    public int HangupCall(int reason) {
        LogUtil.d("[" + reason + "]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else {
            try {
                re = agentManager.HangupCall(reason);
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-HangupCall=" + re);
        }
        return re;
    }

    /**
     * After readiness it runs islogNotOK, which makes one or two extra GetStatus round trips and
     * yields NOT_LOGIN (-97) unless connStatus is 3 or 4; only then is the monitor call sent.
     */
    public int MonitorCall(String dstNum, int callType, String cad) {
        LogUtil.d("[" + dstNum + " " + callType + " " + cad + "]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else if (islogNotOK()) {
            re = NOT_LOGIN;
        } else {
            try {
                re = agentManager.MonitorCall(dstNum, callType, cad);
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-HangupCall=" + re);
        }
        return re;
    }


    /**
     * Same three-step test as MonitorCall: readiness, connection state 3 or 4, then the remote
     * call.
     */
    public int AnswerMonitorCall() {
        LogUtil.d("[ AnswerMonitorCall() ]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else if (islogNotOK()) {
            re = NOT_LOGIN;
        } else {
            try {
                re = agentManager.AnswerMonitorCall();
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-AnswerMonitorCall=" + re);
        }
        return re;
    }


    /**
     * Returns the service's status as raw JSON text, or null when the service is not ready or the
     * remote call fails, so callers cannot tell those two cases apart. GetCallStatus and
     * GetConnStatus each fetch a fresh copy and read one field from it.
     */
    public String GetStatus() {
        LogUtil.d("[ GetStatus() ]");
        String re;
        if (!isServiceAPIUsefull()) {
            re = null;
        } else {
            try {
                re = agentManager.GetStatus();
            } catch (RemoteException e) {
                re = null;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-GetStatus=" + re);
        }
        return re;
    }

    /**
     * Reads callStatus from a fresh GetStatus answer. re starts at 0; if the remote call fails,
     * ret stays "" so the JSON parse also fails and AIDL_ERROR survives; if the text parses but
     * has no callStatus, getInt throws and 0 is returned. Example: {"callStatus":2,"connStatus":3}
     * gives 2.
     */
    public int GetCallStatus() {
        LogUtil.d("[ GetCallStatus() ]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else {
            re = 0;
            String ret = "";
            try {
                ret = agentManager.GetStatus();
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            // This parse runs even after a failed remote call; on the empty text it throws
            // JSONException, which leaves re unchanged.
            try {
                JSONObject json = new JSONObject(ret);
                re = json.getInt("callStatus");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("controller-GetCallStatus=" + re);
        }
        return re;
    }

    /**
     * Same steps as GetCallStatus for connStatus. islogNotOK depends on it, so any result other
     * than 3 or 4, including 0 from a missing key and -98 from a failed call, counts as not logged
     * in.
     */
    public int GetConnStatus() {
        LogUtil.d("[ GetConnStatus() ]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else {
            re = 0;
            String ret = "";
            try {
                ret = agentManager.GetStatus();
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            try {
                JSONObject json = new JSONObject(ret);
                re = json.getInt("connStatus");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("controller-GetConnStatus=" + re);
        }
        return re;
    }

    /**
     * No islogNotOK test; the three floats are passed unchanged and only logged here.
     */
    public int SetGpsInfo(float longitude, float latitude, float high) {
        LogUtil.d("[ SetGpsInfo() ]");
        int ret;
        if (!isServiceAPIUsefull()) {
            ret = SERVICE_IS_NOT_READY;
        } else {
            try {
                LogUtil.d("longitude =" + longitude + "latitude = " + latitude + "high= " + high);
                ret = agentManager.SetGpsInfo(longitude, latitude, high);
            } catch (RemoteException e) {
                ret = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-SetGpsInfo=" + ret);
        }
        return ret;
    }

    /**
     * Reads the auto-refuse setting that onServiceConnected resets with
     * EnableAutoRefuseIncomingCall(false, -1) after every bind.
     */
    public int GetAutoRefuseIncomingCallStatus() {
        LogUtil.d("[ GetAutoRefuseIncomingCallStatus() ]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else if (islogNotOK()) {
            re = NOT_LOGIN;
        } else {
            try {
                re = agentManager.GetAutoRefuseIncomingCallStatus();
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-GetMeetingStatus=" + re);
        }
        return re;
    }

    /**
     * Sends a notify to dstNum after the readiness and connection-state tests. Sent-notify events
     * arrive separately in handler case 10022 with a reason and seqId.
     */
    public int SendOnlineNotify(String dstNum, String NotifyInfo) {
        LogUtil.d("[" + dstNum + " " + NotifyInfo + "]");
        int re;
        if (!isServiceAPIUsefull()) {
            re = SERVICE_IS_NOT_READY;
        } else if (islogNotOK()) {
            re = NOT_LOGIN;
        } else {
            try {
                re = agentManager.SendOnlineNotify(dstNum, NotifyInfo);
            } catch (RemoteException e) {
                re = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
            LogUtil.d("controller-SendOnlineNotify=" + re);
        }
        return re;
    }

    /**
     * Wraps the outcome as {"result": ..., "reason": ...}. Not ready or not logged in give an
     * empty result with -99 or -97, and a failed remote call returns at once with -98. A service
     * answer of six or more characters is the result with reason 0, for example "a1b2c3" gives
     * {"result":"a1b2c3","reason":0}; a shorter one is read as the reason, so "-5" gives
     * {"result":"","reason":-5}.
     */
    public String IM_Upload(String filePath, int timeOutSec) {
        LogUtil.d("[" + filePath + " " + timeOutSec + "]");
        String re, jsonString = "";
        if (!isServiceAPIUsefull()) {
            re = "";
            LogUtil.d("");
            jsonString = getJsonString("result", re, "reason", SERVICE_IS_NOT_READY);
        } else if (islogNotOK()) {
            re = "";
            jsonString = getJsonString("result", re, "reason", NOT_LOGIN);
        } else {
            try {
                re = agentManager.IM_Upload(filePath, timeOutSec);
            } catch (RemoteException e) {
                re = "";
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
                jsonString = getJsonString("result", re, "reason", AIDL_ERROR);
                return jsonString;
            }
            LogUtil.d("controller-IM_Upload=" + re);
            // The length test alone separates an identifier from an error code; a short answer
            // that is not a number makes Integer.parseInt throw NumberFormatException out of this
            // method.
            if (re != null && re.length() >= 6) {
                jsonString = getJsonString("result", re, "reason", 0);
            } else {
                if (null == re) {
                    // A null answer is mapped to reason 55 before parsing, giving
                    // {"result":"","reason":55}.
                    re = "55";
                }
                jsonString = getJsonString("result", "", "reason", Integer.parseInt(re));
            }
        }
        return jsonString;
    }

    /**
     * Same JSON wrapping as IM_Upload, after the receiver array is joined into one string. The log
     * line reads recvs[0] before any test, so recvs must hold at least one element, and recvsLen
     * is forwarded without being compared with recvs.length.
     */
    public String IM_SendMessageComb(String msgType, String title, String[] recvs, int recvsLen, String text, String filePath, int upLoadFilTimeOutSec, int durationSec, String extendinfo) {
        LogUtil.d("[" + msgType + " " + title + " " + recvs[0] + " " + recvsLen + " " +
                text + " " + filePath + " " + upLoadFilTimeOutSec + " " + durationSec + "]");
        String re, jsonString = "";
        if (!isServiceAPIUsefull()) {
            re = "";
            LogUtil.d("");
            jsonString = getJsonString("result", re, "reason", SERVICE_IS_NOT_READY);
        } else if (islogNotOK()) {
            re = "";
            jsonString = getJsonString("result", re, "reason", NOT_LOGIN);
        } else {
            String sendString = "";
            // Example: {"a","b","c"} builds "a;b;c;" and the substring drops the trailing
            // separator to give "a;b;c"; a single-element array is passed as its only element.
            if (recvs.length > 1) {
                for (int i = 0; i < recvs.length; i++) {
                    sendString += recvs[i] + ";";
                }
                sendString = sendString.substring(0, sendString.length() - 1);
            } else {
                sendString = recvs[0];
            }
            try {
                re = agentManager.IM_SendMessageComb(msgType, title, sendString, recvsLen, text,
                        filePath, upLoadFilTimeOutSec, durationSec, extendinfo);
            } catch (RemoteException e) {
                re = "";
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
                jsonString = getJsonString("result", re, "reason", AIDL_ERROR);
                return jsonString;
            }
            LogUtil.d("controller-IM_SendMessageComb=" + re);
            if (re != null && re.length() >= 6) {
                jsonString = getJsonString("result", re, "reason", 0);
            } else {
                if (null == re) {
                    re = "55";
                }
                jsonString = getJsonString("result", "", "reason", Integer.parseInt(re));
            }
        }
        return jsonString;
    }

    /**
     * The value returned by the service is not used: this returns 0 whenever the remote call does
     * not throw, -98 when it does and -99 when not ready. There is no islogNotOK test.
     */
    public int SetEchoTail(int timeMs) {
        LogUtil.d("[" + timeMs + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
        } else {
            i = 0;
            try {
                agentManager.SetEchoTail(timeMs);
            } catch (RemoteException e) {
                LogUtil.d("SetEchoTail=" + e.toString());

                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
        }
        return i;
    }

    //群
    public int GroupCreate(String strGroupName, String strHeadUrl, String strUserList) {
        // Group requests from here on share one pattern: readiness, then islogNotOK, then the
        // remote call, returning the service's immediate code or -99, -97, -98. iGroupCB receives
        // the group events handled in cases 10037 and 10038.
        LogUtil.d("[" + strGroupName + " " + strHeadUrl + " " + strUserList + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.GroupCreate(strGroupName, strHeadUrl, strUserList);

            } catch (RemoteException e) {
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Updates name and head URL for strGroupID; same tests and codes as GroupCreate.
     */
    public int GroupUpdate(String strGroupID, String strGroupName, String strHeadUrl) {
        LogUtil.d("[" + strGroupID + " " + strGroupName + " " + strHeadUrl + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.GroupUpdate(strGroupID, strGroupName, strHeadUrl);
            } catch (RemoteException e) {
                LogUtil.d("GroupUpdate=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * strUserList is passed through as a single string; any list format is left to the service.
     */
    public int GroupAddUsers(String strGroupID, String strUserList) {
        LogUtil.d("[" + strGroupID + " " + strUserList + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.GroupAddUsers(strGroupID, strUserList);
            } catch (RemoteException e) {
                LogUtil.d("GroupAddUsers=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Mirror of GroupAddUsers for removal, with the same tests and codes.
     */
    public int GroupDelUsers(String strGroupID, String strUserList) {
        LogUtil.d("[" + strGroupID + " " + strUserList + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.GroupDelUsers(strGroupID, strUserList);
            } catch (RemoteException e) {
                LogUtil.d("GroupDelUsers=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * strNewOwnerNube is passed unchanged next to the group id; this method applies no check to
     * it.
     */
    public int GroupQuit(String strGroupID, String strNewOwnerNube) {
        LogUtil.d("[" + strGroupID + " " + strNewOwnerNube + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.GroupQuit(strGroupID, strNewOwnerNube);
            } catch (RemoteException e) {
                LogUtil.d("GroupQuit=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }


    /**
     * Same readiness and connection-state tests before the remote delete.
     */
    public int GroupDelete(String strGroupID) {
        LogUtil.d("[" + strGroupID + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.GroupDelete(strGroupID);
            } catch (RemoteException e) {
                LogUtil.d("GroupDelete=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Returns only the service's immediate code; any detail data would come back through the group
     * callbacks.
     */
    public int GroupQueryDetail(String strGroupID) {
        LogUtil.d("[" + strGroupID + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.GroupQueryDetail(strGroupID);
            } catch (RemoteException e) {
                LogUtil.d("GroupQueryDetail=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Takes no arguments; otherwise the same pattern as the other group requests.
     */
    public int GroupGetAll() {
        LogUtil.d("[ GroupGetAll() ]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.GroupGetAll();
            } catch (RemoteException e) {
                LogUtil.d("GroupGetAll=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * True unless connStatus is 3 or 4. Each GetConnStatus call is a separate remote GetStatus,
     * and && stops early: a first read of 3 gives false after one call, while a first read of 4
     * needs a second read, which must also be 4. A read of 0 followed by 0 gives true, so the
     * caller returns NOT_LOGIN.
     */
    private boolean islogNotOK() {
        return (instance().GetConnStatus() != 3 && instance().GetConnStatus() != 4);
    }

    /**
     * Same JSON wrapping as IM_Upload: an answer of six or more characters is the result with
     * reason 0, a shorter one is parsed as the reason, null becomes 55. Send results for group
     * messages arrive in handler case 10039.
     */
    public String GroupSendMsg(String msgType, String groupId, String text, String thumUrl, int sec, String extendsinfo) {
        LogUtil.d("[" + msgType + " " + groupId + " " + text + " " + thumUrl + "]");
        String re, jsonString = "";
        if (!isServiceAPIUsefull()) {
            re = "";
            LogUtil.d("");
            jsonString = getJsonString("result", re, "reason", SERVICE_IS_NOT_READY);
        } else if (islogNotOK()) {
            re = "";
            jsonString = getJsonString("result", re, "reason", NOT_LOGIN);
        } else {
            try {
                re = agentManager.GroupSendMsg(msgType, groupId, text, thumUrl, sec, extendsinfo);
            } catch (RemoteException e) {
                re = null;
                LogUtil.d("GroupSendMsg=" + e.toString());

                e.printStackTrace();
                LogUtil.d("aidl调用异常");
                jsonString = getJsonString("result", "", "reason", AIDL_ERROR);
                return jsonString;
            }
            if (re != null && re.length() >= 6) {
                jsonString = getJsonString("result", re, "reason", 0);
            } else {
                if (null == re) {
                    re = "55";
                }
                jsonString = getJsonString("result", "", "reason", Integer.parseInt(re));
            }
        }
        return jsonString;
    }

    /**
     * Same wrapping as GroupSendMsg, with file path, upload timeout and duration passed through;
     * its results arrive in handler case 10047.
     */
    public String GroupSendMsgComb(String msgType, String groupId, String text, String filePath,
                                   int upLoadFilTimeOutSec, int durationSec, String extendsinfo) {
        LogUtil.d("[" + msgType + " " + groupId + " " + text + " " + filePath + " " + upLoadFilTimeOutSec + " " + durationSec + "]");
        String re, jsonString = "";
        if (!isServiceAPIUsefull()) {
            re = "";
            LogUtil.d("");
            jsonString = getJsonString("result", re, "reason", SERVICE_IS_NOT_READY);
        } else if (islogNotOK()) {
            re = "";
            jsonString = getJsonString("result", re, "reason", NOT_LOGIN);
        } else {
            try {
                re = agentManager.GroupSendMsgComb(msgType, groupId, text, filePath, upLoadFilTimeOutSec, durationSec, extendsinfo);
            } catch (RemoteException e) {
                LogUtil.d("GroupSendMsgComb=" + e.toString());

                e.printStackTrace();
                jsonString = getJsonString("result", "", "reason", AIDL_ERROR);
                LogUtil.d("aidl调用异常");
                return jsonString;
            }
            if (re != null && re.length() >= 6) {
                jsonString = getJsonString("result", re, "reason", 0);
            } else {
                if (null == re) {
                    re = "55";
                }
                jsonString = getJsonString("result", "", "reason", Integer.parseInt(re));
            }
        }
        return jsonString;
    }

    /**
     * No islogNotOK test. Returns the service's String, or null both when the service is not ready
     * and when the remote call fails.
     */
    public String MixRecordFile(String filePath) {
        LogUtil.d("[" + filePath + "]");
        String re;
        if (!isServiceAPIUsefull()) {
            re = null;
            LogUtil.d("");
        } else {
            try {
                re = agentManager.MixRecordFile(filePath);
            } catch (RemoteException e) {
                re = null;
                LogUtil.d("GroupSendMsg=" + e.toString());

                e.printStackTrace();
                LogUtil.d("aidl调用异常");
            }
        }
        return re;
    }


    /**
     * No islogNotOK test, unlike TakePicture and the record calls below; only readiness is
     * checked.
     */
    public int StopMixRecord() {
        LogUtil.d("[ StopMixRecord() ]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else {
            try {
                i = agentManager.StopMixRecord();
            } catch (RemoteException e) {
                LogUtil.d("StopMixRecord=" + e.toString());


                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * seqNum, type and filePath pass through unchanged after the readiness and connection-state
     * tests.
     */
    public int TakePicture(int seqNum, int type, String filePath) {
        LogUtil.d("[" + seqNum + " " + type + " " + filePath + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.TakePicture(seqNum, type, filePath);
            } catch (RemoteException e) {
                LogUtil.d("TakePicture=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Same tests as TakePicture; hasSound and type are forwarded as given.
     */
    public int StartRecord(int type, boolean hasSound, String filePath) {
        LogUtil.d("[" + type + " " + hasSound + " " + filePath + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.StartRecord(type, hasSound, filePath);
            } catch (RemoteException e) {
                LogUtil.d("TakePicture=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;

    }

    /**
     * Stops the recording of the given type; readiness and connection state are tested first.
     */
    public int StopRecord(int type) {
        LogUtil.d("[" + type + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.StopRecord(type);
            } catch (RemoteException e) {
                LogUtil.d("StopRecord=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Unlike AnswerCall, MakeCall skips the islogNotOK test, so it reaches the service whenever it
     * is bound and initialised. All seven arguments, including the two URLs, are forwarded
     * unchanged.
     */
    public int MakeCall(String dstnum,
                        int calltype,
                        String dstnickname,
                        String cad,
                        boolean isPopOutboundUI,
                        String calleePhotoUrl,
                        String OutboundRingFileUrl) {
        LogUtil.d("MakeCall[" + dstnum + " " + calltype + " " + dstnickname +
                " " + cad + " " + isPopOutboundUI + " " + calleePhotoUrl + " " + OutboundRingFileUrl + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else {
            try {
                i = agentManager.MakeCall(dstnum, calltype, dstnickname, cad, isPopOutboundUI,
                        calleePhotoUrl, OutboundRingFileUrl);
            } catch (RemoteException e) {
                LogUtil.d("MakeCall=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Requires readiness and connection state 3 or 4 before answering; isCloseCameraAnswer is
     * passed through.
     */
    public int AnswerCall(boolean isCloseCameraAnswer) {
        LogUtil.d("[" + isCloseCameraAnswer + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.AnswerCall(isCloseCameraAnswer);
            } catch (RemoteException e) {
                LogUtil.d("AnswerCall=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * onServiceConnected calls the same remote method with (false, -1) after every bind, so a
     * value set here is followed by that call whenever the service reconnects.
     */
    public int EnableAutoRefuseIncomingCall(boolean isEnable, int reason) {
        LogUtil.d("[" + isEnable + " " + reason + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.EnableAutoRefuseIncomingCall(isEnable, reason);
            } catch (RemoteException e) {
                LogUtil.d("EnableAutoRefuseIncomingCall=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Same receiver joining and JSON wrapping as IM_SendMessageComb, with thumbnail URL and
     * seconds in place of file path and timeouts. recvs must be non-empty because of the log line.
     * Send results arrive in handler case 10017.
     */
    public String IM_SendMessage(String msgType, String title, String[] recvs,
                                 int recvsLen, String text, String thumUrl, int sec, String extendinfo) {
        LogUtil.d("[" + msgType + " " + title + " " + recvs[0] + " " + recvsLen + " " + text + " " + thumUrl + " " + sec + " " + extendinfo + "]");
        String re, jsonString = "";
        if (!isServiceAPIUsefull()) {
            re = "";
            LogUtil.d("");
            jsonString = getJsonString("result", re, "reason", SERVICE_IS_NOT_READY);
        } else if (islogNotOK()) {
            re = "";
            jsonString = getJsonString("result", re, "reason", NOT_LOGIN);
        } else {
            String sendString = "";
            if (recvs.length > 1) {
                for (int i = 0; i < recvs.length; i++) {
                    sendString += recvs[i] + ";";
                }
                sendString = sendString.substring(0, sendString.length() - 1);
            } else {
                sendString = recvs[0];
            }
            try {
                re = agentManager.IM_SendMessage(msgType, title, sendString, recvsLen, text,
                        thumUrl, sec, extendinfo);
            } catch (RemoteException e) {
                LogUtil.d("AnswerCall=" + e.toString());
                e.printStackTrace();
                LogUtil.d("aidl调用异常");
                jsonString = getJsonString("result", "", "reason", AIDL_ERROR);
                return jsonString;
            }
            if (re != null && re.length() >= 6) {
                jsonString = getJsonString("result", re, "reason", 0);
            } else {
                if (null == re) {
                    re = "55";
                }
                jsonString = getJsonString("result", "", "reason", Integer.parseInt(re));
            }
        }
        return jsonString;
    }

    /**
     * Builds a two-key JSON object, for example ("result", "", "reason", -97) gives
     * {"result":"","reason":-97}. JSONObject.put throws only for a null key or a non-finite
     * number, neither of which the callers here pass.
     */
    private String getJsonString(String key1, Object value1, String key2, Object value2) {
        JSONObject myJson = new JSONObject();
        try {
            myJson.put(key1, value1);
            myJson.put(key2, value2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myJson.toString();
    }

    /**
     * The three values pass through unchanged after the readiness and connection-state tests.
     */
    public int SetIncommingCallInfo(String RingFileUrl, String callerPhotoUrl, String callerRemarkName) {
        LogUtil.d("[" + RingFileUrl + " " + callerPhotoUrl + " " + callerRemarkName + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.SetIncommingCallInfo(RingFileUrl, callerPhotoUrl, callerRemarkName);
            } catch (RemoteException e) {
                LogUtil.d("SetIncommingCallInfo=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * dstNum is an int here, unlike the String numbers used elsewhere. Results for sent short
     * messages arrive in handler case 10042 with seqId and result.
     */
    public int SendShortMsg(int dstNum, String msg) {
        LogUtil.d("[" + dstNum + " " + msg + "]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
            LogUtil.d("");
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.SendShortMsg(dstNum, msg);
            } catch (RemoteException e) {
                LogUtil.d("SendShortMsg=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Calls the service's IM_CheckMsg after the usual two tests and returns its code.
     */
    public int CheckMsg() {
        LogUtil.d("[ CheckMsg() ]");
        int i;
        if (!isServiceAPIUsefull()) {
            i = SERVICE_IS_NOT_READY;
        } else if (islogNotOK()) {
            i = NOT_LOGIN;
        } else {
            try {
                i = agentManager.IM_CheckMsg();
            } catch (RemoteException e) {
                LogUtil.d("CheckMsg=" + e.toString());

                e.printStackTrace();
                i = AIDL_ERROR;
                LogUtil.d("aidl调用异常");
            }

        }
        return i;
    }

    /**
     * Negative codes returned in place of a service answer: -99 when not bound or not initialised,
     * -98 when the binder call throws RemoteException, -97 when islogNotOK reports a connection
     * state other than 3 or 4. String-returning requests carry them as text or as the reason
     * field.
     */
    public static final int SERVICE_IS_NOT_READY = -99;
    public static final int NOT_LOGIN = -97;
    public static final int AIDL_ERROR = -98;

    /**
     * Posts an event to agentHandler, so callbacks run on the handler's looper rather than inside
     * the broadcast receiver. what holds the event id and obj the raw payload text.
     */
    public static void sendMessage(int what, String obj) {
        Message msg = new Message();

        msg.what = what;
        msg.obj = obj;

        agentHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that initialises this class, which must have one. It handles both the MSG_CHECK_INIT poll
     * and every event id posted by sendMessage.
     */
    public static Handler agentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Msg;
            // A message without payload is logged and parsed as the text "null"; the JSON cases
            // then fail to parse and go to their catch blocks.
            if (msg.obj != null) {
                Msg = (String) msg.obj;
            } else {
                Msg = "null";
            }

            int eventId = msg.what;
            LogUtil.d(TransUtils.TransEventId2Str(eventId) + " [" + Msg + "]");
            switch (msg.what) {
                case MSG_CHECK_INIT:
                    // The next poll is scheduled before anything else, so polling continues every
                    // 10 s even when this run rebinds or the remote call fails; only
                    // removeMessages stops the chain.
                    agentHandler.sendEmptyMessageDelayed(MSG_CHECK_INIT, MSG_CHECK_INIT_TIMER);
                    // No binder yet: request a bind and wait for the next tick instead of calling
                    // checkInit.
                    if (null == agentManager) {
                        startBindRemoteService();
                        return;
                    }
                    try {
                        // checkInit is asked on every tick, so readiness can fall back to false
                        // and requests start returning SERVICE_IS_NOT_READY without any
                        // disconnect.
                        serviceHasInit = agentManager.checkInit();

                        // A service that is no longer initialised voids the login: the active
                        // callback gets OnLogin(-555) once and hasLogined is cleared, so later
                        // ticks stay silent.
                        if (!serviceHasInit && hasLogined) {
                            if (isStandard) {
                                instance();
                                agentExtenalCB.OnLogin(-555);
                            } else {
                                instance();
                                agentIntenalCB.OnLogin(-555);
                            }
                            hasLogined = false;
                        }
                        LogUtil.d("checkInit=" + serviceHasInit);
                    } catch (RemoteException e) {
                        // A failed binder call is treated as a dead connection. Readiness is
                        // cleared, a stored login is reported as -555, and isConn is cleared
                        // before startBindRemoteService so that it really binds again.
                        serviceHasInit = false;
                        if (!serviceHasInit && hasLogined) {
                            if (isStandard) {
                                instance();
                                agentExtenalCB.OnLogin(-555);
                            } else {
                                instance();
                                agentIntenalCB.OnLogin(-555);
                            }
                            hasLogined = false;
                        }
                        isConn = false;
                        startBindRemoteService();
                        e.printStackTrace();
                    }
                    break;

                case 10001: // on init
                    // Only the internal callback has OnInit; in standard mode the init result is
                    // dropped here, though InsideReceiver has already set serviceHasInit from it.
                    if (!isStandard) {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        // The payload is the init broadcast's text; "0" is the value
                        // InsideReceiver treats as success.
                        int intMsg = Integer.parseInt(Msg);
                        instance().agentIntenalCB.OnInit(intMsg);
                    }
                    break;

                case 10005: // on login
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        int intReason = Integer.parseInt(Msg);
                        // -3001 and 2114 are both reported as OnLogin(2114) followed by OnEvent(1,
                        // token) with the token stored by inLogin, and hasLogined is left
                        // unchanged. Any other reason sets hasLogined only when it is 0, e.g. "0"
                        // gives true and "12" gives false.
                        if (intReason == -3001
                                || intReason == 2114) {
                            instance().agentExtenalCB.OnLogin(2114);
                            instance().agentExtenalCB.OnEvent(1,
                                    token);
                        } else {
                            if (intReason == 0) {
                                hasLogined = true;
                            } else {
                                hasLogined = false;
                            }
                            LogUtil.d("---" + Msg);
                            instance().agentExtenalCB.OnLogin(intReason);
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        int intReason = Integer.parseInt(Msg);

                        // Same mapping as the standard branch, applied to the internal callback.
                        if (intReason == -3001
                                || intReason == 2114) {
                            instance().agentIntenalCB.OnLogin(2114);
                            instance().agentIntenalCB.OnEvent(1,
                                    token);
                        } else {
                            if (intReason == 0) {
                                hasLogined = true;
                            } else {
                                hasLogined = false;
                            }
                            instance().agentIntenalCB.OnLogin(intReason);
                        }
                    }
                    break;

                case 10041: // on login with token
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        // The payload is JSON. optInt and optString default a missing reason to 0
                        // and a missing token to "", so {"token":"t"} alone counts as a successful
                        // login. The local token hides the static field for this case.
                        JSONObject onLoginJson = null;
                        int reason;
                        String token;

                        try {
                            onLoginJson = new JSONObject(Msg);
                            reason = onLoginJson.optInt("reason");
                            token = onLoginJson.optString("token");
                            // In standard mode -3001 and 2114 are reported as OnLogin(2114) plus
                            // OnEvent(1, token) and hasLogined is not touched.
                            if (reason == -3001
                                    || reason == 2114) {
                                instance().agentExtenalCB.OnLogin(2114);
                                instance().agentExtenalCB.OnEvent(1, token);
                            } else {
                                if (reason == 0) {
                                    hasLogined = true;
                                } else {
                                    hasLogined = false;
                                }
                                instance().agentExtenalCB.OnLogin(reason);
                            }
                        } catch (JSONException e) {
                            LogUtil.d("onLogoutJson error exception");
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }

                        JSONObject onLoginJson = null;
                        int reason;
                        String token;

                        try {
                            onLoginJson = new JSONObject(Msg);
                            reason = onLoginJson.optInt("reason");
                            token = onLoginJson.optString("token");

                            // Unlike the standard branch, -3001 or 2114 first produce OnEvent(1,
                            // token) and then still fall through to OnLogin with the original
                            // reason, not mapped to 2114, and hasLogined becomes false.
                            if (reason == -3001
                                    || reason == 2114) {
                                instance().agentIntenalCB.OnEvent(1,
                                        token);
                            }
                            if (reason == 0) {
                                hasLogined = true;
                            } else {
                                hasLogined = false;
                            }
                            instance().agentIntenalCB.OnLogin(reason);
                        } catch (JSONException e) {
                            LogUtil.d("onLogoutJson error exception");
                            e.printStackTrace();
                        }
                    }
                    break;

                case 10006: // on logout
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        // Only reason 0 clears hasLogined; any other logout reason is passed on
                        // while the flag keeps its value.
                        int intReason = Integer.parseInt(Msg);
                        if (intReason == 0) {
                            hasLogined = false;
                        }
                        instance().agentExtenalCB.OnLogout(intReason);
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        int intReason = Integer.parseInt(Msg);
                        if (intReason == 0) {
                            hasLogined = false;
                        }
                        instance().agentIntenalCB.OnLogout(intReason);
                    }
                    break;

                case 10008: // on connect
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            // getInt and getString throw on missing keys, so an event without
                            // mediaFormat or Sid is dropped in the catch and no callback is
                            // called.
                            JSONObject onConnect = new JSONObject(Msg);
                            int mediaFormat = onConnect.getInt("mediaFormat");
                            String Sid = onConnect.getString("Sid");
                            LogUtil.d("ON_GROUP_OPERATE_CALLBACK:" + onConnect.toString());
                            instance().agentExtenalCB.OnConnect(mediaFormat, Sid);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject onConnect = new JSONObject(Msg);
                            int mediaFormat = onConnect.getInt("mediaFormat");
                            String Sid = onConnect.getString("Sid");
                            LogUtil.d("ON_GROUP_OPERATE_CALLBACK:" + onConnect.toString());
                            instance().agentIntenalCB.OnConnect(mediaFormat, Sid);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 10009: // on disconnect
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            // optInt and optString are used here, so a missing nReason or Sid
                            // reaches the callback as 0 or "" instead of dropping the event.
                            JSONObject onDisconnect = new JSONObject(Msg);
                            int nReason = onDisconnect.optInt("nReason");
                            String Sid = onDisconnect.optString("Sid");
                            LogUtil.d("GALNEFEN_ANDROID_ON_DISCONNECT:" + onDisconnect.toString());
                            instance().agentExtenalCB.OnDisconnect(nReason, Sid);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject onDisconnect = new JSONObject(Msg);
                            int nReason = onDisconnect.optInt("nReason");
                            String Sid = onDisconnect.optString("Sid");
                            LogUtil.d("GALNEFEN_ANDROID_ON_DISCONNECT:" + onDisconnect.toString());
                            instance().agentIntenalCB.OnDisconnect(nReason, Sid);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 10010: // on new call
                    if (isStandard) {
                        // With no callback the raw payload is handed to reflection with code 1,
                        // using the class and method names held by ConfUtil, which InsideReceiver
                        // initialises before posting this event.
                        if (null == agentExtenalCB) {
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 1, Msg);
                            break;
                        }
                        try {
                            // All five fields are required; a missing key throws, and the catch,
                            // which also covers exceptions thrown inside OnNewcall, sends the
                            // payload to reflection with code 1.
                            JSONObject NewcallJson = new JSONObject(Msg);
                            String szCallerNum = NewcallJson.getString("szCallerNum");
                            String szCallerNickname = NewcallJson.getString(
                                    "szCallerNickname");
                            String Sid = NewcallJson.getString("Sid");
                            int CallType = NewcallJson.getInt("CallType");
                            String szExtendSignalInfo = NewcallJson.getString(
                                    "szExtendSignalInfo");
                            LogUtil.d("--OnNewCall--" + NewcallJson.toString());
                            instance().agentExtenalCB.OnNewcall(szCallerNum,
                                    szCallerNickname, Sid, CallType, szExtendSignalInfo);

                        } catch (Exception e) {
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 1, Msg);
                            e.printStackTrace();
                        }
                    } else {
                        if (null == agentIntenalCB) {
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 1, Msg);
                            break;
                        }

                        try {
                            JSONObject NewcallJson = new JSONObject(Msg);
                            String szCallerNum = NewcallJson.getString("szCallerNum");
                            String szCallerNickname = NewcallJson.getString(
                                    "szCallerNickname");
                            String Sid = NewcallJson.getString("Sid");
                            int CallType = NewcallJson.getInt("CallType");
                            String szExtendSignalInfo = NewcallJson.getString(
                                    "szExtendSignalInfo");
                            LogUtil.d("--OnNewCall--" + NewcallJson.toString());
                            instance().agentIntenalCB.OnNewcall(szCallerNum,
                                    szCallerNickname, Sid, CallType, szExtendSignalInfo);

                        } catch (Exception e) {
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 1, Msg);
                            e.printStackTrace();
                        }

                    }
                    break;

                case 10044: // on new monitor call
                    // Internal callback only, with no isStandard test: in standard mode, or
                    // without an internal callback, every monitor call goes to reflection with
                    // code 1.
                    if (null == agentIntenalCB) {
                        reflection(ConfUtil._mClass, ConfUtil._mMethod, 1, Msg);
                        break;
                    }
                    try {
                        JSONObject NewMonitorCallJson = new JSONObject(Msg);
                        String szCallerNum = NewMonitorCallJson.getString("szCallerNum");
                        String szCallerNickname = NewMonitorCallJson.getString(
                                "szCallerNickname");
                        String Sid = NewMonitorCallJson.getString("Sid");
                        int CallType = NewMonitorCallJson.getInt("CallType");
                        String szExtendSignalInfo = NewMonitorCallJson.getString(
                                "szExtendSignalInfo");
                        LogUtil.d("--OnNewMonitorCall--" + NewMonitorCallJson.toString());
                        instance().agentIntenalCB.OnNewMonitorCall(szCallerNum,
                                szCallerNickname, Sid, CallType, szExtendSignalInfo);

                    } catch (Exception e) {
                        reflection(ConfUtil._mClass, ConfUtil._mMethod, 1, Msg);
                        e.printStackTrace();
                    }
                    break;

                case 10033: // on cdr notify
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        instance().agentExtenalCB.OnCdrNotify(Msg);
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        instance().agentIntenalCB.OnCdrNotify(Msg);
                    }
                    break;

                case 10038: // on group event notify
                    instance();
                    // Group events use iGroupCB in either mode; without it, or on a bad payload,
                    // the payload goes to reflection with code 5. An empty eventJson becomes null,
                    // so {"subEventID":2,"eventJson":"","seqId":7} calls OnNewGroupEventNotify(2,
                    // null, 7).
                    if (null == iGroupCB) {
                        LogUtil.d("handler iGroupCB==null");
                        reflection(ConfUtil._mClass, ConfUtil._mMethod, 5, Msg);
                        break;
                    }
                    try {
                        JSONObject onGroupEventNotifyJson = new JSONObject(Msg);
                        int subEventID = onGroupEventNotifyJson.getInt("subEventID");
                        String eventJson = null;
                        if (onGroupEventNotifyJson.getString("eventJson").equals("")) {
                        } else {
                            eventJson = onGroupEventNotifyJson.getString("eventJson");
                        }
                        int seqId = onGroupEventNotifyJson.getInt("seqId");
                        LogUtil.d("--GROUP_EVENT_NOTIFY--" + onGroupEventNotifyJson.toString());
                        if (null != iGroupCB) {
                            instance().iGroupCB.OnNewGroupEventNotify(subEventID, eventJson,
                                    seqId);
                        }
                    } catch (Exception e) {
                        reflection(ConfUtil._mClass, ConfUtil._mMethod, 5, Msg);
                        e.printStackTrace();
                    }
                    break;
                case 10039: // on group send message
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendMsgJson = new JSONObject(Msg);
                            String msgId = null;
                            // An empty msgId is passed as null; reason and serverTime are
                            // required, and a payload without them is dropped in the catch. Send
                            // results have no reflection fallback.
                            if (sendMsgJson.getString("msgId").equals("")) {
                            } else {
                                msgId = sendMsgJson.getString("msgId");
                            }
                            int reason = sendMsgJson.getInt("reason");
                            long serverTime = sendMsgJson.getLong("serverTime");
                            LogUtil.d("--GROUPSENDMESSAGE--" + sendMsgJson.toString());
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnGroupSendMsg(msgId, serverTime,
                                        reason);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendMsgJson = new JSONObject(Msg);
                            String msgId = null;
                            if (sendMsgJson.getString("msgId").equals("")) {
                            } else {
                                msgId = sendMsgJson.getString("msgId");
                            }
                            int reason = sendMsgJson.getInt("reason");
                            long serverTime = sendMsgJson.getLong("serverTime");
                            LogUtil.d("--GROUPSENDMESSAGE--" + sendMsgJson.toString());
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnGroupSendMsg(msgId, serverTime,
                                        reason);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10047: // on group send message comb
                    // Same parsing as case 10039, delivered to OnGroupSendMsgComb instead.
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendMsgCombJson = new JSONObject(Msg);
                            String msgId = null;
                            if (sendMsgCombJson.getString("msgId").equals("")) {
                            } else {
                                msgId = sendMsgCombJson.getString("msgId");
                            }
                            int reason = sendMsgCombJson.getInt("reason");
                            long serverTime = sendMsgCombJson.getLong("serverTime");
                            LogUtil.d("--GROUPSENDMESSAGECOMB--" + sendMsgCombJson.toString());
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnGroupSendMsgComb(msgId, serverTime,
                                        reason);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendMsgCombJson = new JSONObject(Msg);
                            String msgId = null;
                            if (sendMsgCombJson.getString("msgId").equals("")) {
                            } else {
                                msgId = sendMsgCombJson.getString("msgId");
                            }
                            int reason = sendMsgCombJson.getInt("reason");
                            long serverTime = sendMsgCombJson.getLong("serverTime");
                            LogUtil.d("--GROUPSENDMESSAGECOMB--" + sendMsgCombJson.toString());
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnGroupSendMsgComb(msgId,
                                        serverTime, reason);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case 10040: // on group new message arrive
                    if (isStandard) {
                        instance();
                        // Without a callback, with a missing key, or when the callback throws, the
                        // raw payload goes to reflection with code 6.
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 6, Msg);
                            break;
                        }
                        try {
                            // Every string field follows one rule: "" becomes null and any other
                            // text is passed as is. durationSec and serverTime must be numbers,
                            // and each of the nine string keys must be present, or the whole event
                            // takes the reflection path.
                            JSONObject newMsgJson = new JSONObject(Msg);
                            String msgType = null;
                            if (newMsgJson.getString("msgType").equals("")) {
                            } else {
                                msgType = newMsgJson.getString("msgType");
                            }

                            String sender = null;
                            if (newMsgJson.getString("sender").equals("")) {
                            } else {
                                sender = newMsgJson.getString("sender");
                            }
                            String msgId = null;
                            if (newMsgJson.getString("msgId").equals("")) {
                            } else {
                                msgId = newMsgJson.getString("msgId");
                            }
                            String text = null;
                            if (newMsgJson.getString("text").equals("")) {
                            } else {
                                text = newMsgJson.getString("text");
                            }
                            String thumUrl = null;
                            if (newMsgJson.getString("thumUrl").equals("")) {
                            } else {
                                thumUrl = newMsgJson.getString("thumUrl");
                            }
                            String nickName = null;
                            if (newMsgJson.getString("nickName").equals("")) {
                            } else {
                                nickName = newMsgJson.getString("nickName");
                            }
                            String sendTime = null;
                            if (newMsgJson.getString("sendTime").equals("")) {
                            } else {
                                sendTime = newMsgJson.getString("sendTime");
                            }
                            int durationSec = newMsgJson.getInt("durationSec");
                            String groupId = null;
                            if (newMsgJson.getString("groupId").equals("")) {
                            } else {
                                groupId = newMsgJson.getString("groupId");
                            }
                            String appExtendInfo = null;
                            if (newMsgJson.getString("appExtendInfo").equals("")) {
                            } else {
                                appExtendInfo = newMsgJson.getString("appExtendInfo");
                            }
                            long serverTime = newMsgJson.getLong("serverTime");
                            LogUtil.d("--ON_GROUP_NEW_MESSAGE_ARRIVE--" +
                                    newMsgJson.toString());
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnGroupNewMsgArrive(msgType, sender,
                                        msgId, text, thumUrl, nickName, sendTime,
                                        durationSec, groupId, serverTime,
                                        appExtendInfo);
                            }
                        } catch (Exception e) {
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 6, Msg);
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        // Same fallback to reflection with code 6 for the internal callback.
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 6, Msg);
                            break;
                        }
                        try {
                            JSONObject newMsgJson = new JSONObject(Msg);
                            String msgType = null;
                            if (newMsgJson.getString("msgType").equals("")) {
                            } else {
                                msgType = newMsgJson.getString("msgType");
                            }
                            String sender = null;
                            if (newMsgJson.getString("sender").equals("")) {
                            } else {
                                sender = newMsgJson.getString("sender");
                            }
                            String msgId = null;
                            if (newMsgJson.getString("msgId").equals("")) {
                            } else {
                                msgId = newMsgJson.getString("msgId");
                            }
                            String text = null;
                            if (newMsgJson.getString("text").equals("")) {
                            } else {
                                text = newMsgJson.getString("text");
                            }
                            String thumUrl = null;
                            if (newMsgJson.getString("thumUrl").equals("")) {
                            } else {
                                thumUrl = newMsgJson.getString("thumUrl");
                            }
                            String nickName = null;
                            if (newMsgJson.getString("nickName").equals("")) {
                            } else {
                                nickName = newMsgJson.getString("nickName");
                            }
                            String sendTime = null;
                            if (newMsgJson.getString("sendTime").equals("")) {
                            } else {
                                sendTime = newMsgJson.getString("sendTime");
                            }
                            int durationSec = newMsgJson.getInt("durationSec");
                            String groupId = null;
                            if (newMsgJson.getString("groupId").equals("")) {
                            } else {
                                groupId = newMsgJson.getString("groupId");
                            }
                            String appExtendInfo = null;
                            if (newMsgJson.getString("appExtendInfo").equals("")) {
                            } else {
                                appExtendInfo = newMsgJson.getString("appExtendInfo");
                            }
                            long serverTime = newMsgJson.getLong("serverTime");
                            LogUtil.d("--ON_GROUP_NEW_MESSAGE_ARRIVE--" +
                                    newMsgJson.toString());
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnGroupNewMsgArrive(msgType, sender,
                                        msgId, text, thumUrl, nickName, sendTime,
                                        durationSec, groupId, serverTime,
                                        appExtendInfo);
                            }
                        } catch (Exception e) {
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 6, Msg);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10037: // on group operate callback
                    instance();
                    // Unlike case 10038, a missing iGroupCB or a bad payload drops this event
                    // without reflection. reason, subOperateId and seqId are required, and an
                    // empty cbJson becomes null.
                    if (null == iGroupCB) {
                        LogUtil.d("handler iGroupCB==null");
                        break;
                    }
                    try {
                        JSONObject onGroupOperateCallJson = new JSONObject(Msg);
                        int reason = onGroupOperateCallJson.getInt("reason");
                        int subOperateId = onGroupOperateCallJson.getInt("subOperateId");
                        String cbJson = null;
                        if (onGroupOperateCallJson.getString("cbJson").equals("")) {
                        } else {
                            cbJson = onGroupOperateCallJson.getString("cbJson");
                        }
                        int seqId = onGroupOperateCallJson.getInt("seqId");
                        LogUtil.d("ON_GROUP_OPERATE_CALLBACK:" + onGroupOperateCallJson.toString());
                        if (null != iGroupCB) {
                            instance().iGroupCB.OnGroupOperateCallBack(reason, subOperateId,
                                    cbJson, seqId);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10023: // on new online notify
                    if (isStandard) {
                        instance();
                        // Online notifies fall back to reflection with code 3 when the callback is
                        // missing; the ConfUtil names are logged first.
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            LogUtil.d(ConfUtil._mClass + "  " + ConfUtil._mMethod);
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 3, Msg);
                            break;
                        }
                        try {
                            // sender and msg must both be present; empty values become null. A
                            // parse failure or an exception from the callback also goes to
                            // reflection with code 3.
                            JSONObject onlineNotifyJson = new JSONObject(Msg);
                            String sender = null;
                            if (onlineNotifyJson.getString("sender").equals("")) {
                            } else {
                                sender = onlineNotifyJson.getString("sender");
                            }
                            String msgstr = null;
                            if (onlineNotifyJson.getString("msg").equals("")) {
                            } else {
                                msgstr = onlineNotifyJson.getString("msg");
                            }
                            LogUtil.d("--OnNewOnlineNotify--" + onlineNotifyJson.toString());
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnNewOnlineNotify(sender, msgstr);
                            }
                        } catch (Exception e) {
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 3, Msg);
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            LogUtil.d(ConfUtil._mClass + "  " + ConfUtil._mMethod);
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 3, Msg);
                            break;
                        }
                        try {
                            JSONObject onlineNotifyJson = new JSONObject(Msg);
                            String sender = null;
                            if (onlineNotifyJson.getString("sender").equals("")) {
                            } else {
                                sender = onlineNotifyJson.getString("sender");
                            }

                            String msgstr = null;
                            if (onlineNotifyJson.getString("msg").equals("")) {
                            } else {
                                msgstr = onlineNotifyJson.getString("msg");
                            }

                            LogUtil.d("--OnNewOnlineNotify--" + onlineNotifyJson.toString());
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnNewOnlineNotify(sender, msgstr);
                            }
                        } catch (Exception e) {
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 3, Msg);
                            e.printStackTrace();
                        }

                    }
                    break;
                case 10022: // on send online notify
                    if (isStandard) {
                        // Send results need integer reason and seqId; there is no reflection
                        // fallback, so a bad payload is only logged.
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendonlinenotify = new JSONObject(Msg);
                            int reason = sendonlinenotify.getInt("reason");
                            int seqId = sendonlinenotify.getInt("seqId");
                            LogUtil.d("--ON_SENDONLINENOTIFY--" + sendonlinenotify.toString());
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnSendOnlineNotify(reason, seqId);
                            } else {
                                LogUtil.d("agentIntenalCB == null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendonlinenotify = new JSONObject(Msg);
                            int reason = sendonlinenotify.getInt("reason");
                            int seqId = sendonlinenotify.getInt("seqId");
                            LogUtil.d("--ON_SENDONLINENOTIFY--" + sendonlinenotify.toString());
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnSendOnlineNotify(reason, seqId);
                            } else {
                                LogUtil.d("agentIntenalCB == null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10018: // on new message
                    if (isStandard) {
                        // New messages fall back to reflection with code 2 when the callback is
                        // missing or reading fails.
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 2, Msg);
                            break;
                        }
                        try {
                            // Besides the fields of case 10040 this reads title and has no
                            // groupId. Every listed key must exist, "" becomes null, and
                            // durationSec and serverTime must be numbers.
                            JSONObject newMsgJson = new JSONObject(Msg);
                            String msgType = null;
                            if (newMsgJson.getString("msgType").equals("")) {
                            } else {
                                msgType = newMsgJson.getString("msgType");
                            }
                            String title = null;
                            if (newMsgJson.getString("title").equals("")) {
                            } else {
                                title = newMsgJson.getString("title");
                            }
                            String sender = null;
                            if (newMsgJson.getString("sender").equals("")) {
                            } else {
                                sender = newMsgJson.getString("sender");
                            }
                            String msgId = null;
                            if (newMsgJson.getString("msgId").equals("")) {
                            } else {
                                msgId = newMsgJson.getString("msgId");
                            }
                            String text = null;
                            if (newMsgJson.getString("text").equals("")) {
                            } else {
                                text = newMsgJson.getString("text");
                            }
                            String thumUrl = null;
                            if (newMsgJson.getString("thumUrl").equals("")) {
                            } else {
                                thumUrl = newMsgJson.getString("thumUrl");
                            }
                            String nickName = null;
                            if (newMsgJson.getString("nickName").equals("")) {
                            } else {
                                nickName = newMsgJson.getString("nickName");
                            }
                            String sendTime = null;
                            if (newMsgJson.getString("sendTime").equals("")) {
                            } else {
                                sendTime = newMsgJson.getString("sendTime");
                            }
                            String appExtendInfo = null;
                            if (newMsgJson.getString("appExtendInfo").equals("")) {
                            } else {
                                appExtendInfo = newMsgJson.getString("appExtendInfo");
                            }
                            int durationSec = newMsgJson.getInt("durationSec");
                            long serverTime = newMsgJson.getLong("serverTime");
                            LogUtil.d("--ON_NEWMESSAGE_ARRIVE--" + newMsgJson.toString());
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnIM_NewMsgArrive(msgType, title, sender,
                                        msgId, text, thumUrl, nickName, sendTime, durationSec,
                                        serverTime, appExtendInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 2, Msg);
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 2, Msg);
                            break;
                        }
                        try {
                            JSONObject newMsgJson = new JSONObject(Msg);
                            String msgType = null;
                            if (newMsgJson.getString("msgType").equals("")) {
                            } else {
                                msgType = newMsgJson.getString("msgType");
                            }
                            String title = null;
                            if (newMsgJson.getString("title").equals("")) {
                            } else {
                                title = newMsgJson.getString("title");
                            }
                            String sender = null;
                            if (newMsgJson.getString("sender").equals("")) {
                            } else {
                                sender = newMsgJson.getString("sender");
                            }
                            String msgId = null;
                            if (newMsgJson.getString("msgId").equals("")) {
                            } else {
                                msgId = newMsgJson.getString("msgId");
                            }
                            String text = null;
                            if (newMsgJson.getString("text").equals("")) {
                            } else {
                                text = newMsgJson.getString("text");
                            }
                            String thumUrl = null;
                            if (newMsgJson.getString("thumUrl").equals("")) {
                            } else {
                                thumUrl = newMsgJson.getString("thumUrl");
                            }
                            String nickName = null;
                            if (newMsgJson.getString("nickName").equals("")) {
                            } else {
                                nickName = newMsgJson.getString("nickName");
                            }
                            String sendTime = null;
                            if (newMsgJson.getString("sendTime").equals("")) {
                            } else {
                                sendTime = newMsgJson.getString("sendTime");
                            }
                            String appExtendInfo = null;
                            if (newMsgJson.getString("appExtendInfo").equals("")) {
                            } else {
                                appExtendInfo = newMsgJson.getString("appExtendInfo");
                            }
                            int durationSec = newMsgJson.getInt("durationSec");
                            long serverTime = newMsgJson.getLong("serverTime");
                            LogUtil.d("--ON_NEWMESSAGE_ARRIVE--" + newMsgJson.toString());
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnIM_NewMsgArrive(msgType, title, sender,
                                        msgId, text, thumUrl, nickName, sendTime, durationSec,
                                        serverTime, appExtendInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reflection(ConfUtil._mClass, ConfUtil._mMethod, 2, Msg);
                        }
                    }
                    break;
                case 10017: // on send message
                    // Keys here are lower-case msgid, result and servertime, unlike the group send
                    // cases that read msgId, reason and serverTime. The result value is passed as
                    // the callback's reason argument.
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendMsgJson = new JSONObject(Msg);
                            String msgId = null;
                            if (sendMsgJson.getString("msgid").equals("")) {
                            } else {
                                msgId = sendMsgJson.getString("msgid");
                            }
                            int reason = sendMsgJson.getInt("result");
                            long serverTime = sendMsgJson.getLong("servertime");
                            LogUtil.d("--SENDMESSAGE--" + sendMsgJson.toString());
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnIM_SendMessage(msgId, reason, serverTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendMsgJson = new JSONObject(Msg);
                            String msgId = null;
                            if (sendMsgJson.getString("msgid").equals("")) {
                            } else {
                                msgId = sendMsgJson.getString("msgid");
                            }

                            int reason = sendMsgJson.getInt("result");
                            long serverTime = sendMsgJson.getLong("servertime");
                            LogUtil.d("--SENDMESSAGE--" + sendMsgJson.toString());
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnIM_SendMessage(msgId, reason, serverTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10028: // on send message comb
                    // Same keys and parsing as case 10017, delivered to OnIM_SendMessageComb.
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendMsgJson = new JSONObject(Msg);
                            String msgId = null;
                            if (sendMsgJson.getString("msgid").equals("")) {
                            } else {
                                msgId = sendMsgJson.getString("msgid");
                            }
                            int reason = sendMsgJson.getInt("result");
                            long serverTime = sendMsgJson.getLong("servertime");
                            LogUtil.d("--SENDMESSAGECOMB--" + sendMsgJson.toString());
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnIM_SendMessageComb(msgId, reason,
                                        serverTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject sendMsgJson = new JSONObject(Msg);
                            String msgId = null;
                            if (sendMsgJson.getString("msgid").equals("")) {
                            } else {
                                msgId = sendMsgJson.getString("msgid");
                            }

                            int reason = sendMsgJson.getInt("result");
                            long serverTime = sendMsgJson.getLong("servertime");
                            LogUtil.d("--SENDMESSAGECOMB--" + sendMsgJson.toString());
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnIM_SendMessageComb(msgId, reason,
                                        serverTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10042: // on send short message
                    // Internal callback only; in standard mode this event is dropped after the log
                    // line. seqId and result are required.
                    instance();
                    if (null == agentIntenalCB) {
                        LogUtil.d("handler agentIntenalCB==null");
                        break;
                    }
                    try {
                        JSONObject sendShortMsgJson = new JSONObject(Msg);
                        int seqId = sendShortMsgJson.getInt("seqId");
                        int result = sendShortMsgJson.getInt("result");
                        LogUtil.d("--SENDSHORTMSG--" + sendShortMsgJson.toString());
                        if (null != agentIntenalCB) {
                            instance().agentIntenalCB.OnSendShortMsg(seqId, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10043: // on new short message arrive
                    // Internal callback only; without it, or when reading fails, the payload goes
                    // to reflection with code 4. Empty sender or msg become null.
                    instance();
                    if (null == agentIntenalCB) {
                        LogUtil.d("handler agentIntenalCB==null");
                        reflection(ConfUtil._mClass, ConfUtil._mMethod, 4, Msg);
                        break;
                    }
                    try {
                        JSONObject newShortMsgArriveJson = new JSONObject(Msg);
                        String sender = null;
                        if (newShortMsgArriveJson.getString("sender").equals("")) {
                        } else {
                            sender = newShortMsgArriveJson.getString("sender");
                        }
                        String msgstr = null;
                        if (newShortMsgArriveJson.getString("msg").equals("")) {
                        } else {
                            msgstr = newShortMsgArriveJson.getString("msg");
                        }
                        LogUtil.d("--NEWSHORTMSGARRIVE--" + newShortMsgArriveJson.toString());
                        if (null != agentIntenalCB) {
                            instance().agentIntenalCB.OnNewShortMsgArrive(sender, msgstr);
                        }
                    } catch (Exception e) {
                        reflection(ConfUtil._mClass, ConfUtil._mMethod, 4, Msg);
                        e.printStackTrace();
                    }
                    break;

                case 10019: // on upload file
                    // Reads seqid and urlJson; empty values become null. Both keys must exist or
                    // the event is dropped in the catch, with no reflection fallback.
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            JSONObject uploadJson = new JSONObject(Msg);
                            String seqid = null;
                            if (uploadJson.getString("seqid").equals("")) {
                            } else {
                                seqid = uploadJson.getString("seqid");
                            }
                            String urljson = null;
                            if (uploadJson.getString("urlJson").equals("")) {
                            } else {
                                urljson = uploadJson.getString("urlJson");
                            }
                            LogUtil.d("--OnIM_Upload--" + uploadJson.toString());
                            instance().agentExtenalCB.OnIM_Upload(seqid, urljson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject uploadJson = new JSONObject(Msg);
                            String seqid = null;
                            if (uploadJson.getString("seqid").equals("")) {
                            } else {
                                seqid = uploadJson.getString("seqid");
                            }
                            String urljson = null;
                            if (uploadJson.getString("urlJson").equals("")) {
                            } else {
                                urljson = uploadJson.getString("urlJson");
                            }
                            LogUtil.d("--OnIM_Upload--" + uploadJson.toString());
                            instance().agentIntenalCB.OnIM_Upload(seqid, urljson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 10035: // on upload file process
                    // seqid follows the "" to null rule and percent must be an integer; the value
                    // is passed on without range checks.
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            JSONObject uploadProcessJson = new JSONObject(Msg);
                            String seqid = null;
                            if (uploadProcessJson.getString("seqid").equals("")) {
                            } else {
                                seqid = uploadProcessJson.getString("seqid");
                            }
                            int percent = uploadProcessJson.getInt("percent");
                            if (null != agentExtenalCB) {
                                instance().agentExtenalCB.OnIM_UpLoadFileProcess(seqid, percent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject uploadProcessJson = new JSONObject(Msg);
                            String seqid = null;
                            if (uploadProcessJson.getString("seqid").equals("")) {
                            } else {
                                seqid = uploadProcessJson.getString("seqid");
                            }
                            int percent = uploadProcessJson.getInt("percent");
                            if (null != agentIntenalCB) {
                                instance().agentIntenalCB.OnIM_UpLoadFileProcess(seqid, percent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10201: // notify app restart
                    // Internal callback only, and the payload is not read at all.
                    instance();
                    if (null == agentIntenalCB) {
                        LogUtil.d("handler agentIntenalCB==null");
                        break;
                    }
                    try {
                        if (null != agentIntenalCB) {
                            instance().agentIntenalCB.OnReStart();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10014: // sync acd queue position
                    // accessNum and pos are required and go to OnMakeCallQueuePos, which is
                    // separate from case 10015's OnOccupyingAgentQueuePos.
                    if (isStandard) {
                        instance();
                        if (null == agentExtenalCB) {
                            LogUtil.d("handler agentExtenalCB==null");
                            break;
                        }
                        try {
                            JSONObject acdjson = new JSONObject(Msg);
                            String accessNum = acdjson.getString("accessNum");
                            int pos = acdjson.getInt("pos");
                            instance().agentExtenalCB.OnMakeCallQueuePos(accessNum, pos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        instance();
                        if (null == agentIntenalCB) {
                            LogUtil.d("handler agentIntenalCB==null");
                            break;
                        }
                        try {
                            JSONObject acdjson = new JSONObject(Msg);
                            String accessNum = acdjson.getString("accessNum");
                            int pos = acdjson.getInt("pos");
                            instance().agentIntenalCB.OnMakeCallQueuePos(accessNum, pos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 10070: // umeng action
                    // eventId is required, while data is optional and defaults to "" through
                    // optString.
                    instance();
                    if (null == agentIntenalCB) {
                        LogUtil.d("handler agentIntenalCB==null");
                        break;
                    }
                    try {
                        JSONObject umengActionJson = new JSONObject(Msg);
                        int umengEventId = umengActionJson.getInt("eventId");
                        String umengData = umengActionJson.optString("data");
                        instance().agentIntenalCB.OnUMengAction(umengEventId, umengData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 10049: // x1 alarm notify
                    // The payload is passed as raw text without parsing. With no internal
                    // callback, or if the callback throws, it goes to reflection with code 7;
                    // isStandard is not consulted.
                    if (null == agentIntenalCB) {
                        reflection(ConfUtil._mClass, ConfUtil._mMethod, 7, Msg);
                        break;
                    }
                    try {
                        agentIntenalCB.X1AlarmNotify(Msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reflection(ConfUtil._mClass, ConfUtil._mMethod, 7, Msg);
                    }
                    break;

                case 10055: // net qos notify
                    // Internal callback only; only the reason field is read.
                    instance();
                    if (null == agentIntenalCB) {
                        LogUtil.d("handler agentIntenalCB==null");
                        break;
                    }
                    try {
                        JSONObject netqosnotifyJson = new JSONObject(Msg);
                        int reason = netqosnotifyJson.getInt("reason");
                        agentIntenalCB.OnNetQosNotify(reason);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 10015: // async acd queue position
                    // No instance() call or log here: a missing callback simply drops the event.
                    if (isStandard) {
                        if (agentExtenalCB != null) {
                            try {
                                JSONObject agentInfo = new JSONObject(Msg);
                                String accessNum = agentInfo.getString("accessNum");
                                int pos = agentInfo.getInt("pos");
                                agentExtenalCB.OnOccupyingAgentQueuePos(accessNum, pos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (agentIntenalCB != null) {
                            try {
                                JSONObject agentInfo = new JSONObject(Msg);
                                String accessNum = agentInfo.getString("accessNum");
                                int pos = agentInfo.getInt("pos");
                                agentIntenalCB.OnOccupyingAgentQueuePos(accessNum, pos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case 10016: // on occupying agent
                    // The payload is parsed before the callback is chosen, so a payload missing
                    // guid, reason or agentNum is dropped in either mode.
                    LogUtil.d("=====GALNEFEN_ANDROID_ON_OCCUPYINGAGENT");
                    try {
                        JSONObject occupyInfo = new JSONObject(Msg);
                        String guid = occupyInfo.getString("guid");
                        int reason = occupyInfo.getInt("reason");
                        String agentNum = occupyInfo.getString("agentNum");
                        if (isStandard) {
                            LogUtil.d("=====isStandard GALNEFEN_ANDROID_ON_OCCUPYINGAGENT");
                            if (agentExtenalCB != null) {
                                agentExtenalCB.OnOccupyingAgent(guid, reason, agentNum);
                            }
                        } else {
                            LogUtil.d("=====isNotStandard GALNEFEN_ANDROID_ON_OCCUPYINGAGENT");
                            if (agentIntenalCB != null) {
                                agentIntenalCB.OnOccupyingAgent(guid, reason, agentNum);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10030: // on agent disconnect
                    // Same structure as case 10016: parse guid, reason and agentNum first, then
                    // deliver to the callback of the current mode if it is set.
                    try {
                        JSONObject disInfo = new JSONObject(Msg);
                        String guid = disInfo.getString("guid");
                        int reason = disInfo.getInt("reason");
                        String agentNum = disInfo.getString("agentNum");
                        if (isStandard) {
                            if (agentExtenalCB != null) {
                                agentExtenalCB.OnAgentDisconnect(guid, reason, agentNum);
                            }
                        } else {
                            if (agentIntenalCB != null) {
                                agentIntenalCB.OnAgentDisconnect(guid, reason, agentNum);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10031: // on new permit user call
                    // The break inside the try leaves the switch when the callback is missing. The
                    // payload has already been parsed by then, so a bad payload is dropped in the
                    // catch either way.
                    try {
                        JSONObject newpermitusercallInfo = new JSONObject(Msg);
                        String guid = newpermitusercallInfo.getString("guid");
                        String agentNum = newpermitusercallInfo.getString("agentNum");
                        int callType = newpermitusercallInfo.getInt("callType");
                        if (isStandard) {
                            instance();
                            if (null == agentExtenalCB) {
                                LogUtil.d("handler agentExtenalCB==null");
                                break;
                            }

                            instance().agentExtenalCB.OnNewPermitUserCall(guid, agentNum,
                                    callType);
                        } else {
                            instance();
                            if (null == agentIntenalCB) {
                                LogUtil.d("handler agentIntenalCB==null");
                                break;
                            }

                            instance().agentIntenalCB.OnNewPermitUserCall(guid, agentNum,
                                    callType);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 10032: // on new unpermit user call
                    // Same structure as case 10031, delivered to OnNewUnPermitUserCall.
                    try {
                        JSONObject newunpermitusercallInfo = new JSONObject(Msg);
                        String guid = newunpermitusercallInfo.getString("guid");
                        String agentNum = newunpermitusercallInfo.getString("agentNum");
                        int callType = newunpermitusercallInfo.getInt("callType");
                        if (isStandard) {
                            instance();
                            if (null == agentExtenalCB) {
                                LogUtil.d("handler agentExtenalCB==null");
                                break;
                            }

                            instance().agentExtenalCB.OnNewUnPermitUserCall(guid, agentNum,
                                    callType);
                        } else {
                            instance();
                            if (null == agentIntenalCB) {
                                LogUtil.d("handler agentIntenalCB==null");
                                break;
                            }

                            instance().agentIntenalCB.OnNewUnPermitUserCall(guid, agentNum,
                                    callType);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    /**
     * Receives the binder for the service bound in startBindRemoteService. It is static, so the
     * same connection object is used for every bind and unbind.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The pending poll is removed first, so the immediate MSG_CHECK_INIT sent below starts
            // a single new ten-second chain instead of a second one running next to the old.
            agentHandler.removeMessages(MSG_CHECK_INIT);
            isConn = true;
            LogUtil.d("---onServiceConnected");
            // asInterface wraps the IBinder; for a service in another process it returns a proxy,
            // so every later call on agentManager can throw RemoteException.
            agentManager = AgentManager.Stub.asInterface(service);
            // A login from before this bind is reported as OnLogin(-555) and cleared.
            // serviceHasInit is not set here; the poll sent below fills it from checkInit.
            if (hasLogined) {
                if (isStandard) {
                    agentExtenalCB.OnLogin(-555);
                } else {
                    instance().agentIntenalCB.OnLogin(-555);
                }
                hasLogined = false;
            }
            if (null == agentManager) {
                LogUtil.d("serviceConnection failed,agentManager==null");
            } else {
                LogUtil.d("serviceConnection success agentManager!=null");
                agentHandler.sendEmptyMessage(MSG_CHECK_INIT);

                int result;
                try {
                    // Every bind resets incoming-call auto-refuse with (false, -1); the result is
                    // only logged.
                    result = agentManager.EnableAutoRefuseIncomingCall(false, -1);
                } catch (RemoteException e) {
                    LogUtil.d("ServiceConnection,EnableAutoRefuseIncomingCall=" + e.toString());

                    e.printStackTrace();
                    result = AIDL_ERROR;
                    LogUtil.d("aidl调用异常");
                }
                LogUtil.d("ServiceConnection,EnableAutoRefuseIncomingCall[result="
                        + result + "]");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("---onServiceDisconnected");
            LogUtil.d("onServiceDisconnected连接远程电话服务失败");
            isConn = false;
            serviceHasInit = false;
            agentManager = null;
            // As on connect, a stored login is reported as OnLogin(-555) once and cleared.
            if (hasLogined) {
                if (isStandard) {
                    agentExtenalCB.OnLogin(-555);
                } else {
                    instance().agentIntenalCB.OnLogin(-555);
                }
                hasLogined = false;
            }
        }
    };


    /**
     * Fallback delivery: loads the named class, creates an instance with its public no-argument
     * constructor, and calls its public methodName(int, String) with the event code and raw
     * payload. Codes used: 1 new call or monitor call, 2 new message, 3 online notify, 4 short
     * message, 5 group event, 6 group message, 7 alarm. Failures are only logged.
     */
    private static void reflection(String classFullName, String methodName, int parma1eventid, String param2json) {
        Class<?> demo = null;
        try {
            demo = Class.forName(classFullName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If Class.forName failed, demo is still null and getMethod throws, which this second
        // catch logs. getMethod finds public methods only, including inherited ones, so methodName
        // must be public on that class.
        try {
            Method method = demo.getMethod(methodName, new Class[]{int.class, String.class});
            method.invoke(demo.newInstance(), new Object[]{parma1eventid, param2json});
            LogUtil.d("使用回調引用失敗，改為使用反射，回調事件eventid=" + parma1eventid);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("反射失敗---" + e.toString());
        }

    }


    /**
     * 广播
     */
    public static void sendBroadcase(String actionStr, String data) {
        // Sends an ordered broadcast with no receiver permission, carrying data under
        // KEY_BROADCAST_INTENT_DATA, the same extra InsideReceiver reads. A null data leaves the
        // extra out, and a null context drops the broadcast after logging.
        LogUtil.d("actionStr=" + actionStr + "  data=" + data);
        Intent intent = new Intent();
        intent.setAction(actionStr);
        if (null != data) {
            intent.putExtra("KEY_BROADCAST_INTENT_DATA", data);
        }
        if (null == context) {
            LogUtil.d("");
        } else {
            context.sendOrderedBroadcast(intent, null);
        }
    }

    /**
     * Turns the service's event broadcasts, whose actions are the package name plus a fixed
     * suffix, into handler messages. It only posts messages, so every callback runs later on
     * agentHandler's thread.
     */
    public static class InsideReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent mintent) {
            // The context parameter hides the static context field in this method, so action names
            // are built from the receiving context's package.
            final String OnReceiveData = mintent.getStringExtra("KEY_BROADCAST_INTENT_DATA");
            String ActionName = mintent.getAction();
            LogUtil.d("onReceive,Action[" + ActionName + "],Data[" + OnReceiveData + "]");

            if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_inti")) {
                // The init result is relayed first as a packageName + ".app.oninit" ordered
                // broadcast, even when no callback is set and the handler message is skipped
                // below.
                sendBroadcase(context.getPackageName() + ".app.oninit", OnReceiveData);

                // Only the exact text "0" marks the service initialised; e.g. "-1" clears
                // serviceHasInit, and requests return SERVICE_IS_NOT_READY until a later poll's
                // checkInit succeeds.
                if (OnReceiveData.equals("0")) {
                    serviceHasInit = true;
                    LogUtil.d("---serviceHasInit=true");
                } else {
                    serviceHasInit = false;
                    LogUtil.d("---serviceHasInit=false");
                }

                // Init and plain login events are posted only when the active callback exists; the
                // other events are always posted and the handler does its own null checks.
                if (isStandard) {
                    instance();
                    if (null == agentExtenalCB) {
                        LogUtil.d("GalnefenP2PAgentController.instance().agentExtenalCB==null");
                        return;
                    }
                } else {
                    instance();
                    if (null == agentIntenalCB) {
                        LogUtil.d("GalnefenP2PAgentController.instance().agentIntenalCB==null");
                        return;
                    }
                }

                sendMessage(10001, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_login_token")) {
                // Token-login results are posted without the callback test used for the plain
                // login event below.
                sendMessage(10041, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_login")) {
                if (isStandard) {
                    instance();
                    if (null == agentExtenalCB) {
                        LogUtil.d("GalnefenP2PAgentController.instance().agentExtenalCB==null");
                        return;
                    }
                } else {
                    instance();
                    if (null == agentIntenalCB) {
                        LogUtil.d("GalnefenP2PAgentController.instance().agentIntenalCB==null");
                        return;
                    }
                }
                sendMessage(10005, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_logout")) {
                // Logout is always posted; case 10006 tests the callback and clears hasLogined
                // only on reason 0.
                sendMessage(10006, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_ring")) {
                // ring events are not forwarded
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_connect")) {
                sendMessage(10008, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_disconnect")) {
                sendMessage(10009, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_cdrnotify")) {
                sendMessage(10033, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_newcall")) {
                // ConfUtil.initConf runs before posting the events whose cases can fall back to
                // reflection on ConfUtil._mClass and _mMethod, and also before 10055, 10031 and
                // 10032, whose cases have no such fallback.
                ConfUtil.initConf(context);
                sendMessage(10010, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_new_monitorcall")) {
                ConfUtil.initConf(context);
                sendMessage(10044, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_getagentstatus")) {
                // agent status events are not forwarded
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_group_event_notify")) {
                ConfUtil.initConf(context);
                sendMessage(10038, OnReceiveData);
            } else if (ActionName
                    .equals(context.getPackageName()
                            + "."
                            + "android.eventcb_galnefen_android_on_group_mgr_sendmessage")) {
                // Group send results are posted without initConf because case 10039 has no
                // reflection fallback.
                sendMessage(10039,
                        OnReceiveData);
            } else if (ActionName
                    .equals(context.getPackageName()
                            + "."
                            + "android.eventcb_galnefen_android_on_group_mgr_sendmessage_comb")) {
                sendMessage(
                        10047,
                        OnReceiveData);
            } else if (ActionName
                    .equals(context.getPackageName()
                            + "."
                            + "android.eventcb_galnefen_android_on_group_new_message_arrive")) {
                ConfUtil.initConf(context);
                sendMessage(10040,
                        OnReceiveData);
            } else if (ActionName
                    .equals(context.getPackageName()
                            + "."
                            + "android.eventcb_galnefen_android_on_group_operate_callback")) {
                sendMessage(10037,
                        OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_newonlinenotify")) {
                ConfUtil.initConf(context);
                sendMessage(10023, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_sendonlinenotify")) {
                sendMessage(10022, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_newmessage")) {
                ConfUtil.initConf(context);
                sendMessage(10018, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_sendmessage")) {
                sendMessage(10017, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_sendmessagecomb")) {
                sendMessage(10028, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_sendshortmsg")) {
                sendMessage(10042, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_newshortmsgarrive")) {
                ConfUtil.initConf(context);
                sendMessage(10043, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_uploadfile")) {
                // Upload result and upload progress are posted as 10019 and 10035 without
                // initConf.
                sendMessage(10019, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_uploadfileprocess")) {
                sendMessage(10035, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_notify_app_restart")) {
                sendMessage(10201, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_sysacdqueue")) {
                // The sync and async queue events map to 10014 and 10015, which end in different
                // callback methods.
                sendMessage(10014, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_umeng_action")) {
                sendMessage(10070, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_x1_alarm_notify")) {
                ConfUtil.initConf(context);
                sendMessage(10049, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_netqosnotify")) {
                ConfUtil.initConf(context);
                sendMessage(10055, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_asynacdqueue")) {
                sendMessage(10015, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_occupyingagent")) {
                // Occupy and agent-disconnect events are posted unchanged; their cases parse
                // before choosing a callback.
                sendMessage(10016, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_agentdisconnect")) {
                sendMessage(10030, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_newpermitusercall")) {
                ConfUtil.initConf(context);
                sendMessage(10031, OnReceiveData);
            } else if (ActionName.equals(context.getPackageName() + "." + "android.eventcb_galnefen_android_on_newunpermitusercall")) {
                ConfUtil.initConf(context);
                sendMessage(10032, OnReceiveData);
            }
        }
    }
}
