/*
 * Receives a third-party login result; shown callers pass "QQ", "renren" or "sina" as third_type.
 */
package com.bm.pleaseervice.listener;

public interface AsynRequstLogin {
	public void thirdLogin(String open_id, String name, String third_type,
			String license_id);
}
