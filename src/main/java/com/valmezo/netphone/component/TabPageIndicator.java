/*
 * Builds one text tab per ViewPager page from the adapter's titles in a horizontally scrollable
 * row and keeps the selected tab in step with the pager. Clicking a tab changes the page, and
 * paging selects the matching tab through a page-change listener that replaces any earlier one on
 * that pager. setViewPager rebuilds all tabs, so it must be called again after the adapter's page
 * count changes.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

/**
 * ViewPager 的标签条：每页一个标签（adapter 的 getPageTitle），点标签翻到那页，翻页时选中它的标签。
 * 标签多时可横向滚动。
 */
public class TabPageIndicator extends HorizontalScrollView {
	private final LinearLayout tabLayout;
	private ViewPager viewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** 标签所在的横条 */
	public LinearLayout getLayoutParam() {
		return tabLayout;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Clearing first stops a second setViewPager call from leaving duplicate tabs.
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// With no adapter the row stays empty, and select then marks nothing.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			// 12dp in pixels; at density 2.0 each side gets 24px.
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			// A colour state list lets the text colour follow the selected state that select sets.
			tab.setTextColor(getResources().getColorStateList(R.color.publicno_tab_text));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
					// select is also called directly because setCurrentItem on the page already
					// shown does not fire onPageSelected.
					select(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		// One tab is selected when position is in range; an out-of-range position leaves every tab
		// unselected.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == position);
		}
	}
}
