/*
 * Base activity that lazily builds a single TitleBar around the first child of the content frame
 * and caches it.
 */
package com.valmezo.shouyiwang.activity;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.valmezo.shouyiwang.view.TitleBar;

/**
 * 主界面（四个标签页的 FragmentActivity）的基类
 */
public class BaseFragmentActivitySYW extends FragmentActivity {
	private TitleBar titleBar = null;

	/** 布局里 include 的标题栏（title_line） */
	public TitleBar getTitleBar() {
		// Call this only after setContentView; later calls reuse the cached bar.
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		return titleBar;
	}
}
