/*
 * Base activity that keeps session prompts and broadcast handling in one place for its subclasses.
 * onCreate builds one receiver and its action filter, onResume registers the receiver and onPause
 * unregisters it, so broadcasts reach the activity only while it is in the foreground.
 * Offsite-login and offsite-kick broadcasts open a login prompt and store KEY_OFFSITE_TIP as
 * "true", so later resumes prompt again until the cancel button, a user change or a token-invalid
 * broadcast clears the flag. A token-invalid broadcast logs the user off and routes to
 * MainFragmentActivity.
 */
package com.valmezo.shouyiwang.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valmezo.biz.work.MessageReceiveAsyncTask;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.commom.LogInterface;
import com.valmezo.netphone.commom.ReleaseOnFinishListener;
import com.valmezo.shouyiwang.activity.LoginActivity;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.sip.constant.CallManageConstant;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements ReleaseOnFinishListener,LogInterface{
    /**
     * The single login prompt; tipLogin and the receiver check isShowing() so only one is open,
     * and it is nulled after each dismiss.
     */
    private CommonDialog dialog;
    private MyBroadCast instance;
    private TitleBar titleBar = null;
    private boolean releaseOnFinish = false;
    /**
     * Set true in onResume and false in onStop, so tipLogin builds no prompt while the activity is
     * stopped.
     */
    private boolean isForceLogin = true;        //界面不在后台时才能弹出对话框
    private IntentFilter filter = null;
    /**
     * Compared by exact string against the two constants below; the default "" matches neither, so
     * prompts and navigation stay on unless a subclass opts out.
     */
    private String subClassName = "";           //子类设置的类名，不带包名，用于判断是否弹登录框
    protected final static String SUBCLASS_LOGINACTIVITY_NAME = "LoginActivity.class";
    protected final static String SUBCLASS_NETPHONEGUIDEACTIVITY_NAME = "NetPhoneGuideActivity.class";

    /**
     * Subclasses pass one of the two SUBCLASS_ constants to suppress the offsite prompt; any other
     * string acts like the default.
     */
    protected void setSubClassName(String classname){
        subClassName = classname;
    }

    /**
     * Simple name of the runtime subclass, used as the tag by every log helper below; override to
     * change it.
     */
    protected String getLogTag(){
        return this.getClass().getSimpleName();
    }

    /**
     * Told onFinished() on every onPause.
     */
    private MessageReceiveAsyncTask.MessageReceiverListener listener = null;

    private MessageReceiveAsyncTask.MessageSendListener sendListener = null;

    public void setReceiverListener(MessageReceiveAsyncTask.MessageReceiverListener listener) {
        this.listener = listener;
    }

    public void setSendListener(MessageReceiveAsyncTask.MessageSendListener listener) {
        this.sendListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);         //友盟重新获取在线数据
        // Receiver and filter are built once per instance; registration happens in onResume, not
        // here.
        instance = new MyBroadCast();
        filter = new IntentFilter();
        filter.addAction(CallManageConstant.OFFSITE_KICK);
        filter.addAction(CallManageConstant.OFFSITE_LOGIN);
        filter.addAction(CallManageConstant.USER_CHANGE_ACTION);
        filter.addAction(BizConstant.TOKEN_INVALID_LOGIN_ACTION);
        filter.addAction(BizConstant.APK_DOWNLOAD_FAIL_IO);
        filter.addAction(BizConstant.APK_DOWNLOAD_FAIL_NET);
        filter.addAction(BizConstant.APK_DOWNLOAD_SUCC);
        filter.addAction(BizConstant.APK_ULTRA_STORAGE_SPACE);
        filter.addAction(BizConstant.CANCEL_DOWNLOAD_BY_CALL);
        // isBackable() is read only here, while the filter is built, so a subclass that wants
        // BACK_RELEASE_ACTION must return true from creation on.
        if(this.isBackable()){
            filter.addAction(ReleaseOnFinishListener.BACK_RELEASE_ACTION);
        }
        //清除对话框堆栈
        CommonDialog.clearStkByActivityName(getLocalClassName());
    }

    /**
     * Returns false, so the back-release action stays out of the filter unless a subclass
     * overrides this.
     */
    @Override
    public boolean isBackable(){
        return false;
    }

    /**
     * Only has an effect when isBackable() is true; then a received BACK_RELEASE_ACTION finishes
     * this activity.
     */
    @Override
    public void setReleaseOnFinish(boolean isRelease){
        releaseOnFinish = isRelease;
    }

    /**
     * Broadcasts BACK_RELEASE_ACTION; each instance whose receiver is registered, whose filter
     * includes the action and whose releaseOnFinish is true calls finish().
     */
    @Override
    public void releasePreActivity() {
        Intent i=new Intent(ReleaseOnFinishListener.BACK_RELEASE_ACTION);
        this.sendBroadcast(i);
    }

    /**
     * Lazily wraps the first child of android.R.id.content, so it expects setContentView to have
     * run first; before that getChildAt(0) gives null.
     */
    public TitleBar getTitleBar(){
        if(titleBar == null){
            titleBar = new TitleBar(this,((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
        }
        return titleBar;
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.hideSoftInputFromWindow(BaseActivity.this);
        MobclickAgent.onPageEnd(getClass().getSimpleName()); //日志统计
        MobclickAgent.onPause(this);
        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        if(instance != null){
            unregisterReceiver(instance);
        }
        if(listener != null){
            listener.onFinished();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());      //日志统计
        MobclickAgent.onResume(this);
        if(instance != null && filter!= null){
            BaseActivity.this.registerReceiver(instance,filter);
        }
        isForceLogin = true;
        //如果在异地登录则进行提示
        String offsite = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_OFFSITE_TIP, "");
        if("true".equals(offsite)){
            LogUtil.d("onResume 账号在异地登录，您已被迫下线，是否重新登录");
            tipLogin(BaseActivity.this.getString(R.string.dialog_offsite_kick));
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        isForceLogin = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the receiver can no longer be registered or unregistered.
        instance = null;
        // Dismissing here keeps the prompt from outliving the activity's window.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        subClassName = "";
    }

    /**
     * Builds and shows the two-button prompt only when the activity is not stopped and no prompt
     * is already showing.
     */
    private void tipLogin(String text_context){
        if(isForceLogin && (dialog == null || !dialog.isShowing())){
            dialog = new CommonDialog(this,this.getLocalClassName(),2);
            dialog.setCancelable(false);
            dialog.setMessage(text_context);
            // Cancel logs off, routes to the main screen and writes "false" to KEY_OFFSITE_TIP, so
            // later resumes stop prompting.
            dialog.setCancleButton(new CommonDialog.BtnClickedListener() {
                @Override
                public void onBtnClicked() {
                    stopServiceAndLogin();
                    dialog.dismiss();
                    dialog = null;
                    NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_OFFSITE_TIP, "false");
                }
            },getString(R.string.login_tip_force_cancel));
            // Positive opens LoginActivity with tab index -1 and leaves KEY_OFFSITE_TIP as it is,
            // so the next onResume prompts again while it is still "true".
            dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {
                @Override
                public void onBtnClicked() {
                    dialog.dismiss();
                    dialog = null;
                    Intent iLogin = new Intent(BaseActivity.this, LoginActivity.class);
                    iLogin.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, -1);
                    BaseActivity.this.startActivity(iLogin);
                }
            },getString(R.string.login_tip_force_positive));
            // The dialog was just created and not yet shown, so this comes down to the
            // isFinishing() check, which keeps a window from opening for an activity that is
            // closing.
            if((dialog == null || !dialog.isShowing()) && !isFinishing()){
                dialog.showDialog();
            }
        }
    }

    /**
     * Used by the cancel button and the token-invalid broadcast: logs the application off, then,
     * unless the subclass marked itself as the login screen, brings MainFragmentActivity forward
     * with FLAG_ACTIVITY_CLEAR_TOP, which finishes activities above it, and asks it to skip its
     * logo screen.
     */
    private void stopServiceAndLogin(){
        logD( "注销登录发送停掉sip结束广播");
        NetPhoneApplication.logOff();
        LogUtil.d("点击知道了，退出登陆或token失效自动获取失败");
        if(!SUBCLASS_LOGINACTIVITY_NAME.equals(subClassName)){
            Intent login_intent = new Intent();
            login_intent.setClass(BaseActivity.this, MainFragmentActivity.class);
            login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            login_intent.putExtra(MainFragmentActivity.FLAG_SKIP_LOGOACTIVITY,true);
            startActivity(login_intent);
        }
    }


    private class MyBroadCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(CallManageConstant.OFFSITE_LOGIN.equals(action)){                //异地登录，下面的离开，在别处登录提示去登录
                // Sticky broadcasts are delivered again to each new registration, so removing it
                // keeps every later onResume from replaying the event.
                removeStickyBroadcast(intent);
                // The guide and login screens, and an activity that is finishing, neither prompt
                // nor set the flag.
                if(!subClassName.equals(SUBCLASS_NETPHONEGUIDEACTIVITY_NAME) && !subClassName.equals(SUBCLASS_LOGINACTIVITY_NAME) && !BaseActivity.this.isFinishing()){
                    BaseActivity.this.tipLogin(BaseActivity.this.getString(R.string.dialog_offsite_login));
                    //设置退出时是否弹登录框的标识
                    NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_OFFSITE_TIP,"true");
                }
            } else if(CallManageConstant.OFFSITE_KICK.equals(action)){           //异地踢出，下面的踢出，在别处登录提示去登录
                removeStickyBroadcast(intent);
                if(!subClassName.equals(SUBCLASS_NETPHONEGUIDEACTIVITY_NAME) && !subClassName.equals(SUBCLASS_LOGINACTIVITY_NAME) && !BaseActivity.this.isFinishing()){
                    BaseActivity.this.tipLogin(BaseActivity.this.getString(R.string.dialog_offsite_kick));
                    // Storing "true" makes whichever activity resumes next raise the prompt too.
                    NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_OFFSITE_TIP,"true");
                }
            } else if(BACK_RELEASE_ACTION.equals(action)){                      //关闭自己做单独需要的操作
                if(releaseOnFinish){
                    finish();
                }
            } else if(CallManageConstant.USER_CHANGE_ACTION.equals(action)){
                // A user switch drops the warning from the previous session, so the flag is
                // cleared and any open prompt closed.
                NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_OFFSITE_TIP, "false");
                if(dialog != null && dialog.isShowing()){                       //如果有弹对话框要把对话框退出
                    dialog.dismiss();
                    dialog = null;
                }
            } else if(BizConstant.TOKEN_INVALID_LOGIN_ACTION.equals(action)){
                NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_OFFSITE_TIP, "false");
                if(dialog != null && dialog.isShowing()){                       //如果有弹对话框要把对话框退出
                    dialog.dismiss();
                    dialog = null;
                }
                // Unlike a user change, this also logs off and routes away, so the user must sign
                // in again.
                CommonUtil.showToast(getString(R.string.token_invalid_login_action));
                logD( context.getResources().getString(R.string.token_invalid_login_action,"MyBroadCast"));
                stopServiceAndLogin();
            } else if(BizConstant.APK_DOWNLOAD_FAIL_IO.equals(action)){
                //下载文件校验生成流半断，SD卡剩余空间不足
            } else if(BizConstant.APK_DOWNLOAD_FAIL_NET.equals(action)){
                //下载网络半断
            } else if(BizConstant.APK_DOWNLOAD_SUCC.equals(action)){
                //下载完毕
                logD( "下载完成并SHA1校验成功");
            } else if(BizConstant.APK_ULTRA_STORAGE_SPACE.equals(action)){
                //SD卡剩余空间不足，不往下走下载
            } else if(BizConstant.CANCEL_DOWNLOAD_BY_CALL.equals(action)){
                //有接进电话，引发半断
            }
        }

    }

    @Override
    public void logD(String message){
        // new Exception() captures the stack at this point and goes to CommonUtil.getMethodName
        // with a label naming this helper.
        LogUtil.d(getLogTag(),CommonUtil.getMethodName(new Exception(),"logD"),message);
    }

    @Override
    public void logE(String message,Throwable e){
        LogUtil.e(getLogTag(),CommonUtil.getMethodName(new Exception(),"logE"),message,e);
    }

    @Override
    public void logBegin(String message){
        // Begin and end entries are logged at info level with "#" and "begin" or "end" fields, so
        // paired entries can be matched.
        LogUtil.i(getLogTag(),CommonUtil.getMethodName(new Exception(),"logBegin"),"#","begin",message);
    }

    @Override
    public void logEnd(String message){
        LogUtil.i(getLogTag(),CommonUtil.getMethodName(new Exception(),"logEnd"),"#","end",message);
    }

    @Override
    public void logBegin(){
        // The overloads without arguments use labels ending in 2 and log an empty message.
        LogUtil.i(getLogTag(),CommonUtil.getMethodName(new Exception(),"logBegin2"),"#","begin","");
    }

    @Override
    public void logEnd(){
        LogUtil.i(getLogTag(),CommonUtil.getMethodName(new Exception(),"logEnd2"),"#","end","");
    }

}
