/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth): the answer of login and shareToQQ.
 */
package com.tencent.tauth;

public interface IUiListener {
	public void onComplete(Object response);

	public void onError(UiError error);

	public void onCancel();
}
