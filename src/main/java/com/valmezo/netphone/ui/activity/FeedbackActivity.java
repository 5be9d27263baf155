/*
 * Collects a feedback text and sends it through the Umeng feedback SDK. A text watcher keeps the
 * title bar's submit button enabled only while the trimmed text is non-empty. Both the title-bar
 * back button and the hardware Back key close the screen at once when the text is blank, but ask
 * for confirmation otherwise. Submitting rejects rapid repeat taps, checks for a network, hides
 * the keyboard, attaches the user's login number and nickname as contact info, adds the text to
 * the default conversation and syncs it. When the send callback arrives the activity closes with a
 * success toast; the wait dialog field is created on submit and cleared by that callback or by
 * onStop.
 */
package com.valmezo.netphone.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.shouyiwang.view.CommonDialog;
import com.valmezo.shouyiwang.view.CommonDialog.BtnClickedListener;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.AndroidUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.NetWorkUtil;
import com.valmezo.shouyiwang.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Conversation.SyncListener;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要功能： 意见反馈 界面,用于提交 意见反馈 信息
 */

public class FeedbackActivity extends BaseActivity {
    /** 友盟联系方式中 纯文本联系信息 的键 */
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
    private EditText editTxt = null;
    private TitleBar titleBar = null;
    /**
     * Created in onCreate; submitSuggestion and initContactAgent both use it, so both rely on
     * onCreate having run.
     */
    private FeedbackAgent agent = null;
    /**
     * Created lazily on the first submit and reused until the send callback or onStop sets it back
     * to null.
     */
    private CommonWaitDialog waitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logBegin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        initTitleBar();

        editTxt = (EditText) findViewById(R.id.suggest_edit);
        editTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so "   " keeps the submit button disabled.
                String txt = s.toString().trim();
                if (TextUtils.isEmpty(txt)) {
                    titleBar.setRightBtnClicked(false);
                } else {
                    titleBar.setRightBtnClicked(true);
                }
            }
        });
        agent = new FeedbackAgent(this);
        logEnd();
    }

    /**
     * Back is consumed and returns true either way, so the default finish does not also run; every
     * other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDone = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            logD("意见反馈页面：点击 物理返回键  按钮");
            if (TextUtils.isEmpty(editTxt.getText().toString().trim())) {
                logD("意见反馈输入框 为空 直接返回");
                finish();
            } else {
                showAbandonDialog();
            }
            isDone = true;
        } else {
            isDone = super.onKeyDown(keyCode, event);
        }
        return isDone;
    }

    /**
     * 显示 是否 需要 放弃本次反馈意见 编写 的对话框
     */
    private void showAbandonDialog() {
        // Confirming finishes the activity and drops the text; the cancel button is given no
        // listener.
        CommonDialog abandon = new CommonDialog(this, getLocalClassName(), 300);
        abandon.setMessage(R.string.abandon_modify_feedback);
        abandon.setPositiveButton(new BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                finish();
            }
        }, R.string.is_change_login_number_yes);
        abandon.setCancleButton(null, R.string.is_change_login_number_no);
        abandon.showDialog();
    }

    private void initTitleBar() {
        titleBar = getTitleBar();
        titleBar.setBack(null, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editTxt.getText().toString().trim())) {
                    finish();
                } else {
                    showAbandonDialog();
                }
            }
        });
        titleBar.setTitle(AndroidUtil.getString(R.string.feedback_title));
        // The submit button starts disabled by the call after this one, and the text watcher
        // enables it once there is text.
        titleBar.enableRightBtn(getString(R.string.feedback_submit), 0,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 防止 快速点击 按钮
                        if (CommonUtil.isFastDoubleClick()) {
                            return;
                        }

                        // With no network connection nothing is sent, and the text stays in the
                        // box for a later try.
                        if (!NetWorkUtil.isNetworkConnected(getBaseContext())) {
                            Toast.makeText(getBaseContext(),
                                    R.string.no_network_connect,
                                    Toast.LENGTH_SHORT).show();
                            logD("Toast:网络连接不可用，请稍后重试");
                            return;
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(editTxt.getWindowToken(),
                                    0);
                        }

                        if (waitDialog == null) {
                            waitDialog = new CommonWaitDialog(
                                    FeedbackActivity.this, "请稍等...");
                        }

                        // The untrimmed text is sent, so leading and trailing whitespace reaches
                        // the feedback service just as it was typed.
                        String suggestion = editTxt.getEditableText()
                                .toString();
                        submitSuggestion(suggestion);
                    }
                });
        titleBar.setRightBtnClicked(false);
    }

    /**
     * 提交意见反馈信息
     *
     * @param suggestion 反馈 内容
     */
    private void submitSuggestion(String suggestion) {
        // 初始化往友盟服务器 反馈意见 时，需要携带 的联系信息
        initContactAgent();

        // 获取会话实例
        Conversation defaultConversation = agent.getDefaultConversation();
        // 把 意见反馈信息 添加到会话中
        defaultConversation.addUserReply(suggestion);
        // 定义 发送 意见反馈信息 返回监听
        SyncListener listener = new SyncListener() {
            // Runs once the reply has been sent: it clears the wait dialog, shows the success
            // toast and closes the screen, so no second submit can happen.
            @Override
            public void onSendUserReply(List<Reply> replyList) {
                // 取消 等待 对话框
                if (waitDialog != null) {
                    waitDialog.clearAnimation();
                    waitDialog = null;
                }

                CommonUtil
                        .showToast(AndroidUtil.getString(R.string.feedback_success));
                logD("Toast:提交成功，谢谢使用！");
                finish();
            }

            @Override
            public void onReceiveDevReply(List<DevReply> replyList) {
                // 此处不需要 友盟 实现，目前只用作 把 客户 输入的意见反馈信息 提交到 友盟中
            }
        };

        // 发送 意见反馈信息
        defaultConversation.sync(listener);
    }

    /**
     * 初始化，往友盟服务器 反馈意见 时，需要携带 的联系信息
     */
    private void initContactAgent() {
        // 获取 用户 登录 时的号码
        String number = NetPhoneApplication.getPreference().getKeyValue(
                PrefType.LOGIN_NUBENUMBER, "");

        // 获取 用户 的昵称
        String name = NetPhoneApplication.getPreference().getKeyValue(
                PrefType.USER_NICKNAME, "");

        // Existing user info and its maps are reused when present, so keys set earlier survive;
        // only the "plain" contact entry and the nickname remark are overwritten.
        try {
            UserInfo info = agent.getUserInfo();
            if (info == null) {
                info = new UserInfo();
            }

            Map<String, String> contact = info.getContact();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            // 把 获取的 客户信息放置 友盟 对象中
            contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, number);
            info.setContact(contact);

            Map<String, String> remark = info.getRemark();
            if (remark == null) {
                remark = new HashMap<String, String>();
            }
            // 把 获取的 客户信息放置 友盟 对象中
            remark.put("昵称", name);
            info.setRemark(remark);

            agent.setUserInfo(info);
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the feedback is still sent, only without the
            // contact details.
            e.printStackTrace();
            logE("initContactAgent Exception", e);
        }
    }

    @Override
    protected void onResume() {
        logBegin();
        super.onResume();
        logEnd();
    }

    @Override
    protected void onPause() {
        logBegin();
        super.onPause();
        logEnd();
    }

    @Override
    protected void onStop() {
        logBegin();
        super.onStop();
        // Clearing the dialog here means a send callback that arrives after the stop finds it null
        // and skips the clearing step.
        if (waitDialog != null) {
            waitDialog.clearAnimation();
            waitDialog = null;
        }
        logEnd();
    }

    @Override
    protected void onDestroy() {
        logBegin();
        super.onDestroy();
        logEnd();
    }

}
