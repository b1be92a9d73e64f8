/*
 * Serves a list of fragments to a ViewPager, one per page. The list is stored by reference, not
 * copied, so later changes to it show up only after notifyDataSetChanged.
 */
package com.bm.pleaseservice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 消息页面ViewPager适配器
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentsList;

	public CustomFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
