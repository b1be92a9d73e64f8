/*
 * Thin wrapper that shows a toast on the context it was built with; the duration is passed to
 * Toast.makeText unchanged.
 */
package com.bm.pleaseservice.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示 Toast 提示
 */
public class ToastMgr {

	private Context context;

	public ToastMgr(Context context) {
		this.context = context;
	}

	public void display(String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public void display(int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
