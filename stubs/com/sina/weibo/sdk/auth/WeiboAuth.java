/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth): no Weibo client. authorize signs in
 * the account set in SharedPreferences "thirdparty_standin" (key "id", default "sina_user") and
 * answers WeiboAuthListener.onComplete on the main thread with a Bundle holding "uid".
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {
	private final Context context;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
	}

	/**
	 * Shows no Weibo authorization page, as the SDK does, and never cancels or fails.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", context.getSharedPreferences("thirdparty_standin",
				Context.MODE_PRIVATE).getString("id", "sina_user"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
