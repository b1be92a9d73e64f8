/*
 * Stand-in backend (see StubServer): message records and contacts.
 */
package server;

import org.json.JSONObject;

class Messages {

	static void register(final StubServer s) {
		s.on("System", "GetMsgRecordByUser", p -> {
			JSONObject page = StubServer.page(StubServer.mine(s.msgRecords, "user_id", s.user(StubServer.need(p, "user_id"))), p);
			return new JSONObject().put("pageCount", String.valueOf(page.getInt("pageCount")))
					.put("list", page.getJSONObject("content").getJSONArray("data"));
		});
		s.on("Contact", "GetListByUser", p -> {
			JSONObject page = StubServer.page(StubServer.mine(s.contacts, "self_id", s.user(StubServer.need(p, "self_id"))), p);
			return new JSONObject().put("list", page.getJSONObject("content").getJSONArray("data"));
		});
	}
}
