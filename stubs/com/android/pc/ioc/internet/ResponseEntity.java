// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.internet;

/** The reply to a FastHttpHander request: the request's key and the body. */
public class ResponseEntity {

	private final int key;
	private final String content;

	ResponseEntity(int key, String content) {
		this.key = key;
		this.content = content;
	}

	public int getKey() {
		return key;
	}

	public String getContentAsString() {
		return content;
	}

	@Override
	public String toString() {
		return content;
	}
}
