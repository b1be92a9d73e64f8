/*
 * Pages through a list of prebuilt views. Each view is added to the pager when it is shown and
 * removed when it leaves, and a tap on any page is reported to one optional listener.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 大图浏览ViewPager适配器，点击图片回调onImageClicked
 */
public class ImageBrowseAdapter extends PagerAdapter {

	private List<View> list;
	private OnImageClickedListener listener;

	public ImageBrowseAdapter(List<View> list, Context context) {
		this.list = list;
	}

	public void setOnImageClickedListener(OnImageClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at tap time, so a listener set after the pages were built still gets
				// called; taps are ignored while it is null.
				if (listener != null) {
					listener.onImageClicked();
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface OnImageClickedListener {
		public void onImageClicked();
	}
}
