/*
 * Stand-in for the Renren SDK (com.renn.rennsdk): the API. The signed-in user is the account set
 * in SharedPreferences "thirdparty_standin" (keys "id" and "name"; default "renren_user" and
 * "测试用户"); the callback gets {"id":id,"name":name} on the main thread.
 */
package com.renn.rennsdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.param.GetLoginUserParam;

public class RennService {
	private final Context context;

	RennService(Context context) {
		this.context = context;
	}

	/**
	 * Ignores param and asks no Renren server, unlike the SDK, and never calls onFailed.
	 */
	public void sendAsynRequest(GetLoginUserParam param, final RennExecutor.CallBack callBack) {
		SharedPreferences sp = context.getSharedPreferences("thirdparty_standin",
				Context.MODE_PRIVATE);
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", sp.getString("id", "renren_user"));
		user.put("name", sp.getString("name", "测试用户"));
		final RennResponse response = new RennResponse(new JSONObject(user).toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(response);
			}
		});
	}
}
