/*
 * FragmentPagerAdapter that serves pages from a fragment list and a title list, both set after
 * construction. When its container is a JazzyViewPager, it reports each page object it creates,
 * with that page's position, to the pager. Set the fragments before the pager reads the adapter,
 * because getItem reads the list directly.
 */
package com.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * JazzyViewPager 的 Fragment 适配器：每页一个 Fragment，一个标题。实例化的页面登记到 JazzyViewPager。
 */
public class JazzyPagerAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> mFragments;
	private List<String> mTitles;

	public JazzyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * 设置各页的 Fragment。设置后须重新 setAdapter 或 notifyDataSetChanged
	 */
	public void setFragments(List<? extends Fragment> fragments) {
		mFragments = fragments;
	}

	/**
	 * 设置各页的标题，与 Fragment 顺序对应
	 */
	public void setViewPagerTitle(List<String> titles) {
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// There is no null or range check here. While the list is null getCount returns 0, so a
		// pager sized from it has no position to ask for.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A missing title gives null instead of an exception. For example, three fragments with
		// two titles leave position 2 untitled.
		return mTitles == null || position >= mTitles.size() ? null : mTitles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass either reuses the fragment already held in the FragmentManager for this
		// position or adds a new one from getItem. In both cases the result is what the pager
		// records.
		Object obj = super.instantiateItem(container, position);
		if (container instanceof JazzyViewPager) {
			((JazzyViewPager) container).setObjectForPosition(obj, position);
		}
		return obj;
	}
}
