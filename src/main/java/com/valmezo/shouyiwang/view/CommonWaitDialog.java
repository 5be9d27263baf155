/*
 * A non-cancelable wait dialog that the constructor shows immediately. The back key does not close
 * it; only clearAnimation does. startAnimation and clearAnimation check isShowing first, so
 * repeated calls do nothing.
 */
package com.valmezo.shouyiwang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

/**
 * 等待对话框：转圈和一行提示文字（布局 wait_dialog_layout）。
 * 创建即显示；startAnimation 再次显示，clearAnimation 关闭。
 */
public class CommonWaitDialog {

	private final Dialog dialog;

	public CommonWaitDialog(Context context, String message) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.wait_dialog_layout, null);
		TextView txt = (TextView) view.findViewById(R.id.wait_txt);
		txt.setText(message);
		// A null or empty message hides the text row; a message of only spaces still shows it.
		txt.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
		dialog.setContentView(view);
		startAnimation();
	}

	/** 显示等待对话框 */
	public void startAnimation() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/** 关闭等待对话框 */
	public void clearAnimation() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 等待对话框是否在显示 */
	public boolean isShowing() {
		return dialog.isShowing();
	}
}
