/*
 * Supplies a typed list of fragments to a ViewPager and takes each tab title from the fragment's
 * "name" argument.
 */
package com.bm.pleaseservice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分类标签页适配器，每页一个Fragment，标题取Fragment参数"name"
 */
public class TabPageIndicatorAdapter<T extends Fragment> extends FragmentPagerAdapter {

	private List<T> fragmentList;

	public TabPageIndicatorAdapter(FragmentManager fm, List<T> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A fragment created without arguments gets an empty title instead of throwing. A bundle
		// that lacks "name" makes getString return null.
		if (fragmentList.get(position).getArguments() == null) {
			return "";
		}
		return fragmentList.get(position).getArguments().getString("name");
	}
}
