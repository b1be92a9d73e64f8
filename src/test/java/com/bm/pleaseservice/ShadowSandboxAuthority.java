/*
 * Shadows the non-SDK sandbox-activity check so that no intent, whatever its context, is treated
 * as a sandbox activity intent.
 */
package com.bm.pleaseservice;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host set-up: on SDK 35 the platform's sandbox check fails under Robolectric and stops TabHost's tab activities. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	/**
	 * Neither argument is read, so null inputs also give false.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		return false;
	}
}
