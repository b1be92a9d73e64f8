/*
 * Gives each test a fresh StubServer on localhost, aiming the app's static Md5Tools url and
 * imageUrl at it before the test and stopping it after. Tests seed server state through call(),
 * drive real screens such as LoginActivity through logIn(), and wait for replies through
 * waitFor(), which keeps the main looper running.
 */
package com.bm.pleaseservice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.pleaseservice.activity.LoginActivity;
import com.bm.pleaseservice.utils.Md5Tools;

import server.StubServer;

/** Starts the stand-in server for each test and points the app at it. */
public abstract class ServerTestCase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		// The port in use is read back with port() after start(0), so both URLs can be built only
		// once start returns.
		server.start(0);
		Md5Tools.url = "http://localhost:" + server.port() + "/api";
		Md5Tools.imageUrl = "http://localhost:" + server.port() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** One call straight to the server, signed as the app signs it: for setting up state. */
	protected JSONObject call(String app, String cls, String... keyValues) throws Exception {
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("app", app);
		p.put("class", cls);
		// Only app and class enter the sign; a later pair that reuses the key app, class or sign
		// overwrites that entry without the sign being recomputed.
		p.put("sign", Md5Tools.encryption(app + cls + Md5Tools.MD5));
		// keyValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		return server.answer(p);
	}

	/**
	 * Registers a user with the server (password "secret1") and logs in through LoginActivity as a
	 * person does; returns the new user's id once the app has opened MainActivity.
	 */
	protected String logIn(String phone, String nickname) throws Exception {
		String userid = call("Cas", "Register", "phone", phone, "password", "secret1", "nickname", nickname, "gender", "1")
				.getJSONObject("data").getString("userid");
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_mobile)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// Any started activity ends the wait, and peek leaves its intent queued for the caller.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return userid;
	}

	/** The view under root that shows this text, or null. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds: replies arrive from background threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// Each round checks the 10 s deadline, runs main-thread callbacks, then sleeps so
			// background threads can post replies; a condition already true returns without any
			// looper run.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
