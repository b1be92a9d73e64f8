/*
 * Supplies one OfferAllFragment page per entry in the static ItemOfferEntityList.itemOfferlist, so
 * that list must be filled before the pager asks for pages, and its size sets the page count. Each
 * page gets its item id and type from the entry plus the city name and sort order given to the
 * constructor, and the entry's name becomes the tab title.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bm.pleaseservice.entity.list.ItemOfferEntityList;
import com.bm.pleaseservice.fragment.OfferAllFragment;

public class TabPageOfferIndicatorAdapter extends FragmentPagerAdapter {
	private String city_name;
	private String order;
	private Context context;
	public TabPageOfferIndicatorAdapter(Context context,
			FragmentManager fm,String city_name,String order) {
		super(fm);
		this.context = context;
		this.city_name = city_name;
		this.order = order;
	}

	@Override
	public int getCount() {
		return ItemOfferEntityList.itemOfferlist.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = new OfferAllFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("item_id", ItemOfferEntityList.itemOfferlist.get(position).getItem_id());
		bundle.putString("type", ItemOfferEntityList.itemOfferlist.get(position).getType());
		bundle.putString("city_name",city_name);
		bundle.putString("order",order);
		f.setArguments(bundle);
		return f;
	}

	@Override
	  public CharSequence getPageTitle(int position) {
	      return ItemOfferEntityList.itemOfferlist.get(position).getName();
	    }

	/**
	 * Skipping the super call keeps FragmentPagerAdapter from detaching the fragment when its page
	 * leaves the pager's range.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        // 什么都不做，防止fragment销毁
    }
}
