// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.inject;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.android.pc.util.Handler_Inject;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Injects every activity; the App registers it. An activity with @InjectLayer gets its layout,
 * views, listeners and @InjectInit calls when Activity.onCreate runs (the subclass's
 * super.onCreate). An activity without it sets its own content view and does its own set-up in
 * onCreate, so after onCreate it gets views and listeners only, no @InjectInit calls
 * (GaoDeMapActivity calls its @InjectInit init() itself).
 */
public class InjectActivityCallbacks implements Application.ActivityLifecycleCallbacks {

	private final Set<Activity> injected = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		InjectLayer layer = activity.getClass().getAnnotation(InjectLayer.class);
		if (layer == null || !injected.add(activity)) {
			return;
		}
		if (layer.parent() == -1) {
			activity.setContentView(layer.value());
		} else {
			activity.setContentView(parentLayout(activity.getClass()));
			ViewGroup parent = (ViewGroup) activity.findViewById(layer.parent());
			activity.getLayoutInflater().inflate(layer.value(), parent);
		}
		Handler_Inject.inject(activity, activity.getWindow().getDecorView(), true);
	}

	@Override
	public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
		if (injected.add(activity)) {
			Handler_Inject.inject(activity, activity.getWindow().getDecorView(), false);
		}
	}

	private static int parentLayout(Class<?> c) {
		while (c.getAnnotation(InjectPLayer.class) == null) {
			c = c.getSuperclass();
		}
		return c.getAnnotation(InjectPLayer.class).value();
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
