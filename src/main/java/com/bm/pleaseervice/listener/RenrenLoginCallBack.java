/*
 * Turns a successful Renren SDK reply into a third-party login. onSuccess reads id and name from
 * the response object into the static fields and calls thirdLogin with type renren, passing the id
 * twice; failure only logs.
 */
package com.bm.pleaseervice.listener;

import android.util.Log;

import com.bm.pleaseservice.utils.JSONTool;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RenrenLoginCallBack implements RennExecutor.CallBack {
	private AsynRequstLogin mAsynRequstLogin;

	public void setmAsynRequstLogin(AsynRequstLogin mAsynRequstLogin) {
		this.mAsynRequstLogin = mAsynRequstLogin;
	}

	/**
	 * Static, so all instances share them and each successful reply overwrites them.
	 */
	public static String id, name;

	@Override
	public void onFailed(String arg0, String arg1) {
		Log.e("RenrenLoginCallBack", "onFailed");
	}

	@Override
	public void onSuccess(RennResponse response) {
		Log.e("RenrenLoginCallBack", "onSuccess");
		try {
			JSONObject obj = response.getResponseObject();
			System.out.println(obj);
			id = JSONTool.getString(obj, "id");
			name = JSONTool.getString(obj, "name");
			// Runs only if reading the response object did not throw; setmAsynRequstLogin must
			// have been called before this point.
			mAsynRequstLogin.thirdLogin(id, name, "renren", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
