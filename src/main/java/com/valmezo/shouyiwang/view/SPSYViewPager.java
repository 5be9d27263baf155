/*
 * A ViewPager subclass that only forwards both constructors to ViewPager and adds no behaviour.
 */
package com.valmezo.shouyiwang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面四个标签页的 ViewPager。
 */
public class SPSYViewPager extends ViewPager {

	public SPSYViewPager(Context context) {
		super(context);
	}

	public SPSYViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
