/*
 * Wraps an android Dialog inflated from common_dialog_layout. Setters fill the title, message,
 * custom panel and buttons, and make each part visible as it is set. The static dialogStk map,
 * keyed by activityName, holds a list of dialogs; showDialog adds to it and removeFromStk removes
 * from it. Every access to the map is synchronized on the map itself. Entries leave the list
 * through dismiss() and through the dismiss listener, so a dialog closed by the back key or an
 * outside touch is also removed.
 */
package com.valmezo.shouyiwang.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用对话框：标题、内容、取消和确定两个按钮（布局 common_dialog_layout）。
 * 按钮只在设置后显示；点击按钮先调用监听，再关闭对话框（setStillShow(true) 时保持打开）。
 * 每个界面（按类名）记录正在显示的对话框，同一界面同一 id 的对话框不会叠加显示。
 */
public class CommonDialog {

	/** 按钮点击监听 */
	public interface BtnClickedListener {
		void onBtnClicked();
	}

	/** 带返回值的按钮点击监听 */
	public interface BtnClickedRespListener {
		boolean onBtnClicked();
	}

	/** 对话框堆栈：界面类名 -> 该界面正在显示的对话框 */
	private static final Map<String, List<CommonDialog>> dialogStk = new HashMap<String, List<CommonDialog>>();

	private final Context mContext;
	private final String activityName;
	private final int dialogId;
	private final Dialog dialog;
	private final View contentView;
	private final TextView titleTxt;
	private final TextView messageTxt;
	private final LinearLayout customPanel;
	private final Button cancelBtn;
	private final Button positiveBtn;
	private final View line2;
	private boolean stillShow = false;

	/**
	 * activityName and id together form the key used to suppress duplicates; the dismiss listener
	 * registered here keeps the stack in step however the dialog closes.
	 */
	public CommonDialog(Context context, String activityName, int id) {
		this.mContext = context;
		this.activityName = activityName;
		this.dialogId = id;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
		dialog.setContentView(contentView);
		titleTxt = (TextView) contentView.findViewById(R.id.tv_title);
		messageTxt = (TextView) contentView.findViewById(R.id.tv_message);
		customPanel = (LinearLayout) contentView.findViewById(R.id.customPanel);
		cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
		positiveBtn = (Button) contentView.findViewById(R.id.btn_confirm);
		line2 = contentView.findViewById(R.id.line2);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				removeFromStk();
			}
		});
	}

	/** 清除该界面的对话框堆栈（界面新建时调用） */
	public static void clearStkByActivityName(String activityName) {
		// Drops the whole list without dismissing anything, so dialogs that are still showing no
		// longer block new ones with the same id.
		synchronized (dialogStk) {
			dialogStk.remove(activityName);
		}
	}

	public Dialog getDialog() {
		return dialog;
	}

	public View getContentView() {
		return contentView;
	}

	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}

	/**
	 * A null title hides the title row; an empty string shows an empty row.
	 */
	public void setTitle(String title) {
		if (title == null) {
			titleTxt.setVisibility(View.GONE);
		} else {
			titleTxt.setText(title);
			titleTxt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the title visible without changing its text.
	 */
	public void showDialogTitle() {
		titleTxt.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resId) {
		setMessage(mContext.getString(resId));
	}

	public void setMessage(String message) {
		messageTxt.setText(message);
		messageTxt.setVisibility(View.VISIBLE);
	}

	public void setMessageTxtSize(int size) {
		// The size is read in sp.
		messageTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/** 在内容下方加入自定义的 View */
	public void addView(View view) {
		// Each call appends below earlier custom views and leaves them in place.
		customPanel.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		customPanel.setVisibility(View.VISIBLE);
	}

	public void addView(int layoutId) {
		addView(LayoutInflater.from(mContext).inflate(layoutId, customPanel, false));
	}

	/** 用自定义的 View 取代内容文字 */
	public void addSpecialView(View view) {
		// Hides the message and clears earlier custom views, so only this view remains in the
		// panel.
		messageTxt.setVisibility(View.GONE);
		customPanel.removeAllViews();
		addView(view);
	}

	public void addSpecialView(int layoutId) {
		addSpecialView(LayoutInflater.from(mContext).inflate(layoutId, customPanel, false));
	}

	/** 使用通用对话框的背景 */
	public void setCommondialogDrawal() {
		contentView.setBackgroundResource(R.drawable.dialog_bg);
	}

	public void setCancleButton(final BtnClickedListener listener, int textId) {
		setCancleButton(listener, mContext.getString(textId));
	}

	public void setCancleButton(final BtnClickedListener listener, String text) {
		setButton(cancelBtn, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener just closes the dialog; otherwise the listener runs first.
				if (listener != null) {
					listener.onBtnClicked();
				}
				closeAfterClick();
			}
		});
	}

	public void setPositiveButton(final BtnClickedListener listener, int textId) {
		setPositiveButton(listener, mContext.getString(textId));
	}

	public void setPositiveButton(final BtnClickedListener listener, String text) {
		setButton(positiveBtn, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBtnClicked();
				}
				closeAfterClick();
			}
		});
	}

	public void setPositiveButton(final BtnClickedRespListener listener, String text) {
		setButton(positiveBtn, text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the listener returns false, the dialog stays open regardless of stillShow.
				// When it returns true, the dialog closes unless stillShow is set.
				if (listener != null && !listener.onBtnClicked()) {
					return;
				}
				closeAfterClick();
			}
		});
	}

	/** true：点击按钮后对话框保持显示 */
	public void setStillShow(boolean stillShow) {
		this.stillShow = stillShow;
	}

	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void showDialog() {
		// The check and the add happen under one lock, so two concurrent calls for the same id
		// cannot both pass the check.
		synchronized (dialogStk) {
			List<CommonDialog> list = dialogStk.get(activityName);
			if (list == null) {
				list = new ArrayList<CommonDialog>();
				dialogStk.put(activityName, list);
			}
			for (CommonDialog d : list) {
				// Only an entry with the same id that is still showing blocks; a stale entry that
				// is no longer showing is ignored, and this dialog is added alongside it.
				if (d.dialogId == dialogId && d.isShowing()) {
					return;		//同一界面同一对话框已在显示
				}
			}
			list.add(this);
		}
		dialog.show();
	}

	public void dismiss() {
		// dismiss() also fires the dismiss listener, which removes the entry; calling
		// removeFromStk again covers a dialog that was never shown, and removing an absent entry
		// has no effect.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		removeFromStk();
	}

	private void setButton(Button btn, String text, View.OnClickListener l) {
		btn.setText(text);
		btn.setOnClickListener(l);
		btn.setVisibility(View.VISIBLE);
		// Buttons are only ever made visible here, so the divider appears only once both buttons
		// are set; setting only the positive button leaves it GONE.
		line2.setVisibility(cancelBtn.getVisibility() == View.VISIBLE
				&& positiveBtn.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	private void closeAfterClick() {
		if (!stillShow) {
			dismiss();
		}
	}

	private void removeFromStk() {
		synchronized (dialogStk) {
			// The list can be missing after clearStkByActivityName; in that case there is nothing
			// to remove.
			List<CommonDialog> list = dialogStk.get(activityName);
			if (list != null) {
				list.remove(this);
			}
		}
	}
}
