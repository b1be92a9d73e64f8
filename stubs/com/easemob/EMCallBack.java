/*
 * Stand-in for the Easemob chat SDK (com.easemob): the callback of login, loading and sending.
 */
package com.easemob;

public interface EMCallBack {
	public void onSuccess();

	public void onError(int code, String message);

	public void onProgress(int progress, String status);
}
