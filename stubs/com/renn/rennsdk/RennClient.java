/*
 * Stand-in for the Renren SDK (com.renn.rennsdk): no Renren client. login signs in at once and
 * answers LoginListener.onLoginSuccess on the main thread; getRennService gives the API.
 */
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RennClient {
	private static RennClient instance;
	private final Context context;
	private LoginListener loginListener;

	public interface LoginListener {
		public void onLoginSuccess();

		public void onLoginCanceled();
	}

	private RennClient(Context context) {
		this.context = context;
	}

	public static synchronized RennClient getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new RennClient(app);
		return instance;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * Shows no Renren login screen, unlike the SDK, and never calls onLoginCanceled.
	 */
	public void login(Activity activity) {
		final LoginListener listener = loginListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLoginSuccess();
			}
		});
	}

	public RennService getRennService() {
		return new RennService(context);
	}
}
