// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.internet;

/** Settings of one FastHttpHander request: the key its ResponseEntity carries. */
public class InternetConfig {

	private int key = 0;

	public static InternetConfig defaultConfig() {
		return new InternetConfig();
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}
}
