/*
 * Shows a swipeable welcome pager of full-screen images with a row of dot indicators, and on the
 * last page reveals a start control that opens LoginActivity and closes this screen. The injection
 * framework inflates act_channel, fills the two views and then calls init, which attaches the
 * adapter, marks the first dot and installs the page listener. The adapter keeps one inflated view
 * per page in mViews and reuses it when the pager asks for that page again. The listener keeps the
 * selected dot in step with the current page.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.bm.pleaseservice.R;

@SuppressWarnings("deprecation")
@InjectLayer(R.layout.act_channel)
public class ChannelActivity extends BaseActivity {
	@InjectView
	ViewPager vp_pager;
	
	@InjectView
	LinearLayout ll_group_point;

	LayoutInflater inflater;

	/**
	 * Page backgrounds in display order; the array length sets both the page count and the size of
	 * the view cache, and its last entry is the page that shows the start control.
	 */
	private int[] resId = {
			R.drawable.welcome_01,
			R.drawable.welcome_02,
			R.drawable.welcome_03,
			R.drawable.welcome_04,
	};

	@InjectInit
	private void init(){
		inflater = getLayoutInflater();
		vp_pager.setAdapter(new ImagePagerAdapter());
		// The first dot is selected by hand because onPageSelected is not called for the page
		// shown at start; ll_group_point must already hold a child at index 0.
		ll_group_point.getChildAt(0).setSelected(true);
		vp_pager.setOnPageChangeListener(new ChannelPageChangeListener());
	}

	class ImagePagerAdapter extends PagerAdapter {
		/**
		 * One slot per page, null until that page is first instantiated; destroyItem only detaches
		 * the view, so it stays here for reuse.
		 */
		private View[] mViews = null;
		ViewHolder viewHolder;
		public ImagePagerAdapter(){
			super();
			mViews = new View[resId.length];
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return resId.length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View v = mViews[position];
			// On a repeat visit, for example to position 2, mViews[2] is already set, so the
			// holder comes back from the view's tag instead of inflating again.
			if(v == null){
				v = inflater.inflate(R.layout.v_channel_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rl_start = (RelativeLayout) v.findViewById(R.id.rl_start);
				mViews[position] = v;
				v.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) v.getTag();
			}
			v.setBackgroundResource(resId[position]);
			// With four images only position 3 shows rl_start; visibility is set on every call
			// because a cached view keeps whatever state it had before.
			if(position == getCount() - 1){
				viewHolder.rl_start.setVisibility(View.VISIBLE);
			}else{
				viewHolder.rl_start.setVisibility(View.GONE);
			}
			viewHolder.rl_start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ChannelActivity.this, LoginActivity.class));
					finish();
				}
			});
			((ViewPager) view).addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, because instantiateItem returns the view as the
			// key object.
			return view.equals(object);
		}
		
	}

	class ViewHolder{
		RelativeLayout rl_start;
	}

	class ChannelPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Needs ll_group_point to have at least getCount() children, one dot per page in page
			// order, or getChildAt returns null.
			for(int i = 0 ; i < vp_pager.getAdapter().getCount(); i++){
				ll_group_point.getChildAt(i).setSelected(i==index);
			}
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}
