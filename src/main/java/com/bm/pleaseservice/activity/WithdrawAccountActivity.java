/*
 * Hosts the withdrawal account screen: two swipeable pages, one per account kind, under two
 * clickable tab headers. Tapping a header moves the ViewPager, and swiping fires onPageSelected;
 * both paths call showTitle1 or showTitle2, so the header highlight follows the visible page. The
 * pager adapter builds each page fragment lazily and keeps it in the activity's fields, so both
 * pages share one instance each for the activity's life.
 */
package com.bm.pleaseservice.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.fragment.BankAccountFragment;
import com.bm.pleaseservice.fragment.ZhifubaoAccountFragment;

/**
 * 提现账号类
 * 
 */
public class WithdrawAccountActivity extends FragmentActivity implements View.OnClickListener {
	/** title控件 */
	TextView tv_top_title, tv_title1, tv_title2;
	ImageView iv_left_btn;
	LinearLayout ll_title1, ll_title2;
	/**
	 * Indicator views, two per tab. showTitle1 and showTitle2 are mirror images that set each of
	 * the four to VISIBLE or GONE.
	 */
	View v_title11, v_title12, v_title21, v_title22;
	ViewPager vp_vpager;
	/**
	 * Each holds the single instance of its page once getItem creates it, so a repeated getItem
	 * for the same position returns the same fragment.
	 */
	Fragment zhifubaoFragment;
	Fragment bankFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_withdraw_account);
		// Must run before the pager setup below, since it assigns vp_vpager and the title views
		// through findViewById.
		initMenu();
		// getCount returns 2, so the pager only asks the adapter for positions 0 and 1.
		vp_vpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		vp_vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					showTitle1();
					break;
				case 1:
					showTitle2();
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initMenu() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		v_title11 = findViewById(R.id.v_title11);
		v_title12 = findViewById(R.id.v_title12);
		v_title21 = findViewById(R.id.v_title21);
		v_title22 = findViewById(R.id.v_title22);
		ll_title1 = (LinearLayout) findViewById(R.id.ll_title1);
		ll_title2 = (LinearLayout) findViewById(R.id.ll_title2);
		iv_left_btn = (ImageView) findViewById(R.id.iv_left_btn);
		vp_vpager = (ViewPager) findViewById(R.id.vp_vpager);

		tv_top_title.setTextColor(Color.parseColor("#3e4450"));
		tv_top_title.setText(R.string.withdraw);
		ll_title1.setOnClickListener(this);
		ll_title2.setOnClickListener(this);
		iv_left_btn.setOnClickListener(this);
	}

	/** 显示标题一 */
	private void showTitle1() {
		// The selected tab's text is "#ff6720" and the other's is "#b1b1b1". showTitle2 swaps
		// these and flips all four indicator views, so every view is set on each switch.
		tv_title1.setTextColor(Color.parseColor("#ff6720"));
		tv_title2.setTextColor(Color.parseColor("#b1b1b1"));
		v_title11.setVisibility(View.VISIBLE);
		v_title12.setVisibility(View.GONE);
		v_title21.setVisibility(View.VISIBLE);
		v_title22.setVisibility(View.GONE);
	}

	/** 显示标题二 */
	private void showTitle2() {
		tv_title1.setTextColor(Color.parseColor("#b1b1b1"));
		tv_title2.setTextColor(Color.parseColor("#ff6720"));
		v_title11.setVisibility(View.GONE);
		v_title12.setVisibility(View.VISIBLE);
		v_title21.setVisibility(View.GONE);
		v_title22.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_btn:// 返回按钮
			this.finish();
			break;
		case R.id.ll_title1:// 支付宝账户
			// The guard skips work when the tapped tab is already showing.
			if (vp_vpager.getCurrentItem() != 0) {
				vp_vpager.setCurrentItem(0);
				showTitle1();
			}
			break;
		case R.id.ll_title2:// 银行账户
			if (vp_vpager.getCurrentItem() != 1) {
				vp_vpager.setCurrentItem(1);
				showTitle2();
			}
			break;
		default:
			break;
		}

	}

	/** viewpager的适配器 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The array's length fixes the page count, and its order matches the positions handled in
		 * getItem.
		 */
		private final String[] titles = { "支付宝账号", "银行账号" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int postion) {
			// Stays null for any position other than 0 or 1.
			Fragment fragment = null;
			switch (postion) {
			case 0:// 支付宝账号
				if (zhifubaoFragment == null) {
					zhifubaoFragment = new ZhifubaoAccountFragment();
				}
				fragment = zhifubaoFragment;
				break;
			case 1:// 银行账号
				if (bankFragment == null) {
					bankFragment = new BankAccountFragment();
				}
				fragment = bankFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
	}
}
