/*
 * Caches child views by id in a SparseArray stored as the row view's tag, so findViewById runs
 * once per id per row. The tag must hold nothing else, or the cast fails.
 */
package com.bm.pleaseservice.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子控件缓存，存放在 convertView 的 tag 里
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
