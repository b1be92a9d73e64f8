/*
 * Stand-in backend (see StubServer): sign-ups on both sides, ratings and complaints.
 */
package server;

import org.json.JSONObject;

class Signups {

	/** The status each change may start from: 1 accept and 4 cancel from pending, 2 done from accepted, 3 confirm from done. */
	private static final String[] FROM = { "", "0", "1", "2", "01" };

	static void register(final StubServer s) {
		s.on("Theme", "UpApplyStatus", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			int status = StubServer.intParam(p, "status", -1);
			JSONObject apply = null;
			for (JSONObject a : StubServer.mine(s.applies, "user_id", u)) {
				if (a.getString("theme_id").equals(t.getString("theme_id"))) {
					apply = a;
				}
			}
			if (apply == null) {
				throw new StubServer.Fail("报名不存在");
			}
			if (status < 1 || status >= FROM.length || FROM[status].indexOf(String.valueOf(apply.getInt("status"))) < 0) {
				throw new StubServer.Fail("报名状态不允许此操作");
			}
			apply.put("status", status);
			if (status == 1) {
				JSONObject owner = s.user(t.getString("user_id"));
				s.record(u.getString("userid"), "2", owner, owner.getString("nickname") + "同意了您对“" + t.getString("name") + "”的报名");
				contact(s, owner, u);
				contact(s, u, owner);
			}
			return new JSONObject().put("status", status);
		});
		s.on("Cas", "Complaint", p -> {
			JSONObject c = new JSONObject().put("self_id", s.user(StubServer.need(p, "self_id")).getString("userid"))
					.put("user_id", s.user(StubServer.need(p, "user_id")).getString("userid"))
					.put("reason", StubServer.need(p, "reason")).put("ctime", StubServer.now());
			s.complaints.add(c);
			return new JSONObject().put("complaint_id", s.complaints.size());
		});
	}

	/** Makes other one of self's contacts, once. */
	static void contact(StubServer s, JSONObject self, JSONObject other) throws Exception {
		for (JSONObject c : StubServer.mine(s.contacts, "self_id", self)) {
			if (c.getString("user_id").equals(other.getString("userid"))) {
				return;
			}
		}
		JSONObject info = s.userInfo(other);
		s.contacts.add(new JSONObject().put("contact_id", String.valueOf(s.contacts.size() + 1)).put("self_id", self.getString("userid"))
				.put("user_id", other.getString("userid")).put("remark_name", "").put("username", info.getString("username"))
				.put("nickname", info.getString("nickname")).put("avatar", info.getString("avatar"))
				.put("constellation", info.getString("constellation")).put("age", info.getString("age")));
	}
}
