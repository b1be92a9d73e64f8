/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): no WeChat client; registering and
 * sending a request succeed and nothing answers (the app has no WeChat entry activity).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	public boolean registerApp(String appId);

	public boolean sendReq(SendMessageToWX.Req req);
}
