// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted event, on the main thread, to every registered subscriber's
 * onEventMainThread method whose parameter type accepts it, until the subscriber unregisters.
 */
public class EventBus {

	private static final EventBus defaultBus = new EventBus();

	private final List<Object> subscribers = new ArrayList<Object>();

	public static EventBus getDefault() {
		return defaultBus;
	}

	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(event);
				}
			});
		}
	}

	private void deliver(Object event) {
		List<Object> list;
		synchronized (this) {
			list = new ArrayList<Object>(subscribers);
		}
		for (Object subscriber : list) {
			for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
				Method method = null;
				for (Method m : c.getDeclaredMethods()) {
					Class<?>[] p = m.getParameterTypes();
					if (m.getName().equals("onEventMainThread") && p.length == 1 && p[0].isInstance(event)) {
						method = m;
					}
				}
				if (method != null) {
					method.setAccessible(true);
					try {
						method.invoke(subscriber, event);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
					break;
				}
			}
		}
	}
}
