/*
 * Static helpers for reading the app's version name, checking the format of a mobile number and
 * storing a string preference.
 */
package com.bm.pleaseservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 常用工具方法
 */
public class Tools {

	/**
	 * 当前应用的版本名；取不到时返回 ""
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 是否为手机号：1 开头的 11 位数字
	 */
	public static boolean checkMobileNumber(String mobileNumber) {
		// For example, 12345678901 passes, while a 10-digit number, a leading 0 or a +86 prefix
		// fails, and null returns false.
		return mobileNumber != null && mobileNumber.matches("^1\\d{10}$");
	}

	/**
	 * 保存到共享参数文件 "SysApplication"
	 */
	public static void setSharedPreferences(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(
				"SysApplication", Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread.
		preferences.edit().putString(key, value).commit();
	}
}
