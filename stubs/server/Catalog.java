/*
 * Stand-in backend (see StubServer): categories, regions, pages and theme lists.
 */
package server;

import java.util.ArrayList;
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
		s.on("Theme", "GetListByWhere", p -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : s.themes) {
				if (matches(t, p.get("type"), "type") && matches(t, p.get("city_name"), "city_name")
						&& matches(t, p.get("item_id"), "item_id") && matches(t, p.get("user_id"), "user_id")) {
					rows.add(s.themeRow(t, p));
				}
			}
			JSONObject page = StubServer.page(rows, p);
			return p.containsKey("user_id") ? page.put("good_comment", s.goodComment(s.user(p.get("user_id")))) : page;
		});
	}

	/** An empty or missing filter value matches every row. */
	static boolean matches(JSONObject row, String value, String field) {
		return value == null || value.length() == 0 || value.equals(row.optString(field));
	}
}
