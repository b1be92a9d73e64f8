/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth): an error reported to IUiListener.
 */
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
	public String errorDetail;

	public UiError(String errorMessage, String errorDetail) {
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
