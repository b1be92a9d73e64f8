/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat): keeps the application Context through
 * which EMChatManager sends its new-message broadcast. The Application calls
 * EMChat.getInstance().init(this) in onCreate.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
