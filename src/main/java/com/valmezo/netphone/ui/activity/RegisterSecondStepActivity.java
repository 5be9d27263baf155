/*
 * Runs the second step of sign-up: the user enters the six-digit SMS code and the activity
 * confirms it, then logs the new account in and opens the profile screen. onCreate reads the video
 * number, password and phone number handed over by the first step and starts a 59-second resend
 * countdown. myHandler drives that countdown and turns the finish button on or off as the code
 * field fills or empties. Tapping finish validates the code and calls the passport service; if it
 * succeeds, autoLogin saves the session in DaoPreference. Resending the code calls the passport
 * service again and restarts the countdown.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 注册第二步
 * 
 */
public class RegisterSecondStepActivity extends BaseActivity implements View.OnClickListener {

    /**
     * What codes for myHandler; the values 1, 2 and 3 must stay distinct. Despite the name, this
     * one enables the finish button.
     */
    private static final int EABLE_TITLE_RIGHT = 3;

    /**
     * Intent extra names the first step must use; onCreate reads all three.
     */
    public static final String KEY_NUBE_NUMBER = "login_nube_number";
    public static final String KEY_PASSWORD = "login_password";
    public static final String KEY_PHONE_NUMBER = "login_phone_number";

    /**
     * Handler message that disables the finish button.
     */
    private static final int UN_EABLE_TITLE_RIGHT = 2;

    /**
     * Handler message for one countdown tick; each tick posts the next one a second later until
     * the count runs out.
     */
    private static final int UPDATE_SECONDS = 1;

    private TitleBar titleBar; // 标题栏

    private EditText codeEt; // 输入框

    private Button mRegisterBtn; // 完成注册按钮

    private Button repeatGetCodebtn; // 重新获取验证码按钮

    private TextView sendMsgVerify; // 已往指定手机号下发验证码

    /**
     * The "" defaults are replaced by getStringExtra, which returns null when an extra is missing.
     * loginNube therefore may be null, which the resend click checks with TextUtils.isEmpty.
     */
    private String loginNube = ""; // 视频号

    private String loginPassword = ""; // 登录密码

    private String phoneNumber = ""; // 手机号码

    /**
     * Seconds left before a resend is allowed, counted down from 59. Any value outside 1..59 makes
     * the next tick reset it to 59 and unlock the resend button.
     */
    private int seconds = 59;// 倒计时

    /**
     * Store where autoLogin and the activation callback save the session, uid, number and token.
     */
    private DaoPreference daoPre = null; // 首选项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logBegin();
        setContentView(R.layout.register_second_step);

        // The three values are used later: loginNube for activation and login, loginPassword for
        // login, and phoneNumber for the hint text and for resending.
        Intent intent = getIntent(); // 注册第一步数据
        if (intent != null) {
            loginNube = intent.getStringExtra(KEY_NUBE_NUMBER);
            loginPassword = intent.getStringExtra(KEY_PASSWORD);
            phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
            logD("预注册视频号/手机号：" + loginNube + "/" + phoneNumber);
        }
        daoPre = NetPhoneApplication.getPreference();
        initTopTitle();
        initWidget();

        // 开始重新获取验证码的倒计时
        if (myHandler != null) {
            // Starts the countdown at once, so resending stays locked for the first 59 seconds.
            myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 0);
        }
        logEnd();
    }

    /**
     * 头部标题
     */
    private void initTopTitle() {
        titleBar = getTitleBar();
        titleBar.setTitle(getResources().getString(R.string.register_second_step_title)); // 标题

        // Back in the title bar acts like the hardware back key in onKeyDown. It leaves at once if
        // nothing is typed, or asks for confirmation so a typed code isn't lost by accident.
        titleBar.setBack(null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logD("点击返回按钮");
                if ("".equals(codeEt.getText().toString())) {
                    finish();
                } else {
                    showBackDialog();
                }
            }
        });
        // myHandler is set as a field initializer, so it already exists here, before onCreate
        // ends. Queuing the disable message keeps finish off until the code field has text.
        myHandler.sendEmptyMessage(UN_EABLE_TITLE_RIGHT);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        codeEt = (EditText) findViewById(R.id.code_et);
        codeEt.addTextChangedListener(textwatcher);
        repeatGetCodebtn = (Button) findViewById(R.id.tv_count_time);
        repeatGetCodebtn.setOnClickListener(this);
        sendMsgVerify = (TextView) findViewById(R.id.send_msg_verify);
        // Puts the phone number inside the sentence saying where the SMS went, and shows it in its
        // own colour through Html.fromHtml.
        String str = getResources().getString(R.string.send_msg_verify0)
                + "<font color=\"#495486\">" + phoneNumber + "</font>"
                + getResources().getString(R.string.send_msg_verify2);
        sendMsgVerify.setText(Html.fromHtml(str));

        mRegisterBtn = (Button) findViewById(R.id.btn_register_bk);
        mRegisterBtn.setOnClickListener(this);
        // The button starts disabled, and only the TextWatcher's messages enable it.
        mRegisterBtn.setEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Returning true for BACK stops the default finish, so the confirmation dialog can take
        // over. Other keys return false and are left for other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            if ("".equals(codeEt.getText().toString())) {
                finish();
            } else {
                showBackDialog();
            }
            flag = true;
        }
        return flag;
    }

    /**
     * 判断无效输入
     * 
     * @param verfyCode 验证码
     * @return
     */
    private boolean isCheckVerfyCode(String verfyCode) {
        boolean flag = false;
        if (TextUtils.isEmpty(verfyCode)) {
            CommonUtil.showToast(R.string.please_verfy_code, this);
            logD("Toast:请输入验证码");
        } else if (!verfyCode.matches("^[0-9]{6}")) {
            CommonUtil.showToast(R.string.verfy_code_least_6, this);
            logD("Toast:验证码长度为6位");
        } else if (!NetWorkUtil.isNetworkConnected(this)) {
            NetWorkUtil.networkError(this);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 激活注册
     * 
     * @param verfyCode 验证码
     */
    private void activeRegistEvents(String verfyCode) {

        // 获取验证码输入框非法输入判断
        if (isCheckVerfyCode(verfyCode)) {
            logD("激活注册");

            // The AsyncTasks call takes the passport URL, the activation parameters, the progress
            // text and this context. Its result arrives in one of the two listeners set below, and
            // nothing is sent until exeuteTask is called.
            AsyncTasks task = new AsyncTasks(
                    UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL),
                    GetInterfaceParams.getActiveRegisterParamers(verfyCode, loginNube, false),
                    getResources().getString(R.string.registerings_content), this, true, true);
            task.setListenerResult(new AsyncTasks.ListenerResult() {
                public void getResluts(String reslut) {
                    logD("onSuccess" + reslut);
                    try {
                        JSONObject json = new JSONObject(reslut);
                        if (json != null) {
                            // Only status "0" counts as success. Any other status is sent to
                            // analytics with the UC error prefix, and the server's "message" is
                            // shown to the user.
                            if ("0".equals(json.optString("status"))) {
                                // 注册成功
                                MobclickAgent.onEvent(RegisterSecondStepActivity.this,
                                        UmengEventConstant.EVENT_REGISTER_NEW_SUCCESS);
                                // 注册后记录此时的uid
                                String user = json.optString("user");
                                // The uid is saved only when the response holds a non-empty "user"
                                // object. Login then starts either way, chained from here, so it
                                // never runs before activation succeeds.
                                if (!TextUtils.isEmpty(user)) {
                                    JSONObject json1 = new JSONObject(user);
                                    daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_USER_UUID,
                                            json1.optString("uid"));
                                }
                                // 自动登陆
                                autoLogin();
                            } else {
                                // 上报服务器记录此注册接口异常时返回的错误信息
                                String errorMsg = CommonConstant.UMENG_KEY_ERROR_UC + " " + reslut;
                                // Keeps the full raw response in the report so server-side
                                // failures can be traced.
                                MobclickAgent.reportError(RegisterSecondStepActivity.this, errorMsg);
                                CommonUtil.showToast(json.optString("message"));
                                logD("Toast:" + json.optString("message"));
                            }
                        }
                    } catch (Exception e) {
                        logE("注册接口异常", e);
                    }
                }
            });
            // Network failures get no toast here; only other failures show the activation-failed
            // message.
            task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult() {
                public void getResluts(String reslut, boolean isNetworkErr) {
                    logD("onFaliure" + reslut);
                    if (!isNetworkErr) {
                        CommonUtil.showToast(getString(R.string.register_second_activation_fail));
                        logD("Toast:账号激活失败");
                    }
                }
            });
            task.exeuteTask();
        }
    }

    /**
     * 重新下发验证码
     */
    private void repeatGetVerfyCode(final String phone) {
        logD("重新获取验证码");
        // Same passport URL as activation, but with the parameters that ask for a new code for the
        // given phone.
        AsyncTasks task = new AsyncTasks(
                UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL),
                GetInterfaceParams.getActiveCodeUrl(phone),
                getResources().getString(R.string.get_verfy_code_content), this, true, true);
        task.setListenerResult(new AsyncTasks.ListenerResult() {
            @Override
            public void getResluts(String reslut) {
                // 重新开始倒计时
                if (myHandler != null) {
                    // The countdown restarts as soon as any response arrives, before its status is
                    // checked. So even a rejected resend locks the button for another 59 seconds.
                    myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 0);
                }
                logD("onSuccess" + reslut);
                try {
                    JSONObject json = new JSONObject(reslut);
                    if (json != null) {
                        if ("0".equals(json.optString("status"))) {
                            CommonUtil.showToast(R.string.sms_has_been_sended,
                                    RegisterSecondStepActivity.this);
                            logD("Toast:系统已下发短信，请注意查收");
                        } else {
                            String errorMsg = CommonConstant.UMENG_KEY_ERROR_PASSPORT + " "
                                    + reslut;
                            MobclickAgent.reportError(RegisterSecondStepActivity.this, errorMsg);

                            // Maps passport status codes to messages: -432 or -435 means the
                            // number is already registered, -408 means the SMS failed to send, and
                            // -452 means too many requests. Any other status shows the server's
                            // own message.
                            if ("-432".equals(json.optString("status"))
                                    || "-435".equals(json.optString("status"))) {
                                CommonUtil
                                        .showToast(getString(R.string.register_second_phonenumber_registered));
                                logD("Toast:发送验证码失败，该手机号已被注册");
                            } else if ("-408".equals(json.optString("status"))) {
                                CommonUtil
                                        .showToast(getString(R.string.register_second_send_msg_fail));
                                logD("Toast:发送短信失败，请稍候重试");
                            } else if ("-452".equals(json.optString("status"))) {
                                CommonUtil
                                        .showToast(getString(R.string.register_send_sms_frequently));
                                logD("Toast:操作频繁，请稍后再试");
                            } else {
                                CommonUtil.showToast(json.optString("message"));
                                logD("Toast:" + json.optString("message"));
                            }
                        }
                    }
                } catch (Exception e) {
                    logE("重新下发验证码接口异常", e);
                }
            }
        });
        task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult() {

            @Override
            public void getResluts(String reslut, boolean isNetworkErr) {
                logD("onFaliure" + reslut);
                if (!isNetworkErr) {
                    CommonUtil.showToast(getString(R.string.register_second_authentication_code_interface_exception));
                    logD("Toast:重新下发验证码接口异常");
                }
            }

        });
        task.exeuteTask();
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        logD("自动登录");
        // Logs in with the credentials from step one against the login service, not the passport
        // service.
        AsyncTasks task = new AsyncTasks(
                UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_LOGIN_SERVICE_URL),
                GetInterfaceParams.getLoginUrl(loginNube, loginPassword),
                getResources().getString(R.string.login_wait_content), this, true, true);
        task.setListenerResult(new AsyncTasks.ListenerResult() {

            @Override
            public void getResluts(String reslut) {
                // 返回内容含访问令牌，不写入日志
                logD("onSuccess");
                try {
                    JSONObject json = new JSONObject(reslut);
                    if (json != null) {
                        if ("0".equals(json.optString("status"))) {
                            if (!TextUtils.isEmpty(json.optString("user"))) {
                                JSONObject user = new JSONObject(json.optString("user"));
                                // 是否工号登陆
                                daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_NUMBER_CHANGE,
                                        CommonUtil.testChangeLoginNumber(user
                                                .optString("nubeNumber")));

                                // The nubeNumber the server returns is saved under three keys. The
                                // first key holds the result of testChangeLoginNumber on it.
                                daoPre.setKeyValue(DaoPreference.PrefType.BEFORE_LOGIN_NUMBER,
                                        user.optString("nubeNumber"));
                                // 用户中心用户账号
                                daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,
                                        user.optString("nubeNumber"));

                                daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_MOBILE,
                                        user.optString("mobile"));
                                // The password comes from what step one passed in, because the
                                // login response does not supply it.
                                daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_PASSWORD,
                                        loginPassword);
                                daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID,
                                        user.optString("accessToken"));
                            }
                            logD("登录成功");

                            // Navigation happens on status "0" even if no "user" object was
                            // returned; in that case nothing is saved to preferences first.
                            Intent intent = new Intent(RegisterSecondStepActivity.this,
                                    GalnefenInfoActivity.class);
                            intent.putExtra("GalnefenInfoActivity.start.mode", 1);
                            startActivity(intent);
                            logD("startActivity MainFragmentActivity");
                            // Closes any earlier login, first-step or reset-password screens
                            // through their static instance fields and clears those fields, so
                            // back cannot return to the sign-up flow.
                            if (LoginActivity.instance != null) {
                                LoginActivity.instance.finish();
                                LoginActivity.instance = null;
                            }
                            if (RegisterFirstStepActivity.instance != null) {
                                RegisterFirstStepActivity.instance.finish();
                                RegisterFirstStepActivity.instance = null;
                            }
                            if (ResetPasswordActivity.instance != null) {
                                ResetPasswordActivity.instance.finish();
                                ResetPasswordActivity.instance = null;
                            }
                            finish();
                        } else {
                            logD("激活注册时自动登陆失败" + reslut);
                            // 上报服务器记录此接口异常时返回的错误信息
                            String errorMsg = CommonConstant.UMENG_KEY_ERROR_UC + " " + reslut;
                            MobclickAgent.reportError(RegisterSecondStepActivity.this, errorMsg);
                            // getString throws a JSONException when "message" is missing. The
                            // catch below then logs it, and no toast is shown.
                            CommonUtil.showToast(json.getString("message"));
                            logD("Toast:" + json.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    logE("RegisterSecondActivity登录接口异常" + e.getLocalizedMessage(), e);
                }
            }
        });
        task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult() {

            @Override
            public void getResluts(String reslut, boolean isNetworkErr) {
                logD("onFaliure" + reslut);
                if (!isNetworkErr) {
                    CommonUtil.showToast(getString(R.string.register_second_autoLogin_fail));
                    logD("Toast:自动登陆失败");
                }
            }
        });
        task.exeuteTask();
    }

    /**
     * 监听输入框变化
     */
    TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed first, so a field holding only spaces keeps the finish button
            // disabled.
            if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
                myHandler.sendEmptyMessage(UN_EABLE_TITLE_RIGHT);
            } else {
                myHandler.sendEmptyMessage(EABLE_TITLE_RIGHT);
            }
        }
    };

    /**
     * 规范化重新获取验证码点击
     * 
     * @param isClicked 是否可点击
     */
    private void formatCountSecounds(boolean isClicked) {
        // True shows the grey countdown label with the remaining seconds, such as "(42)". False
        // shows the ready-to-resend label.
        if (isClicked) {
            // 格式设置
            repeatGetCodebtn.setText(Html.fromHtml("<font color=\"#a4aabb\">"
                    + getResources().getString(R.string.reacquire) + "(" + seconds + ")</font>"));
        } else {
            repeatGetCodebtn.setText(Html.fromHtml("<font color=\"#3abcc4\">"
                    + getResources().getString(R.string.reacquire_code) + "</font>"));
        }
    }

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            logD(msg.toString());
            switch (msg.what) {
                case UPDATE_SECONDS:
                    // A trace of the ticks: at 59 the handler shows 59, schedules the next tick
                    // and drops to 58; at 1 it shows 1 and drops to 0. The next tick sees 0,
                    // resets to 59 and unlocks the button, so the count shown runs from 59 down to
                    // 1.
                    if (seconds < 1 || seconds > 59) {
                        seconds = 59;
                        repeatGetCodebtn.setClickable(true);
                        formatCountSecounds(false);
                    } else {
                        repeatGetCodebtn.setClickable(false);
                        formatCountSecounds(true);
                        // The value shown is the one before the decrement, and the next tick is
                        // queued first, one second later.
                        if (seconds > 0) {
                            myHandler.sendEmptyMessageDelayed(UPDATE_SECONDS, 1000);
                            seconds--;
                        }
                    }
                    break;
                // Finish-button messages come from initTopTitle and the TextWatcher; the handler
                // runs them in the order they were queued.
                case EABLE_TITLE_RIGHT:
                    mRegisterBtn.setEnabled(true);
                    break;
                case UN_EABLE_TITLE_RIGHT:
                    mRegisterBtn.setEnabled(false);
                    break;
            }
        }
    };

    /**
     * 当确定对话框是否放弃注册
     */
    private void showBackDialog() {
        logD("退出注册对话框");
        // The dialog's confirm button finishes only this screen, and cancel just closes the
        // dialog.
        CommonDialog logoff = new CommonDialog(this, getLocalClassName(), 300);
        logoff.setMessage(R.string.quit_register);
        // 确定按钮
        logoff.setPositiveButton(new CommonDialog.BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                logD("点击确定按钮");
                RegisterSecondStepActivity.this.finish();
            }
        }, R.string.btn_ok);
        // 取消按钮
        logoff.setCancleButton(null, R.string.btn_cancle);
        logoff.showDialog();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending tick and button message, so no queued message touches views after
        // the activity is destroyed.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        logBegin();
        logEnd();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_bk:// 完成注册按钮点击事件
                // isFastDoubleClick ignores rapid repeat taps, so one tap sends only one
                // activation request. The keyboard is hidden before the progress display appears.
                if (!CommonUtil.isFastDoubleClick()) {
                    logD("点击完成按钮");
                    CommonUtil.hideSoftInputFromWindow(this);
                    activeRegistEvents(codeEt.getText().toString());
                }
                break;

            case R.id.tv_count_time:// 重新获取验证码点击事件
                // A resend needs loginNube, even though only phoneNumber is sent. If step one
                // passed no video number, a generic parameter error is shown.
                if (!TextUtils.isEmpty(loginNube)) {
                    if (!CommonUtil.isFastDoubleClick()) {
                        repeatGetVerfyCode(phoneNumber);
                    }
                } else {
                    CommonUtil.showToast("获取参数失败");
                    logD("Toast:获取参数失败");
                }
                break;
        }
    }
}
