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
			if (action.equals("register") && s.userByPhone(phone) != null) {
				throw new StubServer.Fail("该手机号已注册");
			}
			if ((action.equals("resetpassword") || action.equals("paycode")) && s.userByPhone(phone) == null) {
				throw new StubServer.Fail("该手机号未注册");
			}
			String vcode = String.valueOf(100000 + s.random.nextInt(900000));
			s.vcodes.put(phone + "/" + action, vcode);
			System.out.println("SMS to " + phone + " (" + action + "): " + vcode);
			return new JSONObject().put("vcode", vcode);
		});
		s.on("Cas", "GetVerify", p -> {
			String phone = p.get("phone");
			s.checkVcode(phone, "register", p.get("vcode"));
			if (s.userByPhone(phone) != null) {
				throw new StubServer.Fail("该手机号已注册");
			}
			return null;
		});
		s.on("Cas", "Register", p -> {
			String phone = StubServer.need(p, "phone");
			if (s.userByPhone(phone) != null) {
				throw new StubServer.Fail("该手机号已注册");
			}
			JSONObject u = newUser(s, phone, StubServer.need(p, "password"), StubServer.need(p, "nickname"), p);
			u.put("referrer_phone", p.containsKey("referrer_phone") ? p.get("referrer_phone") : "");
			return new JSONObject().put("userid", u.getString("userid"));
		});
		s.on("Cas", "ThirdPartRegister", p -> {
			String thirdid = StubServer.need(p, "thirdid"), domain = StubServer.need(p, "domain");
			for (JSONObject u : s.users) {
				if (thirdid.equals(u.optString("thirdid")) && domain.equals(u.optString("domain"))) {
					return thirdUser(u);
				}
			}
			String phone = StubServer.need(p, "phone");
			if (s.userByPhone(phone) != null) {
				throw new StubServer.Fail("该手机号已注册");
			}
			String name = p.containsKey("third_username") && p.get("third_username").length() > 0 ? p.get("third_username") : phone;
			// no login password: the account signs in through its third party (or sets one by 忘记密码)
			JSONObject u = newUser(s, phone, "", name, p);
			return thirdUser(u.put("thirdid", thirdid).put("domain", domain));
		});
		s.on("Cas", "Login", p -> {
			JSONObject u = s.userByPhone(StubServer.need(p, "phone"));
			if (u == null || u.getString("password").length() == 0 || !u.getString("password").equals(p.get("password"))) {
				throw new StubServer.Fail("手机号或密码错误");
			}
			return login(u);
		});
		s.on("Cas", "ResetPassword", p -> {
			String phone = p.get("phone");
			s.checkVcode(phone, "resetpassword", p.get("vcode"));
			JSONObject u = s.userByPhone(phone);
			if (u == null) {
				throw new StubServer.Fail("该手机号未注册");
			}
			u.put("password", StubServer.need(p, "password"));
			s.vcodes.remove(phone + "/resetpassword");
			return null;
		});
		s.on("Cas", "ModifyPassword", p -> {
			JSONObject u = s.userByPhone(StubServer.need(p, "phone"));
			if (u == null) {
				throw new StubServer.Fail("用户不存在");
			}
			if (!u.getString("password").equals(p.get("old_password"))) {
				throw new StubServer.Fail("原密码错误");
			}
			u.put("password", StubServer.need(p, "new_password"));
			return null;
		});
		s.on("Cas", "ModifyPhone", p -> {
			JSONObject u = s.userByPhone(StubServer.need(p, "old_phone"));
			if (u == null) {
				throw new StubServer.Fail("用户不存在");
			}
			String phone = p.get("new_phone");
			s.checkVcode(phone, "modifyphone", p.get("vcode"));
			if (s.userByPhone(phone) != null) {
				throw new StubServer.Fail("该手机号已注册");
			}
			u.put("phone", phone).put("username", phone);
			s.vcodes.remove(phone + "/modifyphone");
			return null;
		});
		s.on("Cas", "SetPaymentCode", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			if (u.optString("pay_password").length() > 0) {
				throw new StubServer.Fail("已设置支付密码");
			}
			setPayPassword(u, StubServer.need(p, "pay_password"));
			return null;
		});
		s.on("Cas", "AlterPaymentCode", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			if (u.optString("pay_password").length() == 0) {
				throw new StubServer.Fail(2, "未设置支付密码");
			}
			if (!u.optString("pay_password").equals(p.get("old_pay_password"))) {
				throw new StubServer.Fail(3, "原支付密码错误");
			}
			setPayPassword(u, StubServer.need(p, "pay_password"));
			return null;
		});
		s.on("Cas", "ResetPaymentCode", p -> {
			JSONObject u = s.user(StubServer.need(p, "userid"));
			String phone = p.get("phone");
			s.checkVcode(phone, "paycode", p.get("vcode"));
			if (!u.getString("phone").equals(phone)) {
				throw new StubServer.Fail("手机号与账号不符");
			}
			setPayPassword(u, StubServer.need(p, "pay_password"));
			s.vcodes.remove(phone + "/paycode");
			return null;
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

	/** A new account; pay_type "0" while it has no pay password ("pay_password" empty), "1" once set. */
	static JSONObject newUser(StubServer s, String phone, String password, String nickname, java.util.Map<String, String> p)
			throws Exception {
		JSONObject u = new JSONObject();
		u.put("userid", String.valueOf(s.users.size() + 1));
		u.put("username", phone).put("phone", phone);
		u.put("password", password);
		u.put("nickname", nickname);
		u.put("gender", StubServer.intParam(p, "gender", 0));
		u.put("city_name", p.containsKey("city_name") ? p.get("city_name") : "");
		u.put("avatar", "").put("age", "").put("realname", "").put("constellation", "");
		u.put("user_lv_name", "普通用户").put("gold", "0.00").put("is_certificate", 0);
		u.put("pay_type", "0").put("pay_password", "").put("forbid_message", "0");
		u.put("photoes", new JSONArray());
		s.users.add(u);
		return u;
	}

	static void setPayPassword(JSONObject u, String payPassword) throws Exception {
		u.put("pay_password", payPassword).put("pay_type", "1");
	}

	/** The third-party registration reply's data, as RegisterNextActivity reads it. */
	static JSONObject thirdUser(JSONObject u) throws Exception {
		JSONObject d = new JSONObject();
		for (String k : new String[] { "userid", "realname", "nickname", "user_lv_name", "phone", "avatar",
				"constellation", "age", "forbid_message", "is_certificate", "pay_type" }) {
			d.put(k, u.get(k));
		}
		return d.put("gender", String.valueOf(u.get("gender"))).put("number", u.optString("number"));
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
