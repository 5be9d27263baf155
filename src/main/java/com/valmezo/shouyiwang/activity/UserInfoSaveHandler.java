/*
 * Handles the HTTP reply to a profile-edit request. The body is parsed as a LoginResponse, and a
 * successful result goes to the subclass's onSaved before the screen closes. A parse error, a
 * server-side rejection or a failed request each end in a toast, and the screen stays open.
 */
package com.valmezo.shouyiwang.activity;

import android.app.Activity;

import com.google.gson.Gson;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.http.BaseAsyncHttpResponseHandler;
import com.valmezo.shouyiwang.http.ResponseUtil;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.view.CommonWaitDialog;

/**
 * ModifyNickNameActivity、ModifyActivity 的提交结果：成功时 onSaved 收到服务器上的用户信息，然后关闭界面
 */
abstract class UserInfoSaveHandler extends BaseAsyncHttpResponseHandler {

    private final Activity screen;
    private final CommonWaitDialog waitDialog;

    UserInfoSaveHandler(Activity screen, CommonWaitDialog waitDialog) {
        this.screen = screen;
        this.waitDialog = waitDialog;
    }

    /**
     * Called before the screen is finished, so the subclass can store the returned user while the
     * activity is still alive.
     */
    abstract void onSaved(UserInfo user);

    @Override
    public void onFinish() {
        // The wait dialog's animation is stopped here rather than in the success and failure
        // paths.
        waitDialog.clearAnimation();
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        super.onSuccess(statusCode, content);
        LoginResponse response;
        try {
            response = new Gson().fromJson(content, LoginResponse.class);
            // Both a malformed body and a response rejected by checkObjResponse land in the catch,
            // so the code below only runs with a parsed response.
            ResponseUtil.checkObjResponse(response);
        } catch (Exception e) {
            LogUtil.e("修改个人信息失败", e);
            CommonUtil.showToast(R.string.text_request_fail, screen);
            return;
        }
        if (response.isSuccess()) {
            onSaved(response.getData().getUserInfo());
            screen.finish();
        } else {
            // On a rejected request the server's own message is shown and the screen stays open
            // for another try.
            CommonUtil.showToast(response.getMsg());
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        CommonUtil.showToast(R.string.text_request_fail, screen);
    }
}
