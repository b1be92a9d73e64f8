/*
 * Stand-in backend (see StubServer): publishing themes and their photos, paying a theme's reward
 * from gold, and the owner's changes to a release.
 */
package server;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

class Publish {

	static void register(final StubServer s) {
		s.on("Theme", "UploadImage", p -> {
			s.user(StubServer.need(p, "user_id"));
			String path = StubServer.need(p, "files");
			String id = String.valueOf(s.attachments.size() + 1);
			s.attachments.put(id, path);
			return new JSONObject().put("attachmentid", id).put("image", s.url(path));
		});
		s.on("Theme", "Add", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			JSONObject t = new JSONObject();
			for (String k : new String[] { "type", "item_id", "name", "adress", "city_name", "maplng", "maplat", "gender" }) {
				t.put(k, StubServer.need(p, k));
			}
			for (String k : new String[] { "pay_amount", "cost_type", "payment", "serve_time", "number", "offer_time",
					"phone_status", "relname_status", "relname", "phone", "note" }) {
				t.put(k, p.containsKey(k) ? p.get(k) : "");
			}
			// the form sends "yyyy-MM-dd HH:mm"; the lists read "yyyy-MM-dd HH:mm:ss"
			if (t.getString("serve_time").length() == 16) {
				t.put("serve_time", t.getString("serve_time") + ":00");
			}
			JSONArray imgs = new JSONArray();
			for (String id : (p.containsKey("attachmentid") ? p.get("attachmentid") : "").split(",")) {
				if (s.attachments.containsKey(id)) {
					imgs.put(new JSONObject().put("attachmentid", id).put("image", s.url(s.attachments.get(id))));
				}
			}
			t.put("theme_id", String.valueOf(s.themes.size() + 1)).put("user_id", u.getString("userid")).put("imgs", imgs);
			t.put("user_info", s.userInfo(u)).put("ctime", StubServer.now());
			t.put("publish_status", "0").put("click_view", "0").put("comment_num", "0").put("apply_num", "0");
			s.themes.add(t);
			return new JSONObject().put("theme_id", t.getString("theme_id"));
		});
		s.on("Cas", "ThemePayment", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			if (u.optString("pay_password").length() == 0) {
				throw new StubServer.Fail("您还没有设置支付密码");
			}
			if (!u.getString("pay_password").equals(p.get("pay_password"))) {
				throw new StubServer.Fail("支付密码错误");
			}
			BigDecimal gold = amount(StubServer.need(p, "gold"));
			s.gold(u, gold.negate(), "发布主题支付酬金");
			return new JSONObject().put("gold", u.getString("gold"));
		});
		s.on("Theme", "UpPublishStatus", p -> {
			JSONObject t = own(s, p);
			String status = StubServer.need(p, "publish_status");
			if (!status.matches("[0-3]")) {
				throw new StubServer.Fail("发布状态不正确");
			}
			t.put("publish_status", status);
			return new JSONObject().put("publish_status", status);
		});
		s.on("Theme", "UpPayAmount", p -> {
			JSONObject t = own(s, p);
			t.put("pay_amount", amount(StubServer.need(p, "pay_amount")).toPlainString());
			return new JSONObject().put("pay_amount", t.getString("pay_amount"));
		});
	}

	/** The request's theme, refused unless user_id is its owner. */
	static JSONObject own(StubServer s, java.util.Map<String, String> p) throws Exception {
		JSONObject t = s.theme(StubServer.need(p, "theme_id"));
		if (!t.getString("user_id").equals(p.get("user_id"))) {
			throw new StubServer.Fail("只能修改自己发布的主题");
		}
		return t;
	}

	/** A positive amount of gold. */
	static BigDecimal amount(String value) throws StubServer.Fail {
		try {
			BigDecimal a = new BigDecimal(value);
			if (a.signum() > 0) {
				return a;
			}
		} catch (NumberFormatException e) {
		}
		throw new StubServer.Fail("金额必须大于零");
	}
}
