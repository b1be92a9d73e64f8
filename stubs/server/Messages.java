/*
 * Stand-in backend (see StubServer): message records, contacts and gold.
 */
package server;

import org.json.JSONArray;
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
		s.on("Gold", "GoldDetail", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			return new JSONObject().put("gold", u.getString("gold"))
					.put("detail", new JSONArray(StubServer.mine(s.goldDetails, "user_id", u)));
		});
	}
}
