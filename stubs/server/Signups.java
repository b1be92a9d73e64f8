/*
 * Stand-in backend (see StubServer): sign-ups on both sides, ratings and complaints.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Signups {

	/**
	 * The statuses each change may start from: 1 accept and 4 cancel from pending (0), 2 done from
	 * accepted, 4 cancel also from accepted, 3 confirm from done. The owner's screen sends 1 and 3,
	 * the applicant's 2 and 4.
	 */
	private static final String[] FROM = { "", "0", "1", "2", "01" };

	static void register(final StubServer s) {
		s.on("Theme", "GetListByUser", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<JSONObject> mine = StubServer.mine(s.applies, "user_id", u);
			for (int i = mine.size() - 1; i >= 0; i--) {
				JSONObject a = mine.get(i);
				JSONObject t = s.theme(a.getString("theme_id"));
				JSONObject owner = s.user(t.getString("user_id"));
				JSONObject row = s.themeRow(t, p).put("publish_status", publishStatus(t))
						.put("apply_id", a.getInt("apply_id")).put("apply_status", String.valueOf(a.getInt("status")))
						.put("is_comment", rated(s, t, u, owner) ? "1" : "0");
				JSONArray comments = new JSONArray();
				for (JSONObject c : s.comments) {
					if (c.getString("theme_id").equals(t.getString("theme_id")) && "1".equals(c.optString("type"))
							&& (c.getString("user_id").equals(u.getString("userid")) || c.optString("parent_id").equals(u.getString("userid")))) {
						JSONObject info = s.userInfo(s.user(c.getString("user_id")));
						comments.put(new JSONObject(c.toString()).put("nickname", info.getString("nickname"))
								.put("username", info.getString("username")).put("avatar", info.getString("avatar")));
					}
				}
				rows.add(row.put("comments", comments));
			}
			return StubServer.page(rows, p).put("good_comment", s.goodComment(u));
		});
		s.on("Theme", "GetApplyUser", p -> {
			JSONObject owner = s.user(StubServer.need(p, "user_id"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<JSONObject> themes = StubServer.mine(s.themes, "user_id", owner);
			for (int i = themes.size() - 1; i >= 0; i--) {
				JSONObject t = themes.get(i);
				JSONArray apply = new JSONArray();
				for (JSONObject a : s.applies) {
					if (a.getString("theme_id").equals(t.getString("theme_id"))) {
						JSONObject u = s.user(a.getString("user_id"));
						apply.put(new JSONObject().put("apply_id", a.getInt("apply_id")).put("user_id", u.getString("userid"))
								.put("status", a.getInt("status")).put("phone", a.getString("phone"))
								.put("is_view", a.getString("is_view")).put("is_comment", rated(s, t, owner, u) ? "1" : "0")
								.put("user_nickname", u.optString("nickname")).put("user_realname", u.optString("realname"))
								.put("user_avatar", u.optString("avatar")).put("user_lv_name", u.optString("user_lv_name")));
					}
				}
				rows.add(new JSONObject().put("theme_id", t.getString("theme_id")).put("item_id", t.getString("item_id"))
						.put("name", t.getString("name")).put("number", t.getString("number"))
						.put("publish_status", publishStatus(t)).put("vnum", String.valueOf(accepted(s, t)))
						.put("apply", apply.length() == 0 ? (Object) "" : apply));
			}
			return StubServer.page(rows, p);
		});
		s.on("Theme", "UpApplyStatus", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			int status = StubServer.intParam(p, "status", -1);
			JSONObject apply = apply(s, t, u);
			if (status < 1 || status >= FROM.length || FROM[status].indexOf(String.valueOf(apply.getInt("status"))) < 0) {
				throw new StubServer.Fail("报名状态不允许此操作");
			}
			if (status == 1 && !"0".equals(publishStatus(t))) {
				throw new StubServer.Fail("该主题已失效");
			}
			if (status == 1 && t.optInt("number") > 0 && accepted(s, t) >= t.optInt("number")) {
				throw new StubServer.Fail("报名人数已达上限");
			}
			apply.put("status", status);
			if (status == 1) {
				JSONObject owner = s.user(t.getString("user_id"));
				s.record(u.getString("userid"), "2", owner, owner.getString("nickname") + "同意了您对“" + t.getString("name") + "”的报名");
				contact(s, owner, u);
				contact(s, u, owner);
			}
			if (status == 3 && "0".equals(t.optString("payment"))) {
				// paid online: the reward the owner paid in at publishing goes to the applicant, one share each
				s.gold(u, new java.math.BigDecimal(Details.personGold(t)), "完成“" + t.getString("name") + "”的酬金");
			}
			return new JSONObject().put("status", status);
		});
		s.on("Gold", "GoldComplain", p -> {
			JSONObject owner = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			JSONObject u = s.user(StubServer.need(p, "parent_id"));
			if (!t.getString("user_id").equals(owner.getString("userid"))) {
				throw new StubServer.Fail("只能投诉自己主题的报名");
			}
			JSONObject apply = apply(s, t, u);
			if ("25".indexOf(String.valueOf(apply.getInt("status"))) < 0) {
				throw new StubServer.Fail("报名状态不允许此操作");
			}
			String type = StubServer.need(p, "type");
			// the applicant gets no reward while the complaint stands (status 5, 未获得酬金)
			apply.put("status", 5);
			return complaint(s, owner, u, type).put("theme_id", t.getString("theme_id"));
		});
		s.on("Cas", "Complaint", p -> {
			JSONObject self = s.user(StubServer.need(p, "self_id"));
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			if (self == u) {
				throw new StubServer.Fail("不能投诉自己");
			}
			return complaint(s, self, u, StubServer.need(p, "reason"));
		});
	}

	/** Stores a complaint and returns it. */
	private static JSONObject complaint(StubServer s, JSONObject self, JSONObject u, String reason) throws Exception {
		JSONObject c = new JSONObject().put("complaint_id", String.valueOf(s.complaints.size() + 1))
				.put("self_id", self.getString("userid")).put("user_id", u.getString("userid")).put("reason", reason)
				.put("ctime", StubServer.now());
		s.complaints.add(c);
		return c;
	}

	/** The user's sign-up for the theme. */
	private static JSONObject apply(StubServer s, JSONObject t, JSONObject u) throws Exception {
		for (JSONObject a : StubServer.mine(s.applies, "user_id", u)) {
			if (a.getString("theme_id").equals(t.getString("theme_id"))) {
				return a;
			}
		}
		throw new StubServer.Fail("报名不存在");
	}

	/** How many of the theme's sign-ups were accepted (accepted, done or confirmed). */
	private static int accepted(StubServer s, JSONObject t) throws Exception {
		int n = 0;
		for (JSONObject a : s.applies) {
			n += a.getString("theme_id").equals(t.getString("theme_id")) && "123".indexOf(String.valueOf(a.getInt("status"))) >= 0 ? 1 : 0;
		}
		return n;
	}

	/** Whether rater has rated the rated on this theme. */
	private static boolean rated(StubServer s, JSONObject t, JSONObject rater, JSONObject rated) throws Exception {
		for (JSONObject c : StubServer.mine(s.comments, "user_id", rater)) {
			if (c.getString("theme_id").equals(t.getString("theme_id")) && "1".equals(c.optString("type"))
					&& c.optString("parent_id").equals(rated.getString("userid"))) {
				return true;
			}
		}
		return false;
	}

	/** The theme's publish_status, with an active need whose serve_time has passed read as expired ("2"). */
	static String publishStatus(JSONObject t) {
		String status = t.optString("publish_status");
		try {
			if ("0".equals(status) && "need".equals(t.optString("type"))
					&& new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t.optString("serve_time")).before(new java.util.Date())) {
				return "2";
			}
		} catch (java.text.ParseException e) {
			// no time to compare
		}
		return status;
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
