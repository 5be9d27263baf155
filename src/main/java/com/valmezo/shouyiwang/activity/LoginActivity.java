/*
 * Login screen that checks the typed account and password, then either logs in through
 * APIClient.login or asks APIClient.getCode for a registration code. On a successful login, the
 * server's user record goes into the global UserUtil.userInfo with an MD5 of the password and is
 * saved. The app is then notified, and MainFragmentActivity is opened on the tab taken from the
 * incoming intent. The static INDICATOR_INDEX is read from the intent in onResume and shared by
 * the back-key path and the login-success path; -1 means no main screen is started. The static
 * instance field points at the live screen, and each field's delete icon is driven by its text
 * watcher and focus listener.
 */
package com.valmezo.shouyiwang.activity;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.base.BaseActivityLogin;
import com.valmezo.shouyiwang.chat.others.UnCaughtCrashExceptionHandler;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.LoginRequest;
import com.valmezo.shouyiwang.http.request.RegisterRequest;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.BroadCastUtils;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.KeyboardUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.MD5;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

/**
 * Extends BaseActivityLogin, which supplies getTitleBar; as the OnClickListener for five views,
 * one onClick switch handles the delete icons, forgot password, register and login.
 */
public class LoginActivity extends BaseActivityLogin implements View.OnClickListener {

    /**
     * Intent extra keys read by initData: the account to prefill, a plaintext password to prefill,
     * and a flag that starts a login with no click.
     */
    public static final String IN_PARAMETER_BAIKU_NUMBER = "baikuNumber";
    public static final String IN_PARAMETER_PASSWORD = "password";
    public static final String IN_PARAMETER_AUTO_LOGIN = "auto_login";
    /**
     * Static, so it is shared by every instance; initData sets it from TAB_INDICATOR_INDEX with
     * default 3. -1 stops MainFragmentActivity from being started, and in onKeyDown the value 2
     * means return to the main screen's current tab.
     */
    private static int INDICATOR_INDEX = 0;

    /**
     * Set in onCreate; cleared in onDestroy only if it still points at this instance, so a newer
     * login screen keeps its reference. Also cleared on the back key.
     */
    public static LoginActivity instance;
    private TextView tvForgetPassword;
    private Button btnLogin;
    private Button btnRegister;
    private EditText etNumber;
    private EditText etPassword;
    private ImageView imDeleteNumber;
    private ImageView imDeletePassWord;

    /**
     * Loaded in initUI and null-checked before each use on the two buttons.
     */
    private static Animation scaleAnimation;

    /**
     * Non-null only while a login request is waiting; startLoginWaitDialog creates it and
     * closeWaitDialog clears it.
     */
    private CommonWaitDialog bar;

    /**
     * Both are refreshed from the fields by checkLoginCondition; password is only read once the
     * account passes its checks.
     */
    private String number;
    private String password;

    private boolean autoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.begin("");
        // Installs the crash handler with the application context before any layout or view work.
        UnCaughtCrashExceptionHandler.getInstance().init(NetPhoneApplication.context);
        setContentView(R.layout.login_activity);
        instance = LoginActivity.this;
        TitleBar titleBar = getTitleBar();
        titleBar.getBackBtn().setVisibility(View.VISIBLE);
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回键
                new Thread(new Runnable() {
                    //启动一个线程，模拟手指点击返回键
                    public void run() {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    }
                }).start();
            }
        });
        titleBar.setTitle(getResources().getString(R.string.text_login));
        // Views are bound here in onCreate, before onResume calls initData to fill them.
        initUI();
        LogUtil.end("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.begin("");
        // Runs on each resume and re-reads the same launching intent, including its prefill and
        // auto-login extras.
        initData();
        LogUtil.end("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.begin("");
        // Drops the wait dialog reference so nothing from a pending request outlives the screen.
        closeWaitDialog();
        if (instance == this) {
            instance = null;
        }
        LogUtil.end("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.d("KeyEvent.KEYCODE_BACK 按下");
            instance = null;
            // Example: opened with TAB_INDICATOR_INDEX 1, back starts MainFragmentActivity on tab
            // 1; with no extra, the default 3 is used; with 2, the main screen's currentTag is
            // turned into its tab index.
            if (INDICATOR_INDEX != -1) {
                Intent intent = new Intent(this, MainFragmentActivity.class);
                if (INDICATOR_INDEX == 2) {
                    intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, MainFragmentActivity.getIndexByTag(MainFragmentActivity
                            .currentTag));
                } else {
                    intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, INDICATOR_INDEX);
                }
                startActivity(intent);
            }
            finish();
        }
        // The event still goes to the superclass after finish() has been called.
        return super.onKeyDown(keyCode, event);
    }


    private void initUI() {
        LogUtil.begin("");
        etNumber = (EditText) findViewById(R.id.number);
        imDeleteNumber = (ImageView) findViewById(R.id.im_delete_number);
        etPassword = (EditText) findViewById(R.id.password);
        imDeletePassWord = (ImageView) findViewById(R.id.im_delete_password);
        tvForgetPassword = (TextView) findViewById(R.id.forget_password);
        btnLogin = (Button) findViewById(R.id.bt_login);
        btnRegister = (Button) findViewById(R.id.bt_register);

        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_button);

        tvForgetPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        imDeleteNumber.setOnClickListener(this);
        imDeletePassWord.setOnClickListener(this);
        // The watchers and focus listeners together decide when each delete icon is shown.
        etPassword.addTextChangedListener(etPassword_textWatcher);
        etPassword.setOnFocusChangeListener(etPassword_FocusChanged);
        etNumber.setOnFocusChangeListener(etNumber_FocusChanged);
        etNumber.addTextChangedListener(etNumber_textWatcher);

    }

    private void initData() {
        Intent intent = getIntent();
        // Read before the null check below, with 3 as the tab when the extra is absent.
        INDICATOR_INDEX = intent.getIntExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 3);
        if (intent != null) {
            if (intent.hasExtra(IN_PARAMETER_BAIKU_NUMBER)) {
                number = intent.getStringExtra(IN_PARAMETER_BAIKU_NUMBER);
                etNumber.setText(number);
            }
            if (intent.hasExtra(IN_PARAMETER_PASSWORD)) {
                etPassword.setText(intent.getStringExtra(IN_PARAMETER_PASSWORD));
            }

            if (intent.hasExtra(IN_PARAMETER_AUTO_LOGIN)) {
                // 自动登录
                autoLogin = intent.getBooleanExtra(IN_PARAMETER_AUTO_LOGIN, false);
                if (autoLogin) {
                    LogUtil.d("自动登录");
                    // Auto-login goes through the same validation, network check and wait dialog
                    // as a click on the login button.
                    invokeWhenBtnClicked();
                }
            }
            // Coming back from password reset, the number in in_parameter_number is applied after
            // the prefill above, so it wins when both are present.
            if (getIntent().hasExtra("skip_to_login")) {   // 从忘记密码跳到登录
                LogUtil.d("来自忘记密码界面");
                etNumber.setText(getIntent().getStringExtra("in_parameter_number"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_delete_number:
                // Clearing the text fires afterTextChanged, which hides the matching delete icon.
                etNumber.setText(null);
                break;
            case R.id.im_delete_password:
                etPassword.setText(null);
                break;
            case R.id.forget_password:
                // isFastDoubleClick drops a repeated tap so a second screen or request is not
                // started.
                if (!CommonUtil.isFastDoubleClick()) {
                    LogUtil.d("点击忘记密码");
                    MobclickAgent.onEvent(this, UmengEventConstant.EVENT_LOGINACTIVITY_RESETPASSWORD);
                    number = etNumber.getText().toString();
                    Intent iReset = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                    // Only an 11-digit number starting with 1 is passed on; e.g. "12345678901" is
                    // forwarded, while an 8-digit account sends an empty string.
                    if (!TextUtils.isEmpty(number) && number.matches("^[1][0-9]{10}$")) {
                        iReset.putExtra("in_parameter_number", number);
                    } else {
                        iReset.putExtra("in_parameter_number", "");
                    }
                    startActivity(iReset);
                    LogUtil.d("startActivity ResetPasswordActivity");
                }
                break;
            case R.id.bt_register:
                if (!CommonUtil.isFastDoubleClick()) {
                    LogUtil.d("点击注册按钮");
                    MobclickAgent.onEvent(this, UmengEventConstant.EVENT_REGISTER_NEW);
                    CommonUtil.hideSoftInputFromWindow(this);
                    if (scaleAnimation != null)
                        btnRegister.startAnimation(scaleAnimation);
                    // Registration uses the same account and password rules as login before a code
                    // is requested.
                    preRegisterNumbers();
                }
                break;
            case R.id.bt_login:
                if (!CommonUtil.isFastDoubleClick()) {
                    LogUtil.d("点击登陆按钮");
                    MobclickAgent.onEvent(this, UmengEventConstant.EVENT_LOGINACTIVITY_LOGIN);

                    CommonUtil.hideSoftInputFromWindow(this);

                    if (scaleAnimation != null)
                        btnLogin.startAnimation(scaleAnimation);

                    invokeWhenBtnClicked();
                }
                break;
        }
    }

    private void preRegisterNumbers() {
        if (checkLoginCondition()) {

            // 判断网络情况
            if (!NetWorkUtil.isNetworkConnected(this)) {
                NetWorkUtil.networkError(this);
            } else {
                // The plaintext password is passed along so the next registration step can use it.
                getCode(etNumber.getText().toString(), etPassword.getText().toString());
            }
        }
    }

    private void getCode(final String phone, final String password) {
        RegisterRequest request = new RegisterRequest();
        request.setPhone(phone);
        request.setType("register");
        // The global user info is replaced with an empty record before the request is sent.
        UserUtil.userInfo = new UserInfo();
        APIClient.getCode(request, new BaseAsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                LoginResponse re;
                try {

                    Gson gson = new Gson();
                    re = gson.fromJson(content, LoginResponse.class);
                    // A Gson parse error or an exception thrown by checkObjResponse ends in the
                    // generic failure toast, and no screen is opened.
                    ResponseUtil.checkObjResponse(re);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(R.string.text_request_fail, LoginActivity.this);
                    return;
                }
                if (re.isSuccess()) {
                    // On success, RegisterSecondStepActivity receives the phone and plaintext
                    // password under its own extra keys.
                    Intent intent = new Intent(LoginActivity.this, RegisterSecondStepActivity.class);
                    intent.putExtra("login_phone_number", phone);
                    intent.putExtra("login_password", password);

                    showToast("验证码已发送");
                    startActivity(intent);
                } else {
                    // When the server reports failure, its own message is shown.
                    showToast(re.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommonUtil.showToast(R.string.text_request_fail, LoginActivity.this);
            }
        });
    }

    /**
     * Shared by the login button and auto-login: validate, check the network, show the wait
     * dialog, then send the request.
     */
    private void invokeWhenBtnClicked() {
        if (checkLoginCondition()) {
            // 判断网络情况
            if (!NetWorkUtil.isNetworkConnected(this)) {
                NetWorkUtil.networkError(this);
            } else {
                // The dialog is created before the request; submit's callbacks close it.
                startLoginWaitDialog();
                login(etNumber.getText().toString(), etPassword.getText().toString(),
                        AndroidUtil.getString(R.string.login_text_content));
            }
        }
    }

    /**
     * Checks run in order and the first failure shows its toast: account empty, account length not
     * 8 or 11, password empty, password shorter than 6, password not 6–18 letters or digits.
     * Example: "abc12" fails the length check; a 20-character password passes length but fails the
     * pattern. Returns true only when all checks pass.
     */
    private boolean checkLoginCondition() {
        boolean result = false;
        LogUtil.begin("");
        number = etNumber.getText().toString();
        if (TextUtils.isEmpty(number)) {
            showToast(R.string.please_input_number);
        } else {
            if (number.length() != 8 && number.length() != 11) {
                showToast(R.string.lobin_account_format_error);
            } else {
                password = etPassword.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    if (password.length() < 6) {
                        showToast(R.string.password_length_less_than_6);
                    } else if (!password.matches("^[a-zA-Z0-9]{6,18}$")) { //密码须为6到18位字母或数字
                        showToast(R.string.number_or_password_error);
                    } else {
                        result = true;
                    }
                } else {
                    showToast(R.string.please_input_password);
                }
            }
        }
        return result;
    }

    private void login(final String name, final String password, String alertMsg) {
        LogUtil.d("登录接口登录");
        // Delegates straight to submit with the account and password.
        submit(name, password);
    }

    private void submit(final String account, final String passwd) {
        LoginRequest request = new LoginRequest();
        request.setPhone(account);
        request.setPassword(passwd);
        // Sends the platform's SDK level as a string.
        request.setOsVersion(Build.VERSION.SDK);
        // The global user info is reset before the request, as in getCode.
        UserUtil.userInfo = new UserInfo();
        APIClient.login(request, new BaseAsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            public void onFinish() {
                // closeWaitDialog nulls bar, so calling it from onFinish, onSuccess and onFailure
                // together does no harm.
                closeWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                LoginResponse re;
                try {

                    Gson gson = new Gson();
                    re = gson.fromJson(content, LoginResponse.class);
                    ResponseUtil.checkObjResponse(re);
                } catch (Exception e) {
                    closeWaitDialog();
                    CommonUtil.showToast(R.string.text_request_fail, LoginActivity.this);
                    return;
                }
                if (re.isSuccess()) {
                    // The server's user record replaces the global one; only an MD5 of the typed
                    // password is kept, and islogin "1" marks the user as logged in.
                    UserUtil.userInfo = re.getData().getUserInfo();
                    UserUtil.userInfo.setPassword(MD5.getMd5(passwd));
                    UserUtil.userInfo.setIschange(false);
                    UserUtil.userInfo.setIslogin("1");//1表示已登录
                    // Order: save the user, send the ordered OPENFIRE_ACTION_UPDATE broadcast,
                    // mark the SDK login, then notify the main screen's handler.
                    UserUtil.saveUserInfo();
                    BroadCastUtils.sendOrderedBroadcast(getBaseContext(), "OPENFIRE_ACTION_UPDATE");
                    NetPhoneApplication.setSDKLogin();
                    // The handler may not exist yet; in that case the post-login message is
                    // skipped.
                    if (MainFragmentActivity.getHandlerLoginAfter() != null) {
                        // 主界面的登录后处理（消息同步、业务服务、好友、一键探视、健康管家）
                        MainFragmentActivity.getHandlerLoginAfter().sendEmptyMessage(MainFragmentActivity.TAG_HANDLER_LOGINED_PROCESS);
                    }

                    // Unlike onKeyDown, the stored index is passed through as is here, so 2 is not
                    // mapped to the current tab.
                    if (INDICATOR_INDEX != -1) {
                        Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                        intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, INDICATOR_INDEX);
                        startActivity(intent);
                    }

                    closeWaitDialog();
                    // The login screen is closed after a successful login.
                    LoginActivity.this.finish();
                } else {
                    showToast(re.getMsg());
                    closeWaitDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                closeWaitDialog();
                CommonUtil.showToast(R.string.text_request_fail, LoginActivity.this);
            }
        });
    }

    /**
     * Every toast is also written to the log.
     */
    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        LogUtil.d(text);
    }

    private void showToast(int StrId) {
        // Resource IDs are resolved through AndroidUtil.getString and then shown the same way as
        // plain text.
        showToast(AndroidUtil.getString(StrId));
    }

    // 开启正在登录进度条
    private void startLoginWaitDialog() {
        // An existing dialog is kept, so repeated calls do not stack dialogs.
        if (bar == null) {
            LogUtil.d("正在登录中");
            bar = new CommonWaitDialog(LoginActivity.this, AndroidUtil.getString(R.string.login_wait_content));
        }
    }

    /**
     * 关闭正在登录进度条
     */
    private void closeWaitDialog() {
        if (bar != null) {
            LogUtil.d("关闭等待对话框");
            // The animation is cleared before the reference is dropped.
            bar.clearAnimation();
            bar = null;
        }
    }


    //-------------directin:这部分为了点击EditText的时候出现删除的按钮的事件------------------//
    private TextWatcher etNumber_textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The icon is visible whenever the number field has text; both later branches set
            // VISIBLE, so the password field does not change the outcome.
            if (TextUtils.isEmpty(etNumber.getText().toString())) {
                imDeleteNumber.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                imDeleteNumber.setVisibility(View.VISIBLE);
            } else {
                imDeleteNumber.setVisibility(View.VISIBLE);
            }
        }

    };
    private View.OnFocusChangeListener etNumber_FocusChanged = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus the icon shows only if there is text; losing focus always hides it.
            if (hasFocus) {
                if (!TextUtils.isEmpty(etNumber.getText().toString())) {
                    imDeleteNumber.setVisibility(View.VISIBLE);
                }
            } else {
                imDeleteNumber.setVisibility(View.GONE);
            }
        }
    };
    //--------------------------------------------------//
    private TextWatcher etPassword_textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule for the password icon: hidden when empty, otherwise visible whatever the
            // number field holds.
            if (TextUtils.isEmpty(etPassword.getText().toString())) {
                imDeletePassWord.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(etNumber.getText().toString())) {
                imDeletePassWord.setVisibility(View.VISIBLE);
            } else {
                imDeletePassWord.setVisibility(View.VISIBLE);
            }
        }

    };

    private View.OnFocusChangeListener etPassword_FocusChanged = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The password icon follows the same focus rule as the number icon.
            if (hasFocus) {
                if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                    imDeletePassWord.setVisibility(View.VISIBLE);
                }
            } else {
                imDeletePassWord.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Builds a plain launch intent; with no extras, initData falls back to tab 3 and no prefill.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down that KeyboardUtil judges outside the focused input, the soft keyboard is
        // hidden before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
