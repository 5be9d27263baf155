/*
 * Lets the user type a suggestion and send it to the server as feedback, along with the app
 * version and the device brand, model and OS release. The text watcher, both back paths and the
 * submit button all read the editor's trimmed text. The watcher sets the submit button's clicked
 * state from whether that text is empty. Back leaves at once when the text is blank and asks for
 * confirmation otherwise. Submitting checks for double taps and for a network, hides the keyboard,
 * then calls the feedback API. A successful reply closes the page; any other outcome leaves the
 * text in place.
 */
package com.valmezo.shouyiwang.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.request.FeedBackRequest;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.AppInfoUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.google.gson.Gson;

public class FeedbackActivity extends BaseActivity
{

    /**
     * Every emptiness test on this editor trims first, so input made only of spaces or newlines
     * counts as empty.
     */
    private EditText editTxt = null;
    private TitleBar titleBar = null;
    /**
     * Set to null by onFinish, by a successful onSuccess and by onStop; each of them checks for
     * null first, so clearing it twice does no harm.
     */
    private CommonWaitDialog waitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtil.begin("");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        // Must run before the watcher is attached, because the watcher calls titleBar without a
        // null check.
        initTitleBar();
        editTxt = (EditText) findViewById(R.id.suggest_edit);
        editTxt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // For example, "  " trims to "" and passes false; " a " trims to "a" and passes
                // true.
                String txt = s.toString().trim();
                if(TextUtils.isEmpty(txt))
                {
                    titleBar.setRightBtnClicked(false);
                } else
                {
                    titleBar.setRightBtnClicked(true);
                }
            }
        });
        LogUtil.end("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isHandled = false;
        // Only the back key is consumed and reported as handled, so the base class never sees it;
        // every other key goes to the base class.
        if(KeyEvent.KEYCODE_BACK == keyCode)
        {
            LogUtil.d("意见反馈页面：点击 物理返回键  按钮");
            // Same rule as the title-bar back arrow, so both exits behave alike.
            if(TextUtils.isEmpty(editTxt.getText().toString().trim()))
            {
                LogUtil.d("意见反馈输入框 为空 直接返回");
                finish();
            } else {
                showAbandonDialog();
            }
            isHandled = true;
        } else
        {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /**
     * Asks before typed text is discarded. Only the positive button has a listener, and that
     * listener finishes the page; the cancel button gets none, so this page does nothing when it
     * is chosen.
     */
    private void showAbandonDialog()
    {
        final CommonDialog abandon = new CommonDialog(this, this.getLocalClassName(), 300);
        abandon.setMessage(R.string.abandon_modify_feedback);
        abandon.setPositiveButton(new CommonDialog.BtnClickedListener()
        {
            @Override
            public void onBtnClicked()
            {
                finish();

            }
        }, R.string.is_change_login_number_yes);
        abandon.setCancleButton(null, R.string.is_change_login_number_no);

        abandon.showDialog();

    }

    private void initTitleBar()
    {
        titleBar = getTitleBar();
        titleBar.setBack(null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(TextUtils.isEmpty(editTxt.getText().toString().trim()))
                {
                    finish();
                } else {
                    showAbandonDialog();
                }
            }
        });
        titleBar.setTitle(AndroidUtil.getString(R.string.feedback_title));
        titleBar.enableRightBtn(getString(R.string.feedback_submit), 0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 防止连续双击
                if (CommonUtil.isFastDoubleClick())
                {
                    // A repeated tap is dropped silently, with no toast.
                    return;
                }
                // 检测是否有网络
                if(!NetWorkUtil.isNetworkConnected(getBaseContext()))
                {
                    // Nothing is sent and the text stays, so the user can tap submit again once a
                    // connection exists.
                    Toast.makeText(getBaseContext(), R.string.no_network_connect, Toast.LENGTH_SHORT).show();
                    LogUtil.d("Toast:网络连接不可用，请稍后重试");
                } else
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The service lookup can return null, and then the keyboard step is skipped
                    // instead of failing the submit.
                    if(imm != null)
                    {
                        imm.hideSoftInputFromWindow(editTxt.getWindowToken(), 0);
                    }
                    // Created once and reused across submits. It is cleared after each
                    // reply (onFinish) or in onStop, and recreated on the next submit.
                    if(waitDialog == null)
                    {
                        waitDialog = new CommonWaitDialog(FeedbackActivity.this, "请稍等...");
                    }
                    // The untrimmed text is sent, so leading and trailing whitespace reach the
                    // server even though the emptiness checks use the trimmed form.
                    String suggestion = editTxt.getEditableText().toString();
                    submitSuggestion(suggestion);
                }
            }
        });
        titleBar.setRightBtnClicked(false);
    }

    /**
     * Fills the request and posts it. The callbacks below run later, after this method has
     * returned. For example, BRAND "b", MODEL "m" and RELEASE "12" give an OS version of "b m
     * android os:12".
     */
    private void submitSuggestion(String suggestion)
    {
        FeedBackRequest request = new FeedBackRequest();
        String appVersion = AppInfoUtil.getVsersionName(NetPhoneApplication.context);
        String phoneVersion = Build.BRAND + " " + Build.MODEL;
        String androidOSVersion = Build.VERSION.RELEASE;
        request.setContent(suggestion);
        request.setAppVersion(appVersion);
        request.setOsVersion(phoneVersion + " android os:" + androidOSVersion);
        APIClient.feedback(request, new BaseAsyncHttpResponseHandler()
        {
            @Override
            protected void onPreExecute()
            {

            }
            @Override
            public void onFinish()
            {
                // Runs after every answer, failed ones too, so the wait dialog never stays open.
                if (waitDialog != null) {
                    waitDialog.clearAnimation();
                    waitDialog = null;
                }
            }
            @Override
            public void onSuccess(int statusCode, String content)
            {
                super.onSuccess(statusCode, content);
                LoginResponse response ;
                // Any exception while parsing or checking the reply is logged and a generic toast is
                // shown, and the user stays on the page with the text kept.
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, LoginResponse.class);
                    ResponseUtil.checkObjResponse(response);
                } catch (Exception e) {
                    LogUtil.e("意见反馈失败", e);
                    CommonUtil.showToast(R.string.text_request_fail, FeedbackActivity.this);
                    return;
                }
                // Reached only if parsing and the check both succeeded. The server's own success
                // flag then chooses between closing the page and showing the message the server
                // supplied; in the second case the user stays with the text kept.
                if(response.isSuccess()) {
                    if (waitDialog != null) {
                        waitDialog.clearAnimation();
                        waitDialog = null;
                    }
                    CommonUtil.showToast(AndroidUtil.getString(R.string.feedback_success));
                    LogUtil.d("Toast:提交成功，谢谢使用！");
                    // The toast goes through the application-level helper, with no activity passed
                    // in, and is shown before the page is closed.
                    finish();
                }else {
                    CommonUtil.showToast(response.getMsg());
                }

            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                // Shows the same generic toast as a parse failure, and the page and its text stay
                // as they were.
                CommonUtil.showToast(R.string.text_request_fail, FeedbackActivity.this);
            }
        });
    }

    @Override
    protected void onResume()
    {
        // Only wraps the base call in begin and end log entries, as onPause and onDestroy also do.
        LogUtil.begin("");
        super.onResume();
        LogUtil.end("");

    }

    @Override
    protected void onPause()
    {
        LogUtil.begin("");
        super.onPause();
        LogUtil.end("");

    }

    @Override
    protected void onStop()
    {
        LogUtil.begin("");
        super.onStop();
        // Cleared even while a request is in flight; that request's later onFinish then finds null
        // and skips its own cleanup.
        if (waitDialog != null)
        {
            waitDialog.clearAnimation();
            waitDialog = null;
        }
        LogUtil.end("");
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.begin("");
        super.onDestroy();
        LogUtil.end("");

    }

}
