/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi): the users API. show answers
 * RequestListener.onComplete on the main thread with {"id":uid,"name":name}, the name being the
 * one set in SharedPreferences "thirdparty_standin" (key "name", default "测试用户").
 */
package com.sina.weibo.sdk.openapi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	private final Context context;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.context = context;
	}

	/**
	 * Calls no Weibo API and never fails; the reply only echoes uid with the stored name.
	 */
	public void show(String uid, final RequestListener listener) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", uid);
		user.put("name", context.getSharedPreferences("thirdparty_standin",
				Context.MODE_PRIVATE).getString("name", "测试用户"));
		final String body = new JSONObject(user).toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(body);
			}
		});
	}
}
