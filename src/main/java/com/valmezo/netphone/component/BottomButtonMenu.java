/*
 * Adds no behaviour of its own: constructing one just builds a NetPhoneAlertDialog for the given
 * context.
 */
package com.valmezo.netphone.component;

import android.content.Context;

import com.valmezo.shouyiwang.view.NetPhoneAlertDialog;

/**
 * 从屏幕底部弹出的按钮菜单（NetPhoneAlertDialog）
 */
public class BottomButtonMenu extends NetPhoneAlertDialog {

	public BottomButtonMenu(Context context) {
		super(context);
	}
}
