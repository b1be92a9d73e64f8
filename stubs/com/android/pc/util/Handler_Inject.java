// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.util;

import android.view.View;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fills @InjectAll and @InjectView fields with the views whose id names equal the field names,
 * binds @InjectBinder and @InjectMethod listeners and runs @InjectInit methods. Fields and methods
 * are looked up in the target's class and its superclasses, up to the android classes.
 */
public class Handler_Inject {

	/** The root view each fragment's @InjectInit methods last ran for. */
	private static final Map<Object, View> initRoots = new WeakHashMap<Object, View>();

	/**
	 * Injects a fragment against its root view. Fragments call this again in their reply handlers
	 * to re-bind the fields; @InjectInit runs only for a root view it has not run for yet.
	 */
	public static void injectFragment(Object fragment, View root) {
		boolean init = initRoots.get(fragment) != root;
		initRoots.put(fragment, root);
		inject(fragment, root, init);
	}

	public static void inject(Object target, View root, boolean init) {
		List<Class<?>> classes = classes(target.getClass());
		try {
			for (Class<?> c : classes) {
				for (Field f : c.getDeclaredFields()) {
					if (f.isAnnotationPresent(InjectAll.class)) {
						f.setAccessible(true);
						f.set(target, injectAll(f.getType(), target, root));
					} else if (f.isAnnotationPresent(InjectView.class)) {
						View view = find(root, f.getName());
						set(target, f, view);
						for (InjectBinder b : f.getAnnotation(InjectView.class).binders()) {
							bind(view, b, target);
						}
					}
				}
			}
			for (Class<?> c : classes) {
				for (Method m : c.getDeclaredMethods()) {
					InjectMethod im = m.getAnnotation(InjectMethod.class);
					if (im == null) {
						continue;
					}
					for (InjectListener l : im.value()) {
						for (int id : l.ids()) {
							bind(root.findViewById(id), l.listeners(), target, m);
						}
					}
				}
			}
			if (init) {
				for (int i = classes.size() - 1; i >= 0; i--) {
					for (Method m : classes.get(i).getDeclaredMethods()) {
						if (m.isAnnotationPresent(InjectInit.class)) {
							m.setAccessible(true);
							m.invoke(target);
						}
					}
				}
			}
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A new instance of the (inner) class type, each field set to the view of its name. */
	private static Object injectAll(Class<?> type, Object target, View root) throws ReflectiveOperationException {
		Object holder;
		if (type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers())) {
			Constructor<?> k = type.getDeclaredConstructor(type.getEnclosingClass());
			k.setAccessible(true);
			holder = k.newInstance(target);
		} else {
			Constructor<?> k = type.getDeclaredConstructor();
			k.setAccessible(true);
			holder = k.newInstance();
		}
		for (Field f : type.getDeclaredFields()) {
			if (f.isSynthetic() || Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			View view = find(root, f.getName());
			set(holder, f, view);
			InjectBinder b = f.getAnnotation(InjectBinder.class);
			if (b != null) {
				bind(view, b, target);
			}
		}
		return holder;
	}

	private static View find(View root, String name) {
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		return id == 0 ? null : root.findViewById(id);
	}

	private static void set(Object o, Field f, View view) throws IllegalAccessException {
		// a field whose type does not fit the view found under its name stays null
		if (f.getType().isInstance(view)) {
			f.setAccessible(true);
			f.set(o, view);
		}
	}

	private static void bind(View view, InjectBinder b, Object target) {
		if (view == null) {
			return;
		}
		for (Class<?> c : classes(target.getClass())) {
			for (Method m : c.getDeclaredMethods()) {
				Class<?>[] p = m.getParameterTypes();
				if (m.getName().equals(b.method())
						&& (p.length == 0 || p.length == 1 && p[0].isAssignableFrom(View.class))) {
					bind(view, b.listeners(), target, m);
					return;
				}
			}
		}
	}

	private static void bind(View view, Class<?>[] listeners, Object target, Method m) {
		if (view == null) {
			return;
		}
		for (Class<?> l : listeners) {
			if (l == OnClick.class) {
				view.setOnClickListener(new OnClick(target, m));
			}
		}
	}

	/** The class and its superclasses, most derived first, up to the android and java classes. */
	private static List<Class<?>> classes(Class<?> c) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (; c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
			list.add(c);
		}
		return list;
	}
}
