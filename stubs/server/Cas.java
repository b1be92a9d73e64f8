/*
 * Stand-in backend (see StubServer): the accounts calls, app "Cas".
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Cas {

	static void register(final StubServer s) {
		s.on("Cas", "GetVcode", p -> {
			String phone = StubServer.need(p, "phone");
			String action = p.containsKey("action") ? p.get("action") : "register";
			String vcode = String.valueOf(100000 + s.random.nextInt(900000));
			s.vcodes.put(phone + "/" + action, vcode);
			System.out.println("SMS to " + phone + " (" + action + "): " + vcode);
			return new JSONObject().put("vcode", vcode);
		});
		s.on("Cas", "Register", p -> {
			String phone = StubServer.need(p, "phone");
			if (s.userByPhone(phone) != null) {
				throw new StubServer.Fail("该手机号已注册");
			}
			JSONObject u = new JSONObject();
			u.put("userid", String.valueOf(s.users.size() + 1));
			u.put("username", phone).put("phone", phone);
			u.put("password", StubServer.need(p, "password"));
			u.put("nickname", StubServer.need(p, "nickname"));
			u.put("gender", StubServer.intParam(p, "gender", 0));
			u.put("city_name", p.containsKey("city_name") ? p.get("city_name") : "");
			u.put("avatar", "").put("age", "").put("realname", "").put("constellation", "");
			u.put("user_lv_name", "").put("gold", "0.00").put("is_certificate", 0);
			u.put("pay_type", "1").put("forbid_message", "0");
			u.put("photoes", new JSONArray());
			s.users.add(u);
			return new JSONObject().put("userid", u.getString("userid"));
		});
		s.on("Cas", "Login", p -> {
			JSONObject u = s.userByPhone(StubServer.need(p, "phone"));
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				throw new StubServer.Fail("手机号或密码错误");
			}
			return login(u);
		});
		s.on("Cas", "PostUserInfo", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			JSONObject d = new JSONObject();
			for (String k : new String[] { "username", "phone", "avatar", "nickname", "realname", "age",
					"constellation", "user_lv_name", "photoes" }) {
				d.put(k, u.get(k));
			}
			for (String k : new String[] { "height", "signature", "region_name", "school", "company", "features", "hobby" }) {
				d.put(k, u.optString(k));
			}
			return d.put("need_cut", String.valueOf(StubServer.mine(s.themes, "user_id", u).size()))
					.put("apply_cut", String.valueOf(StubServer.mine(s.applies, "user_id", u).size()));
		});
	}

	/** The login reply's data, as RegisterNextActivity and LoginActivity read it. */
	static JSONObject login(JSONObject u) throws Exception {
		JSONObject d = new JSONObject();
		for (String k : new String[] { "userid", "username", "nickname", "avatar", "age", "gender", "is_certificate",
				"pay_type", "gold", "forbid_message", "phone" }) {
			d.put(k, u.get(k));
		}
		return d;
	}
}
