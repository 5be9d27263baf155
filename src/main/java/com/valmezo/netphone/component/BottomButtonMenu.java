package com.valmezo.netphone.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 从屏幕底部弹出的按钮菜单
 */
public class BottomButtonMenu {

	private final Dialog dialog;
	private final LinearLayout buttons;

	public BottomButtonMenu(Context context) {
		buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.VERTICAL);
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

	/** 第一个按钮 */
	public void addButtonFirst(BottomMenuWindow.MenuClickedListener listener, String text) {
		addButton(listener, text);
	}

	/** 第二个按钮 */
	public void addButtonSecond(BottomMenuWindow.MenuClickedListener listener, String text) {
		addButton(listener, text);
	}

	/** 显示菜单：各按钮在上，取消在下 */
	public void show() {
		addButton(null, "取消");
		dialog.setContentView(buttons);
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/** 点按钮先关闭菜单，再交给它的监听 */
	private void addButton(final BottomMenuWindow.MenuClickedListener listener, String text) {
		Button button = new Button(buttons.getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onMenuClicked();
				}
			}
		});
		buttons.addView(button);
	}
}
