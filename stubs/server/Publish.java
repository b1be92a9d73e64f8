/*
 * Stand-in backend (see StubServer): publishing themes and their photos.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Publish {

	static void register(final StubServer s) {
		s.on("Theme", "UploadImage", p -> {
			String id = String.valueOf(s.attachments.size() + 1);
			s.attachments.put(id, StubServer.need(p, "files"));
			return new JSONObject().put("attachmentid", id);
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
			JSONArray imgs = new JSONArray();
			for (String id : (p.containsKey("attachmentid") ? p.get("attachmentid") : "").split(",")) {
				if (s.attachments.containsKey(id)) {
					imgs.put(new JSONObject().put("attachmentid", id).put("image", s.url(s.attachments.get(id))));
				}
			}
			t.put("theme_id", String.valueOf(s.themes.size() + 1)).put("user_id", u.getString("userid")).put("imgs", imgs);
			t.put("publish_status", "0").put("click_view", "0").put("comment_num", "0").put("apply_num", "0");
			s.themes.add(t);
			return new JSONObject().put("theme_id", t.getString("theme_id"));
		});
		s.on("Theme", "UpPayAmount", p -> {
			JSONObject t = s.theme(StubServer.need(p, "theme_id"));
			if (!t.getString("user_id").equals(p.get("user_id"))) {
				throw new StubServer.Fail("只能修改自己发布的主题");
			}
			t.put("pay_amount", StubServer.need(p, "pay_amount"));
			return new JSONObject().put("pay_amount", t.getString("pay_amount"));
		});
	}
}
