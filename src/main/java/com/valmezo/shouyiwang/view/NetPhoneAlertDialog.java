/*
 * A menu dialog anchored to the bottom of the screen at full width, with six fixed slots in
 * netphonealertialog_layout. Each slot is a wrapper layout holding a button. Each addButton* call
 * fills one slot's button and reveals its wrapper, so slots never added stay hidden. Calling the
 * same slot again replaces its text and listener. The cancel button and an outside touch only
 * close the dialog.
 */
package com.valmezo.shouyiwang.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.valmezo.shouyiwang.R;

/**
 * 从底部弹出的菜单对话框（布局 netphonealertialog_layout）：最多六个菜单按钮和一个取消按钮。
 * 只显示加入了的按钮；点击菜单按钮关闭对话框并调用它的监听。
 */
public class NetPhoneAlertDialog {

	public interface MenuClickedListener {
		void onMenuClicked();
	}

	private final Context mContext;
	private final Dialog dialog;
	private final View contentView;

	public NetPhoneAlertDialog(Context context) {
		mContext = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(context).inflate(R.layout.netphonealertialog_layout, null);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		// Window gravity and layout are applied after setContentView, so the content fills the
		// width along the bottom edge.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void addButtonFirst(MenuClickedListener listener, String text) {
		addButton(R.id.btn_first_layout, R.id.btn_first, listener, text, 0);
	}

	public void addButtonFirst(MenuClickedListener listener, String text, int drawableId) {
		addButton(R.id.btn_first_layout, R.id.btn_first, listener, text, drawableId);
	}

	public void addButtonSecond(MenuClickedListener listener, String text) {
		addButton(R.id.btn_second_layout, R.id.btn_second, listener, text, 0);
	}

	public void addButtonSecond(MenuClickedListener listener, String text, int drawableId) {
		addButton(R.id.btn_second_layout, R.id.btn_second, listener, text, drawableId);
	}

	public void addButtonThird(MenuClickedListener listener, String text) {
		addButton(R.id.btn_third_layout, R.id.btn_third, listener, text, 0);
	}

	public void addButtonForth(MenuClickedListener listener, String text) {
		addButton(R.id.btn_fourth_layout, R.id.btn_fourth, listener, text, 0);
	}

	public void addButtonFive(MenuClickedListener listener, String text) {
		addButton(R.id.btn_five_layout, R.id.btn_five, listener, text, 0);
	}

	public void addButtonSix(MenuClickedListener listener, String text) {
		addButton(R.id.btn_six_layout, R.id.btn_six, listener, text, 0);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private void addButton(int layoutId, int btnId, final MenuClickedListener listener, String text, int drawableId) {
		Button btn = (Button) contentView.findViewById(btnId);
		btn.setText(text);
		// A drawableId of 0 means no icon; any other id sets the left icon. A later call with 0
		// does not remove an icon set earlier.
		if (drawableId != 0) {
			btn.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(drawableId), null, null, null);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs; a null listener only closes it.
				dialog.dismiss();
				if (listener != null) {
					listener.onMenuClicked();
				}
			}
		});
		// Reveals the slot's wrapper layout, not just the button.
		contentView.findViewById(layoutId).setVisibility(View.VISIBLE);
	}
}
