/*
 * Runs the first registration step: it gets a one-click account number, takes a phone number or
 * email plus a password, checks them, calls a pre-register endpoint and, on success, opens the
 * second step with all three values. The number comes from the launch intent, from the number
 * saved at login, or from the passport server through getBaikuNumberList, which first calls
 * queryInterfaceAddress when no passport URL is stored. baiKuNumber, getNumCount and the
 * countSecondsPre store are shared by these paths: after four fetched numbers, the time and the
 * last number are saved, so a resume within two minutes restores that number instead of fetching.
 * myHandler runs the one-second countdown and also enables or disables the next button for the
 * text watchers and the title setup. onResume must run obtainData, initWidget, initTopTitle and
 * initCountSecondsParams in that order, because each step reads what the previous one set.
 */
package com.valmezo.netphone.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.shouyiwang.activity.RegisterSecondStepActivity;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.utils.StringUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册第一步
 */
@SuppressLint("HandlerLeak")
public class RegisterFirstStepActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Name of the SharedPreferences file that holds the fetch-limit timestamp and the last fetched
     * number.
     */
    private static final String GETNUBENUMPREFERENCE = "getnubenumpreference";
    /**
     * 显示和隐藏百库账号菊花标识
     */
    private ImageView changeNumberRefresh;
    
    /**
     * 百库的一键登录账号
     */
    private TextView baiKuNumberTv;
    /**
     * Phone or email input; together with the password field it decides whether the next button is
     * enabled.
     */
    private EditText registerPhoneEt;
    
    /**
     * 获得百库的一键登录账号次数
     */
    private int getNumCount = 0;
    
    /**
     * 单例
     */
    public static RegisterFirstStepActivity instance = null;
    
    /**
     * 跳转登陆的参数
     */
    public final static String IN_PARAMETER_BK_NUMBER = "baiku_number";
    /**
     * Extras key for a phone number that obtainData copies into registerPhone to prefill the
     * input.
     */
    public final static String IN_PARAMETER_NUMBER = "number";
    
    /**
     * UI 布局
     */
    private EditText registerPasswordEt;
    
    /**
     * 用户协议 声明
     */
    private TextView declarationTv;
    
    /**
     * 底部 ‘下一步’ 按钮
     */
    private Button nextBtn;
    
    /**
     * 删除手机号
     */
    private ImageView imDeleteNumber;
    
    /**
     * 删除密码
     */
    private ImageView imDeletePassWord;
    
    /**
     * Title bar
     */
    private TitleBar titleBar;
    
    /**
     * 跳转参数
     */
    private String baiKuNumber = "";
    
    /**
     * Phone number taken from the launch intent; it stays empty when none is passed and is only
     * used to prefill the input.
     */
    private String registerPhone = "";
    
    /**
     * Key for the last fetched number, saved once the fourth number arrives and reset to empty
     * after a successful pre-register.
     */
    private static final String KEY_GET_NUBE_PHONE = "key_get_nube_phone";
    
    /**
     * Key for the time in milliseconds when the fetch limit was reached; -1, or no value, means no
     * limit is running.
     */
    private static final String KEY_GET_NUBE_PHONE_SECONDS = "key_get_nube_phone_seconds";
    
    /**
     * 存倒计时的
     */
    private SharedPreferences countSecondsPre = null;
    
    /**
     * 2 minutes
     */
    private long TWO_MINITES = 2 * 60;
    
    /**
     * 2:00=》0:00
     */
    private String TWOMINITES = "02:00";
    
    // Handler 消息
    private static final int MSG_WHAT_GETNUBE = 0;
    
    /**
     * Handler code that disables the next button; sent whenever either input is empty.
     */
    private static final int TITLE_RIGHT_BTN = 1;
    
    /**
     * Handler code that enables the next button; sent once both inputs have text.
     */
    private static final int UPDATE_TITLE_RIGHT_BTN = 2;
    
    /**
     * App-wide preference store, read for the saved login number in obtainData and onClick.
     */
    private DaoPreference daoPre = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views are not looked up here; onResume does that, so fields such as registerPhoneEt are
        // still null until the first resume.
        super.onCreate(savedInstanceState);
        logBegin();
        setContentView(R.layout.register_first_step);
        // Publishes this activity through the static instance field so other code can reach it.
        instance = this;
        daoPre = NetPhoneApplication.getPreference();
        logEnd();
    }
    
    /**
     * Runs on every resume, so views are looked up again and the fetch limit is checked again each
     * time the screen comes back.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        logBegin();
        // Must come first: initWidget reads registerPhone and baiKuNumber, and the countdown setup
        // skips fetching when baiKuNumber is already set.
        obtainData();
        initWidget();
        initTopTitle();
        initCountSecondsParams();
        logEnd();
    }
    
    /**
     * 初始化百库号码
     */
    private void obtainData()
    {
        // When the intent carries any extras bundle, the saved login number is not read, even if
        // the bundle has neither key; empty values leave the current fields as they are.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (!TextUtils.isEmpty(bundle.getString(IN_PARAMETER_NUMBER)))
            {
                registerPhone = bundle.getString(IN_PARAMETER_NUMBER);
            }
            if (!TextUtils.isEmpty(bundle.getString(IN_PARAMETER_BK_NUMBER)))
            {
                baiKuNumber = bundle.getString(IN_PARAMETER_BK_NUMBER);
            }
        }
        else
        {
            // Without extras, the number saved at the login step is reused, so the server fetch is
            // skipped later.
            if (!TextUtils.isEmpty(daoPre.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "")))
            {
                // 如果之前存在一键登录的账号，就注册第一步的时候 取第一页存储的百库账号
                baiKuNumber = daoPre.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
            }
        }
    }
    
    /**
     * 判断手机号和密码是否为空
     */
    private boolean isNullInfo()
    {
        // Returns true when either field is empty; text made only of spaces counts as filled. Both
        // the back button and the back key use it to decide between finishing and asking.
        if ("".equals(registerPhoneEt.getText().toString())
                || "".equals(registerPasswordEt.getText().toString()))
        {
            return true;
        }
        return false;
    }
    
    /**
     * 初始化控件
     */
    private void initWidget()
    {
        changeNumberRefresh = (ImageView) findViewById(R.id.change_number_refresh);
        baiKuNumberTv = (TextView) findViewById(R.id.tv_baiku_number);
        registerPhoneEt = (EditText) findViewById(R.id.input);
        imDeleteNumber = (ImageView) findViewById(R.id.im_delete_number);
        imDeletePassWord = (ImageView) findViewById(R.id.im_delete_password);
        // The input is filled only when a number was passed, so a resume without one keeps what
        // the user typed.
        if (!TextUtils.isEmpty(registerPhone))
        {
            registerPhoneEt.setText(registerPhone);
        }
        if (!TextUtils.isEmpty(baiKuNumber))
        {
            // Shows the known number in the account label right away.
            formatWord(baiKuNumber);
        }
        registerPasswordEt = (EditText) findViewById(R.id.et_password);
        
        // 给电话号码注册 TextChangedListener监听
        registerPhoneEt.addTextChangedListener(etNumber_textWatcher);
        // register the FocusChange Listener
        registerPhoneEt.setOnFocusChangeListener(etNumber_FocusChanged);
        // 给密码注册 TextChangedListener 监听
        registerPasswordEt.addTextChangedListener(etPassword_textWatcher);
        // register the FocusChange Listener
        registerPasswordEt.setOnFocusChangeListener(etPassword_FocusChanged);
        
        declarationTv = (TextView) findViewById(R.id.tip_declaration);
        declarationTv.setOnClickListener(this);
        imDeleteNumber.setOnClickListener(this);
        imDeletePassWord.setOnClickListener(this);
        // All clickable views share this activity as listener; onClick tells them apart by view
        // id.
        nextBtn = (Button) findViewById(R.id.register_first_next_btn);
        nextBtn.setOnClickListener(this);
    }
    
    /**
     * 注册框架协议的地址
     */
    private String getPrivacyUrl()
    {
        // Uses the privacy address from preferences and falls back to the built-in address when
        // none is stored.
        String privacyUrl = NetPhoneApplication.getPreference().getKeyValue(
                DaoPreference.PrefType.KEY_GALNEFEN_REGISTER_PRIVACY, "");
        if (TextUtils.isEmpty(privacyUrl))
        {
            privacyUrl = "http://www.company.example/privacy";
        }
        return privacyUrl;
    }
    
    /**
     * Chooses between fetching a new number and restoring the limited state. Example: the limit
     * was saved 30 s ago, so getInternalTime is 30, which is below 120; the saved number is
     * restored, showTime is 90 and the first countdown message carries 89 one second later.
     */
    private void initCountSecondsParams()
    {
        // Opens the countdown store; it is also written by getBaikuNumberList and
        // preRegisterNumbers through this field.
        countSecondsPre = getSharedPreferences(GETNUBENUMPREFERENCE, 4);
        
        // -1 is returned when no limit was ever saved, and it is also what a successful
        // pre-register writes back.
        long countmSeconds = countSecondsPre.getLong(KEY_GET_NUBE_PHONE_SECONDS, -1);
        // 如果重置过就重现请求接口
        if (countmSeconds < 0)
        {
            changeNumberRefresh.setVisibility(View.GONE);
            // The fetch is posted, so it runs after the current resume work; it is skipped when a
            // number already came from the intent or the saved login.
            myHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (TextUtils.isEmpty(baiKuNumber))
                    {
                        getBaikuNumberList();
                    }
                }
            });
        }
        else
        {
            // 计算下是否已经超过2分钟了 超过的话 重新走接口
            long getInternalTime = (new Date().getTime() - countmSeconds) / 1000;
            // Example: 150 s since the limit was saved, 150 >= 120, so the limit is over and a new
            // number is fetched.
            if (getInternalTime >= TWO_MINITES)
            {
                changeNumberRefresh.setVisibility(View.GONE);
                myHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (TextUtils.isEmpty(baiKuNumber))
                        {
                            getBaikuNumberList();
                        }
                    }
                });
            }
            else
            {
                // Setting getNumCount to 4 keeps the limit active: any later fetched number saves
                // the time again and restarts the countdown.
                if (!TextUtils.isEmpty(countSecondsPre.getString(KEY_GET_NUBE_PHONE, "")))
                {
                    getNumCount = 4;
                    baiKuNumber = countSecondsPre.getString(KEY_GET_NUBE_PHONE, "");
                }
                // With an empty saved number, formatWord shows only the label.
                formatWord(countSecondsPre.getString(KEY_GET_NUBE_PHONE, ""));
                changeNumberRefresh.setVisibility(View.GONE);
                long showTime = TWO_MINITES - getInternalTime;
                if (myHandler != null)
                {
                    Message msg = myHandler.obtainMessage();
                    msg.what = MSG_WHAT_GETNUBE;
                    // The value sent is one less than the remaining seconds because the message
                    // arrives one second later; removing older messages first keeps two countdowns
                    // from running at once.
                    msg.obj = showTime - 1;
                    myHandler.removeMessages(MSG_WHAT_GETNUBE);
                    myHandler.sendMessageDelayed(msg, 1000);
                }
            }
        }
    }
    
    /**
     * 获得 分秒
     */
    private String getFormatMM_SS(long time)
    {
        // Splits seconds into zero-padded minutes and seconds. Example: 125 gives 2 and 5, so
        // "02:05"; 600 gives "10:00". Minutes above 99 are printed in full.
        long minites = time / 60;
        long seconds = time % 60;
        String formateTime;
        if (minites < 10)
        {
            formateTime = "0" + minites;
        }
        else
        {
            formateTime = minites + "";
        }
        formateTime += ":";
        if (seconds < 10)
        {
            formateTime += "0" + seconds;
        }
        else
        {
            formateTime += seconds;
        }
        return formateTime;
    }
    
    /**
     * Init the top title
     */
    private void initTopTitle()
    {
        // The title back button follows the same rule as the hardware back key in onKeyDown.
        titleBar = getTitleBar();
        titleBar.setTitle(getResources().getString(R.string.register));
        titleBar.setBack(null, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                logD("返回");
                if (isNullInfo())
                {
                    finish();
                }
                else
                {
                    showBackDialog();
                }
            }
        });
        
        // Sets the first enabled state of the next button through the handler, so it takes effect
        // after the current call returns.
        if (isNullInfo())
        {
            myHandler.sendEmptyMessage(TITLE_RIGHT_BTN);
        }
        else
        {
            myHandler.sendEmptyMessage(UPDATE_TITLE_RIGHT_BTN);
        }
    }
    
    /**
     * 预注册账号
     */
    private void preRegisterNumbers(final String phone, final String password)
    {
        
        // Checks run in this order and the first failure shows a toast and returns without any
        // request. A number is required before the phone and password are looked at.
        if (TextUtils.isEmpty(baiKuNumber))
        {
            showToast(R.string.not_get_nube_phone);
            return;
        }
        
        if (TextUtils.isEmpty(phone))
        {
            showToast(R.string.please_input_number);
            return;
        }
        
        // Accepts an 11-digit number that starts with 1 followed by a digit from 3 to 8, such as
        // 13812345678, or anything StringUtil.isEmail accepts.
        if (!phone.matches("^1[3-8]\\d{9}$") && !StringUtil.isEmail(phone))
        {
            showToast(R.string.number_error);
            return;
        }
        
        if (TextUtils.isEmpty(password))
        {
            showToast(R.string.password_can_not_be_empty);
            return;
        }
        
        // Short passwords get their own message before the pattern check. The pattern covers the
        // whole string and allows 6 to 18 letters or digits, so a 19-character password fails with
        // the illegal-character message.
        if (password.length() < 6)
        {
            showToast(R.string.password_at_least_six);
            return;
        }
        
        if (!password.matches("^[a-zA-Z0-9]{6,18}"))
        {
            showToast(R.string.password_contains_illeage_char);
            return;
        }
        
        // Stops the refresh spinner before the request, in case a number fetch is still showing
        // it.
        closeAnimation();
        logD("调用预注册接口 start");
        // Trims the number and removes inner spaces before sending it.
        baiKuNumber = baiKuNumber.trim().replace(" ", "");
        AsyncTasks task = new AsyncTasks(
                UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL),
                GetInterfaceParams.getRegisterUrl(baiKuNumber, phone, password),
                getResources().getString(R.string.register_first_step_content), this, true,
                true);
        task.setListenerResult(new AsyncTasks.ListenerResult()
        {
            
            @Override
            public void getResluts(String reslut)
            {
                try
                {
                    JSONObject json = new JSONObject(reslut);
                    if (json != null)
                    {
                        // Status "0" means success: both limit keys are reset so the next visit
                        // fetches a fresh number, then the second step opens with the phone,
                        // number and password.
                        if ("0".equals(json.optString("status")))
                        {
                            // Each value is written with its own editor and commit.
                            countSecondsPre.edit()
                                    .putLong(KEY_GET_NUBE_PHONE_SECONDS, -1).commit();
                            countSecondsPre.edit().putString(KEY_GET_NUBE_PHONE, "")
                                    .commit();
                            showToast(R.string.sms_has_been_sended);
                            Intent intent = new Intent(RegisterFirstStepActivity.this,
                                    RegisterSecondStepActivity.class);
                            intent.putExtra("login_phone_number",
                                    phone);
                            intent.putExtra("login_nube_number",
                                    baiKuNumber);
                            // The password is read again from the field rather than from the
                            // parameter; both hold the same text when this runs straight after the
                            // click.
                            intent.putExtra("login_password",
                                    registerPasswordEt.getText().toString());
                            startActivity(intent);
                            logD("startActivity RegisterSecondStepActivity");
                        }
                        else
                        {
                            // Any non-zero status is reported to analytics together with the raw
                            // response.
                            String arg1 = CommonConstant.UMENG_KEY_ERROR_PASSPORT + " "
                                    + reslut;
                            MobclickAgent.reportError(RegisterFirstStepActivity.this, arg1);
                            String info = json.optString("message");
                            // The server message is compared with a localized text to detect an
                            // existing account; the same phone pattern as above picks the phone or
                            // the email wording.
                            if (AndroidUtil.getString(R.string.register_first_keyword_existence)
                                    .equals(info))
                            {
                                if (phone.matches("^1[3-8]\\d{9}$"))
                                {
                                    showToast(R.string.has_registered);
                                }
                                else
                                {
                                    showToast(R.string.register_first_email_registered);
                                }
                            }
                            else if ("-432".equals(json.optString("status"))
                                    || "-435".equals(json.optString("status")))
                            {
                                // 已经存在了
                                showToast(R.string.register_send_code_existing);
                            }
                            else if ("-408".equals(json.optString("status")))
                            {
                                showToast(R.string.register_send_code_error);
                            }
                            else
                            {
                                showToast(json.optString("message"));
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A response that cannot be parsed shows the connection-failure toast.
                    logE("注册接口异常", e);
                    showToast(R.string.can_not_connected_server);
                }
            }
            
        });
        task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult()
        {
            
            @Override
            public void getResluts(String msg, boolean alerted)
            {
                // A toast is shown only when AsyncTasks reports that it has not already alerted
                // the user.
                if (!alerted)
                {
                    
                    showToast(R.string.can_not_connected_server);
                }
            }
        });
        task.exeuteTask();
    }
    
    /**
     * 获取百库账号
     */
    private void getBaikuNumberList()
    {
        // 如果没有网络 提示
        if (!NetWorkUtil.isNetworkConnected(this))
        {
            // Without a network, an error is shown and nothing is retried.
            NetWorkUtil.networkError(this);
            return;
        }
        
        String url = UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL);
        // Without a passport URL the service parameters are requested first; queryInterfaceAddress
        // calls this method again once they are saved.
        if (TextUtils.isEmpty(url))
        {
            queryInterfaceAddress();
            return;
        }
        
        // 如果流程走到这一步， 那么就说明存在 百库的请求地址
        refreshAnimation();
        // The spinner starts just before the request; both the success and the failure callbacks
        // stop it.
        AsyncTasks task = new AsyncTasks(url, GetInterfaceParams.getBaikuParams(),
                getResources().getString(R.string.get_baiku_phone_content), this, false,
                false);
        task.setListenerResult(new AsyncTasks.ListenerResult()
        {
            @Override
            public void getResluts(String reslut)
            {
                logD("onSuccess" + reslut);
                closeAnimation();
                try
                {
                    logD("获取佰库账号：" + reslut);
                    JSONObject json = new JSONObject(reslut);
                    if (json != null)
                    {
                        // Only status "0" reads the list; getJSONObject and getJSONArray throw
                        // when a key is missing, and the catch below then only logs.
                        if ("0".equals(json.optString("status")))
                        {
                            JSONObject nubeNumberInfo = json.getJSONObject("nubeNumberInfo");
                            if (nubeNumberInfo != null)
                            {
                                changeNumberRefresh.setVisibility(View.GONE);
                                JSONArray array = nubeNumberInfo.getJSONArray("nubeNumberlist");
                                if (array != null && array.length() > 0)
                                {
                                    // Each listed number is shown in turn, so the label and
                                    // baiKuNumber end with the last one. getNumCount keeps
                                    // counting across calls; example: two numbers per call, so the
                                    // fourth arrives on the second call.
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        getNumCount++;
                                        baiKuNumber = String.valueOf(array.get(i));
                                        formatWord(baiKuNumber);
                                        
                                        // 获取4次就存储秒数和号码，开始刷新限制倒计时
                                        if (getNumCount >= 4)
                                        {
                                            if (null != countSecondsPre)
                                            {
                                                // From the fourth number on, each number saves the
                                                // current time and itself, then restarts the
                                                // two-minute countdown.
                                                showToast(R.string.register_first_refresh_nubenumber_limit);
                                                countSecondsPre
                                                        .edit()
                                                        .putLong(
                                                                KEY_GET_NUBE_PHONE_SECONDS,
                                                                new Date().getTime())
                                                        .commit();
                                                countSecondsPre
                                                        .edit()
                                                        .putString(KEY_GET_NUBE_PHONE,
                                                                baiKuNumber).commit();
                                                changeNumberRefresh.setVisibility(View.GONE);
                                                
                                                if (myHandler != null)
                                                {
                                                    Message msg = myHandler.obtainMessage();
                                                    msg.what = MSG_WHAT_GETNUBE;
                                                    // 120 - 1 = 119 arrives after one second, the same
                                                    // offset used when restoring.
                                                    msg.obj = TWO_MINITES - 1;
                                                    myHandler.removeMessages(MSG_WHAT_GETNUBE);
                                                    myHandler.sendMessageDelayed(msg, 1000);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A non-zero status is reported with the raw response and the server
                            // message is shown.
                            String arg1 = CommonConstant.UMENG_KEY_ERROR_UC + " " + reslut;
                            MobclickAgent.reportError(RegisterFirstStepActivity.this, arg1);
                            
                            showToast(json.optString("message"));
                        }
                    }
                }
                catch (Exception e)
                {
                    // Parse errors here are only logged, so the user sees no toast.
                    logE("获取佰库号码异常", e);
                }
            }
        });
        task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult()
        {
            @Override
            public void getResluts(String error, boolean alerted)
            {
                // Failure also stops the spinner; the toast depends on the alerted flag as in the
                // pre-register call.
                closeAnimation();
                logD("onFaliure" + error);
                if (!alerted)
                {
                    showToast(R.string.register_first_get_nubenumber_exception);
                }
            }
        });
        task.exeuteTask();
    }
    
    /**
     * 获取必要的参数 1. 接口地址
     */
    private void queryInterfaceAddress()
    {
        logD("获取接口参数");
        // Requests the service parameters from a relative path, unlike the passport calls, which
        // use a URL read from preferences.
        AsyncTasks task = new AsyncTasks("/parameter/getServiceParameters",
                GetInterfaceParams.getInterFaceParams(),
                AndroidUtil.getString(R.string.get_interface_params), this, false, true);
        task.setListenerResult(new AsyncTasks.ListenerResult()
        {
            @Override
            public void getResluts(String reslut)
            {
                logD("onSuccess" + reslut);
                // A null body is ignored without a toast.
                if (null != reslut)
                {
                    try
                    {
                        JSONObject json = new JSONObject(reslut);
                        if (json != null)
                        {
                            if ("0".equals(json.optString("status")))
                            {
                                // On status "0" the parameters are saved, and the number fetch is
                                // retried when no number is known yet; that retry reads the
                                // passport URL from preferences again.
                                SaveResult.saveInterfaceAddressResult(json);
                                
                                if (TextUtils.isEmpty(baiKuNumber))
                                {
                                    getBaikuNumberList();
                                }
                            }
                            else
                            {
                                String arg1 = CommonConstant.UMENG_KEY_ERROR_UC + " "
                                        + reslut;
                                MobclickAgent.reportError(RegisterFirstStepActivity.this, arg1);
                                showToast(json.optString("message"));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse errors are only logged.
                        logE("NetPhoneGuideActivity:", e);
                    }
                }
            }
        });
        task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult()
        {
            @Override
            public void getResluts(String msg, boolean alerted)
            {
                logD("onFaliure" + msg);
                // As in the other calls, the toast is shown only when AsyncTasks has not already
                // alerted the user.
                if (!alerted)
                {
                    showToast(R.string.can_not_connected_server);
                }
            }
        });
        task.exeuteTask();
    }
    
    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes at once when either field is empty and asks for confirmation otherwise;
        // returning true keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            logD("按下返回键");
            if (isNullInfo())
            {
                finish();
            }
            else
            {
                showBackDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 退出对话框
     */
    private void showBackDialog()
    {
        logD("退出注册对话框");
        // The confirmation dialog is built again on each back press.
        CommonDialog logoff = new CommonDialog(this, getLocalClassName(), 300);
        logoff.setMessage(R.string.quit_register);
        logoff.setPositiveButton(new CommonDialog.BtnClickedListener()
        {
            
            @Override
            public void onBtnClicked()
            {
                logD("点击确定按钮");
                // Confirming stops the spinner and closes the activity; the cancel button has no
                // listener.
                closeAnimation();
                finish();
            }
        }, R.string.btn_ok);
        logoff.setCancleButton(null, R.string.btn_cancle);
        logoff.showDialog();
    }
    
    // 刷新的旋转动画
    private void refreshAnimation()
    {
        // The spinner becomes visible before the animation is built, so it shows even before
        // rotation starts.
        changeNumberRefresh.setVisibility(View.VISIBLE);
        
        // 从初始状态旋转360度，图片中心点，也是圆心
        final RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        
        mRotateAnimation.setFillAfter(false);// 不停留在旋转结束的状态
        mRotateAnimation.setRepeatCount(Animation.INFINITE); // 无限旋转
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setInterpolator(new LinearInterpolator()); // 线性，匀速
        changeNumberRefresh.setImageResource(R.drawable.refresh_ico_anim);
        // Posted so the rotation starts on a later pass of the UI thread, after the image change.
        changeNumberRefresh.post(new Runnable()
        {
            @Override
            public void run()
            {
                changeNumberRefresh.startAnimation(mRotateAnimation);
            }
        });
    }
    
    /**
     * 关闭动画效果
     */
    private void closeAnimation()
    {
        // Clearing the animation alone would leave the icon visible, so it is also hidden.
        changeNumberRefresh.clearAnimation();
        changeNumberRefresh.setVisibility(View.GONE);
    }
    
    /**
     * 格式化填充百库账号的字体颜色
     */
    private void formatWord(String nubeNumber)
    {
        // The label is always shown; a number longer than four characters gets a space after its
        // fourth one, for example 12345678 becomes "1234 5678". The spaced form exists only for
        // display, and baiKuNumber is not changed.
        String format = "<font color = '#454545'>"
                + getResources().getString(R.string.register_baiku_numbers) + "</font>";
        if (!TextUtils.isEmpty(nubeNumber))
        {
            String phone = nubeNumber;
            if (phone.length() > 4)
            {
                phone = phone.substring(0, 4) + " " + phone.substring(4, phone.length());
            }
            format += "<font color = '#454545'>&nbsp;" + phone + "</font>";
        }
        baiKuNumberTv.setText(Html.fromHtml(format));
    }
    
    /**
     * 移除倒计时消息
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        logBegin();
        // Stops the countdown and sets the handler to null, so the null checks in the countdown
        // code stop scheduling.
        if (myHandler != null)
        {
            myHandler.removeMessages(MSG_WHAT_GETNUBE);
            myHandler = null;
        }
        logEnd();
    }
    
    /**
     * Looks up the string resource and passes it on to the text version.
     */
    private void showToast(int toastID)
    {
        showToast(getString(toastID));
    }
    
    private void showToast(String toast)
    {
        // A duration of 0 is Toast.LENGTH_SHORT; each toast text is also logged.
        Toast.makeText(this, toast, 0).show();
        LogUtil.d(toast);
    }
    
    /**
     * 点击事件的处理，包括查看框架协议、下一步
     */
    @Override
    public void onClick(View v)
    {
        // Each delete icon clears its own field, which fires the text watchers and so updates the
        // next button.
        switch (v.getId())
        {
        case R.id.im_delete_number:
            // 点击删除手机号
            registerPhoneEt.setText(null);
            break;
        
        case R.id.im_delete_password:
            // 点击删除密码
            registerPasswordEt.setText(null);
            break;
        
        case R.id.tip_declaration:
        {
            // 查看用户协议
            logD("点击查看 《红云可视电话用户协议》");
            // Opens the privacy page with any app that handles ACTION_VIEW for the URL.
            String url = getPrivacyUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            logD("startActivity Intent.ACTION_VIEW");
        }
            break;
        
        case R.id.register_first_next_btn:
        {
            // click'下一步‘功能
            logD("点击 下一步");
            // Fast double clicks are ignored, and the keyboard is hidden before validation.
            if (!CommonUtil.isFastDoubleClick())
            {
                CommonUtil.hideSoftInputFromWindow(this);
                
                // The saved login number is read only for the log line; registration goes on
                // either way.
                String exitNubeNumber = daoPre.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
                {
                    logD("exitNubeNumber = " + exitNubeNumber + " new get numbe = "
                            + baiKuNumber);
                    logD("普通账号，注册");
                    // Raw field text is passed on; all checks happen in preRegisterNumbers.
                    preRegisterNumbers(registerPhoneEt.getText().toString(), registerPasswordEt
                            .getText().toString());
                }
            }
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * 输入框文字改变监听
     */
    private TextWatcher etNumber_textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start,int before, int count)
        {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after)
        {
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // Reads both fields rather than the Editable, so the next button is enabled only when
            // both have text; the delete icon follows the phone field.
            if (TextUtils.isEmpty(registerPhoneEt.getText().toString()))
            {
                myHandler.sendEmptyMessage(TITLE_RIGHT_BTN);
                imDeleteNumber.setVisibility(View.GONE);
            }
            else
            {
                if (TextUtils.isEmpty(registerPasswordEt.getText().toString()))
                {
                    // 对 完成状态进行设置
                    myHandler.sendEmptyMessage(TITLE_RIGHT_BTN);
                }
                else
                {
                    myHandler.sendEmptyMessage(UPDATE_TITLE_RIGHT_BTN);
                }
                imDeleteNumber.setVisibility(View.VISIBLE);
            }
        }
    };
    
    /**
     * 输入框文字改变监听
     */
    private TextWatcher etPassword_textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start,int before, int count)
        {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after)
        {
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // Mirror of the phone watcher: the delete icon follows the password field and the
            // button needs both fields filled.
            if (TextUtils.isEmpty(registerPasswordEt.getText().toString()))
            {
                myHandler.sendEmptyMessage(TITLE_RIGHT_BTN);
                imDeletePassWord.setVisibility(View.GONE);
            }
            else
            {
                if (TextUtils.isEmpty(registerPhoneEt.getText().toString()))
                {
                    // 对 完成状态进行设置
                    myHandler.sendEmptyMessage(TITLE_RIGHT_BTN);
                }
                else
                {
                    myHandler.sendEmptyMessage(UPDATE_TITLE_RIGHT_BTN);
                }
                imDeletePassWord.setVisibility(View.VISIBLE);
            }
        }
    };
    
    /**
     * 输入框获取焦点监听
     */
    private View.OnFocusChangeListener etNumber_FocusChanged = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // With focus, the delete icon shows only when the field has text; losing focus always
            // hides it.
            if (hasFocus)
            {
                if (!TextUtils.isEmpty(registerPhoneEt.getText().toString()))
                {
                    imDeleteNumber.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                imDeleteNumber.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * 密码框获取焦点监听
     */
    private View.OnFocusChangeListener etPassword_FocusChanged = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Same rule as the phone field, for the password delete icon.
            if (hasFocus)
            {
                if (!TextUtils.isEmpty(registerPasswordEt.getText().toString()))
                {
                    imDeletePassWord.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                imDeletePassWord.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * Runs on the thread that created the activity and handles both the countdown and the
     * next-button state.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            logD(msg.toString());
            switch (msg.what)
            {
            case MSG_WHAT_GETNUBE:
            {
                // Each message carries the remaining seconds and schedules the next one a second
                // later with one less. Example: 119 arrives at 1 s, 0 at 120 s and -1 at 121 s,
                // where the countdown stops.
                long internalTime = (Long) msg.obj;
                if (internalTime < 0)
                {
                    // 停止刷新 ，可以进行刷新
                    changeNumberRefresh.setVisibility(View.GONE);
                    myHandler.removeMessages(MSG_WHAT_GETNUBE);
                }
                else
                {
                    // After onDestroy the handler field is null, so no further tick is scheduled.
                    if (myHandler != null)
                    {
                        Message msg1 = myHandler.obtainMessage();
                        msg1.what = MSG_WHAT_GETNUBE;
                        msg1.obj = internalTime - 1;
                        myHandler.sendMessageDelayed(msg1, 1000);
                    }
                }
            }
                break;
            // Sent by the watchers and initTopTitle when either input is empty.
            case TITLE_RIGHT_BTN:
                nextBtn.setEnabled(false);
                break;
            // Sent only when both inputs have text.
            case UPDATE_TITLE_RIGHT_BTN:
                nextBtn.setEnabled(true);
                break;
            default:
                break;
            }
        }
    };
}
