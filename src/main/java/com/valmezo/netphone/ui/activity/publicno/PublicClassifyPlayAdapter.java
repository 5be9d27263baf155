/*
 * Pages a ViewPager over two parallel lists, names and ids, with one PublicClassifyFregment per
 * category, each built with the shared public-number id. instantiateItem records the tag of every
 * page the pager attaches. clearFragmentsByTags removes those fragments so that a later adapter
 * builds fresh pages instead of finding the old ones.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类内容页的分页：每个分类（名字、id）一页 PublicClassifyFregment
 */
public class PublicClassifyPlayAdapter extends FragmentPagerAdapter {
	private final FragmentManager fm;
	private List<String> names = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();
	private int publicNo;
	/**
	 * Tags of the fragments this adapter has attached. instantiateItem fills it and
	 * clearFragmentsByTags empties it; contains() keeps duplicates out.
	 */
	private final List<String> tags = new ArrayList<String>();

	public PublicClassifyPlayAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	/**
	 * Keeps the given lists rather than copies. names and ids must be the same length, because
	 * getCount counts names while getItem indexes ids.
	 */
	public void setData(List<String> names, List<String> ids, int publicNo) {
		this.names = names;
		this.ids = ids;
		this.publicNo = publicNo;
		notifyDataSetChanged();
	}

	/** 移除已建的各页，换新的 adapter 时各页按新数据重建 */
	public void clearFragmentsByTags() {
		FragmentTransaction ft = fm.beginTransaction();
		for (String tag : tags) {
			Fragment f = fm.findFragmentByTag(tag);
			if (f != null) {
				ft.remove(f);
			}
		}
		ft.commit();
		// Runs the removal at once rather than later, so the pages are really gone before any new
		// adapter looks for fragments in the manager.
		fm.executePendingTransactions();
		tags.clear();
	}

	@Override
	public Fragment getItem(int position) {
		// The base class calls this only when the manager holds no fragment under the page's tag.
		// So setData alone leaves already created pages showing their old category.
		PublicClassifyFregment fragment = new PublicClassifyFregment();
		fragment.setArgs(publicNo, ids.get(position));
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		if (!tags.contains(f.getTag())) {
			tags.add(f.getTag());
		}
		return f;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return names.get(position);
	}
}
