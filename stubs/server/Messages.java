/*
 * Stand-in backend (see StubServer): message records, contacts and gold.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Messages {

	static void register(final StubServer s) {
		s.on("System", "GetMsgRecordByUser", p -> {
			s.user(StubServer.need(p, "user_id"));
			return new JSONObject().put("pageCount", "0").put("list", new JSONArray());
		});
		s.on("Contact", "GetListByUser", p -> {
			s.user(StubServer.need(p, "self_id"));
			return new JSONObject().put("list", new JSONArray());
		});
		s.on("Gold", "GoldDetail", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			return new JSONObject().put("gold", u.getString("gold")).put("detail", new JSONArray());
		});
	}
}
