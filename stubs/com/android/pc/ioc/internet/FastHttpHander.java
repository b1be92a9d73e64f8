// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.internet;

import android.os.Handler;
import android.os.Looper;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs the params to the url on a background thread (ajaxForm: as multipart/form-data with the
 * files) and hands the reply, on the main thread, to the target's @InjectHttpOk method, or on an
 * HTTP or IO failure to its @InjectHttpErr method (none: the reply is dropped).
 */
public class FastHttpHander {

	public static void ajax(String url, LinkedHashMap<String, String> params, Object target) {
		ajax(url, params, InternetConfig.defaultConfig(), target);
	}

	public static void ajax(String url, LinkedHashMap<String, String> params, InternetConfig config, Object target) {
		send(url, params, null, config.getKey(), target);
	}

	public static void ajaxForm(String url, LinkedHashMap<String, String> params, LinkedHashMap<String, File> files,
			InternetConfig config, Object target) {
		send(url, params, files, config.getKey(), target);
	}

	private static void send(final String url, final Map<String, String> params, final Map<String, File> files,
			final int key, final Object target) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseEntity entity;
				boolean ok;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					byte[] body;
					if (files == null) {
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						body = form(params);
					} else {
						String boundary = "----pc" + System.nanoTime();
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						body = multipart(params, files, boundary);
					}
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					int status = conn.getResponseCode();
					ok = status / 100 == 2;
					entity = new ResponseEntity(key, read(ok ? conn.getInputStream() : conn.getErrorStream()));
					conn.disconnect();
				} catch (IOException e) {
					ok = false;
					entity = new ResponseEntity(key, String.valueOf(e));
				}
				deliver(target, ok ? InjectHttpOk.class : InjectHttpErr.class, entity);
			}
		}).start();
	}

	private static byte[] form(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	private static byte[] multipart(Map<String, String> params, Map<String, File> files, String boundary)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
					+ "\r\n\r\n").getBytes("UTF-8"));
			out.write(Files.readAllBytes(file.toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static void deliver(final Object target, final Class<? extends Annotation> kind, final ResponseEntity entity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
					for (Method m : c.getDeclaredMethods()) {
						if (m.isAnnotationPresent(kind)) {
							m.setAccessible(true);
							try {
								m.invoke(target, entity);
							} catch (InvocationTargetException e) {
								throw new RuntimeException(e.getCause());
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
							return;
						}
					}
				}
			}
		});
	}
}
