/*
 * Contract for views that show which ViewPager page is current and can move the pager to a given
 * page.
 */
package com.valmezo.netphone.component;

import android.support.v4.view.ViewPager;

/**
 * 跟随ViewPager显示当前页的指示器
 */
public interface PageIndicator {
	void setViewPager(ViewPager view);

	void setCurrentItem(int item);
}
