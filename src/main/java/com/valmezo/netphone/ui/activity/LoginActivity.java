/*
 * Drives the account login screen. Two input fields gate a login button. A tap, or an auto-login
 * request carried in the launching intent, validates the account and password and checks the
 * network. It then either fetches service parameters first or goes straight to the authentication
 * call. Results come back through one shared listener, while a delayed handler message acts as a
 * 60-second timeout that the listener cancels. The wait dialog is held in a single field, opened
 * before network work and closed on each failure path. On success or on the back key, the static
 * tab index read from the intent decides whether the main tabbed activity is started before this
 * one finishes.
 */
package com.valmezo.netphone.ui.activity;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.biz.work.GetSelfInfo;
import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.agent.AppAuthManager;
import com.valmezo.shouyiwang.communication.galnefen.AppP2PAgentManager;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.constant.CommonConstant;
import com.valmezo.shouyiwang.constant.UmengEventConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivityLogin implements View.OnClickListener {

    /**
     * Static handle to the live screen. It is set in onCreate and cleared only when the back key
     * is handled in onKeyDown, so other code can reach the current instance through it while it is
     * non-null.
     */
    public static LoginActivity instance = null;

    private EditText etNumber, etPassword; // 手机号,密码
    private ImageView imDeleteNumber, imDeletePassWord, imNumber, imPassWord; // 删除按钮，各个输入框的图标
    private Button btnLogin; // 登录按钮
    private TextView tvForgetPassword;
    private DaoPreference daoPre = null;
    /**
     * Wait dialog, non-null only between startWaitDialog and closeWaitDialog. The null check in
     * startWaitDialog keeps the calls from invokeWhenBtnClicked and onAuthStart from stacking a
     * second dialog.
     */
    private CommonWaitDialog bar;
    private String accessTokenId;
    /**
     * Static, so it is shared by every instance. initData overwrites it from the intent on each
     * resume, defaulting to 3. A value of -1 means no main activity is started on back or on
     * success. A value of 2 means the back key reopens whichever tab the main activity currently
     * shows.
     */
    private static int INDICATOR_INDEX = 0;  // 默认为0
    /**
     * Read from the intent in initData. When true, the stored number and password are put into the
     * fields and a login starts without a tap.
     */
    private boolean autoLogin = false;    //是否自动登录
    /**
     * Intent extra keys read by initData: an account number, a password, and a boolean that
     * triggers auto-login.
     */
    public static final String IN_PARAMETER_BAIKU_NUMBER = "baikuNumber";
    public static final String IN_PARAMETER_PASSWORD = "password";
    public static final String IN_PARAMETER_AUTO_LOGIN = "auto_login";
    private String number;
    private String password;
    private String nubeNumber;
    private String mobileNumber;
    private String experiencePwd;

    /**
     * Message code for the login timeout. It is posted by login and removed by onAuthCompleted or
     * by the next login call.
     */
    private static final int LOGIN_TIME_OUT = 100;  // 登录超时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logBegin();
        setContentView(R.layout.login_activity);

        // Published before the UI is built, so the static handle is valid as soon as the screen
        // exists.
        LoginActivity.instance = this;

        daoPre = NetPhoneApplication.getPreference();
        TitleBar titleBar = getTitleBar();
        titleBar.getBackBtn().setVisibility(View.VISIBLE);
        // The title-bar back button injects a real back key instead of calling finish, so
        // onKeyDown runs the same teardown and tab navigation as the hardware key.
        // Instrumentation's synchronous send methods may not be called on the main thread, which
        // is why the injection runs on a new worker thread.
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 利用Instrumentation模拟返回按键事件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    }
                }).start();
            }
        });
        titleBar.setTitle(getResources().getString(R.string.login));
        // initUI must run here, before onResume calls initData, because initData and all the
        // listeners dereference the view fields it assigns.
        initUI();
        
        setSubClassName("LoginActivity.class");
        
        logEnd();
    }

    /**
     * Created on the main thread, so its messages are handled there and the timeout branch can
     * touch views. When the 60-second message fires, the auth listener is detached from
     * AppAuthManager, the button is made clickable again, and the dialog is closed before the
     * timeout toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_TIME_OUT:
                    AppAuthManager.getInstance().setAuthListener(null);
                    btnLogin.setClickable(true);
                    closeWaitDialog();
                    showToast(AndroidUtil.getString(R.string.login_time_out));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        logBegin();
        // Intent data is applied on every resume rather than once in onCreate. With the auto-login
        // extra present, each return of this screen to the foreground starts another login.
        initData();
        logEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logBegin();
        // Drops the dialog reference if the screen is destroyed while a login is still pending.
        closeWaitDialog();
        NotificationUtil.cancelNotifacation();
        NotificationUtil.cancelNotifacationById(String.valueOf(NotificationUtil.NOTIFY_NOSPACE_ID));
        logEnd();
    }

    /**
     * 点击返回键执行此方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here, but every key is still passed to the superclass
        // afterwards, so the default back behaviour also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logD("KeyEvent.KEYCODE_BACK 按下");
            // Teardown happens before any navigation, so it runs whether or not the main activity
            // is started.
            LoginActivity.instance = null;
            AppP2PAgentManager.destroyAgent();  // 释放P2P
            // Example: with the default index 3, the main activity opens on tab 3. With 2, it
            // opens on the index getIndexByTag returns for MainFragmentActivity.currentTag. With
            // -1, the screen only finishes.
            if (INDICATOR_INDEX != -1) {
                Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                if (INDICATOR_INDEX == 2) {
                    intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, MainFragmentActivity.getIndexByTag(MainFragmentActivity.currentTag));
                } else {
                    intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, INDICATOR_INDEX);
                }
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 布局初始化
     */
    private void initUI() {
        logBegin();
        etNumber = (EditText) this.findViewById(R.id.number);
        imDeleteNumber = (ImageView) this.findViewById(R.id.im_delete_number);
        etPassword = (EditText) this.findViewById(R.id.password);
        imDeletePassWord = (ImageView) this.findViewById(R.id.im_delete_password);
        imNumber = (ImageView) this.findViewById(R.id.im_number);
        imPassWord = (ImageView) this.findViewById(R.id.im_password);
        tvForgetPassword = (TextView) this.findViewById(R.id.forget_password);
        btnLogin = (Button) this.findViewById(R.id.login);
        tvForgetPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        imDeleteNumber.setOnClickListener(this);
        imDeletePassWord.setOnClickListener(this);
        this.findViewById(R.id.register_tv).setOnClickListener(this);
        // Each field gets two listeners. A text watcher keeps the login button enabled only while
        // both fields are non-empty. A focus listener shows that field's clear icon only while it
        // is focused and holds text.
        etPassword.addTextChangedListener(etPassword_textWatcher);
        etPassword.setOnFocusChangeListener(etPassword_FocusChanged);

        etNumber.setOnFocusChangeListener(etNumber_FocusChanged);
        etNumber.addTextChangedListener(etNumber_textWatcher);
    }

    /**
     * 切换nps环境对话框弹起
     */
    private void changeNpsDialog() {
        logD("切换nps环境对话框弹起");
        final String orgAdderss = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.ACCESS_DEVNET, "");

        View textEntryView = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        final EditText edtInput = (EditText) textEntryView.findViewById(com.galnefen.p2p.R.id.edtInput);
        if (TextUtils.isEmpty(orgAdderss) || "0".equals(orgAdderss)
                || "1".equals(orgAdderss) || "2".equals(orgAdderss)) {
            edtInput.setText("http://203.0.113.10:81/nps2");
        } else {
        	edtInput.setText("http://203.0.113.10:81/nps2");
        }
        edtInput.setSelection(edtInput.length()); // 光标放在文字最后

        // 进行对话框设置
        final CommonDialog dialog = new CommonDialog(this, getLocalClassName(), 101);
        dialog.addView(textEntryView);

        dialog.setTitle(R.string.nps_input_title);
        dialog.setCancleButton(null, R.string.cancel_message);
        dialog.setPositiveButton(new CommonDialog.BtnClickedListener() {

            @Override
            @SuppressLint("DefaultLocale")
            public void onBtnClicked() {
                logD("nps地址输入对话框，点击保存");
                String npsAddress = edtInput.getText().toString();
                npsAddress = npsAddress.trim(); // 去掉头尾的空格

                if (TextUtils.isEmpty(npsAddress) || npsAddress.equalsIgnoreCase("https://")
                        || npsAddress.equalsIgnoreCase("http://")) {
                    // 地址为空
                    showToast(AndroidUtil.getString(R.string.nps_input_null));
                } else {
                    npsAddress = npsAddress.toLowerCase(); // 地址值均转换为小写
                    if (npsAddress.startsWith("http://") || npsAddress.startsWith("https://")) {
                        // 地址输入正确
                        NetPhoneApplication.npsChanged(npsAddress); // 转换npsAddress
                        showToast(String.format(AndroidUtil.getString(R.string.nps_input_success), npsAddress));
                    } else {
                        // 地址输入错误
                        showToast(AndroidUtil.getString(R.string.nps_input_error));
                    }
                }
            }
        } , R.string.save_message);

        dialog.showDialog();
    }

    private TextWatcher etNumber_textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable text) {
            // Enables login only when both fields hold text. For example, number "12345678" with
            // an empty password leaves the button disabled but shows the number's clear icon. The
            // password watcher mirrors this check, so whichever field changes last decides the
            // state.
            if (TextUtils.isEmpty(etNumber.getText().toString())) {
                btnLogin.setEnabled(false);
                imDeleteNumber.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
                imDeleteNumber.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnFocusChangeListener etNumber_FocusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus, the clear icon appears only if there is text to clear; it is hidden
            // whenever focus leaves.
            if (hasFocus) {
                if (!TextUtils.isEmpty(etNumber.getText().toString())) {
                    imDeleteNumber.setVisibility(View.VISIBLE);
                }
            } else {
                imDeleteNumber.setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher etPassword_textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable text) {
            // Same rule as the number watcher with the roles swapped: the password field is tested
            // first and its own clear icon is toggled.
            if (TextUtils.isEmpty(etPassword.getText().toString())) {
                btnLogin.setEnabled(false);
                imDeletePassWord.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(etNumber.getText().toString())) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
                imDeletePassWord.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnFocusChangeListener etPassword_FocusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Same focus rule as the number field, applied to the password clear icon.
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
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // Read with 3 as the fallback when the extra is absent; the value persists in the static
        // field for onKeyDown and the auth callback.
        INDICATOR_INDEX = intent.getIntExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, 3);
        if (intent != null) {
            // An explicit account extra wins. Otherwise the last saved login number from
            // preferences is used, or an empty string if none is saved.
            if (intent.hasExtra(LoginActivity.IN_PARAMETER_BAIKU_NUMBER)) {
                number = intent.getStringExtra(LoginActivity.IN_PARAMETER_BAIKU_NUMBER);
            } else {
                number = daoPre.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
            }
            if (intent.hasExtra(IN_PARAMETER_PASSWORD)) {
                // The password comes only from the intent. Without the extra, experiencePwd keeps
                // its previous value, which is null on the first resume.
                experiencePwd = intent.getStringExtra(IN_PARAMETER_PASSWORD);
            }
            if (intent.hasExtra(IN_PARAMETER_AUTO_LOGIN)) {
                autoLogin = intent.getBooleanExtra(IN_PARAMETER_AUTO_LOGIN, false);
                // Auto-login runs the same path as tapping the button. That path reads the two
                // input fields, so the values stored here are put into them first.
                if (autoLogin) {
                    logD("自动登录");
                    etNumber.setText(number);
                    etPassword.setText(experiencePwd);
                    invokeWhenBtnClicked();
                }
            }
            
            // 忘记密码界面需要跳转登录，将已填写的手机号带入
            if (getIntent().hasExtra("skip_to_login")) {
            	logD("来自忘记密码界面");
            	// Runs after the auto-login block, so a number handed back from the reset-password
            	// screen replaces the field text set above.
            	etNumber.setText(getIntent().getStringExtra("in_parameter_number"));
            }
        }
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View view) {
        // Actions that open another screen or start a login are guarded by
        // CommonUtil.isFastDoubleClick, so a rapid second tap is ignored. The two clear icons are
        // not guarded.
        switch (view.getId()) {
            case R.id.im_delete_number:  // 点击用户名删除按钮
                // Clearing the text fires the field's watcher, which disables the login button and
                // hides the icon.
                etNumber.setText(null);
                break;
            case R.id.im_delete_password:  // 点击密码删除按钮
                etPassword.setText(null);
                break;
            case R.id.login:  // 登录
                if (!CommonUtil.isFastDoubleClick()) {
                    logD("点击登陆按钮");
                    MobclickAgent.onEvent(LoginActivity.this, UmengEventConstant.EVENT_LOGINACTIVITY_LOGIN);
                    CommonUtil.hideSoftInputFromWindow(this);
                    invokeWhenBtnClicked();
                }
                break;
            case R.id.forget_password:  // 忘记密码
                if (!CommonUtil.isFastDoubleClick()) {
                    logD("点击忘记密码");
                    MobclickAgent.onEvent(LoginActivity.this, UmengEventConstant.EVENT_LOGINACTIVITY_RESETPASSWORD);
                    // Overwrites the number field with whatever is typed, even if it is not a
                    // valid mobile number.
                    number = etNumber.getText().toString();
                    Intent iReset = new Intent(this, ResetPasswordActivity.class);
                    // Only a value matching ^[1][0-9]{10}$ is passed on, meaning 11 digits
                    // starting with 1, such as 12345678901. Anything else, including an 8-digit
                    // account, sends an empty string.
                    if (!TextUtils.isEmpty(number) && number.matches("^[1][0-9]{10}$")) {
                    	// 传入手机号码
                    	iReset.putExtra("in_parameter_number", number);
                    } else {
                    	iReset.putExtra("in_parameter_number", "");
                    }
                    startActivity(iReset);
                    logD("startActivity ResetPasswordActivity");
                }
                break;
            case R.id.register_tv:  // 注册
                if (!CommonUtil.isFastDoubleClick()) {
                    logD("点击注册按钮");
                    MobclickAgent.onEvent(LoginActivity.this, UmengEventConstant.EVENT_REGISTER_NEW);
                    Intent intent = new Intent(this, RegisterFirstStepActivity.class);
                    String phone = etNumber.getText().toString();
                    // Same 11-digit check as the reset path, but here an invalid value omits the
                    // extra instead of sending an empty string.
                    if (!TextUtils.isEmpty(phone) && phone.matches("^[1][0-9]{10}$")) {
                    	intent.putExtra("number", phone);
                    } 
                    startActivity(intent);
                    logD("startActivity RegisterFirstStepActivity");
                }
                break;
        }
    }

    /**
     * 登录一系列操作
     */
    private void invokeWhenBtnClicked() {
        // Shared by the button tap and auto-login. Validation failures and the no-network case
        // return before the wait dialog is opened, so those paths leave nothing to close.
        if (checkLoginCondition()) {  // 检查视讯号和密码格式
            // 网络监测
            if (!NetWorkUtil.isNetworkConnected(this)) {
                NetWorkUtil.networkError(this);
            } else {
                startWaitDialog();
            	// 登录服务地址为空时先获取接口地址
                if (TextUtils.isEmpty(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_LOGIN_SERVICE_URL))) {
                    queryInterfaceAddress();
                } else {
                    login(etNumber.getText().toString(), etPassword.getText().toString(), AndroidUtil.getString(R.string.login_text_content));
                }
            }
        }
    }

    /**
     * 用户登录条件判断
     * @return
     */
    private boolean checkLoginCondition() {
        // Checks run in order and stop at the first failure with one toast. The account must be
        // exactly 8 or 11 characters; only the length is checked. The password must be non-empty,
        // at least 6 long, and 6–18 letters or digits. For example, "abc12" fails the length test,
        // "abc_123" fails the pattern, a 19-character "abcdefghij123456789" also fails the
        // pattern, and "abc123" passes.
        logBegin();
        boolean results = false;
        number = etNumber.getText().toString();
        if ((number.length() != 8) && (number.length() != 11)) {
            showToast(R.string.lobin_account_format_error);
        }  else {
            password = etPassword.getText().toString();
            if (!TextUtils.isEmpty(password)) {
                if (password.length() < 6) {
                    showToast(R.string.password_length_less_than_6);
                } else if (!password.matches("^[a-zA-Z0-9]{6,18}$")) {
                    showToast(R.string.number_or_password_error);
                } else {
                    results = true;
                }
            } else {
                showToast(R.string.please_input_password);
            }
        }
        return results;
    }

    /**
     * 登录权限认证回调
     */
    private AppAuthManager.onAuthListener listener = new AppAuthManager.onAuthListener() {
        @Override
        public void onAuthStart() {
            // startWaitDialog does nothing if a dialog already exists, so this does not duplicate
            // the one opened in invokeWhenBtnClicked.
            startWaitDialog();
        }
        @Override
        public void onAuthCompleted(int statueCodes, String apptype) {
            // 取消登录超时
            mHandler.removeMessages(LOGIN_TIME_OUT);
            // Status 0 counts as success only when the returned app type is one of the three
            // accepted terminal types. Any other type is treated as a refusal: the saved number,
            // mobile, password and token preferences are blanked.
            if (statueCodes == 0) {
                if (CommonConstant.DEV_TERMINAL_TYPE.equals(apptype) || CommonConstant.DEV_TERMINAL_TYPE_PC.equals(apptype)
                        || CommonConstant.DEV_TERMINAL_TYPE_BBS.equals(apptype)) {
                    closeWaitDialog();
                    // After success, self info is fetched and the main activity's post-login
                    // handler, if set, receives message 8. The main activity is opened on
                    // INDICATOR_INDEX unless that is -1, and this screen then finishes.
                    GetSelfInfo.getUserInfoDataThread();
                    logD("LoginActivity 登录成功跳转到联系人详情");
                    if (MainFragmentActivity.getHandlerLoginAfter() != null) {
                    	MainFragmentActivity.getHandlerLoginAfter().sendEmptyMessage(8);
                    }
                    if (INDICATOR_INDEX != -1) {
                        Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                        intent.putExtra(MainFragmentActivity.TAB_INDICATOR_INDEX, INDICATOR_INDEX);
                        startActivity(intent);
                   }
                    logD("startActivity MainFragmentActivity");
                    finish();
                } else {
                    // 终端类型不符，提示不能登录
                    btnLogin.setClickable(true);
                    closeWaitDialog();
                    // 清除保存的登录信息
                    daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
                    daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_MOBILE, "");
                    daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_PASSWORD, "");
                    daoPre.setKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
                    showToast(R.string.forbidden_login_by_not_same_terminal);
                }
            } else {
                btnLogin.setClickable(true);
                // The code is turned into a string and matched against known values. For example,
                // -2 (wrong account or password) also clears the password field, and -62 repeats
                // the account-format toast. Codes -93, -109 and -438 share the account-not-found
                // toast. Codes -1, -79, -103, -107 and any unknown value show the network message
                // with the code appended, such as "(-79)". Every branch closes the wait dialog,
                // and the button was made clickable just above.
                String code = String.valueOf(statueCodes);
                if ("-1".equals(code)) {
                    closeWaitDialog();
                    logD("参数格式有误");
                    showToast(AndroidUtil.getString(R.string.network_is_unaccessable) + "(" + code + ")");
                } else if ("-2".equals(code)) {
                    closeWaitDialog();
                    logD(" 账号或者密码有误");
                    showToast(AndroidUtil.getString(R.string.login_uname_pwd_error));
                    etPassword.setText(null);
                } else if ("-62".equals(code)) {
                    logD("账号格式有误");
                    closeWaitDialog();
                    showToast(R.string.lobin_account_format_error);
                } else if ("-79".equals(code)) {
                    logD("系统异常");
                    closeWaitDialog();
                    showToast(AndroidUtil.getString(R.string.network_is_unaccessable) + "(" + code + ")");
                } else if ("-93".equals(code)) {
                    logD("账号不存在");
                    closeWaitDialog();
                    showToast(R.string.login_accout_not_exist);
                } else if ("-103".equals(code)) {
                    logD("参数不能为空");
                    closeWaitDialog();
                    showToast(AndroidUtil.getString(R.string.network_is_unaccessable) + "(" + code + ")");
                } else if ("-107".equals(code)) {
                    logD("串号不能为空");
                    closeWaitDialog();
                    showToast(AndroidUtil.getString(R.string.network_is_unaccessable) + "(" + code + ")");
                } else if ("-109".equals(code)) {
                    logD("非家事通用户，不允许登录");
                    closeWaitDialog();
                    showToast(R.string.login_accout_not_exist);
                }  else if ("-438".equals(code)) {
                    logD("账号归属终端类型不正确");
                    closeWaitDialog();
                    showToast(R.string.login_accout_not_exist);
                } else {
                    closeWaitDialog();
                    showToast(AndroidUtil.getString(R.string.network_is_unaccessable) + "(" + code + ")");
                }
            }
        }
    };

    /**
     * 登陆接口登录
     */
    private void login (String strAccount, String strPassword, String strBtnText) {
        // Any earlier timeout is removed before the new one is posted, so at most one 60000 ms
        // (one minute) timeout is pending.
        logD("登录接口登录");
        mHandler.removeMessages(LOGIN_TIME_OUT);
        // appAuth receives the shared listener, whose callbacks either cancel the timeout or are
        // detached when it fires.
        AppAuthManager.appAuth(strAccount, strPassword, listener);
        mHandler.sendEmptyMessageDelayed(LOGIN_TIME_OUT, 60000L); // 登录超时
    }

    /**
     * 获取接口参数
     */
    private void queryInterfaceAddress() {
        // Blocks taps with setClickable, not setEnabled, so the text watchers, which only call
        // setEnabled, cannot undo it while the service-parameter request runs. Each failure branch
        // below restores it and closes the dialog.
        logD("获取接口参数");
        btnLogin.setClickable(false);
        String url = "/parameter/getServiceParameters";
        AsyncTasks task = new AsyncTasks(url, GetInterfaceParams.getInterFaceParams(), AndroidUtil.getString(R.string.get_interface_params), this, false, false);
        task.setListenerResult(new AsyncTasks.ListenerResult() {
            @Override
            public void getResluts(String reslut) {
                logD("onSuccess" + reslut);
                try {
                    // A null result ends the attempt quietly, without a toast.
                    if (reslut == null) {
                        btnLogin.setClickable(true);
                        closeWaitDialog();
                    } else {
                        JSONObject json = new JSONObject(reslut);
                        if (json != null) {
                            String status = json.optString("status");
                            // Only status "0" stores the returned addresses and continues to
                            // login. Other statuses are reported to analytics with the raw body,
                            // and the server's message field is shown.
                            if ("0".equals(status)) {
                                SaveResult.saveInterfaceAddressResult(json);
                                login(etNumber.getText().toString(), etPassword.getText().toString(), AndroidUtil.getString(R.string.login_text_content));
                            } else {
                                btnLogin.setClickable(true);
                                closeWaitDialog();
                                String strMessage = CommonConstant.UMENG_KEY_ERROR_UC + " " + reslut;
                                MobclickAgent.reportError(LoginActivity.this, strMessage);
                                showToast(json.optString("message"));
                            }
                        }
                    }
                } catch (Exception e) {
                    btnLogin.setClickable(true);
                    closeWaitDialog();
                    logE("queryInterfaceAddress Exception", e);
                    showToast(AndroidUtil.getString(R.string.can_not_connected_server));
                }
            }
        });
        task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult() {
            @Override
            public void getResluts(String msg, boolean alerted) {
                // 连接服务器异常
                logD("onFaliure" + msg);
                // A transport failure restores the button and closes the dialog, like the other
                // failure paths.
                btnLogin.setClickable(true);
                closeWaitDialog();
                if (!alerted) { // 未提示过时才提示无法连接服务器
                    showToast(AndroidUtil.getString(R.string.can_not_connected_server));
                }
            }
        });
        task.exeuteTask();
    }

    /**
     * toast 显示
     * @param text
     */
    private void showToast(String text) {
        // Every message is shown briefly on screen and also written to the debug log.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        LogUtil.d(text);
    }

    /**
     * 显示提示框
     * @param StrId
     */
    private void showToast (int StrId) {
        // Resource-id variant; the id is resolved through AndroidUtil.getString and then follows
        // the same path.
        showToast(AndroidUtil.getString(StrId));
    }

    /**
     * 开启等待对话框
     */
    private void startWaitDialog() {
        // Creates the dialog only if none is held, so repeated calls during one login attempt
        // reuse it.
        if (bar == null) {
            LogUtil.d("正在登录中");
            bar = new CommonWaitDialog(this, AndroidUtil.getString(R.string.login_wait_content));
        }
    }

    /**
     * 关闭等待对话框
     */
    private void closeWaitDialog() {
        // Does nothing when no dialog is held, so it can be called from every exit path without
        // checking first. Clearing bar lets the next startWaitDialog create a fresh dialog.
        if (bar != null) {
            LogUtil.d("关闭等待对话框");
            bar. clearAnimation();
            bar = null;
        }
    }

    private class ForumAsynck extends NetPhoneAsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logBegin();
        }

        @Override
        protected Boolean doInBackground(String... params) {
        	boolean booleanResult = false;     // 是否绑定成功
        	String baiKuNumber = "";           // 获取的百酷号码
            logBegin();
            HttpUtils http = new HttpUtils();
            // 查询视频号码
        	SyncResult reslut = http.sendSync(HttpRequest.HttpMethod.POST, UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL),
        			  GetInterfaceParams.getBaikuParams());
            logD("获取佰库账号：" + reslut);
            try {
                if (reslut.isOK()) {
                    JSONObject json = new JSONObject(reslut.getResult());
                    String status = json.optString("status");
                    if ("0".equals(status)) {
                        JSONObject nubeNumberInfo = json.getJSONObject("nubeNumberInfo");
                        if (nubeNumberInfo != null) {
                            JSONArray array = nubeNumberInfo.getJSONArray("nubeNumberlist");
                            if (array != null && array.length() > 0) {
                                // 只取第一个号码
                                for (int i = 0; i < array.length(); i++) {
                                    baiKuNumber = String.valueOf(array.get(i));
                                    logD("论坛号手机端登录时绑定的视频号：" + baiKuNumber);
                                    break;
                                }
                            }
                        }
                    }
                }
                // 获取到视频号则进行绑定
                if (!TextUtils.isEmpty(baiKuNumber)) {
                	String userAccount = etNumber.getText().toString();
                	String password = etPassword.getText().toString();
                	// 绑定视频号码
                	reslut = http.sendSync(HttpRequest.HttpMethod.POST, UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL),
                  			 GetInterfaceParams.getBindNubePhoneParams(baiKuNumber, userAccount, password));
                	if (reslut.isOK()) {
                		JSONObject bindJson = new JSONObject(reslut.getResult());
                		if ("0".equals(bindJson.optString("status"))) {
                			logD("论坛绑定视频号码成功");
                			booleanResult = true;
                		} else {
                			booleanResult = false;
                		}
                	}
                }
            } catch (JSONException e) {
      		   e.printStackTrace();
      		   return false;
            }
            return booleanResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            logBegin();
            if (result) {
                // 激活成功登录
                login(etNumber.getText().toString(), etPassword.getText().toString(), AndroidUtil.getString(R.string.login_text_content));
            } else {
               closeWaitDialog();
               showToast(R.string.account_active_faliure);
            }
        }
    }

}
