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
		s.on("System", "UpMsgRecord", p -> {
			JSONObject r = row(s.msgRecords, "msg_record_id", StubServer.need(p, "msg_record_id"), "user_id", "对话记录不存在");
			// the row stays in the list without its owner, so new ids (the list's size + 1) stay unique
			r.remove("user_id");
			return new JSONObject().put("msg_record_id", r.getInt("msg_record_id"));
		});
		s.on("Contact", "Update", p -> {
			JSONObject c = row(s.contacts, "contact_id", StubServer.need(p, "contact_id"), "self_id", "联系人不存在");
			return c.put("remark_name", p.containsKey("remark_name") ? p.get("remark_name").trim() : "");
		});
		s.on("Contact", "Del", p -> {
			JSONObject c = row(s.contacts, "contact_id", StubServer.need(p, "contact_id"), "self_id", "联系人不存在");
			// kept without its owner, as a deleted record is
			c.remove("self_id");
			return new JSONObject().put("contact_id", c.getString("contact_id"));
		});
		s.on("Cas", "AddBlacklist", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject black = s.user(StubServer.need(p, "black_id"));
			if (u == black) {
				throw new StubServer.Fail("不能把自己加入黑名单");
			}
			for (JSONObject b : StubServer.mine(s.blacklist, "user_id", u)) {
				if (b.getString("black_id").equals(black.getString("userid"))) {
					throw new StubServer.Fail("该用户已在黑名单中");
				}
			}
			s.blacklist.add(new JSONObject().put("user_id", u.getString("userid")).put("black_id", black.getString("userid"))
					.put("ctime", StubServer.now()));
			return new JSONObject().put("black_id", black.getString("userid"));
		});
		s.on("Cas", "GetBlacklist", p -> {
			org.json.JSONArray list = new org.json.JSONArray();
			for (JSONObject b : StubServer.mine(s.blacklist, "user_id", s.user(StubServer.need(p, "user_id")))) {
				JSONObject info = s.userInfo(s.user(b.getString("black_id")));
				list.put(info.put("avatar", java.net.URLEncoder.encode(info.getString("avatar"), "UTF-8")));
			}
			return list;
		});
		s.on("Contact", "GetListByUser", p -> {
			JSONObject page = StubServer.page(StubServer.mine(s.contacts, "self_id", s.user(StubServer.need(p, "self_id"))), p);
			return new JSONObject().put("list", page.getJSONObject("content").getJSONArray("data"));
		});
	}

	/** The row whose id field holds id and that still has its owner field. */
	private static JSONObject row(java.util.List<JSONObject> rows, String idField, String id, String owner, String missing)
			throws Exception {
		for (JSONObject r : rows) {
			if (r.optString(idField).equals(id) && r.has(owner)) {
				return r;
			}
		}
		throw new StubServer.Fail(missing);
	}
}
