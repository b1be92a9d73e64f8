/*
 * Stand-in backend (see StubServer): the personal centre, profile, verification, subscriptions, settings and feedback.
 * The profile fields are kept on the user under the names Cas/PostUserInfo reads (avatar as a full URL,
 * photoes [{attachmentid, url}], region_name, constellation, signature, school, company, features, hobby, age, height).
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Me {

	/** The release the update link of System/GetMore offers. */
	static final String VERSION = "1.0", APK = "upload/pleaseservice-" + VERSION + ".apk";

	static void register(final StubServer s) {
		final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
		s.on("Cas", "UploadImage", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			String path = StubServer.need(p, "avatar");
			String id = String.valueOf(s.attachments.size() + 1);
			s.attachments.put(id, path);
			String action = p.containsKey("action") ? p.get("action") : "";
			if ("2".equals(action)) { // a photo of the album
				JSONObject photo = new JSONObject().put("attachmentid", id).put("url", s.url(path));
				u.getJSONArray("photoes").put(photo);
				return photo;
			}
			if (!"1".equals(action)) { // "1": an ID photo for Cas/Certificate; none: the avatar
				u.put("avatar", s.url(path));
			}
			return new JSONObject().put("attachmentid", id).put("avatar", s.url(path));
		});
		s.on("Cas", "DelImage", p -> {
			JSONArray photoes = s.user(StubServer.need(p, "user_id")).getJSONArray("photoes");
			String id = StubServer.need(p, "attachmentid");
			for (int i = 0; i < photoes.length(); i++) {
				if (photoes.getJSONObject(i).getString("attachmentid").equals(id)) {
					photoes.remove(i);
					return new JSONObject().put("attachmentid", id);
				}
			}
			throw new StubServer.Fail("照片不存在");
		});
		s.on("Cas", "GetRegion", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			String province = StubServer.need(p, "province_name"), city = StubServer.need(p, "city_name");
			u.put("province_id", p.get("province_id")).put("city_id", p.get("city_id"));
			u.put("region_name", province.equals(city) || city.startsWith(province) ? city : province + " " + city);
			return new JSONObject().put("region_name", u.getString("region_name"));
		});
		s.on("Cas", "GetConstellation", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			return new JSONObject().put("constellation", u.put("constellation", StubServer.need(p, "constellation")).getString("constellation"));
		});
		String[][] fields = { { "GetSign", "signature" }, { "GetSchool", "school" }, { "GetCompany", "company" },
				{ "GetFeatures", "features" }, { "GetHobby", "hobby" }, { "GetAge", "age" }, { "GetHeight", "height" } };
		for (final String[] f : fields) {
			// "" reads the field, a value saves it; both answer [{field: value}]
			s.on("Cas", f[0], p -> {
				JSONObject u = s.user(StubServer.need(p, "userid"));
				String value = p.containsKey(f[1]) ? p.get(f[1]).trim() : "";
				if (value.length() > 0) {
					if (("age".equals(f[1]) || "height".equals(f[1])) && !value.matches("[0-9]{1,3}")) {
						throw new StubServer.Fail("请输入数字");
					}
					u.put(f[1], value);
				}
				return new JSONArray().put(new JSONObject().put(f[1], u.optString(f[1])));
			});
		}
		s.on("Cas", "Certificate", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			String realname = StubServer.need(p, "realname"), idcard = StubServer.need(p, "idcard");
			String idimg = StubServer.need(p, "idimg");
			if (!idimg.startsWith(s.url("")) || !s.files.containsKey(idimg.substring(s.url("").length()))) {
				throw new StubServer.Fail("请上传身份证照片");
			}
			u.put("realname", realname).put("idcard", idcard).put("idimg", idimg);
			u.put("is_certificate", 1).put("user_lv_name", "实名认证");
			return new JSONObject().put("is_certificate", 1);
		});
		s.on("Theme", "AddSubscribe", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			// item_ids is the need ids, then the offer ids: a non-need id, or a "0" (全部) after the first, starts the offers
			List<String> need = new ArrayList<String>(), offer = new ArrayList<String>();
			for (String id : StubServer.need(p, "item_ids").split(",")) {
				if (id.length() == 0) {
					continue;
				}
				boolean toOffer = !offer.isEmpty() || !has(s.needItems, id) || ("0".equals(id) && !need.isEmpty());
				if (toOffer && !has(s.offerItems, id)) {
					throw new StubServer.Fail("类别不存在");
				}
				(toOffer ? offer : need).add(id);
			}
			u.put("old_need", String.join(",", need)).put("old_offer", String.join(",", offer));
			return new JSONObject().put("old_need", u.getString("old_need")).put("old_offer", u.getString("old_offer"));
		});
		s.on("Theme", "GetSubscribeByUser", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			String oldNeed = u.optString("old_need"), oldOffer = u.optString("old_offer");
			JSONArray rows = new JSONArray();
			for (JSONObject t : s.themes) {
				String ids = "need".equals(t.optString("type")) ? oldNeed : "offer".equals(t.optString("type")) ? oldOffer : "";
				List<String> chosen = Arrays.asList(ids.split(","));
				if ("0".equals(t.optString("publish_status")) && ids.length() > 0
						&& (chosen.contains("0") || chosen.contains(t.optString("item_id")))) {
					rows.put(s.themeRow(t, p));
				}
			}
			return new JSONObject().put("content", new JSONObject().put("data", rows)).put("old_need", oldNeed)
					.put("old_offer", oldOffer);
		});
		s.on("System", "SetPush", p -> {
			String type = StubServer.need(p, "type");
			if (!"0".equals(type) && !"1".equals(type)) {
				throw new StubServer.Fail("参数错误");
			}
			return new JSONObject().put("push", s.user(StubServer.need(p, "userid")).put("push", Integer.parseInt(type)).getInt("push"));
		});
		s.on("System", "GetMore", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			JSONObject version = new JSONObject().put("v_code", VERSION).put("filepath", s.url(APK))
					.put("size", s.files.containsKey(APK) ? String.valueOf(s.files.get(APK).length) : "0");
			return new JSONObject().put("push", u.optInt("push", 0)).put("version", version);
		});
		s.on("Cas", "GetFeedback", p -> {
			JSONArray rows = new JSONArray();
			for (JSONObject f : StubServer.mine(feedbacks, "user_id", s.user(StubServer.need(p, "user_id")))) {
				rows.put(f);
			}
			return rows;
		});
		s.on("Feedback", "AddFeedback", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			String content = StubServer.need(p, "content");
			if (content.length() > 200) {
				throw new StubServer.Fail("反馈内容不能超过200字");
			}
			feedbacks.add(0, new JSONObject().put("user_id", u.getString("userid")).put("content", content).put("time", StubServer.now()));
			return "";
		});
	}

	static boolean has(JSONArray items, String id) {
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optString("item_id").equals(id)) {
				return true;
			}
		}
		return false;
	}
}
