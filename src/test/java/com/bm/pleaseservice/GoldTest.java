/*
 * Drives the gold (coin balance) screens under Robolectric against the test server that the class
 * gets from ServerTestCase. Each test seeds balances, pay passwords and payout accounts through
 * call() and by editing server.user records. It then builds each activity from the intent the
 * previous screen started and clicks through it. Asynchronous replies are awaited with waitFor,
 * and toasts or dialogs are caught by resetting or snapshotting Robolectric's shadow state before
 * a click. Results are checked both on screen and by reading GoldDetail back from the server.
 */
package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import billing.Billing;

import com.bm.pleaseservice.activity.ApplyCashActivity;
import com.bm.pleaseservice.activity.MyChargeActivity;
import com.bm.pleaseservice.activity.MyGoldActivity;
import com.bm.pleaseservice.activity.PersonCenterActivity;
import com.bm.pleaseservice.activity.RegisManagerActivity;
import com.bm.pleaseservice.activity.SetPasswordActivity;
import com.bm.pleaseservice.activity.WithdrawAccountActivity;
import com.bm.pleaseservice.entity.GoldDetailEntity;


@RunWith(RobolectricTestRunner.class)
public class GoldTest extends ServerTestCase {

	/**
	 * Billing.setPaid is static, so a test that turns payment on would otherwise leave it on for
	 * the tests that run after it.
	 */
	@After
	public void unpaid() {
		Billing.setPaid(false);
	}

	/**
	 * Returns the server's own record for the user; the tests put pay_password into it and rely on
	 * later calls seeing that change.
	 */
	private JSONObject user(String userid) throws Exception {
		return server.user(userid);
	}

	/**
	 * Reads the balance ("gold") and the history rows ("detail") straight from the server, without
	 * going through any screen.
	 */
	private JSONObject goldDetail(String userid) throws Exception {
		return call("Gold", "GoldDetail", "user_id", userid).getJSONObject("data");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a view and waits for the toast it leads to. */
	private static String toastAfterClick(View v) {
		// Clearing first means a toast left by an earlier click cannot satisfy the wait, so the
		// returned text is the one this click caused.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks a view and waits for a new dialog. */
	private static Dialog dialogAfterClick(View v) {
		// Compared by reference: the wait ends only when a different dialog object has become the
		// latest and is showing, so a reshown earlier dialog does not count.
		Dialog before = ShadowDialog.getLatestDialog();
		v.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Takes and removes the next intent the activity started and asserts its target class, so that
	 * intent can be handed to buildActivity for the following screen.
	 */
	private static Intent next(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Opens the gold screen and waits until its balance text equals the given value, e.g. "50.00",
	 * which shows the balance reply has arrived.
	 */
	private Activity myGold(String gold) {
		Activity a = Robolectric.buildActivity(MyGoldActivity.class).setup().get();
		TextView count = a.findViewById(R.id.tv_mygold_count);
		waitFor(() -> count.getText().toString().equals(gold));
		return a;
	}

	@Test
	public void balanceAndHistory() throws Exception {
		String id = logIn("13800000001", "小王");
		// Worked numbers: a 100 recharge followed by a 30 withdrawal leaves 70.00, and the history
		// lists the withdrawal before the recharge.
		call("Gold", "Recharge", "user_id", id, "money", "100");
		user(id).put("pay_password", "123456");
		call("Cas", "SetBankpay", "user_id", id, "alipay", "wang@example.com", "alipay_username", "王五");
		call("Gold", "CashGold", "user_id", id, "money", "30", "pay_password", "123456", "paytype", "1");
		Activity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		// The centre's gold row must start MyGoldActivity; next() then supplies that intent to
		// build it.
		center.findViewById(R.id.tv_bottom_gold).performClick();

		Activity gold = Robolectric.buildActivity(MyGoldActivity.class, next(center, MyGoldActivity.class)).setup().get();
		TextView count = gold.findViewById(R.id.tv_mygold_count);
		waitFor(() -> count.getText().toString().equals("70.00"));
		// Rows come newest first: index 0 is the 30 withdrawal, index 1 the 100 recharge.
		ListAdapter rows = ((ListView) gold.findViewById(R.id.my_gb_lv)).getAdapter();
		assertEquals(2, rows.getCount());
		GoldDetailEntity cash = (GoldDetailEntity) rows.getItem(0), charge = (GoldDetailEntity) rows.getItem(1);
		assertEquals("-30.00", cash.getValue());
		assertEquals("提现到支付宝 wang@example.com", cash.getRemark());
		assertEquals("+100.00", charge.getValue());
		assertEquals("充值", charge.getRemark());
		assertEquals(16, charge.getTime().length()); // yyyy-MM-dd HH:mm
	}

	@Test
	public void withdraw() throws Exception {
		// Worked numbers: balance 50 with a bank card set; the withdraw link passes the balance as
		// the "gold" extra, and after 30 is taken 20.00 remains.
		String id = logIn("13800000002", "小张");
		call("Gold", "Recharge", "user_id", id, "money", "50");
		user(id).put("pay_password", "123456");
		call("Cas", "SetBankpay", "user_id", id, "bankpay", "6222000011112222", "bankname", "工商银行", "bank_username", "张三");
		Activity gold = myGold("50.00");
		gold.findViewById(R.id.tv_apply_cash).performClick();
		Intent intent = next(gold, ApplyCashActivity.class);
		assertEquals("50.00", intent.getStringExtra("gold"));

		Activity cash = Robolectric.buildActivity(ApplyCashActivity.class, intent).setup().get();
		assertEquals("当前金币50.00，可提现50.00元以内现金", ((TextView) cash.findViewById(R.id.tv_gold)).getText().toString());
		type(cash, R.id.apply_cash_size, "30");
		type(cash, R.id.apply_cash_pwd, "123456");
		// ll_apply_cash_mode2 picks the bank-card payout, so the history remark names the bank
		// card rather than the alipay account.
		cash.findViewById(R.id.ll_apply_cash_mode2).performClick();
		Dialog result = dialogAfterClick(cash.findViewById(R.id.tv_right_btn));

		assertTrue(withText(result.getWindow().getDecorView(), "您的现金1-3个工作日会到账，同时您的金币会减少等同的数额，请注意查收信息") != null);
		JSONObject detail = goldDetail(id);
		assertEquals("20.00", detail.getString("gold"));
		JSONObject row = detail.getJSONArray("detail").getJSONObject(0);
		assertEquals("-30.00", row.getString("value"));
		assertEquals("提现到银行卡 工商银行 6222000011112222", row.getString("remark"));
		// Closing the result dialog finishes the withdrawal screen.
		withText(result.getWindow().getDecorView(), "关闭").performClick();
		assertTrue(cash.isFinishing());
	}

	@Test
	public void withdrawalAccounts() throws Exception {
		// The alipay form is saved first and returns RESULT_OK; the bank form then refuses a
		// submit without an account number and stays open until one is typed. Both accounts end up
		// on the server's user record.
		String id = logIn("13800000003", "小刘");
		Activity cash = Robolectric.buildActivity(ApplyCashActivity.class, new Intent().putExtra("gold", "0.00")).setup().get();
		cash.findViewById(R.id.tv_myaccount).performClick();
		Intent intent = next(cash, WithdrawAccountActivity.class);

		Activity alipay = Robolectric.buildActivity(WithdrawAccountActivity.class, intent).setup().get();
		type(alipay, R.id.et_zhifubao_account, "liu@example.com");
		type(alipay, R.id.et_zhifubao_name, "刘六");
		assertEquals("提现账号保存成功", toastAfterClick(alipay.findViewById(R.id.btn_zhifubao_submit)));
		assertTrue(alipay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(alipay).getResultCode());

		// The same intent is reused for a second screen, and ll_title2 switches it to the
		// bank-card form.
		Activity bank = Robolectric.buildActivity(WithdrawAccountActivity.class, intent).setup().get();
		bank.findViewById(R.id.ll_title2).performClick();
		type(bank, R.id.et_bank_bankname, "建设银行");
		type(bank, R.id.et_bank_name, "刘六");
		assertEquals("请完整填写账户信息", toastAfterClick(bank.findViewById(R.id.btn_bank_submit)));
		assertFalse(bank.isFinishing());
		type(bank, R.id.et_bank_accout, "6217000033334444");
		assertEquals("提现账户已提交", toastAfterClick(bank.findViewById(R.id.btn_bank_submit)));
		assertTrue(bank.isFinishing());

		JSONObject u = user(id);
		assertEquals("liu@example.com", u.getString("alipay"));
		assertEquals("刘六", u.getString("alipay_username"));
		assertEquals("6217000033334444", u.getString("bankpay"));
		assertEquals("建设银行", u.getString("bankname"));
		assertEquals("刘六", u.getString("bank_username"));
	}

	@Test
	public void recharge() throws Exception {
		// With Billing marked paid, a 50 recharge through the screens succeeds and shows up on the
		// server as a +50.00 row.
		String id = logIn("13800000004", "小陈");
		Billing.setPaid(true);
		Activity gold = myGold("0.00");
		gold.findViewById(R.id.tv_my_charge).performClick();

		Activity charge = Robolectric.buildActivity(MyChargeActivity.class, next(gold, MyChargeActivity.class)).setup().get();
		type(charge, R.id.et_charge_gold, "50");
		assertEquals("充值成功", toastAfterClick(charge.findViewById(R.id.btn_charge)));
		assertTrue(charge.isFinishing());
		JSONObject detail = goldDetail(id);
		assertEquals("50.00", detail.getString("gold"));
		assertEquals("+50.00", detail.getJSONArray("detail").getJSONObject(0).getString("value"));
	}

	@Test
	public void rechargeAndWithdrawFromTheSignUpManager() throws Exception {
		// The sign-up manager screen offers the same recharge and withdraw links; this test gives
		// the user no gold, so the withdraw intent carries "0.00".
		logIn("13800000001", "小王");
		Activity manager = Robolectric.buildActivity(RegisManagerActivity.class).setup().get();
		manager.findViewById(R.id.tv_my_charge).performClick();
		next(manager, MyChargeActivity.class);
		manager.findViewById(R.id.tv_apply_cash).performClick();
		assertEquals("0.00", next(manager, ApplyCashActivity.class).getStringExtra("gold"));
	}

	@Test
	public void cashGoldStatusesShownByTheScreen() throws Exception {
		// Each submit meets one refusal in turn: malformed amount, no pay password, wrong
		// password, no alipay account (status 6), no bank account (status 7), amount over balance,
		// then a second withdrawal on the same day.
		String id = logIn("13800000005", "小赵");
		call("Gold", "Recharge", "user_id", id, "money", "50");
		// the screen was opened when the balance looked higher: the server's own balance decides
		Activity cash = Robolectric.buildActivity(ApplyCashActivity.class, new Intent().putExtra("gold", "100")).setup().get();
		View submit = cash.findViewById(R.id.tv_right_btn);
		// Both "." and "10" get the same refusal toast.
		type(cash, R.id.apply_cash_size, ".");
		assertEquals("不合法金额", toastAfterClick(submit));
		type(cash, R.id.apply_cash_size, "10");
		assertEquals("不合法金额", toastAfterClick(submit));

		type(cash, R.id.apply_cash_size, "30");
		type(cash, R.id.apply_cash_pwd, "123456");
		Dialog noPassword = dialogAfterClick(submit);
		assertTrue(withText(noPassword.getWindow().getDecorView(), "您还未设置支付密码") != null);
		withText(noPassword.getWindow().getDecorView(), "设置支付密码").performClick();
		next(cash, SetPasswordActivity.class);

		// The pay password is set on the server while the field still holds 123456, so the next
		// submit fails the password check.
		user(id).put("pay_password", "654321");
		assertEquals("支付密码不正确", toastAfterClick(submit));

		type(cash, R.id.apply_cash_pwd, "654321");
		Dialog noAlipay = dialogAfterClick(submit); // status 6
		withText(noAlipay.getWindow().getDecorView(), "提交资料").performClick();
		// The account button in that dialog starts the next screen for a result with request code
		// 11.
		assertEquals(11, shadowOf(cash).getNextStartedActivityForResult().requestCode);
		cash.findViewById(R.id.ll_apply_cash_mode2).performClick();
		Dialog noBank = dialogAfterClick(submit); // status 7
		assertTrue(withText(noBank.getWindow().getDecorView(), "你还没有提现账号，请在提现账号提交资料。") != null);

		call("Cas", "SetBankpay", "user_id", id, "bankpay", "6222000055556666", "bankname", "农业银行", "bank_username", "赵七");
		// Worked numbers: the server balance is 50 although the screen was given 100, so 80 is
		// over balance; 30 then succeeds, leaving 20.00, and a further 20 is refused as a same-day
		// repeat.
		type(cash, R.id.apply_cash_size, "80");
		assertEquals("提现金额超出余额，请重新输入", toastAfterClick(submit));
		type(cash, R.id.apply_cash_size, "30");
		dialogAfterClick(submit);
		type(cash, R.id.apply_cash_size, "20");
		assertEquals("您今天提现过", toastAfterClick(submit));

		// Two history rows remain: the 50 recharge and the single withdrawal of 30.
		JSONObject detail = goldDetail(id);
		assertEquals("20.00", detail.getString("gold"));
		assertEquals(2, detail.getJSONArray("detail").length());
	}

	@Test
	public void unpaidRechargeLeavesGoldAsItWas() throws Exception {
		// With billing unpaid the charge screen refuses even a prefilled amount, and an empty
		// amount is refused too; the screen stays open throughout.
		String id = logIn("13800000006", "小孙");
		Billing.setPaid(false);
		// The "gold" extra prefills the amount field, here with "30".
		Activity charge = Robolectric.buildActivity(MyChargeActivity.class, new Intent().putExtra("gold", "30")).setup().get();
		assertEquals("30", ((EditText) charge.findViewById(R.id.et_charge_gold)).getText().toString());
		assertEquals("支付未完成", toastAfterClick(charge.findViewById(R.id.btn_charge)));
		type(charge, R.id.et_charge_gold, "");
		assertEquals("请输入充值金额", toastAfterClick(charge.findViewById(R.id.btn_charge)));
		assertFalse(charge.isFinishing());

		// A negative recharge sent straight to the server gets status 1, and the balance stays
		// 0.00 with no history rows.
		assertEquals(1, call("Gold", "Recharge", "user_id", id, "money", "-5").getInt("status"));
		JSONObject detail = goldDetail(id);
		assertEquals("0.00", detail.getString("gold"));
		assertEquals(0, detail.getJSONArray("detail").length());
	}
}
