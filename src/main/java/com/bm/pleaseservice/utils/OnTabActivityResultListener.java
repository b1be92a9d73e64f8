/*
 * Callback receiving an activity result's request code, result code and data Intent.
 */
package com.bm.pleaseservice.utils;

import android.content.Intent;

public interface OnTabActivityResultListener
{
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
