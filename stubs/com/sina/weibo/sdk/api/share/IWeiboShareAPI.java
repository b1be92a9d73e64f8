/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share): the share API (see
 * WeiboShareSDK).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
	public boolean registerApp();

	public boolean isWeiboAppSupportAPI();

	public int getWeiboAppSupportAPI();

	public boolean sendRequest(Activity activity, BaseRequest request);

	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
