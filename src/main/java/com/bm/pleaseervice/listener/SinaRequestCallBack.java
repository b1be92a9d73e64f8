package com.bm.pleaseervice.listener;

import com.bm.pleaseservice.utils.JSONTool;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaRequestCallBack implements RequestListener {
	private AsynRequstLogin mAsynRequstLogin;

	public void setmAsynRequstLogin(AsynRequstLogin mAsynRequstLogin) {
		this.mAsynRequstLogin = mAsynRequstLogin;
	}

	/**
	 * Static, and overwritten by each completed request whose reply parses.
	 */
	public static String id, name;
	Oauth2AccessToken access_token;

	public SinaRequestCallBack(Oauth2AccessToken access_token) {
		this.access_token = access_token;
	}

	@Override
	public void onComplete(String response) {
		System.out.println("请求完成");
		JSONObject jsonObj = null;
		try {
			// On a parse failure the login stops here, as on a failed request.
			jsonObj = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The id comes from the OAuth token, not the response body.
		id = access_token.getUid();
		name = JSONTool.getString(jsonObj, "name");
		mAsynRequstLogin.thirdLogin(access_token.getUid(), name, "sina",
				access_token.getUid());
		System.out.println(name);
	}

	@Override
	public void onWeiboException(WeiboException exception) {
		System.out.println("请求出错----------》》》》" + exception.toString());
	}
}
