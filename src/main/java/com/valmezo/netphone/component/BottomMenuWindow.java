package com.valmezo.netphone.component;

import com.valmezo.shouyiwang.view.NetPhoneAlertDialog;

/**
 * 底部弹出菜单
 */
public class BottomMenuWindow {

	/** 菜单项的点击监听；底部菜单对话框（NetPhoneAlertDialog）的按钮也收它 */
	public interface MenuClickedListener extends NetPhoneAlertDialog.MenuClickedListener {
	}
}
