/*
 * A lazily created singleton keeps a stack of activities. Callers push them with addActivity and
 * remove them through finishActivity or finishAllActivity.
 */
package com.bm.pleaseservice.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开着的 Activity 栈，用于退出登录时全部关闭
 */
public class AppManager {

	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除并关闭该 Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		// Loops over a copy so the stack is not changed mid-loop if a finishing activity calls
		// finishActivity on itself.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
