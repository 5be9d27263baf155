/*
 * Edits the nickname (type 1, the default) or the password (type 2) of the logged-in user with one
 * shared layout. In password mode the first field takes the old password and two more fields take
 * the new one twice. In nickname mode those two fields are hidden and the first is prefilled. save
 * validates the input for the current mode and sends a request, and the handler's onSaved updates
 * UserUtil.userInfo and persists it.
 */
package com.valmezo.shouyiwang.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.http.APIClient;
import com.valmezo.shouyiwang.http.request.MyCardRequest;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.MD5;
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;

/**
 * 修改昵称或密码（布局 modify_nikename_activity）。
 * key_of_type 1：昵称，VALUE 为当前昵称，提交到 /SyUser/updateUserInfo；
 * key_of_type 2：密码（原密码、新密码、确认新密码），提交到 /SyUser/resetPassword，成功后须重新登录。
 * 成功后更新当前用户并关闭界面，个人信息页面在 onResume 中显示新的内容。
 */
public class ModifyNickNameActivity extends BaseActivity {

    private static final int TYPE_NICKNAME = 1;
    private static final int TYPE_PASSWORD = 2;

    private int type;
    private EditText valueEt;       // 昵称；修改密码时为原密码
    private EditText newPwdEt;
    private EditText newPwdSureEt;
    private CommonWaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nikename_activity);
        // Any type other than 2 runs in nickname mode.
        type = getIntent().getIntExtra("key_of_type", TYPE_NICKNAME);
        valueEt = (EditText) findViewById(R.id.galnefen_modify_edittext);
        newPwdEt = (EditText) findViewById(R.id.galnefen_modify_new_pwd);
        newPwdSureEt = (EditText) findViewById(R.id.galnefen_modify_new_pwd_sure);

        TitleBar titleBar = getTitleBar();
        titleBar.enableBack();
        titleBar.enableRightBtn(getString(R.string.galnefen_modify_save), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        if (type == TYPE_PASSWORD) {
            titleBar.setTitle("修改密码");
            valueEt.setHint(R.string.input_password);
            valueEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            titleBar.setTitle(getString(R.string.nick_name_str));
            valueEt.setText(getIntent().getStringExtra("VALUE"));
            newPwdEt.setVisibility(View.GONE);
            newPwdSureEt.setVisibility(View.GONE);
        }
    }

    private void save() {
        String value = valueEt.getText().toString().trim();
        MyCardRequest request = new MyCardRequest();
        if (type == TYPE_PASSWORD) {
            // Unlike the old password, the new one is not trimmed, so spaces count and then fail
            // the character rule.
            final String newPwd = newPwdEt.getText().toString();
            // The checks run in order and stop at the first failure: empty fields, length under 6,
            // letters and digits only with 6 to 18 characters, and finally a match with the
            // confirmation.
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(newPwd)) {
                CommonUtil.showToast(R.string.password_can_not_be_empty, this);
                return;
            }
            if (newPwd.length() < 6) {
                CommonUtil.showToast(R.string.password_length_less_than_6, this);
                return;
            }
            // For example, "abc12" stops at the length check, while "abc123!" stops here.
            if (!newPwd.matches("[a-zA-Z0-9]{6,18}")) {
                CommonUtil.showToast(R.string.password_contains_illeage_char, this);
                return;
            }
            // The confirmation is compared exactly, untrimmed and case-sensitively.
            if (!newPwd.equals(newPwdSureEt.getText().toString())) {
                CommonUtil.showToast("两次输入的新密码不一致");
                return;
            }
            request.setOldPassword(value);
            request.setPassword(newPwd);
            waitDialog = new CommonWaitDialog(this, "正在提交");
            APIClient.resetPassword(request, new UserInfoSaveHandler(this, waitDialog) {
                @Override
                void onSaved(UserInfo user) {
                    // 本地保存新密码；密码已修改，须重新登录
                    UserUtil.userInfo.setPassword(MD5.getMd5(newPwd));
                    // setIschange(true) comes after saveUserInfo, so it is set on the in-memory
                    // user after that save.
                    UserUtil.saveUserInfo();
                    UserUtil.userInfo.setIschange(true);
                    CommonUtil.showToast("密码修改成功，请重新登录");
                }
            });
        } else {
            if (TextUtils.isEmpty(value)) {
                CommonUtil.showToast("昵称不能为空");
                return;
            }
            request.setName(value);
            waitDialog = new CommonWaitDialog(this, "正在提交");
            APIClient.updateUserInfo(request, new UserInfoSaveHandler(this, waitDialog) {
                @Override
                void onSaved(UserInfo user) {
                    // As with the other fields, the name returned by the server is what gets
                    // stored.
                    UserUtil.userInfo.setName(user.getName());
                    UserUtil.saveUserInfo();
                    CommonUtil.showToast("修改成功");
                }
            });
        }
    }
}
