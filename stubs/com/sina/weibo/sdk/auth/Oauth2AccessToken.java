/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth): the token of a signed-in user; only
 * the user id is kept.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private final String uid;

	private Oauth2AccessToken(String uid) {
		this.uid = uid;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		return new Oauth2AccessToken(values.getString("uid"));
	}

	public String getUid() {
		return uid;
	}
}
