/*
 * Launch screen that prepares startup and then routes the user onward. onCreate reads remote Umeng
 * config (the NPS address and the NPS fetch mode). If external storage is short, it shows a dialog
 * whose only choice exits. It also clears the saved NPS success time whenever the installed
 * version name changes. onResume posts a query for the interface parameters and schedules a 1000
 * ms handler message that calls skipToLoginOrMain. That method opens the guide pages on first run,
 * or MainFragmentActivity otherwise, first logging in on a worker thread when a token, number and
 * password are stored. The flags isSpaceEnough and galnefenStated gate the query, the shared
 * handler carries the delayed work and is nulled in onDestroy, and the NewVersionDialogInterface
 * callbacks route back into skipToLoginOrMain.
 */
package com.valmezo.netphone.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.biz.BizServices;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerFaliureResult;
import com.valmezo.netphone.asyncTask.AsyncTasks.ListenerResult;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.view.SYWUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 应用启动页面
 */
public class NetPhoneGuideActivity extends BaseActivity implements CheckNewVersionManager.NewVersionDialogInterface{

    /**
     * Preference store, taken from NetPhoneApplication in onCreate; getIntentActivityName and
     * skipToLoginOrMain fetch it again if it is still null, because they can run before that
     * assignment.
     */
    private DaoPreference daoPre;

    /**
     * Connection-failure dialog, built at most once by the failure listener in
     * queryInterfaceAddress and dismissed in onDestroy.
     */
    private CommonDialog dialogs;

    private TextView loading2;
    private TextView loading3;

    /**
     * Loading texts cycled by doAnim, which reads index 0 to 7 first and then loops over the
     * entries from 7 onward.
     */
    private String[] mutiString;
    // 外部存储是否有10M以上空间
    private boolean isSpaceEnough = true;
    private String FIRSTTRY_FLAG = "firsttry";
    private String SECONDTRY_FLAG = "secontry";
    private String THIRDTRY_FLAG = "thirdtry";
    // 软件声明对话框
    private CommonDialog galnefenStateDlg = null;
    /**
     * Index into mutiString of the text last shown by doAnim; it starts at -1 so the first call
     * shows entry 0, and once it passes 7 further doAnim calls do nothing.
     */
    private int index = -1;
    /**
     * Cursor for the timed text loop in doAnim; it starts from 7 and wraps back to 7 when it
     * reaches mutiString.length.
     */
    private int index2 = 0;

    /**
     * Screen positions of loading2 and loading3; only element 1, the y value, is read, to work out
     * the vertical offsets in doAnim.
     */
    private int[] loading2xy = new int[2];
    private int[] loading3xy = new int[2];
    private int[] loadingSize = new int[2];
    private boolean loadingFlg = true;
    //nps接口获取通知方式 1：立即   0：间隔
    private String nspInterval = "";

    /**
     * Plain constructor; all setup happens in onCreate, because the window and preferences are not
     * ready before it.
     */
    public NetPhoneGuideActivity() {
    	super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除系统标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the no-title feature and the fullscreen flag are set before super.onCreate and
        // setContentView, since a window feature must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setSubClassName("NetPhoneGuideActivity.class");
        logBegin("");
        // When processData reports true, a task of this package that is already running is brought
        // forward instead of showing this screen, and onCreate returns before any layout or config
        // work.
        if (processData()) {
            // 跳转到正在运行的Activity
            String intentActivityName = this.getIntentActivityName(this
                    .getApplicationContext());
            if (intentActivityName != null) {
                Intent i = new Intent();
                i.setComponent(new ComponentName(this, intentActivityName));
                startActivity(i);
                finish();
                return;
            }
        }
        setContentView(R.layout.guide_activity_layout);

        // 适配修正nps地址
        String nps = MobclickAgent.getConfigParams(getBaseContext(), "NpsAddress");
        logD("Umeng配置的nps地址：" + nps);
        // An empty config value keeps the built-in NPS address.
        if (!TextUtils.isEmpty(nps)) {
            UrlConstant.NPS_ADDRESS_DNS = nps;
        }
        //获取参数nps参数更新方式 0：间隔   1：立即    （默认为0 间隔）
        nspInterval = MobclickAgent.getConfigParams(getBaseContext(), "NpsInterval:BASE");
        logD("Umeng配置的nps获取方式（1：立即   0：间隔）：" + nspInterval);
        // With too little storage, isSpaceEnough becomes false; this stops both the interface
        // query and the 1000 ms skip message in onResume, so the non-cancelable dialog's OK, which
        // finishes the activity, is the only way out.
        if (!AndroidUtil.availableExStorageMemory()) {
            isSpaceEnough = false;
            CommonDialog spaceNotEnough = new CommonDialog(this, getLocalClassName(), 400);
            spaceNotEnough.getDialog().setCancelable(false);
            spaceNotEnough.getDialog().setCanceledOnTouchOutside(false);
            spaceNotEnough.setMessage(AndroidUtil.getString(R.string.no_space_content));
            spaceNotEnough.setPositiveButton(new BtnClickedListener() {
                @Override
                public void onBtnClicked() {
                    logD("外部存储空间不足10M，点击确定，退出应用");
                    finish();
                }
            }, R.string.btn_ok);
            spaceNotEnough.showDialog();
            logD("显示外部存储空间不足10M对话框");
        }

        daoPre = NetPhoneApplication.getPreference();

        logD("手机基本信息 -厂商：" + Build.MANUFACTURER);
        logD("手机基本信息 -型号：" + Build.MODEL);
        logD("手机基本信息 -版本：" + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
        logD("手机基本信息 -CPU架构：" + Build.CPU_ABI);
        logD("软件版本号："+CommonUtil.getPackageInfo().versionName);
        MobclickAgent.onEvent(this, UmengEventConstant.EVENT_NETPHONE_START);
        String ng_times = daoPre.getKeyValue(DaoPreference.PrefType.HAS_AUDIO_DETECTED_NG_TIMES,"0");
        logD("PrefType.HAS_AUDIO_DETECTED_NG_TIMES="+ng_times);
        
        String version = CommonUtil.getPackageInfo().versionName;
        String saved = daoPre.getKeyValue(PrefType.KEY_LOCAL_VERSION_NAME, "");
        // A changed version name, including the first launch when nothing is saved, clears
        // KEY_GET_NPS_SUCCESS_TIME. The empty value then makes queryInterfaceAddress fetch fresh
        // parameters instead of reusing cached ones.
        if(!version.equals(saved)){
        	daoPre.setKeyValue(PrefType.KEY_LOCAL_VERSION_NAME, version);
        	daoPre.setKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME, "");
        }
        
        logEnd("");

    }

    private boolean processData(){
    	return false;
    }
    /**
     * 获取应用正在运行时要跳转的Activity名称
     */
    private String getIntentActivityName(Context context) {
        // Finds the first task whose base activity belongs to this package. With a stored token,
        // number and password it returns MainFragmentActivity; otherwise it returns that task's
        // top activity class. It returns null when no task matches or the list is empty.
        String activityName = null;
        boolean isApplicationRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task the platform will report; newer Android versions
        // limit this list to the caller's own tasks.
        List<RunningTaskInfo> list = activityManager
                .getRunningTasks(Integer.MAX_VALUE);
        if (!list.isEmpty()) {
            for (RunningTaskInfo taskInfo : list) {
                if (getPackageName().equals(
                        taskInfo.baseActivity.getPackageName())) {
                    String accessTokenId = "";
                    String number = "";
                    String password = "";
                    if (daoPre == null) {
                        daoPre = NetPhoneApplication.getPreference();
                    }
                    accessTokenId = daoPre.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
                    number = daoPre.getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
                    password = daoPre.getKeyValue(PrefType.LOGIN_PASSWORD, "");
                    if (!TextUtils.isEmpty(accessTokenId)
                            && !TextUtils.isEmpty(number)
                            && !TextUtils.isEmpty(password)) {
                        isApplicationRunning = true;
                        activityName = MainFragmentActivity.class.getName();
                    } else {
                        // Missing credentials still count as running; the user goes back to
                        // whatever screen was on top of that task.
                        isApplicationRunning = true;
                        activityName = taskInfo.topActivity.getClassName();
                    }
                    break;
                }
            }
        }
        if (isApplicationRunning) {
            return activityName;
        } else {
            return null;
        }
    }

    /**
     * Cross-fades two stacked text views for the first eight texts, then starts a background loop
     * for the rest. Example with loading2 at y=100 and loading3 at y=140: hiding loading3 passes
     * -40 and -80 to getMyAnimSet, showing loading3 passes 0 and -40, and showing loading2 passes
     * 40 and 0.
     */
    private void doAnim(final TextView showView, final TextView dismisView) {
        if (index < 7) {
            int dy_dis = 0;
            int dy_show = 0;
            if (dismisView == loading3) {
                dy_dis = loading2xy[1] - loading3xy[1];
                dy_show = 2 * dy_dis;
            } else if (dismisView == loading2) {
                dy_dis = 0;
                dy_show = loading2xy[1] - loading3xy[1];
            }
            // The last two arguments run from 1 to 0 for the view leaving and from 0 to 1 for the
            // view entering.
            dismisView.startAnimation(CommonUtil.getMyAnimSet(dy_dis, dy_show, 1.0F, 0.0F));
            // index is raised before the text is set, so the call that starts at -1 shows
            // mutiString[0], and the call that starts at 6 shows mutiString[7].
            index++;
            // 循环显示文字
            showView.setText(mutiString[index]);

            dy_dis = 0;
            dy_show = 0;
            if (showView == loading3) {
                dy_show = loading2xy[1] - loading3xy[1];
                dy_dis = 0;
            } else if (showView == loading2) {
                dy_dis = loading3xy[1] - loading2xy[1];
                dy_show = 0;
            }

            showView.startAnimation(CommonUtil.getMyAnimSet(dy_dis, dy_show, 0.0F, 1.0F));
        } else if (index == 7) {
            // Reached once: index moves to 8 so later calls skip both branches, and the loop below
            // takes over both text views.
            index2 = index;
            index++;
            // 这里可以改成定时任务，变长一些
            new Thread(new Runnable() {
                public void run() {
                    // The loop runs until onDestroy sets handler to null, then the thread ends
                    // within about one second.
                    while (handler != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                index2++;
                                // Wrapping to 7 rather than 0 repeats only the later texts. For a
                                // length of 10 the sequence is 8, 9, 7, 8, 9, 7 and so on.
                                if (index2 == mutiString.length) {
                                    index2 = 7;
                                }
                                loading3.setText(mutiString[index2]);
                                loading2.setText(mutiString[index2]);
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
    	logBegin();
        super.onResume();
        // 设置视频格式
        String vgaList = MobclickAgent.getConfigParams(this, "video_format_vga");
        // The video format config is copied into preferences on every resume, so a changed remote
        // value takes effect at the next launch.
        NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.VALUE_VIDEO_FORMAT_VGA, vgaList);
        // 取消“不再提醒”标记
        NetPhoneApplication.getPreference().setKeyValue(DaoPreference.PrefType.KEY_OFFSITE_TIP, "false");
        // Posting defers the query until onResume has returned. galnefenStated starts true, so the
        // query runs unless the statement dialog is waiting for OK.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isSpaceEnough && galnefenStated) {
                    // 查询外部访问接口地址，并执行登陆
                    queryInterfaceAddress();
                }
            }
        });
        // When external storage has enough space, a message fires 1000 ms after every resume and
        // calls skipToLoginOrMain(true), whatever the interface query is still doing.
        if (isSpaceEnough) {
            handler.sendEmptyMessageDelayed(MSG_VERSION_CHECK_TIMEOUT, 1000);
        }
        logEnd();
    }

    /**
     * Cleans up before the activity goes away, because dialogs and handler messages that still
     * point at a destroyed activity would otherwise run later.
     */
    @Override
    protected void onDestroy() {
    	logBegin();
        if (dialogs != null) {
            dialogs.dismiss();
        }
        if (galnefenStateDlg != null && galnefenStateDlg.isShowing()) {
            galnefenStateDlg.dismiss();
        }
        if (handler != null) {
            // Passing null clears every pending post and message, including the 1000 ms skip
            // message and a posted executeLogin.
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(MSG_VERSION_CHECK_TIMEOUT);
            // Setting the handler to null is also the stop signal for the text loop thread started
            // in doAnim.
            handler = null;
        }
        super.onDestroy();
        logEnd();
    }

    /**
     * True unless the usage statement dialog is showing; the runnable posted in onResume checks it
     * so the query waits for the user's OK.
     */
    private boolean galnefenStated = true;

    /**
     * 软件使用声明
     */
    private void showGalnefenStatement() {
        // The statement appears only when storage is sufficient and the user has not ticked the
        // box that stores HIDE_GALNEFEN_STATEMENT as "1".
        if (isSpaceEnough) {
            String hideGalnefenStatement = daoPre.getKeyValue(DaoPreference.PrefType.HIDE_GALNEFEN_STATEMENT, "0");
            if (!"1".equals(hideGalnefenStatement)) {
                galnefenStated = false;
                galnefenStateDlg = new CommonDialog(this, getLocalClassName(), 106);
                galnefenStateDlg.addView(R.layout.statement_dialog_layout);
                galnefenStateDlg.getDialog().setCanceledOnTouchOutside(false);
                galnefenStateDlg.getDialog().setCancelable(false);
                galnefenStateDlg.setPositiveButton(new BtnClickedListener() {
                    @Override
                    public void onBtnClicked() {
                        // The OK handler calls queryInterfaceAddress itself, because the runnable
                        // posted in onResume has already skipped the query while galnefenStated
                        // was false.
                        galnefenStated = true;
                        CheckBox cb = (CheckBox) galnefenStateDlg.getContentView()
                                .findViewById(R.id.hide_galnefen_statement);
                        if (cb.isChecked()) {
                            daoPre.setKeyValue(PrefType.HIDE_GALNEFEN_STATEMENT, "1");
                        }
                        logD("软件使用声明对话框，点击确定，是否选中不再提醒:" + cb.isChecked());
                        // 查询外部访问接口地址，并执行登陆
                        queryInterfaceAddress();
                    }
                }, R.string.btn_ok);
                galnefenStateDlg.setCancleButton(new BtnClickedListener() {
                    @Override
                    public void onBtnClicked() {
                        logD("软件使用声明对话框，点击取消，直接退出应用");
                        // Cancel exits; the statement must be accepted to use the app.
                        finish();
                    }
                }, R.string.btn_cancle);
                galnefenStateDlg.showDialog();
                logD("显示软件使用声明对话框");
            }
        }
    }

    /**
     * 查询外部访问接口地址，获取nps接口服务器，并执行登陆
     */
    private void queryInterfaceAddress() {

        // Without a network connection it only shows the settings dialog; the interface query is
        // skipped.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            networkError();
        } else {

        	//nspInterval 为 "1"  代表立即获取，否则间隔获取
        	//离上次获取接口的时间间隔大于指定间隔，则查询新的接口，否则再次去跳转页面
        	String lasttime = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME, "");
        	String intervaltime = NetPhoneApplication.getPreference().getKeyValue(PrefType.KEY_GET_NPS_INTERVAL_TIME,"72");
        	// Cached parameters are reused unless the mode is "1" or no success time is stored.
        	// Long.parseLong and Float.valueOf throw NumberFormatException if the stored strings
        	// are not numeric.
        	if(!"1".equals(nspInterval) && !TextUtils.isEmpty(lasttime)){
        		long l_lt = Long.parseLong(lasttime);
        		long l_ct = System.currentTimeMillis();
        		float hour =  Float.valueOf(intervaltime);
        		logD("启动页面 nps接口调用时间间隔：上次时间："+l_lt+" 当前时间"+l_ct);
        		// The interval is in hours and may be fractional. With the default "72" the limit
        		// is 72*60*60*1000 = 259,200,000 ms. A last success 100 hours ago (360,000,000 ms)
        		// falls outside it, so a new query runs; "0.5" gives 1,800,000 ms.
        		if(l_ct-l_lt<=(long)(hour*60*60*1000)){
        			logD("启动页面 nps接口调用时间间隔：小于"+intervaltime+"小时,不访问nps");
        			// Posting defers executeLogin to the main thread after the current call
        			// returns, matching the other paths that reach it from a callback.
        			handler.post(new Runnable() {
                        public void run() {
                        	executeLogin();
                        }
                    });
        			return;
        		}
        	}

            AsyncTasks task = new AsyncTasks(
                    "/parameter/getServiceParameters",
                    GetInterfaceParams.getInterFaceParams(),
                    AndroidUtil.getString(R.string.get_interface_params), this,
                    true, false);
            // Every branch of the success listener ends in executeLogin, so startup goes on even
            // when the server reports an error or returns text that is not JSON.
            task.setListenerResult(new ListenerResult() {

                @Override
                public void getResluts(String reslut) {
                    logD("AsyncTasks onSuccess："+reslut);
                    try {
                        if (reslut != null) {
                            JSONObject json = new JSONObject(reslut);
                            if (json != null) {
                                String status = json.optString("status");
                                // Only status "0" saves the parameters through SaveResult. Other
                                // statuses are reported to Umeng with the UC error key, the server
                                // message is shown as a toast, and the saved parameters stay as
                                // they are.
                                if ("0".equals(status)) {
                                    SaveResult.saveInterfaceAddressResult(json);
                                    executeLogin();
                                } else {
                                    String umengKey = CommonConstant.UMENG_KEY_ERROR_UC;
                                    String value = umengKey + " " + reslut;
                                    MobclickAgent.reportError(NetPhoneGuideActivity.this, value);
                                    // 失败时给出提示
                                    CommonUtil.showToast(json.optString("message"));
                                    executeLogin();
                                }
                            }
                        } else {
                            executeLogin();
                        }
                    } catch (Exception e) {
                        logE("保存nps数据失败", e);
                        executeLogin();
                    }
                }
            });
            task.setListenerFaliureResult(new ListenerFaliureResult() {
                @Override
                public void getResluts(String msg, boolean alerted) {
                    // The null check builds the dialog only on the first failure; later failures
                    // do nothing, even if that dialog was never shown because the activity was
                    // finishing.
                    if (dialogs == null) {
                        dialogs = new CommonDialog(NetPhoneGuideActivity.this, getLocalClassName(), 301);
                        dialogs.getDialog().setCanceledOnTouchOutside(false);
                        dialogs.getDialog().setCancelable(false);
                        dialogs.setMessage(R.string.can_not_connected_server);
                        dialogs.setPositiveButton(new BtnClickedListener() {
                            @Override
                            public void onBtnClicked() {
                                logD("获取接口参数弹出不能连接到主机对话框，点击确定，进入应用");
                            }
                        }, R.string.btn_ok);
                        // A dialog cannot be shown on a finishing activity, so a toast is used
                        // instead, and only when the failure has not already been shown to the
                        // user.
                        if (!NetPhoneGuideActivity.this.isFinishing()) {
                            dialogs.showDialog();
                            logD("显示无法连接到服务器或网络，请检查网络对话框");
                        } else {
                            if (!alerted) {
                                logD("Toast提示：" + "登录失败，请检查网络");
                                CommonUtil.showToast(AndroidUtil.getString(R.string.forbidden_login_by_no_internet));
                            }
                        }
                    }
                }
            });
            task.exeuteTask();

        }
    }

    /**
     * Offers the system settings screen; Cancel continues into the app through
     * skipToLoginOrMain(true). A new dialog is built on each call.
     */
    public void networkError() {
        logD("网络设置对话框");
        CommonDialog logoff = new CommonDialog(this, getLocalClassName(), 302);
        logoff.setMessage(R.string.setting_internet);
        logoff.setPositiveButton(new BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                logD("点击确定按钮");
                // API levels above 10 open the general settings page; older ones open the wireless
                // settings page.
                if (Build.VERSION.SDK_INT > 10) {
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    logD("startActivity,Settings.ACTION_SETTINGS");
                } else {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    logD("startActivity,Settings.ACTION_WIRELESS_SETTINGS");
                }
            }
        }, R.string.set_internet_btn);
        logoff.setCancleButton(new BtnClickedListener() {
            @Override
            public void onBtnClicked() {
                logD("点击取消按钮，进入应用");
                skipToLoginOrMain(true);
            }
        }, R.string.btn_cancle);
        logoff.showDialog();
    }

    private void executeLogin() {
    }

    /**
     * Hides the guide layout and writes the given text into the loading text view.
     */
    private void loadingProgressBar(String showString) {
        ((LinearLayout)findViewById(R.id.loading_guide_layout)).setVisibility(View.GONE);
        TextView loadingtxt = (TextView) findViewById(R.id.loading_txt_content);
        loadingtxt.setText(showString);
    }

    /**
     * what codes handled by the handler below. They are final fields with constant values, which
     * lets them serve as switch case labels.
     */
    private final int MSG_LOGIN_SUCCESS = 100;// 登陆成功

    private final int MSG_LOGIN_FAIL = 101;// 登陆失败

    private final int MSG_VERSION_CHECK_TIMEOUT = 102;// 版本检查接口响应超时，跳转下个页面

    /**
     * Routes the user out of this screen. checkLast true first calls SYWUtils.updateAuto; the
     * version-dialog callbacks pass false to skip that call. Every branch finishes this activity,
     * and the auto-login branch does so after its worker thread returns.
     */
    private void skipToLoginOrMain(boolean checkLast) {
    	logBegin();
        if (daoPre == null) {
            daoPre = NetPhoneApplication.getPreference();
        }
        if (checkLast) {
            SYWUtils.updateAuto(this);
        }
            // Any value other than "1" for KEY_FRIST_GUIDE, including an unset key, means the
            // guide pages have not been completed.
            if (!"1".equals(daoPre.getKeyValue(PrefType.KEY_FRIST_GUIDE, ""))) {
                logD("首次安装应用或升级应用，进入引导页");
                Intent intent = new Intent(this, GuidePageActivity.class);
                startActivity(intent);
                logD("startActivity,GuidePageActivity");
                finish();
            } else {
                String accessTokenId = "";
                accessTokenId = daoPre.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
                logD("获取tokenid:"+(TextUtils.isEmpty(accessTokenId) ? "" : "***"));
                if (!TextUtils.isEmpty(accessTokenId)) {
                    String number = "";
                    String password = "";
                    number = daoPre.getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
                    password = daoPre.getKeyValue(PrefType.LOGIN_PASSWORD, "");
                    logD("账号:"+number);
                    // autoLogin runs on a worker thread and finishes before the main screen is
                    // started, so a token it stores is already saved when that screen opens.
                    if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(password)) {
                        final String loginNumber = number;
                        final String loginPassword = password;
                        new Thread(new Runnable() {
                            public void run() {
                                autoLogin(loginNumber, loginPassword);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The check stops a late worker thread from starting the
                                        // main screen after the activity has begun finishing, for
                                        // example after Back was pressed.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        // 如果TokenId不为空，直接跳转到主页面
                                        startActivity(new Intent(NetPhoneGuideActivity.this, MainFragmentActivity.class));
                                        logD("startActivity,MainFragmentActivity");
                                        finish();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        logD("tokenid 不空，账号密码为空，跳转到登陆界面");
                        // A token without a number or password, or no token at all, still opens
                        // MainFragmentActivity directly, without a login call.
                        startActivity(new Intent(this, MainFragmentActivity.class));
                        logD("startActivity,LoginActivity");
                        finish();
                    }
                } else {
                    logD("tokenid空，跳转到登陆界面");
                    Intent intent = new Intent(this, MainFragmentActivity.class);
                    startActivity(intent);
                    logD("startActivity,LoginActivity");
                    finish();
                }
            }
        logEnd();
    }

    /**
     * Blocking login that must run off the main thread. It uses a 15000 ms timeout, and on status
     * "0" it stores the returned accessToken under LOGIN_ACCESSTOKENID. Other statuses are
     * reported to Umeng, and status "-111" also shows a toast; any exception is logged and
     * swallowed, so the caller always goes on to the main screen.
     */
    private void autoLogin(String number, String pwd) {
        logBegin("number="+number);
        HttpUtils http = new HttpUtils();
        http.configTimeout(15000);
        try {
            String loginUrl = UrlConstant
                    .getCommUrl(DaoPreference.PrefType.KEY_LOGIN_SERVICE_URL);
            String params = GetInterfaceParams.getLoginUrl(number, pwd);
            SyncResult result = http.sendSync(HttpMethod.POST, loginUrl,
                    params);
            if (result.isOK()) {
                logD("获取令牌result："+result.getResult());
                JSONObject json = new JSONObject(result.getResult());
                String status = json
                        .optString("status");
                if ("0".equals(status)) {
                    // optString returns an empty string rather than null for a missing field, so a
                    // missing user makes the JSONObject constructor throw, and the catch below
                    // logs it.
                    if (json.optString("user") != null) {
                        JSONObject userInfo = new JSONObject(
                                json.optString("user"));
                        String accessTokenId = userInfo
                                .optString("accessToken");
                        logD("获取令牌成功");
                        daoPre.setKeyValue(PrefType.LOGIN_ACCESSTOKENID,
                                accessTokenId);
                    }
                } else {
                    String umengKey = CommonConstant.UMENG_KEY_ERROR_UC;
                    String value = umengKey + " " + result.getResult();
                    MobclickAgent.reportError(NetPhoneGuideActivity.this, value);
                    if ("-111".equals(status)) {
                        logD("登录失败，该帐号已经跟终端设备绑定，不允许在其他终端上登录");
                        CommonUtil.showToast(R.string.login_faliure, this);
                    }
                    logD("获取令牌错误："+json.optString("message"));
                }
            } else {
                logD("获取令牌错误");
            }
        } catch (Exception e) {
            logE("自动登录获取令牌失败", e);
        }
        logEnd();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                	logD("MSG_LOGIN_SUCCESS，进入主界面");
                    Intent intent = new Intent(NetPhoneGuideActivity.this,
                            MainFragmentActivity.class);
                    startActivity(intent);
                    logD("startActivity,MainFragmentActivity");
                    finish();
                    break;
                case MSG_LOGIN_FAIL:
                	logD("MSG_LOGIN_FAIL，Toast提示：登陆失败，请退出重试");
                    Toast.makeText(getBaseContext(), AndroidUtil.getString(R.string.login_failure_to_retry), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_VERSION_CHECK_TIMEOUT:
                	// The message is sent 1000 ms after each resume in onResume.
                	logD("MSG_VERSION_CHECK_TIMEOUT，启动页面版本检查接口调用：3秒中没有返回，跳转页面");
                    skipToLoginOrMain(true);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = false;
        switch (keyCode) {
            // Back finishes the activity and returns true so the key is consumed; other keys go to
            // the default handling.
            case KeyEvent.KEYCODE_BACK:// 监听返回键
            	logD("KEYCODE_BACK，退出应用");
                this.finish();
                rtn = true;
                break;
            default:
                rtn = super.onKeyDown(keyCode, event);
                break;
        }
        return rtn;
    }

    @Override
    public void positiveButtonClickedListener(boolean forceupdate) {
        logD("forceupdate:"+forceupdate);
        if (!forceupdate) {
            skipToLoginOrMain(false);
        }
    }

    @Override
    public void cancleButtonClickedListener(boolean forceupdate) {
        logD("forceupdate:"+forceupdate);
        if (!forceupdate) {
        	logD("软件升级稍候再说");
            skipToLoginOrMain(false);
        } else {
        	logD("软件升级强制退出");
            Intent intent = new Intent(this, BizServices.class);
            stopService(intent);
            logD("stopService BizServices");
            finish();
        }
    }

}
