/*
 * Stand-in backend (see StubServer): theme details, comments, collections, reports and signing up.
 */
package server;

import org.json.JSONObject;

class Details {

	static void register(final StubServer s) {
		s.on("Theme", "Apply", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			String phone = StubServer.need(p, "phone");
			s.checkVcode(phone, "apply", p.get("vcode"));
			if (t.getString("user_id").equals(u.getString("userid"))) {
				throw new StubServer.Fail("不能报名自己发布的主题");
			}
			for (JSONObject a : StubServer.mine(s.applies, "user_id", u)) {
				if (a.getString("theme_id").equals(t.getString("theme_id"))) {
					throw new StubServer.Fail("您已报名该主题");
				}
			}
			JSONObject a = new JSONObject().put("apply_id", s.applies.size() + 1).put("theme_id", t.getString("theme_id"))
					.put("user_id", u.getString("userid")).put("phone", phone).put("status", 0).put("is_view", "0")
					.put("is_comment", "0").put("ctime", StubServer.now());
			s.applies.add(a);
			t.put("apply_num", String.valueOf(t.getInt("apply_num") + 1));
			s.record(t.getString("user_id"), "2", u, u.getString("nickname") + "报名了您的主题“" + t.getString("name") + "”");
			return new JSONObject().put("apply_id", a.getInt("apply_id"));
		});
		s.on("Theme", "AddComment", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			JSONObject c = new JSONObject().put("comment_id", String.valueOf(s.comments.size() + 1))
					.put("theme_id", t.getString("theme_id")).put("user_id", u.getString("userid"))
					.put("content", StubServer.need(p, "content")).put("ctime", StubServer.now());
			for (String k : new String[] { "type", "parent_id", "user_type", "com_lv" }) {
				c.put(k, p.containsKey(k) ? p.get(k) : "");
			}
			s.comments.add(c);
			return new JSONObject().put("comment_id", c.getString("comment_id"));
		});
	}
}
