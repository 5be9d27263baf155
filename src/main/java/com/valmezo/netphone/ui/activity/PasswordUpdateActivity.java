/*
 * Lets the logged-in user change their password. onClick checks the fields in order (old and new
 * not empty, new matches the pattern, confirmation equal) and stops at the first failure with a
 * toast. Only after all checks pass does updatePassword post the login number and both passwords
 * to the passport URL through AsyncTasks. In the reply callback, status "0" stores the MD5 of the
 * new password in the saved user info and closes the screen. Any other status shows the server's
 * message.
 */
package com.valmezo.netphone.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.asyncTask.AsyncTasks;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.MD5;

import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码（6到18位字母或数字）和确认新密码，提交到帐号服务（changePasswordByOldPwd）。
 * 修改成功后保存新密码并关闭界面。
 */
public class PasswordUpdateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The whole string must be 6 to 18 ASCII letters or digits. "abc123" passes, while "abc12"
	 * (five characters) and "abc 123" fail.
	 */
	private static final String PASSWORD_PATTERN = "^[a-zA-Z0-9]{6,18}$";

	private EditText oldPasswordEt;
	private EditText newPasswordEt;
	private EditText confirmPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_update_layout);
		getTitleBar().enableBack();
		getTitleBar().setTitle(getString(R.string.common_title_password_update));
		oldPasswordEt = (EditText) findViewById(R.id.et_old_password);
		newPasswordEt = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordEt = (EditText) findViewById(R.id.et_confirm_password);
		Button submit = (Button) findViewById(R.id.btn_update_password);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Returns at once when CommonUtil.isFastDoubleClick reports a repeated tap.
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		String oldPassword = oldPasswordEt.getText().toString();
		String newPassword = newPasswordEt.getText().toString();
		// The old password is only checked for being non-empty. The pattern applies to the new one
		// alone.
		if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
			CommonUtil.showToast(R.string.password_can_not_be_empty, this);
			return;
		}
		if (!newPassword.matches(PASSWORD_PATTERN)) {
			CommonUtil.showToast(R.string.number_or_password_error, this);
			return;
		}
		// This is an exact, untrimmed comparison with the confirmation field.
		if (!newPassword.equals(confirmPasswordEt.getText().toString())) {
			CommonUtil.showToast(R.string.password_not_same, this);
			return;
		}
		updatePassword(oldPassword, newPassword);
	}

	private void updatePassword(String oldPassword, final String newPassword) {
		final DaoPreference daoPre = NetPhoneApplication.getPreference();
		AsyncTasks task = new AsyncTasks(UrlConstant.getCommUrl(PrefType.KEY_BAIKU_PASSPORT_URL),
				GetInterfaceParams.getChangePasswordByOldPwdParams(daoPre.getKeyValue(PrefType.LOGIN_NUBENUMBER, ""),
						oldPassword, newPassword),
				getString(R.string.password_updating), this, true, false);
		task.setListenerResult(new AsyncTasks.ListenerResult() {
			@Override
			public void getResluts(String reslut) {
				try {
					JSONObject json = new JSONObject(reslut);
					// optString turns a numeric 0 into "0", so the server may send status as
					// either a number or a string.
					if ("0".equals(json.optString("status"))) {
						// the app's user keeps the new password; the login keys follow it (UserUtil)
						if (UserUtil.hasLogin()) {
							// The MD5 of the new password is stored, not the plain text, and only
							// while a user is logged in.
							UserUtil.userInfo.setPassword(MD5.getMd5(newPassword));
							UserUtil.saveUserInfo();
						}
						CommonUtil.showToast(R.string.password_updated, PasswordUpdateActivity.this);
						finish();
					} else {
						// The server's message is shown as is. A missing message gives an empty
						// toast.
						CommonUtil.showToast(json.optString("message"));
					}
				} catch (Exception e) {
					// Any exception while parsing or handling the reply ends here, with a generic
					// failure toast and the screen left open.
					logE("修改密码回复解析失败", e);
					CommonUtil.showToast(R.string.text_request_fail, PasswordUpdateActivity.this);
				}
			}
		});
		// Nothing is sent until exeuteTask runs, so the result listener must be set before this
		// line.
		task.exeuteTask();
	}
}
