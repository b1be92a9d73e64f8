/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share): no Weibo client. A share
 * succeeds: when the sending Activity is an IWeiboHandler.Response, it gets, on the main thread,
 * what handleWeiboResponse makes of the client's answer (errCode 0). The client answers with an
 * Intent carrying the extra "_weibo_resp_errcode".
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {
	private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI();
	}

	private static class ShareAPI implements IWeiboShareAPI {
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public boolean registerApp() {
			return true;
		}

		/**
		 * Always true here, unlike the SDK, which checks the installed Weibo client.
		 */
		@Override
		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		/** A client level that takes multi-messages. */
		@Override
		public int getWeiboAppSupportAPI() {
			return 10351;
		}

		/**
		 * Ignores the request and opens no Weibo client, which the SDK launches to share.
		 */
		@Override
		public boolean sendRequest(final Activity activity, BaseRequest request) {
			if (activity instanceof IWeiboHandler.Response) {
				final Intent answer = new Intent().putExtra(EXTRA_ERRCODE, 0);
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleWeiboResponse(answer, (IWeiboHandler.Response) activity);
					}
				});
			}
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			if (intent == null || !intent.hasExtra(EXTRA_ERRCODE))
				return false;
			BaseResponse baseResp = new BaseResponse();
			baseResp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
			response.onResponse(baseResp);
			return true;
		}
	}
}
