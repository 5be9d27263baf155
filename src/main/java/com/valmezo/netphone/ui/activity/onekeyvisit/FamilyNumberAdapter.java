/*
 * Pager adapter with one page per family number plus a final scan page marked with flag 1, so the
 * count is always the number count plus one. Each page receives the shared button listener when it
 * is created. instantiateItem records the tag of every page the FragmentManager holds, and
 * clearFragmentsByTags uses those tags to remove the pages in one transaction. getFragmentTags and
 * setFragmentTags let callers read and replace that tag list.
 */
package com.valmezo.netphone.ui.activity.onekeyvisit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.valmezo.netphone.bean.FamilyNumberBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲情号码的分页：每个号码一页（FamilyNumberFragment 的号码卡片），最后一页为扫码关联
 */
public class FamilyNumberAdapter extends FragmentPagerAdapter {

	/** 扫码关联按钮的回调 */
	public interface BtnClickedListener {
		void onScanZCode();
	}

	private final FragmentManager fm;
	private final List<FamilyNumberBean> numbers;
	private ArrayList<String> fragmentTags = new ArrayList<String>();
	private BtnClickedListener listener;

	public FamilyNumberAdapter(FragmentManager fm, List<FamilyNumberBean> numbers) {
		super(fm);
		this.fm = fm;
		// null becomes an empty list, which gives a pager holding only the scan page.
		this.numbers = numbers == null ? new ArrayList<FamilyNumberBean>() : numbers;
	}

	public void setBtnClickedListener(BtnClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Two numbers give three pages: positions 0 and 1 show numbers and position 2 is the scan
		// page.
		return numbers.size() + 1;
	}

	@Override
	public Fragment getItem(int position) {
		FamilyNumberFragment fragment = new FamilyNumberFragment();
		if (position < numbers.size()) {
			fragment.setData(numbers.get(position));
		} else {
			// Past the last number, flag 1 marks the scan page and no number is set.
			fragment.setFlag(1);
		}
		// The listener is read only when a page is created, so setBtnClickedListener must run
		// before the pager builds its pages.
		fragment.setBtnClickedListener(listener);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super.instantiateItem may return a fragment it finds by tag instead of calling getItem.
		// Recording the tag here covers both cases.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// The contains check keeps each tag once when a page is instantiated again.
		if (!fragmentTags.contains(fragment.getTag())) {
			fragmentTags.add(fragment.getTag());
		}
		return fragment;
	}

	/** 移除本适配器加入的页，新的适配器重新生成它们 */
	public void clearFragmentsByTags() {
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		for (String tag : fragmentTags) {
			Fragment fragment = fm.findFragmentByTag(tag);
			if (fragment != null) {
				ft.remove(fragment);
			}
		}
		// commitAllowingStateLoss still commits after the host state is saved.
		// executePendingTransactions then applies the removal at once, before the method returns.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		// The tags are cleared only after the removal has run.
		fragmentTags.clear();
	}

	public ArrayList<String> getFragmentTags() {
		return fragmentTags;
	}

	public void setFragmentTags(ArrayList<String> tags) {
		fragmentTags = tags == null ? new ArrayList<String>() : tags;
	}
}
