package com.bm.pleaseservice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器 (竖向LinearLayout, 在布局中包住一个ListView/GridView或ScrollView)。
 * 在列表顶部继续下拉、或在底部继续上拉, 超过头/尾高度后松手, 调用对应的监听器;
 * 数据取回后由调用者调用 onHeaderRefreshComplete()/onFooterRefreshComplete() 收起。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int MODE_NONE = 0;
	private static final int MODE_HEADER = 1;
	private static final int MODE_FOOTER = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	/** 头、尾松手即刷新的高度 */
	private int mRefreshHeight;
	private int mTouchSlop;
	private float mDownY;
	private int mPullMode = MODE_NONE;
	private boolean mHeaderRefreshing;
	private boolean mFooterRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = newTipView(context);
		mFooterView = newTipView(context);
	}

	private TextView newTipView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.parseColor("#3e4450"));
		view.setVisibility(View.GONE);
		view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 找到被包住的列表或ScrollView, 让它所在的子View占满头尾之外的高度
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (findContent(child)) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				lp.height = 0;
				lp.weight = 1;
				child.setLayoutParams(lp);
				break;
			}
		}
		addView(mHeaderView, 0);
		addView(mFooterView);
	}

	private boolean findContent(View view) {
		if (view instanceof AdapterView) {
			mAdapterView = (AdapterView<?>) view;
			return true;
		}
		if (view instanceof ScrollView) {
			mScrollView = (ScrollView) view;
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (findContent(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** 刷新结束, 收起头部 */
	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		hideTip(mHeaderView);
	}

	/** 加载结束, 收起尾部 */
	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		hideTip(mFooterView);
	}

	private boolean isTop() {
		if (mAdapterView != null) {
			if (mAdapterView.getChildCount() == 0) {
				return true;
			}
			return mAdapterView.getFirstVisiblePosition() == 0
					&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
		}
		if (mScrollView != null) {
			return mScrollView.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isBottom() {
		if (mAdapterView != null) {
			int count = mAdapterView.getChildCount();
			if (count == 0) {
				return true;
			}
			View last = mAdapterView.getChildAt(count - 1);
			return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			return child == null
					|| child.getHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return true;
	}

	/** 判断是否开始下拉(在顶部)或上拉(在底部) */
	private boolean checkPull(float y) {
		if (mHeaderRefreshing || mFooterRefreshing) {
			return false;
		}
		float dy = y - mDownY;
		if (dy > mTouchSlop && mOnHeaderRefreshListener != null && isTop()) {
			mPullMode = MODE_HEADER;
		} else if (dy < -mTouchSlop && mOnFooterRefreshListener != null && isBottom()) {
			mPullMode = MODE_FOOTER;
		}
		return mPullMode != MODE_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return checkPull(ev.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = MODE_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullMode == MODE_NONE && !checkPull(ev.getY())) {
				return true;
			}
			// 拉动距离的一半作为头/尾的高度
			int distance = (int) Math.abs(ev.getY() - mDownY) / 2;
			if (mPullMode == MODE_HEADER) {
				showTip(mHeaderView, distance, distance >= mRefreshHeight ? "松开刷新" : "下拉刷新");
			} else {
				showTip(mFooterView, distance, distance >= mRefreshHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullMode == MODE_HEADER) {
				if (mHeaderView.getLayoutParams().height >= mRefreshHeight) {
					mHeaderRefreshing = true;
					showTip(mHeaderView, mRefreshHeight, "正在刷新...");
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					hideTip(mHeaderView);
				}
			} else if (mPullMode == MODE_FOOTER) {
				if (mFooterView.getLayoutParams().height >= mRefreshHeight) {
					mFooterRefreshing = true;
					showTip(mFooterView, mRefreshHeight, "正在加载...");
					mOnFooterRefreshListener.onFooterRefresh(this);
				} else {
					hideTip(mFooterView);
				}
			}
			mPullMode = MODE_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void showTip(TextView view, int height, String text) {
		view.setText(text);
		view.getLayoutParams().height = height;
		view.setVisibility(View.VISIBLE);
		view.requestLayout();
	}

	private void hideTip(TextView view) {
		view.getLayoutParams().height = 0;
		view.setVisibility(View.GONE);
		view.requestLayout();
	}

	/** 下拉刷新监听 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉加载更多监听 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
