/*
 * Edits either the farm name (type 4) or the address (any other type, default 5) of the logged-in
 * user. save trims the input and sends only the matching field in an update request. On success,
 * the handler's onSaved copies that field from the returned user into UserUtil.userInfo and
 * persists it.
 */
package com.valmezo.shouyiwang.activity;

import android.os.Bundle;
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
import com.valmezo.shouyiwang.view.CommonWaitDialog;
import com.valmezo.shouyiwang.view.TitleBar;

/**
 * 修改厂名（key_of_type 4）或地址（key_of_type 5），VALUE 为当前内容（布局 galnefen_modify_activity）。
 * 提交到 /SyUser/updateUserInfo，成功后更新当前用户并关闭界面。
 */
public class ModifyActivity extends BaseActivity {

    private static final int TYPE_FARM_NAME = 4;
    private static final int TYPE_ADDRESS = 5;

    private int type;
    private EditText valueEt;
    private CommonWaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galnefen_modify_activity);
        // A missing extra falls back to address mode; because the checks below compare only with
        // 4, any other value also means address mode.
        type = getIntent().getIntExtra("key_of_type", TYPE_ADDRESS);
        valueEt = (EditText) findViewById(R.id.galnefen_modify_edittext);
        valueEt.setText(getIntent().getStringExtra("VALUE"));

        TitleBar titleBar = getTitleBar();
        titleBar.enableBack();
        titleBar.enableRightBtn(getString(R.string.galnefen_modify_save), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        if (type == TYPE_FARM_NAME) {
            titleBar.setTitle(getString(R.string.text_farm_name));
            valueEt.setHint(R.string.edit_hint_farm_name);
        } else {
            titleBar.setTitle("地址");
            valueEt.setHint(R.string.edit_hint_address);
        }
    }

    private void save() {
        final String value = valueEt.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            // The hint for the current mode doubles as the warning, for example the farm-name hint
            // when the name is blank.
            CommonUtil.showToast(valueEt.getHint().toString());
            return;
        }
        MyCardRequest request = new MyCardRequest();
        // Only the field for the current mode is set on the request.
        if (type == TYPE_FARM_NAME) {
            request.setFarmName(value);
        } else {
            request.setAddress(value);
        }
        waitDialog = new CommonWaitDialog(this, "正在提交");
        APIClient.updateUserInfo(request, new UserInfoSaveHandler(this, waitDialog) {
            @Override
            void onSaved(UserInfo user) {
                // The value returned by the server, not the typed text, is stored locally.
                if (type == TYPE_FARM_NAME) {
                    UserUtil.userInfo.setFarmName(user.getFarmName());
                } else {
                    UserUtil.userInfo.setAddress(user.getAddress());
                }
                UserUtil.saveUserInfo();
                CommonUtil.showToast("修改成功");
            }
        });
    }
}
