/*
 * Menu screen built in code from a static list. Because the list is shared through a static field,
 * setMenuInfo must run before the activity starts, and onCreate reads it once. Each item becomes a
 * padded text row with an optional left icon. A tap runs the item's listener and then finishes the
 * activity.
 */
package com.valmezo.netphone.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出的菜单：显示 setMenuInfo 设置的各项（图标和文字），点击一项执行它的动作并关闭菜单。
 * 启动前先调用 setMenuInfo。
 */
public class PopDialogActivity extends Activity {

	/** 菜单的一项；icon 为 0 时不显示图标，listener 为 null 时点击只关闭菜单 */
	public static class MenuInfo {
		private final int icon;
		private final String text;
		private final View.OnClickListener listener;

		public MenuInfo(int icon, String text, View.OnClickListener listener) {
			this.icon = icon;
			this.text = text;
			this.listener = listener;
		}
	}

	/**
	 * This list is shared by every instance. It starts empty, so a launch without setMenuInfo
	 * shows an empty menu.
	 */
	private static List<MenuInfo> menuInfo = new ArrayList<MenuInfo>();

	public static void setMenuInfo(List<MenuInfo> info) {
		// null is replaced by a new empty list. A non-null list is kept by reference, so later
		// changes to it appear in the next menu built.
		menuInfo = info == null ? new ArrayList<MenuInfo>() : info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout menu = new LinearLayout(this);
		menu.setOrientation(LinearLayout.VERTICAL);
		// 14 dp is converted to pixels for the screen density, giving 28 px at density 2.0, and
		// serves both as padding and as the icon gap.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				getResources().getDisplayMetrics());
		for (final MenuInfo item : menuInfo) {
			TextView row = new TextView(this);
			row.setText(item.text);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setCompoundDrawablePadding(padding);
			row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.listener != null) {
						item.listener.onClick(v);
					}
					// finish runs after the listener, so the listener still sees this activity
					// alive.
					finish();
				}
			});
			menu.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(menu);
	}
}
