// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.view.listener;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The click listener named in @InjectBinder and @InjectListener: calls the bound method of the
 * activity or fragment, with the clicked view if the method takes one.
 */
public class OnClick implements View.OnClickListener {

	private final Object target;
	private final Method method;

	public OnClick(Object target, Method method) {
		this.target = target;
		this.method = method;
		method.setAccessible(true);
	}

	@Override
	public void onClick(View v) {
		try {
			if (method.getParameterTypes().length == 1) {
				method.invoke(target, v);
			} else {
				method.invoke(target);
			}
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
