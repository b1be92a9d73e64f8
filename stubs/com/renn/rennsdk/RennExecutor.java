/*
 * Stand-in for the Renren SDK (com.renn.rennsdk): holds the callback of an API request.
 */
package com.renn.rennsdk;

public class RennExecutor {
	public interface CallBack {
		public void onSuccess(RennResponse response);

		public void onFailed(String errorCode, String errorMessage);
	}
}
