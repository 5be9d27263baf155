/*
 * Decides from a touch event whether the soft keyboard should be hidden.
 */
package com.valmezo.shouyiwang.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 软键盘工具类
 */
public class KeyboardUtil {

	/**
	 * 当前焦点是输入框且点击落在输入框之外时，应隐藏软键盘
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			// Strict comparisons count a touch exactly on an edge as outside; bounds are in window
			// coordinates, so event x and y must be too.
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		return false;
	}
}
