/*
 * Stand-in backend (see StubServer): categories, regions, pages and theme lists.
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class Catalog {

	static void register(final StubServer s) {
		s.on("Theme", "GetItemAll", p -> {
			String type = p.get("type");
			JSONObject d = new JSONObject();
			if (!"offer".equals(type)) {
				d.put("need", s.needItems);
			}
			if (!"need".equals(type)) {
				d.put("offer", s.offerItems);
			}
			return d;
		});
		s.on("System", "GetRegionByPid", p -> s.regions);
		s.on("Page", "TimeShop", p -> {
			JSONObject page = s.pages.get(p.get("id"));
			if (page == null) {
				throw new StubServer.Fail("页面不存在");
			}
			return new org.json.JSONArray().put(page);
		});
		// A user's own list (user_id) holds all of that user's themes; the browse lists and the search
		// hold the open ones (publish_status "0"), filtered by type, city, category (item_id 0 or
		// missing: all) and key (in the name, note or address); in the order they were published, or by
		// the order asked: serve_time, pay_amount and number highest first, distance nearest first.
		s.on("Theme", "GetListByWhere", p -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String key = p.containsKey("key") ? p.get("key").trim() : "";
			for (JSONObject t : s.themes) {
				if (matches(t, p.get("type"), "type") && matches(t, p.get("city_name"), "city_name")
						&& matches(t, "0".equals(p.get("item_id")) ? "" : p.get("item_id"), "item_id")
						&& matches(t, p.get("user_id"), "user_id")
						&& (p.containsKey("user_id") || "0".equals(t.optString("publish_status")))
						&& (t.optString("name").contains(key) || t.optString("note").contains(key)
								|| t.optString("adress").contains(key))) {
					JSONObject row = s.themeRow(t, p);
					// the owner may still change the reward while the theme is open
					rows.add(row.put("is_pay_amount", "0".equals(t.optString("publish_status")) ? "1" : "0"));
				}
			}
			String order = p.containsKey("order") ? p.get("order") : "";
			if ("distance".equals(order)) {
				rows.sort(Comparator.comparing(r -> r.optString("distance").length() == 0 ? Long.MAX_VALUE
						: Long.parseLong(r.optString("distance"))));
			} else if ("pay_amount".equals(order) || "number".equals(order)) {
				rows.sort(Comparator.<JSONObject, BigDecimal>comparing(r -> number(r.optString(order))).reversed());
			} else if ("serve_time".equals(order)) {
				rows.sort(Comparator.<JSONObject, String>comparing(r -> r.optString("serve_time")).reversed());
			}
			JSONObject page = StubServer.page(rows, p);
			return p.containsKey("user_id") ? page.put("good_comment", s.goodComment(s.user(p.get("user_id")))) : page;
		});
	}

	/** An empty or missing filter value matches every row. */
	static boolean matches(JSONObject row, String value, String field) {
		return value == null || value.length() == 0 || value.equals(row.optString(field));
	}

	/** A row's amount or count; empty or not a number counts as 0. */
	static BigDecimal number(String value) {
		try {
			return new BigDecimal(value);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
}
