/*
 * Stand-in backend (see StubServer): theme details, comments, collections, reports and signing up;
 * another user's need themes and the themes they signed up for.
 */
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Details {

	private static final String[] LEVELS = { "", "好评", "中评", "差评" };

	static void register(final StubServer s) {
		s.on("Theme", "GetInfoById", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			t.put("click_view", String.valueOf(t.getInt("click_view") + 1));
			String isApply = t.getString("user_id").equals(u.getString("userid")) ? "2" : apply(s, u, t) == null ? "0" : "1";
			return s.themeRow(t, p).put("is_apply", isApply).put("person_gold", personGold(t));
		});
		s.on("Theme", "GetCommentList", p -> {
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.comments) {
				if (c.getString("theme_id").equals(t.getString("theme_id")) && "0".equals(c.optString("type"))) {
					JSONObject info = s.userInfo(s.user(c.getString("user_id")));
					JSONObject row = new JSONObject();
					for (String k : new String[] { "comment_id", "parent_id", "user_id", "ctime", "content" }) {
						row.put(k, c.getString(k));
					}
					for (String k : new String[] { "username", "nickname", "avatar" }) {
						row.put(k, info.getString(k));
					}
					rows.add(0, row);
				}
			}
			JSONObject page = StubServer.page(rows, p);
			return page.put("list", page.remove("content"));
		});
		s.on("Theme", "Apply", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			String phone = StubServer.need(p, "phone");
			s.checkVcode(phone, "apply", p.get("vcode"));
			if (t.getString("user_id").equals(u.getString("userid"))) {
				throw new StubServer.Fail("不能报名自己发布的主题");
			}
			if (apply(s, u, t) != null) {
				throw new StubServer.Fail("您已报名该主题");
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
			if ("0".equals(c.getString("type"))) {
				t.put("comment_num", String.valueOf(t.getInt("comment_num") + 1));
			}
			return new JSONObject().put("comment_id", c.getString("comment_id"));
		});
		s.on("Theme", "AddCollect", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			for (JSONObject c : StubServer.mine(s.collects, "user_id", u)) {
				if (c.getString("theme_id").equals(t.getString("theme_id"))) {
					throw new StubServer.Fail("您已收藏该主题");
				}
			}
			s.collects.add(new JSONObject().put("theme_id", t.getString("theme_id")).put("user_id", u.getString("userid"))
					.put("ctime", StubServer.now()));
			return new JSONObject().put("theme_id", t.getString("theme_id"));
		});
		s.on("Theme", "Report", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			String reason = p.containsKey("reason") ? p.get("reason").trim() : "";
			if (reason.length() == 0) {
				throw new StubServer.Fail("请填写举报原因");
			}
			s.reports.add(new JSONObject().put("theme_id", t.getString("theme_id")).put("user_id", u.getString("userid"))
					.put("reason", reason).put("ctime", StubServer.now()));
			return new JSONObject().put("report_id", s.reports.size());
		});
		s.on("Theme", "GetChatListByNeed", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : StubServer.mine(s.themes, "user_id", u)) {
				if (Catalog.matches(t, p.get("type"), "type")) {
					rows.add(s.themeRow(t, p));
				}
			}
			return StubServer.page(rows, p);
		});
		s.on("Theme", "GetChatListByOffer", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : StubServer.mine(s.applies, "user_id", u)) {
				JSONObject t = s.theme(a.getString("theme_id"));
				JSONObject row = new JSONObject();
				for (String k : new String[] { "theme_id", "user_id", "item_id", "name", "cost_type", "pay_amount", "serve_time",
						"number", "publish_status" }) {
					row.put(k, t.getString(k));
				}
				row.put("fq_nickname", s.user(t.getString("user_id")).getString("nickname"));
				row.put("com_ctime", "").put("com_content", "").put("com_lv", "");
				for (JSONObject c : StubServer.mine(s.comments, "parent_id", u)) {
					if (c.getString("theme_id").equals(t.getString("theme_id")) && c.getString("user_id").equals(t.getString("user_id"))
							&& c.optString("com_lv").matches("[123]")) {
						row.put("com_ctime", c.getString("ctime")).put("com_content", c.getString("content"))
								.put("com_lv", LEVELS[c.getInt("com_lv")]);
					}
				}
				rows.add(row);
			}
			return StubServer.page(rows, p).put("cj_nickname", u.getString("nickname")).put("good_comment", s.goodComment(u));
		});
	}

	/** The user's sign-up for the theme, or null. */
	static JSONObject apply(StubServer s, JSONObject u, JSONObject t) throws Exception {
		for (JSONObject a : StubServer.mine(s.applies, "user_id", u)) {
			if (a.getString("theme_id").equals(t.getString("theme_id"))) {
				return a;
			}
		}
		return null;
	}

	/** What each of the theme's number of people gets of its reward, in gold; 0.00 without a reward. */
	static String personGold(JSONObject t) {
		String number = t.optString("number");
		try {
			return new BigDecimal(t.getString("pay_amount"))
					.divide(new BigDecimal(number.matches("[1-9][0-9]*") ? number : "1"), 2, RoundingMode.DOWN).toPlainString();
		} catch (Exception e) {
			return "0.00";
		}
	}
}
