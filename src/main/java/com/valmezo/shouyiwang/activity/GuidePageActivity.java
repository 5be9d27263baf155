/*
 * Shows a first-run guide of three swipeable pages; the button on the last page opens the main
 * screen and finishes this one. The three views are inflated once and kept in pages. The pager
 * adapter adds and removes those same views instead of creating new ones.
 */
package com.valmezo.shouyiwang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：三页介绍，最后一页进入主界面
 */
public class GuidePageActivity extends Activity {

	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		pages.add(inflater.inflate(R.layout.guide_frist_page, null));
		pages.add(inflater.inflate(R.layout.guide_second_page, null));
		View last = inflater.inflate(R.layout.guide_third_page, null);
		pages.add(last);
		last.findViewById(R.id.guide_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("引导页结束，进入主界面");
				startActivity(new Intent(GuidePageActivity.this, MainFragmentActivity.class));
				// finish removes the guide from the back stack, so pressing Back on the main
				// screen does not return here.
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// An identity match works here because instantiateItem returns the page view
				// itself as the key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
