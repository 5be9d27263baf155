package com.valmezo.netphone.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

/**
 * 从屏幕底部弹出的按钮菜单
 */
public class BottomButtonMenu {

	private final Dialog dialog;

	public BottomButtonMenu(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
	}

	/** 关闭菜单 */
	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
