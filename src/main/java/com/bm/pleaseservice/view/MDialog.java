/*
 * Dialog whose layout is built in code: a white vertical column holding a title area, a message
 * line, a slot for any custom view and a row of two buttons. Every section starts hidden and is
 * shown only by its matching setter, so unused parts take no space. The title and view setters
 * replace whatever was there before, so they can be called again on the same dialog.
 */
package com.bm.pleaseservice.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框: 标题(或标题View)、消息、自定义View、左右两个按钮。
 * 按钮点击只调用传入的监听器, 关闭由监听器自己调用 dismiss()。
 * setLeftButton/setRightButton 的 boolean 表示该按钮是否为强调按钮(橙色加粗)。
 */
public class MDialog extends Dialog {

	private LinearLayout ll_title;
	private TextView tv_title;
	private TextView tv_message;
	private LinearLayout ll_view;
	private LinearLayout ll_buttons;
	private Button btn_left;
	private Button btn_right;

	public MDialog(Context context) {
		super(context);
		// Must come before setContentView below, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// The minimum width stops a short message from shrinking the dialog below 260 dp.
		root.setMinimumWidth(dp(260));

		ll_title = new LinearLayout(context);
		ll_title.setOrientation(LinearLayout.VERTICAL);
		ll_title.setVisibility(View.GONE);
		tv_title = new TextView(context);
		tv_title.setTextColor(Color.parseColor("#3e4450"));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setPadding(dp(16), dp(14), dp(16), dp(8));
		ll_title.addView(tv_title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(ll_title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tv_message = new TextView(context);
		tv_message.setTextColor(Color.parseColor("#3e4450"));
		tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_message.setPadding(dp(20), dp(12), dp(20), dp(12));
		tv_message.setVisibility(View.GONE);
		root.addView(tv_message, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ll_view = new LinearLayout(context);
		ll_view.setOrientation(LinearLayout.VERTICAL);
		ll_view.setVisibility(View.GONE);
		root.addView(ll_view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ll_buttons = new LinearLayout(context);
		ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
		ll_buttons.setVisibility(View.GONE);
		btn_left = newButton(context);
		btn_right = newButton(context);
		ll_buttons.addView(btn_left, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ll_buttons.addView(btn_right, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(ll_buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private Button newButton(Context context) {
		Button button = new Button(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setVisibility(View.GONE);
		return button;
	}

	private int dp(int value) {
		// Rounds dp to pixels: at density 1.5, dp(16) is 16 × 1.5 + 0.5 = 24.5, truncated to 24;
		// at density 2, dp(260) is 520.
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 让view脱离原来的父布局, 才能放进对话框 */
	private static void detach(View view) {
		// ViewGroup.addView throws IllegalStateException for a view that already has a parent, so
		// the view is removed from its old layout first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
		// Removing and re-adding tv_title undoes an earlier setTitleView, and tv_title keeps the
		// layout params it was first added with.
		ll_title.removeAllViews();
		ll_title.addView(tv_title);
		ll_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		// getText keeps any styling in the string resource, unlike getString.
		setTitle(getContext().getText(titleId));
	}

	public void setTitleView(View view) {
		detach(view);
		ll_title.removeAllViews();
		ll_title.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_title.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
		tv_message.setVisibility(View.VISIBLE);
	}

	public void setMessage(int messageId) {
		setMessage(getContext().getString(messageId));
	}

	public void setView(View view) {
		detach(view);
		ll_view.removeAllViews();
		ll_view.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_view.setVisibility(View.VISIBLE);
	}

	public void setLeftButton(String text, boolean highlight, View.OnClickListener listener) {
		setButton(btn_left, text, highlight, listener);
	}

	public void setLeftButton(int textId, boolean highlight, View.OnClickListener listener) {
		setLeftButton(getContext().getString(textId), highlight, listener);
	}

	public void setRightButton(String text, boolean highlight, View.OnClickListener listener) {
		setButton(btn_right, text, highlight, listener);
	}

	public void setRightButton(int textId, boolean highlight, View.OnClickListener listener) {
		setRightButton(getContext().getString(textId), highlight, listener);
	}

	private void setButton(Button button, String text, boolean highlight,
			View.OnClickListener listener) {
		button.setText(text);
		// highlight chooses the accent colour and bold text, and false restores the plain look, so
		// calling again can switch a button either way.
		button.setTextColor(Color.parseColor(highlight ? "#ff6720" : "#3e4450"));
		button.setTypeface(null, highlight ? Typeface.BOLD : Typeface.NORMAL);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		// Setting either button shows the row. The other button stays GONE, and since both have
		// weight 1, a single visible button fills the whole row.
		ll_buttons.setVisibility(View.VISIBLE);
	}

	/** 对话框加宽到屏幕宽度的九成, 用于放选择器 */
	public void enlargeWidth() {
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		// Multiplying before dividing keeps precision: 1080 px gives 972, and 1079 gives 971.
		getWindow().setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
