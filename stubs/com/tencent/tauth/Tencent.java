/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth): no QQ client. login signs in the account
 * set in SharedPreferences "thirdparty_standin" (keys "id" and "name"; default "qq_user" and
 * "测试用户") and answers IUiListener.onComplete on the main thread with
 * {"ret":0,"openid":id,"nickname":name}; shareToQQ answers onComplete with {"ret":0}.
 */
package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String openId;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public String getOpenId() {
		return openId;
	}

	/**
	 * Shows no QQ login screen, unlike the SDK, and never calls onError or onCancel.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("thirdparty_standin",
				Context.MODE_PRIVATE);
		openId = sp.getString("id", "qq_user");
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("ret", 0);
		response.put("openid", openId);
		response.put("nickname", sp.getString("name", "测试用户"));
		complete(listener, response);
		return 0;
	}

	/**
	 * Ignores params and opens no QQ client, unlike the SDK.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("ret", 0);
		complete(listener, response);
	}

	private void complete(final IUiListener listener, Map<String, Object> response) {
		final JSONObject json = new JSONObject(response);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
