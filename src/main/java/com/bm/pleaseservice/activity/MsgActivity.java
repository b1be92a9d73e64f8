/*
 * Shows a two-page message screen: a ViewPager holds an info fragment at page 0 and a contact
 * fragment at page 1, and two header tabs switch between them. A tab click only sets the pager's
 * current item. The page-change listener then recolors the tab labels and toggles their indicator
 * images, keeping the previously selected page in currIndex. Activity results arrive either
 * directly or forwarded through onTabActivityResult, and an OK result for request 101 refreshes
 * the contact fragment.
 */
package com.bm.pleaseservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.CustomFragmentPagerAdapter;
import com.bm.pleaseservice.fragment.MsgContactFragment;
import com.bm.pleaseservice.fragment.MsgInfoFragment;
import com.bm.pleaseservice.utils.OnTabActivityResultListener;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.ArrayList;
import java.util.List;

@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_message)
public class MsgActivity extends BaseActivity implements
		OnTabActivityResultListener {

    /**
     * Widget holder filled by the injection library; every method here reads views, so it must be
     * populated before init runs.
     */
    @InjectAll
    Views views;

    ToastMgr toastMgr;
    MsgContactFragment contactFragment;
    MsgInfoFragment infoFragment;

    /**
     * Page that was selected before the latest onPageSelected call; it starts at 0 because the
     * pager opens on its first page.
     */
    private int currIndex = 0;
    private int color_choose, color_unchoose;

    @InjectInit
    public void init() {
	initMenu();
    }

    /**
     * The pager and its fragments are built before the tab colors are set. The initial colors
     * (first tab chosen) match page 0, which the pager shows first without firing onPageSelected.
     */
    private void initMenu() {
	toastMgr = new ToastMgr(this);

	hideLeftImg();
	hideRightText();
	showTopTitle(R.string.tab_rb_xiaoxi);
	showImageSearch();

	InitViewPager();

	color_choose = getResources().getColor(R.color.chengse);
	color_unchoose = getResources().getColor(R.color.huise);

	views.tv_xiaoxi.setTextColor(color_choose);
	views.tv_lixi.setTextColor(color_unchoose);

	// The indexes 0 and 1 must follow the order in which InitViewPager adds the fragments.
	views.xiaoxi.setOnClickListener(new ItemOnClickListener(0));
	views.lixi.setOnClickListener(new ItemOnClickListener(1));
    }

    /**
     * 导航viewPager初始化
     */
    public void InitViewPager() {
	List<Fragment> fragmentsList = new ArrayList<Fragment>();
	infoFragment = new MsgInfoFragment();
	contactFragment = new MsgContactFragment();
	// Insertion order fixes the page indexes: info is page 0 and contact is page 1, which the tab
	// listeners and onPageSelected rely on.
	fragmentsList.add(infoFragment);
	fragmentsList.add(contactFragment);

	views.vPager.setAdapter(new CustomFragmentPagerAdapter(
		getSupportFragmentManager(), fragmentsList));
	views.vPager.setOnPageChangeListener(new ItemOnPageChangeListener());
    }

    @Override
    public void headClick(View v) {
	switch (v.getId()) {
	case R.id.iv_search:
	    Intent intent = new Intent(this, NoResultActivity.class);
	    intent.putExtra("type", "need");
	    intent.putExtra("TAG", "0");
	    startActivity(intent);
	    break;
	}
    }

    /**
     * 点击 切换 viewPager 界面
     */
    private class ItemOnClickListener implements View.OnClickListener {
	private int index = 0;

	public ItemOnClickListener(int position) {
	    index = position;
	}

	public void onClick(View v) {
	    views.vPager.setCurrentItem(index);
	}
    };

    private class ItemOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Example: moving from page 0 to page 1 with currIndex 0 gives the second tab the chosen color
	 * and a visible indicator, then dims the first tab; currIndex becomes 1.
	 */
	@Override
	public void onPageSelected(int position) {
	    switch (position) {
	    case 0:
		if (currIndex == 1) {
		    views.tv_xiaoxi.setTextColor(color_choose);
		    views.iv_xiaoxi.setVisibility(View.VISIBLE);
		} else if (currIndex == 0) {
		    views.tv_lixi.setTextColor(color_unchoose);
		    views.iv_lixi.setVisibility(View.INVISIBLE);
		}
		// Applied whatever currIndex holds, so the other tab always ends up dimmed after this
		// case.
		views.tv_lixi.setTextColor(color_unchoose);
		views.iv_lixi.setVisibility(View.INVISIBLE);
		break;

	    case 1:
		if (currIndex == 1) {
		    views.tv_xiaoxi.setTextColor(color_unchoose);
		    views.iv_xiaoxi.setVisibility(View.INVISIBLE);
		} else if (currIndex == 0) {
		    views.tv_lixi.setTextColor(color_choose);
		    views.iv_lixi.setVisibility(View.VISIBLE);
		}
		views.tv_xiaoxi.setTextColor(color_unchoose);
		views.iv_xiaoxi.setVisibility(View.INVISIBLE);
		break;

	    }
	    // Recorded last so the next call can tell which page it is leaving.
	    currIndex = position;
	}

    }

    class Views {
	ViewPager vPager;// 页面容器
	TextView tv_lixi, tv_xiaoxi;
	ImageView iv_lixi, iv_xiaoxi;
	RelativeLayout xiaoxi, lixi;
    }

    

    @Override
    protected void onPause() {
	super.onPause();
	System.out.println("MsgActivity----------->>>>>onPause");
    }

    @Override
    protected void onStop() {
	super.onStop();
	System.out.println("MsgActivity----------->>>>>onStop");
    }

    @Override
    protected void onResume() {
	super.onResume();
	System.out.println("MsgActivity----------->>>>>onResume");

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	System.out.println("MsgActivity----------->>>>>onResume");
    }

    @Override
    protected void onStart() {
	super.onStart();
	System.out.println("MsgActivity----------->>>>>onStart");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// contactFragment is created in InitViewPager during init, so it exists by the time a result
	// can arrive.
	if (resultCode == Activity.RESULT_OK && requestCode == 101) {
	    contactFragment.refresh();
	}
    }

    /**
     * Routes a result delivered through the tab host into the same handling as a direct result.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	onActivityResult(requestCode, resultCode, data);
    }
}
