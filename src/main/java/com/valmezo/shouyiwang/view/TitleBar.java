/*
 * Looks up the bar and its four child views once, in the constructor, and keeps them in final
 * fields. Each setter then changes just one of those views. The back button's handler closes the
 * activity passed in unless the caller supplies its own listener.
 */
package com.valmezo.shouyiwang.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

/**
 * 通用标题栏：界面布局用 include 引入 title_line（id title），内含返回键 back_btn、
 * 标题 title_txt、右边按钮 right_btn 和右边按钮上的数字角标 title_right。
 * 布局里没有标题栏时，各方法什么也不做。
 */
public class TitleBar {

	private final Activity activity;
	private final View titleView;
	private final Button backBtn;
	private final TextView titleTxt;
	private final Button rightBtn;
	private final TextView subRightBtn;

	public TitleBar(Activity activity, View root) {
		this.activity = activity;
		// A null root leaves every view null. If the bar exists but one child id is missing, only
		// that field is null and only its methods do nothing. The casts throw ClassCastException
		// if the layout uses other view types.
		titleView = root == null ? null : root.findViewById(R.id.title);
		if (titleView != null) {
			backBtn = (Button) titleView.findViewById(R.id.back_btn);
			titleTxt = (TextView) titleView.findViewById(R.id.title_txt);
			rightBtn = (Button) titleView.findViewById(R.id.right_btn);
			subRightBtn = (TextView) titleView.findViewById(R.id.title_right);
		} else {
			backBtn = null;
			titleTxt = null;
			rightBtn = null;
			subRightBtn = null;
		}
	}

	public void setTitle(String title) {
		if (titleTxt != null) {
			titleTxt.setText(title);
		}
	}

	public void setTitleOnClickListener(View.OnClickListener listener) {
		if (titleTxt != null) {
			titleTxt.setOnClickListener(listener);
		}
	}

	/** 显示返回键，点击关闭当前界面 */
	public void enableBack() {
		setBack(null, null);
	}

	/** 显示返回键；text 为空时用默认文字，listener 为空时点击关闭当前界面 */
	public void setBack(String text, final View.OnClickListener listener) {
		if (backBtn == null) {
			return;
		}
		// Null or empty text keeps the text the layout gave the button.
		if (!TextUtils.isEmpty(text)) {
			backBtn.setText(text);
		}
		backBtn.setVisibility(View.VISIBLE);
		// Each call installs a new wrapper that replaces the earlier handler. The listener is
		// captured here, so changing it takes another setBack call.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else {
					activity.finish();
				}
			}
		});
	}

	/**
	 * Returns null when the layout has no title bar or no back button, so callers must check.
	 */
	public Button getBackBtn() {
		return backBtn;
	}

	/** 显示右边按钮：文字（可为空）、背景图（0 为不设）、点击监听 */
	public void enableRightBtn(String text, int drawableId, View.OnClickListener listener) {
		if (rightBtn == null) {
			return;
		}
		// Null text clears the button's label, unlike setBack, which keeps the existing label.
		rightBtn.setText(text == null ? "" : text);
		// A drawableId of 0 keeps the background the button already has.
		if (drawableId != 0) {
			rightBtn.setBackgroundResource(drawableId);
		}
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(View.VISIBLE);
	}

	/** 显示右边按钮：是否可点、文字、文字颜色、点击监听 */
	public void setTopRightBtn(boolean enabled, String text, int textColor, View.OnClickListener listener) {
		if (rightBtn == null) {
			return;
		}
		// Unlike enableRightBtn, this also sets the text colour and the enabled state, and it
		// hands the text to setText unchanged.
		rightBtn.setText(text);
		rightBtn.setTextColor(textColor);
		rightBtn.setOnClickListener(listener);
		rightBtn.setEnabled(enabled);
		rightBtn.setVisibility(View.VISIBLE);
	}

	/** 右边按钮是否可点 */
	public void setRightBtnClicked(boolean clickable) {
		if (rightBtn != null) {
			rightBtn.setEnabled(clickable);
		}
	}

	public void setRightBtnVisibility(int visibility) {
		if (rightBtn != null) {
			rightBtn.setVisibility(visibility);
		}
	}

	/** 右边按钮上的数字角标 */
	public TextView getSubRightBtn() {
		return subRightBtn;
	}

	public void setBackground(int resId) {
		if (titleView != null) {
			titleView.setBackgroundResource(resId);
		}
	}

	/** 隐藏标题栏 */
	public void hide() {
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
	}

	public void setTitle(int resId) {
		// Resolves the string through the activity before the null check in setTitle(String), so
		// an unknown id still throws even without a bar.
		setTitle(activity.getString(resId));
	}
}
