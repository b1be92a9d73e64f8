/*
 * Handles the result of a QQ login through the Tencent SDK listener and forwards it to an
 * AsynRequstLogin. onComplete takes the open id from the Tencent instance and the nickname from
 * the response. It stores both in the static id and name and calls thirdLogin with type QQ.
 */
package com.bm.pleaseervice.listener;

import android.content.Context;

import com.bm.pleaseservice.utils.JSONTool;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginCallBack implements IUiListener {
	Context context;
	Tencent QQTencent;
	String QQScope;
	private AsynRequstLogin mAsynRequstLogin;
	/**
	 * Static, so every instance shares them and each completed login overwrites the previous
	 * values.
	 */
	public static String id, name;

	public void setmAsynRequstLogin(AsynRequstLogin mAsynRequstLogin) {
		this.mAsynRequstLogin = mAsynRequstLogin;
	}

	public QQLoginCallBack(Context context, String scope, Tencent mTencent) {
		this.context = context;
		QQScope = scope;
		QQTencent = mTencent;
	}

	@Override
	public void onCancel() {

	}

	/**
	 * response must be a JSONObject and setmAsynRequstLogin must have been called first, or this
	 * throws. Cancel and error fire no login.
	 */
	@Override
	public void onComplete(Object response) {

		JSONObject jsonObj = (JSONObject) response;
		id = QQTencent.getOpenId();
		name = JSONTool.getString(jsonObj, "nickname");
		// The open id is passed both as open_id and as license_id.
		mAsynRequstLogin.thirdLogin(QQTencent.getOpenId(), name, "QQ",
				QQTencent.getOpenId());
	}

	@Override
	public void onError(UiError arg0) {

	}
}
