/*
 * Stand-in backend (see StubServer): gold balance and history, withdrawals, withdrawal accounts and recharges.
 * Every change of a user's gold goes through StubServer.gold, which writes the history row.
 */
package server;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

class Gold {

	static void register(final StubServer s) {
		s.on("Gold", "GoldDetail", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			return new JSONObject().put("gold", u.getString("gold"))
					.put("detail", new JSONArray(StubServer.mine(s.goldDetails, "user_id", u)));
		});
		// 提现: ApplyCashActivity reads the status: 2 no pay password, 3 wrong one, 4 already today,
		// 6 no Alipay account, 7 no bank account, 8 over the balance
		s.on("Gold", "CashGold", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			BigDecimal money = money(p);
			String payPassword = u.optString("pay_password");
			if (payPassword.length() == 0) {
				throw new StubServer.Fail(2, "您还未设置支付密码");
			}
			if (!payPassword.equals(p.get("pay_password"))) {
				throw new StubServer.Fail(3, "支付密码不正确");
			}
			String today = StubServer.now().substring(0, 10);
			if (today.equals(u.optString("cash_date"))) {
				throw new StubServer.Fail(4, "您今天提现过");
			}
			boolean bank = "2".equals(p.get("paytype"));
			String account = u.optString(bank ? "bankpay" : "alipay");
			if (account.length() == 0) {
				throw new StubServer.Fail(bank ? 7 : 6, "您还没有提现账号");
			}
			if (money.compareTo(new BigDecimal(u.getString("gold"))) > 0) {
				throw new StubServer.Fail(8, "提现金额超出余额");
			}
			if (money.compareTo(new BigDecimal(20)) < 0) {
				throw new StubServer.Fail("提现金额至少20元");
			}
			s.gold(u, money.negate(), (bank ? "提现到银行卡 " + u.optString("bankname") + " " : "提现到支付宝 ") + account);
			u.put("cash_date", today);
			return new JSONObject().put("gold", u.getString("gold"));
		});
		// 提现账号: the bank page sends bankpay, bankname, bank_username; the Alipay page alipay, alipay_username
		s.on("Cas", "SetBankpay", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			String[] fields = p.containsKey("alipay") ? new String[] { "alipay", "alipay_username" }
					: new String[] { "bankpay", "bankname", "bank_username" };
			String[] values = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				values[i] = StubServer.need(p, fields[i]);
			}
			for (int i = 0; i < fields.length; i++) {
				u.put(fields[i], values[i]);
			}
			return "";
		});
		// 充值: MyChargeActivity posts it only after the payment went through
		s.on("Gold", "Recharge", p -> {
			JSONObject u = s.user(StubServer.need(p, "user_id"));
			s.gold(u, money(p), "充值");
			return new JSONObject().put("gold", u.getString("gold"));
		});
	}

	/** The request's positive amount of money. */
	private static BigDecimal money(java.util.Map<String, String> p) throws StubServer.Fail {
		try {
			BigDecimal money = new BigDecimal(StubServer.need(p, "money"));
			if (money.signum() > 0 && money.scale() <= 2) {
				return money;
			}
		} catch (NumberFormatException e) {
		}
		throw new StubServer.Fail("金额不正确");
	}
}
