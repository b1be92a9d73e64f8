package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.bm.pleaseservice.activity.AlipayActivity;
import com.bm.pleaseservice.activity.AlterMobileActivity;
import com.bm.pleaseservice.activity.AlterPaypwdActivity;
import com.bm.pleaseservice.activity.AlterPwdActivity;
import com.bm.pleaseservice.activity.ForgetPwdActivity;
import com.bm.pleaseservice.activity.LoginActivity;
import com.bm.pleaseservice.activity.MainActivity;
import com.bm.pleaseservice.activity.PersonCenterActivity;
import com.bm.pleaseservice.activity.ProfileActivity;
import com.bm.pleaseservice.activity.RegisterActivity;
import com.bm.pleaseservice.activity.RegisterNextActivity;
import com.bm.pleaseservice.activity.SetPasswordActivity;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.Md5Tools;


@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	private JSONObject user(String phone) {
		for (JSONObject u : server.users) {
			if (u.optString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Builds the screen that the activity started last, checking that it is cls. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the screen's code button and types the SMS code the server sent for that phone and action. */
	private void askCode(Activity a, int button, int codeField, String phone, String action) {
		ShadowToast.reset();
		a.findViewById(button).performClick();
		Map<String, String> vcodes = server.vcodes;
		waitFor(() -> vcodes.containsKey(phone + "/" + action) && ShadowToast.getLatestToast() != null);
		type(a, codeField, vcodes.get(phone + "/" + action));
	}

	/** Clicks in the latest dialog the view showing this text. */
	private static void clickInDialog(String text) {
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	private String toastAfter(Runnable click) {
		ShadowToast.reset();
		click.run();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void register() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_right_btn).performClick();
		Activity reg = next(login, RegisterActivity.class);
		type(reg, R.id.et_register_mobile, "13800000001");
		askCode(reg, R.id.tv_register_mobile_code, R.id.et_register_code, "13800000001", "register");
		type(reg, R.id.et_register_pwd, "secret1");
		type(reg, R.id.et_register_pwd_again, "secret1");
		((CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
		reg.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);

		Address address = new Address(Locale.CHINA);
		address.setAdminArea("浙江省");
		address.setLocality("杭州市");
		shadowOf(LocationManagerProxy.getGeocoder(app)).setFromLocation(Arrays.asList(address));
		Activity nextStep = next(reg, RegisterNextActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(nextStep, R.id.et_register_nick_name, "小王");
		nextStep.findViewById(R.id.tv_register_female).performClick();
		type(nextStep, R.id.et_register_next_mobile, "13900000009");
		nextStep.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(nextStep).peekNextStartedActivity() != null);

		assertEquals(MainActivity.class.getName(),
				shadowOf(nextStep).getNextStartedActivity().getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = user("13800000001");
		assertEquals("小王", u.getString("nickname"));
		assertEquals(2, u.getInt("gender"));
		assertEquals("secret1", u.getString("password"));
		assertEquals("杭州市", u.getString("city_name"));
		assertEquals("13900000009", u.getString("referrer_phone"));
		assertEquals(u.getString("userid"), App.getLoginUser().getUserid());
		assertEquals("0", App.getLoginUser().getPay_type());
	}

	@Test
	public void thirdPartySignIn() throws Exception {
		int[] buttons = { R.id.tv_login_qq, R.id.tv_login_sina, R.id.tv_login_renren, R.id.tv_login_qq };
		String[] domains = { "qq", "sina", "renren", "qq" };
		String[] phones = { "13800000011", "13800000012", "13800000013", "13800000019" };
		for (int i = 0; i < buttons.length; i++) {
			app.getSharedPreferences("thirdparty_standin", Context.MODE_PRIVATE).edit()
					.putString("id", "id" + (i % 3)).putString("name", "网友" + (i % 3)).commit();
			Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(buttons[i]).performClick();
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			Intent intent = shadowOf(login).peekNextStartedActivity();
			assertTrue(intent.getBooleanExtra("status", false));
			assertEquals(domains[i], intent.getStringExtra("domain"));
			Activity nextStep = next(login, RegisterNextActivity.class);
			assertEquals(View.GONE, nextStep.findViewById(R.id.et_register_nick_name).getVisibility());
			type(nextStep, R.id.et_register_next_mymobile, phones[i]);
			nextStep.findViewById(R.id.tv_register_male).performClick();
			nextStep.findViewById(R.id.btn_login).performClick();
			waitFor(() -> shadowOf(nextStep).peekNextStartedActivity() != null);

			assertEquals(MainActivity.class.getName(),
					shadowOf(nextStep).getNextStartedActivity().getComponent().getClassName());
			assertEquals("网友" + (i % 3), App.getLoginUser().getNickname());
		}
		// the second QQ sign-in gave back the account made the first time
		assertEquals(3, server.users.size());
		assertNull(user("13800000019"));
		JSONObject u = user("13800000011");
		assertEquals(u.getString("userid"), App.getLoginUser().getUserid());
		assertEquals("id0", u.getString("thirdid"));
		assertEquals("qq", u.getString("domain"));
		assertEquals(1, u.getInt("gender"));
		assertEquals("上海市", u.getString("city_name"));
		assertEquals("renren", user("13800000013").getString("domain"));
	}

	@Test
	public void forgottenPassword() throws Exception {
		call("Cas", "Register", "phone", "13800000002", "password", "secret1", "nickname", "小李", "gender", "1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		Activity forget = next(login, ForgetPwdActivity.class);
		assertEquals(app.getString(R.string.forgetpwd_title), text(forget, R.id.tv_top_title));
		type(forget, R.id.et_register_mobile, "13800000002");
		askCode(forget, R.id.tv_register_mobile_code, R.id.et_register_code, "13800000002", "resetpassword");
		type(forget, R.id.et_register_pwd, "newpass1");
		type(forget, R.id.et_register_pwd_again, "newpass1");
		forget.findViewById(R.id.tv_right_btn).performClick();
		waitFor(() -> forget.isFinishing());

		assertEquals(0, call("Cas", "Login", "phone", "13800000002", "password", "newpass1").getInt("status"));
		assertEquals("手机号或密码错误", call("Cas", "Login", "phone", "13800000002", "password", "secret1").getString("msg"));
	}

	@Test
	public void payPasswordSetChangeAndReset() throws Exception {
		logIn("13800000003", "小张");
		Activity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		center.findViewById(R.id.ll_top_view).performClick();
		ProfileActivity profile = next(center, ProfileActivity.class);
		assertEquals("设置支付密码", text(profile, R.id.txt_alterpaypwd));

		profile.findViewById(R.id.rl_profile_6).performClick();
		IntentForResult forResult = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(1, forResult.requestCode);
		assertEquals(SetPasswordActivity.class.getName(), forResult.intent.getComponent().getClassName());
		Activity set = Robolectric.buildActivity(SetPasswordActivity.class, forResult.intent).setup().get();
		type(set, R.id.editText_o1, "123456");
		type(set, R.id.editText_o2, "123456");
		set.findViewById(R.id.tv_right_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.sp_txt_title4)) != null);
		clickInDialog(app.getString(R.string.sp_txt_title4));
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		shadowOf(profile).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		assertEquals("修改支付密码", text(profile, R.id.txt_alterpaypwd));
		assertEquals("1", App.getLoginUser().getPay_type());
		assertEquals("123456", user("13800000003").getString("pay_password"));

		profile.findViewById(R.id.rl_profile_6).performClick();
		Activity alter = next(profile, AlterPaypwdActivity.class);
		type(alter, R.id.et_old, "123456");
		type(alter, R.id.et_new, "654321");
		type(alter, R.id.et_again, "654321");
		alter.findViewById(R.id.tv_right_btn).performClick();
		waitFor(() -> alter.isFinishing());
		assertEquals("654321", user("13800000003").getString("pay_password"));

		Activity pay = Robolectric.buildActivity(AlipayActivity.class, new Intent(app, AlipayActivity.class)
				.putExtra("gold", "10")).setup().get();
		pay.findViewById(R.id.forget_password).performClick();
		Activity reset = next(pay, ForgetPwdActivity.class);
		assertEquals(app.getString(R.string.forgetpwd_title4), text(reset, R.id.tv_top_title));
		type(reset, R.id.et_register_mobile, "13800000003");
		askCode(reset, R.id.tv_register_mobile_code, R.id.et_register_code, "13800000003", "paycode");
		type(reset, R.id.et_register_pwd, "111222");
		type(reset, R.id.et_register_pwd_again, "111222");
		assertEquals("重置成功", toastAfter(() -> reset.findViewById(R.id.tv_right_btn).performClick()));
		assertEquals("111222", user("13800000003").getString("pay_password"));
		assertEquals("1", call("Cas", "Login", "phone", "13800000003", "password", "secret1")
				.getJSONObject("data").getString("pay_type"));
	}

	@Test
	public void changePasswordAndPhone() throws Exception {
		logIn("13800000004", "小赵");
		Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		profile.findViewById(R.id.rl_profile_2).performClick();
		Activity pwd = next(profile, AlterPwdActivity.class);
		type(pwd, R.id.et_alter_old, "secret1");
		type(pwd, R.id.et_alter_new, "newpass1");
		type(pwd, R.id.et_alter_again, "newpass1");
		pwd.findViewById(R.id.tv_right_btn).performClick();
		waitFor(() -> pwd.isFinishing());
		assertEquals("newpass1", user("13800000004").getString("password"));

		profile.findViewById(R.id.rl_profile_4).performClick();
		Activity mobile = next(profile, AlterMobileActivity.class);
		assertEquals("13800000004", text(mobile, R.id.tv_old_mobile));
		type(mobile, R.id.et_mobile, "13800000005");
		askCode(mobile, R.id.tv_code, R.id.et_code, "13800000005", "modifyphone");
		mobile.findViewById(R.id.tv_right_btn).performClick();
		waitFor(() -> mobile.isFinishing());
		assertEquals("13800000005", App.getLoginUser().getPhone());
		assertNull(user("13800000004"));

		App.setLoginUser(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_mobile, "13800000005");
		type(login, R.id.et_login_pwd, "newpass1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> App.getLoginUser() != null && login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小赵", App.getLoginUser().getNickname());
	}

	@Test
	public void registerMistakesShowTheirMessageAndStay() throws Exception {
		call("Cas", "Register", "phone", "13800000006", "password", "secret1", "nickname", "小钱", "gender", "1");
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_mobile, "1380000");
		assertEquals(app.getString(R.string.register_error1),
				toastAfter(() -> reg.findViewById(R.id.tv_register_mobile_code).performClick()));
		type(reg, R.id.et_register_mobile, "13800000006");
		assertEquals("该手机号已注册", toastAfter(() -> reg.findViewById(R.id.tv_register_mobile_code).performClick()));

		type(reg, R.id.et_register_mobile, "13800000007");
		askCode(reg, R.id.tv_register_mobile_code, R.id.et_register_code, "13800000007", "register");
		type(reg, R.id.et_register_pwd, "secret1");
		type(reg, R.id.et_register_pwd_again, "secret2");
		assertEquals("请阅读并同意注册协议", toastAfter(() -> reg.findViewById(R.id.btn_login).performClick()));
		((CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
		assertEquals(app.getString(R.string.register_error3), toastAfter(() -> reg.findViewById(R.id.btn_login).performClick()));
		type(reg, R.id.et_register_pwd_again, "secret1");
		type(reg, R.id.et_register_code, "000000");
		assertEquals("验证码错误", toastAfter(() -> reg.findViewById(R.id.btn_login).performClick()));
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertFalse(reg.isFinishing());
		assertNull(user("13800000007"));

		// the phone taken between the code and the profile step
		call("Cas", "Register", "phone", "13800000007", "password", "secret1", "nickname", "别人", "gender", "1");
		Activity nextStep = Robolectric.buildActivity(RegisterNextActivity.class, new Intent(app, RegisterNextActivity.class)
				.putExtra("mobile", "13800000007").putExtra("password", "secret1")).setup().get();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(nextStep, R.id.et_register_nick_name, "小孙");
		nextStep.findViewById(R.id.tv_register_male).performClick();
		assertEquals("该手机号已注册", toastAfter(() -> nextStep.findViewById(R.id.btn_login).performClick()));
		assertNull(shadowOf(nextStep).getNextStartedActivity());
	}

	@Test
	public void wrongCodesOldPasswordsAndTakenPhonesAreRefused() throws Exception {
		call("Cas", "Register", "phone", "13800000008", "password", "secret1", "nickname", "小周", "gender", "1");
		String userid = logIn("13800000009", "小吴");
		call("Cas", "SetPaymentCode", "userid", userid, "pay_password", "123456");

		Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class, new Intent(app, ForgetPwdActivity.class)
				.putExtra("TAG", "0")).setup().get();
		type(forget, R.id.et_register_mobile, "13800000010");
		assertEquals("验证码获取失败该手机号未注册",
				toastAfter(() -> forget.findViewById(R.id.tv_register_mobile_code).performClick()));
		type(forget, R.id.et_register_mobile, "13800000009");
		askCode(forget, R.id.tv_register_mobile_code, R.id.et_register_code, "13800000009", "resetpassword");
		type(forget, R.id.et_register_code, "wrong");
		type(forget, R.id.et_register_pwd, "newpass1");
		type(forget, R.id.et_register_pwd_again, "newpass1");
		assertEquals("验证码错误", toastAfter(() -> forget.findViewById(R.id.tv_right_btn).performClick()));
		assertFalse(forget.isFinishing());

		Activity pwd = Robolectric.buildActivity(AlterPwdActivity.class).setup().get();
		type(pwd, R.id.et_alter_old, "wrong1");
		type(pwd, R.id.et_alter_new, "newpass1");
		type(pwd, R.id.et_alter_again, "newpass1");
		assertEquals("原密码错误", toastAfter(() -> pwd.findViewById(R.id.tv_right_btn).performClick()));

		Activity payPwd = Robolectric.buildActivity(AlterPaypwdActivity.class).setup().get();
		type(payPwd, R.id.et_old, "000000");
		type(payPwd, R.id.et_new, "654321");
		type(payPwd, R.id.et_again, "654321");
		assertEquals("原支付密码错误", toastAfter(() -> payPwd.findViewById(R.id.tv_right_btn).performClick()));

		Activity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		type(set, R.id.editText_o1, "654321");
		type(set, R.id.editText_o2, "654321");
		assertEquals("已设置支付密码", toastAfter(() -> set.findViewById(R.id.tv_right_btn).performClick()));

		Activity mobile = Robolectric.buildActivity(AlterMobileActivity.class).setup().get();
		type(mobile, R.id.et_mobile, "13800000008");
		Md5Tools.url = "http://localhost:1/api"; // the first code request fails: the button works again
		assertEquals("网络连接失败", toastAfter(() -> mobile.findViewById(R.id.tv_code).performClick()));
		Md5Tools.url = "http://localhost:" + server.port() + "/api";
		askCode(mobile, R.id.tv_code, R.id.et_code, "13800000008", "modifyphone");
		assertEquals("该手机号已注册", toastAfter(() -> mobile.findViewById(R.id.tv_right_btn).performClick()));

		JSONObject u = user("13800000009");
		assertEquals("secret1", u.getString("password"));
		assertEquals("123456", u.getString("pay_password"));
		assertEquals("该手机号已注册", call("Cas", "ThirdPartRegister", "thirdid", "id9", "domain", "qq", "phone",
				"13800000008").getString("msg"));
		assertEquals("验证码错误", call("Cas", "ResetPaymentCode", "userid", userid, "phone", "13800000009", "vcode", "1",
				"pay_password", "1").getString("msg"));
	}
}
