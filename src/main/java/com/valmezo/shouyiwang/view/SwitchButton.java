/*
 * Both constructors call init, which installs the internal click handler through
 * super.setOnClickListener. That handler goes through setChecked, so the background changes before
 * the listener is told. The background is chosen only when the state or one of the resources
 * changes.
 */
package com.valmezo.shouyiwang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开关并通知监听；开、关两种状态各用一张背景图。
 * setChecked 只改变状态，不通知监听。
 */
public class SwitchButton extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchButton switchButton, boolean isChecked);
	}

	private boolean checked = false;
	private int onBackgroundId = 0;
	private int offBackgroundId = 0;
	private OnCheckedChangeListener listener;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setChecked runs first, so by the time onCheckedChanged is called, checked and
				// the background already hold the new value.
				setChecked(!checked);
				if (listener != null) {
					listener.onCheckedChanged(SwitchButton.this, checked);
				}
			}
		});
	}

	public void setOnBackgroundResource(int resId) {
		onBackgroundId = resId;
		updateBackground();
	}

	public void setOffBackgroundResource(int resId) {
		offBackgroundId = resId;
		updateBackground();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		updateBackground();
	}

	public boolean isChecked() {
		return checked;
	}

	private void updateBackground() {
		// A resource id of 0 means unset. In that case the current background stays. If only the
		// on image is set, the off state keeps whatever background the view already had.
		int resId = checked ? onBackgroundId : offBackgroundId;
		if (resId != 0) {
			setBackgroundResource(resId);
		}
	}
}
