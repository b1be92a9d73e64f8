/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth): the answer of WeiboAuth.authorize.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	public void onComplete(Bundle values);

	public void onWeiboException(WeiboException e);

	public void onCancel();
}
