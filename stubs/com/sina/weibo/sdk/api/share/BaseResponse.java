/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share): the result of a share
 * (errCode 0 for success).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
