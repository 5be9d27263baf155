/*
 * First step of a password reset. The user enters a phone number or email, which may be prefilled
 * from the launching intent, and the value is checked locally. A verification-code request is then
 * sent to the passport URL through AsyncTasks. When the response has status "0",
 * ResetPasswordTwoStepActivity starts with the entered value. A TextWatcher keeps the Next button
 * and the clear icon in step with the field. Both the title-bar back arrow and the hardware back
 * key finish directly when the field is blank, and otherwise ask for confirmation first.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.StringUtil;
import com.valmezo.shouyiwang.R;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements OnClickListener{
    public static final String SKIP_TO_LOGIN = "skip_to_login";
	private TitleBar titleBar;
	private EditText registerPhoneEt;
    private String phoneNumber = "";
    /**
     * Intent extra key read in initData. A missing extra leaves phoneNumber null, and
     * setText(null) then shows an empty field.
     */
    public static final String IN_PARAMETER_NUMBER = "in_parameter_number";
    private ImageView imDeleteNumber;
    private Button mNextBtn;
    /**
     * Points at the live activity from onCreate until its own onDestroy.
     */
    public static ResetPasswordActivity instance = null;
    @Override
    protected void onDestroy() {
        // Cleared only when it still refers to this object, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logBegin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpassword_first_step_activity);
        instance = this;
        initTopTitle();
        // initWedget attaches the watcher before initData fills the field, so a prefilled number
        // fires afterTextChanged and enables the Next button.
        initWedget();
        logEnd();
    }

    private void initTopTitle() {
        titleBar = getTitleBar();
        titleBar.setTitle(AndroidUtil.getString(R.string.reset_password));
        titleBar.setBack(null, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logD("按下返回按钮");
                // Trimmed check, so whitespace-only input counts as empty and closes without the
                // confirmation dialog.
                if(TextUtils.isEmpty(registerPhoneEt.getText().toString().trim())){
                    finish();
                }else{
                    showBackDialog();
                }
            }
        });
    }

    private void showBackDialog() {
        logD("退出重置密码对话框");
        CommonDialog logoff = new CommonDialog(this,getLocalClassName(),300);
        logoff.setMessage(AndroidUtil.getString(R.string.reset_pwd_confim));
        logoff.setPositiveButton(new CommonDialog.BtnClickedListener(){
            @Override
            public void onBtnClicked()
            {
                logD("退出重置密码第一步");
                finish();
            }
        }, R.string.btn_ok);
        logoff.setCancleButton(null, R.string.btn_cancle);
        logoff.showDialog();
    }

    private void initWedget() {
        registerPhoneEt = (EditText) findViewById(R.id.number);
        registerPhoneEt.setOnFocusChangeListener(focusChangeListener);
        registerPhoneEt.addTextChangedListener(textwatcher);
        imDeleteNumber = (ImageView) findViewById(R.id.im_delete_number);
        imDeleteNumber.setOnClickListener(this);
        mNextBtn = (Button) findViewById(R.id.find_password_btn);
        // Starts disabled and is enabled only by the TextWatcher once the trimmed text is
        // non-empty.
        mNextBtn.setEnabled(false);
        mNextBtn.setOnClickListener(this);

        initData();
    }

    private void initData() {
        phoneNumber = getIntent().getStringExtra(IN_PARAMETER_NUMBER);
        registerPhoneEt.setText(phoneNumber);
    }
    
    
    private void findPassword(){
        // The untrimmed text is validated, so " 13812345678" with a leading space enables the
        // button but fails the regex here.
        if(isCorrectPhone(registerPhoneEt.getText().toString())){
            // Without a configured passport URL, no request is built and the user only sees an
            // error toast.
            if(TextUtils.isEmpty(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL))){
                CommonUtil.showToast(AndroidUtil.getString(R.string.get_code_msg_error));
                logD("Toast:获取下发短信验证码接口参数失败");
                return;
            }
            AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_BAIKU_PASSPORT_URL)
                    ,GetInterfaceParams.getVerifyCodeParams(registerPhoneEt.getText().toString()),
                    getResources().getString(R.string.get_verfy_code_content), this, true, true);
            task.setListenerResult(new AsyncTasks.ListenerResult() {
                @Override
                public void getResluts(String reslut) {
                    logD("onSuccess" + reslut);
                    try{
                        JSONObject json = new JSONObject(reslut);
                        if(json != null){
                            // The extra below is read from the field when the response arrives,
                            // not when the request was sent, so edits made while waiting are what
                            // the next screen receives.
                            if("0".equals(json.optString("status"))){ // 发送成功
                                CommonUtil.showToast(R.string.sms_has_been_sended,ResetPasswordActivity.this);
                                logD("Toast:系统已下发短信，请注意查收");
                                Intent intent = new Intent(ResetPasswordActivity.this,ResetPasswordTwoStepActivity.class);
                                // 传入参数
                                intent.putExtra("key_reset_password", registerPhoneEt.getText().toString());
                                startActivity(intent);
                                logD("startActivity ResetPasswordTwoStepActivity");
                            }else if("-408".equals(json.optString("status"))){ // 发送短信失败
                                CommonUtil.showToast(AndroidUtil.getString(R.string.send_code_msg_error));
                                logD("Toast:发送短信失败，请稍候重试");
                            }else { // 其它提示
                                CommonUtil.showToast(json.optString("message"));
                                logD("Toast:"+json.optString("message"));
                            }
                        }
                    }catch(Exception e){
                        // Parse errors are logged and the user sees a send-failure toast.
                        logE("重置密码异常", e);
                        CommonUtil.showToast(AndroidUtil.getString(R.string.send_code_msg_error));
                    }
                    
                }
            });
            task.setListenerFaliureResult(new AsyncTasks.ListenerFaliureResult() {
                @Override
                public void getResluts(String msg, boolean alerted) {
                    logD("onFaliure" + msg);
                    // The HTTP-error toast is shown only when the task reports alerted as false.
                    if(!alerted){
                        CommonUtil.showToast(AndroidUtil.getString(R.string.send_code_msg_http_error));
                        logD("Toast:下发短信验证码接口异常");
                    }
                }
            });
            // Both listeners are registered before execution so that neither result can be missed.
            task.exeuteTask();
        }
    }
    
    /**
     * 
     * 判断是否是正确的手机号（或邮箱）
     */
    private boolean isCorrectPhone(String phoneNum){
        boolean result = false;
        if(TextUtils.isEmpty(phoneNum)){
            CommonUtil.showToast(R.string.please_input_number,this);
            logD("Toast:请输入手机号码");
        }else if(!phoneNum.matches("^1[3-8]\\d{9}$") && !StringUtil.isEmail(phoneNum)){
            CommonUtil.showToast(R.string.illeage_input_number,this);
            logD("Toast:请输入合法的手机号");
        }else {
            result = true;
        } 
        return result;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // 处理用户点击返回的情况
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            logD("按下返回键");
            if(TextUtils.isEmpty(registerPhoneEt.getText().toString().trim())){
                finish();
            }else{
                showBackDialog();
            }
            // The back key is consumed in both branches, so the default back handling never also
            // finishes the activity behind the dialog.
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    public void onClick(View Btn) {
        switch (Btn.getId()) {
            case R.id.im_delete_number:
                // Clearing the text fires afterTextChanged, which disables Next and hides this
                // icon.
                registerPhoneEt.setText(null);
                break;
            case R.id.find_password_btn:
                // Ignores rapid repeat taps so that only one code request is sent per quick burst
                // of clicks.
                if(!CommonUtil.isFastDoubleClick()){
                    logD("点击下一步");
                    // Hides the keyboard before validation so that toasts and the progress content
                    // are not covered.
                    CommonUtil.hideSoftInputFromWindow(ResetPasswordActivity.this);
                    findPassword();
                }
                break;
            default:
                break;
        }
    }
    
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // On gaining focus, this tests untrimmed text, so whitespace-only input shows the
            // clear icon even though the watcher would hide it.
            if (hasFocus) {
                if (!TextUtils.isEmpty(registerPhoneEt.getText().toString()))
                    imDeleteNumber.setVisibility(View.VISIBLE);
            } else {
                // Losing focus always hides the icon, whatever the text is.
                imDeleteNumber.setVisibility(View.GONE);
            }
        }
    };
    
    private TextWatcher textwatcher = new TextWatcher()
    {

        @Override
        public void afterTextChanged(Editable s)
        {
            // Drives both the Next button and the clear icon from the trimmed text. For example, "
            // " disables Next and hides the icon, while "1" enables Next and shows it.
            if(TextUtils.isEmpty(s.toString().trim())){
                mNextBtn.setEnabled(false);
                imDeleteNumber.setVisibility(View.GONE);
            }else{
                imDeleteNumber.setVisibility(View.VISIBLE);
                mNextBtn.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

    };
    
}
