/*
 * Shows a single progress dialog that is created lazily, cannot be closed by touching outside it,
 * and can optionally be closed by a delayed timer. Every show and dismiss first cancels any
 * pending timer, so an old timeout cannot close a dialog shown later.
 */
package com.bm.pleaseservice.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 网络请求时的等待对话框。showProcessDialog/dismissProcessDialog 与
 * startProgressDialog/stopProgressDialog 操作的是同一个对话框，可以交叉使用。
 */
public class DialogHelper {

	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * The Handler binds to the constructing thread's Looper, so the helper must be built on a
	 * thread that has one, normally the UI thread.
	 */
	private Handler handler = new Handler();

	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			dismissProcessDialog();
		}
	};

	public DialogHelper(Context context) {
		// 标签页里的子 Activity 没有自己的窗口令牌，对话框挂到其父 Activity 上
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		this.context = context;
	}

	public void showProcessDialog() {
		handler.removeCallbacks(timeoutRunnable);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProcessDialog() {
		handler.removeCallbacks(timeoutRunnable);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 显示等待对话框，最多 seconds 秒后自动关闭
	 */
	public void startProgressDialog(int seconds) {
		showProcessDialog();
		// For example, 10 seconds posts the close after 10000 ms. Multiplying by a long keeps
		// large values from overflowing int.
		handler.postDelayed(timeoutRunnable, seconds * 1000L);
	}

	public void stopProgressDialog() {
		dismissProcessDialog();
	}
}
