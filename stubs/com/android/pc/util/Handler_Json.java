// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Builds a bean from a JSON object: a new instance whose fields (any visibility, superclasses
 * too) take the values of the keys of the same name. String fields take any value as text
 * (objects and arrays as their JSON); number and boolean fields take numbers, booleans and their
 * string forms; fields of other types, keys without a field and null values are left alone.
 */
public class Handler_Json {

	public static <T> T JsonToBean(Class<T> type, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			Constructor<T> k = type.getDeclaredConstructor();
			k.setAccessible(true);
			T bean = k.newInstance();
			for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					String name = f.getName();
					if (Modifier.isStatic(f.getModifiers()) || !obj.has(name) || obj.isNull(name)) {
						continue;
					}
					Class<?> t = f.getType();
					f.setAccessible(true);
					if (t == String.class) {
						f.set(bean, obj.get(name).toString());
					} else if (t == int.class || t == Integer.class) {
						f.set(bean, obj.getInt(name));
					} else if (t == long.class || t == Long.class) {
						f.set(bean, obj.getLong(name));
					} else if (t == double.class || t == Double.class) {
						f.set(bean, obj.getDouble(name));
					} else if (t == float.class || t == Float.class) {
						f.set(bean, (float) obj.getDouble(name));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(bean, obj.getBoolean(name));
					}
				}
			}
			return bean;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
