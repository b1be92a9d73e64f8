/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share): receives a share's result.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	public interface Response {
		public void onResponse(BaseResponse baseResp);
	}
}
