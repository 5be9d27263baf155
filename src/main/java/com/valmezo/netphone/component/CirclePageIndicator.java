/*
 * Draws one dot per ViewPager page and fills the dot for the current page. setViewPager registers
 * this view as the pager's page-change listener, which replaces any listener set earlier. Page
 * selections update current and trigger a redraw, and onDraw recomputes the layout from the view's
 * size and the adapter's count each time.
 */
package com.valmezo.netphone.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一排圆点，每页一个，当前页的实心
 */
public class CirclePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view) {
		pager = view;
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// current is stored before the pager is touched, so the redraw is right even when no pager
		// is attached.
		current = item;
		if (pager != null) {
			pager.setCurrentItem(item);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or no adapter the count is 0 and nothing is drawn.
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		float radius = getHeight() / 4f;
		// The dot radius is a quarter of the height and centres are 4 radii apart, so n dots span
		// (4n−2) radii, centred in the width. For width 200, height 20 and 3 dots: radius 5, span
		// 50, centres at 80, 100 and 120.
		float left = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(i == current ? Color.rgb(0x33, 0x99, 0xFF) : Color.GRAY);
			canvas.drawCircle(left + i * 4 * radius, getHeight() / 2f, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a completed page selection moves the filled dot; the scroll callbacks below do
		// nothing, so the dot jumps rather than slides.
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
