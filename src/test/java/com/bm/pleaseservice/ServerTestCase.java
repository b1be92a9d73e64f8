package com.bm.pleaseservice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import android.os.Looper;

import com.bm.pleaseservice.utils.Md5Tools;

import server.StubServer;

/** Starts the stand-in server for each test and points the app at it. */
public abstract class ServerTestCase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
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
		p.put("sign", Md5Tools.encryption(app + cls + Md5Tools.MD5));
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		return server.answer(p);
	}

	/** Runs the main looper until the condition holds: replies arrive from background threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
