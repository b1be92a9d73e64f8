/*
 * Resets either the login password or the payment password with an SMS verification code, and the
 * "TAG" intent extra picks the mode ("1" means payment password). The user first taps the code
 * button, which checks the phone number, keeps it in mobile and posts a GetVcode request. The
 * header's right button then checks the two password fields and posts the reset request for the
 * chosen mode. All three requests go through FastHttpHander with keys 0, 1 and 2, and resultOk
 * switches on that key to handle each reply, while err handles any failure.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.utils.Tools;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_forgetpwd)
public class ForgetPwdActivity extends BaseActivity {

	@InjectAll
	Views views;

	/**
	 * Set when a code request is sent and cleared on every reply or failure, so repeated taps on
	 * the code button send only one request at a time.
	 */
	private boolean isDoing = false;

	/**
	 * Filled only when the code button is tapped with a number that passes
	 * Tools.checkMobileNumber; the reset request reuses this value, so later edits to the phone
	 * field are not submitted.
	 */
	private String mobile;
	private String password;

	private ToastMgr toastMgr;
	private String TAG = null;
	private DialogHelper dialogHelper;

	@InjectInit
	public void init() {

		initMenu();
	}

	private String timeText;
	/**
	 * Seconds left before the code button is enabled again; reset to 60 when the countdown ends.
	 */
	private int timeCounnt = 60;
	private Handler handler = new Handler();
	/**
	 * Disables the code button and runs a runnable once per second on the UI thread's handler,
	 * showing 60秒, 59秒 and so on while counting down.
	 */
	private void showTimer() {
		views.tv_register_mobile_code.setEnabled(false);
		Runnable runnable = new Runnable() {
			public void run() {
				timeText = timeCounnt + "秒";
				timeCounnt--;
				views.tv_register_mobile_code.setText(timeText);
				// Once the counter passes zero, the same run restores the label, so "0秒" is
				// overwritten at once. Resetting to 60 gives the next send a full countdown.
				if (timeCounnt >= 0) {
					handler.postDelayed(this, 1000);
				} else {
					handler.removeCallbacks(this);
					views.tv_register_mobile_code.setText(R.string.register_send_code);
					views.tv_register_mobile_code.setEnabled(true);
					timeCounnt = 60;
				}
			}
		};
		handler.postDelayed(runnable, 0);
	}

	private void initMenu() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		// The extra must be present, because equals is called on it here and again in
		// checkInputInfo and GetVcode. Any value other than "1" gives the login-password titles
		// plus a text link back to login.
		TAG = getIntent().getStringExtra("TAG");
		if (TAG.equals("1")) {
			showTopTitle(R.string.forgetpwd_title4);
		} else {
			showTopTitle(R.string.forgetpwd_title);
			showLeftText(R.string.login);
			hideLeftImg();
		}
		showRightText(R.string.forgetpwd_submit);
		views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		views.tv_left_title.setTextColor(Color.parseColor("#3e4450"));
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
	}

	class Views {

		EditText et_register_mobile;
		EditText et_register_code;
		/**
		 * The header title and right button go to headClick, and the code button goes to onClick,
		 * through the injection binder.
		 */
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_left_title;
		TextView tv_top_title;
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_right_btn;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView tv_register_mobile_code;
		EditText et_register_pwd;
		EditText et_register_pwd_again;

	}

	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			// The phone comes from the stored mobile field, not the edit text, so a code must have
			// been requested first.
			checkInputInfo(mobile, views.et_register_code.getText().toString().trim(), views.et_register_pwd.getText().toString().trim(), views.et_register_pwd_again.getText().toString().trim());
			break;
		case R.id.tv_left_title:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_mobile_code:
			if (!isDoing) {
				mobile = views.et_register_mobile.getText().toString().trim();
				if(Tools.checkMobileNumber(mobile)){
					dialogHelper.showProcessDialog();
					GetVcode(mobile);
				}else{
					toastMgr.display(R.string.register_error1, 2);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order: an empty password is rejected first, then a mismatch with the repeat.
	 * The verification code is not checked here and is sent as typed.
	 */
	private void checkInputInfo(String mobile, String code, String pwd, String pwdAgain) {
		if (pwd == null || pwd.length() <= 0) {
			toastMgr.display(R.string.register_error4, 2);
		} else if (!pwd.equals(pwdAgain)) {
			toastMgr.display(R.string.register_error3, 2);
		} else {
			password = pwd;
			if (TAG.equals("1")) {
				dialogHelper.showProcessDialog();
				ResetPaymentCode(mobile, code, password);
			} else {
				dialogHelper.showProcessDialog();
				ResetPassword(mobile, code, password);
			}
		}
	}

	/**
	 * 短信验证码
	 */
	private void GetVcode(String mobile) {
		isDoing = true;
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// Each request's sign hashes its app and class names joined with Md5Tools.MD5, so it
		// changes with the class being called.
		String sign = Md5Tools.encryption("CasGetVcode" + Md5Tools.MD5);
		postParams.put("app", "Cas");
		postParams.put("class", "GetVcode");
		postParams.put("sign", sign);
		postParams.put("phone", mobile);
		// The action tells which flow the code is for and follows the same TAG mode as the later
		// reset request.
		if (TAG.equals("1")) {
			postParams.put("action", "paycode");
		} else {
			postParams.put("action", "resetpassword");
		}
		InternetConfig config = new InternetConfig();
		// The key comes back in ResponseEntity and routes the reply in resultOk: 0 for code, 1 for
		// login reset, 2 for payment reset.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 重置登录密码
	 */
	private void ResetPassword(String phone, String vcode, String password) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String sign = Md5Tools.encryption("CasResetPassword" + Md5Tools.MD5);
		postParams.put("app", "Cas");
		postParams.put("class", "ResetPassword");
		postParams.put("sign", sign);
		postParams.put("phone", phone);
		postParams.put("vcode", vcode);
		postParams.put("password", password);
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 重置交易密码
	 */
	private void ResetPaymentCode(String phone, String vcode, String password) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String sign = Md5Tools.encryption("CasResetPaymentCode" + Md5Tools.MD5);
		postParams.put("app", "Cas");
		postParams.put("class", "ResetPaymentCode");
		postParams.put("sign", sign);
		// Payment mode reads the logged-in user's id, so it needs App.getLoginUser to return a
		// user.
		postParams.put("userid", App.getLoginUser().getUserid()+"");
		postParams.put("phone", phone);
		postParams.put("vcode", vcode);
		postParams.put("pay_password", password);
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@InjectHttpOk
	private void resultOk(ResponseEntity entry) {
		JSONObject jsonData;
		dialogHelper.dismissProcessDialog();
		int key = entry.getKey();
		String value = entry.getContentAsString();
		switch (key) {
		case 0:// 短信验证码
			try {
				// The reply body is URL-decoded as UTF-8 before parsing, and status 0 means
				// success.
				jsonData = new JSONObject(URLDecoder.decode(value, "utf-8"));
				int status = jsonData.getInt("status");
				String msg = jsonData.getString("msg");
				// The countdown starts only after the server accepts the request, so a failed send
				// leaves the button usable at once.
				if (status==0) {
					showTimer();
					toastMgr.display(R.string.register_msg1, 2);
					isDoing = false;
				} else {
					toastMgr.display("验证码获取失败" + msg, Toast.LENGTH_LONG);
					isDoing = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				toastMgr.display("验证码获取失败", Toast.LENGTH_LONG);
				isDoing = false;
			}

			break;
		case 1:// 忘记密码
			try {
				jsonData = new JSONObject(URLDecoder.decode(value, "utf-8"));
				int status = jsonData.getInt("status");
				String msg = jsonData.getString("msg");
				if (status==0) {
					toastMgr.display(msg, Toast.LENGTH_LONG);
					// A successful login reset closes the screen, while a failure shows the
					// server's message and stays open.
					finish();
				} else {
					toastMgr.display(msg, Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				// Parse errors here and in case 2 are only printed, with no toast to the user.
				e.printStackTrace();
			}
			break;
		case 2:// 修改交易密码
			try {
				jsonData = new JSONObject(URLDecoder.decode(value, "utf-8"));
				int status = jsonData.getInt("status");
				jsonData.getString("msg");
				if (status==0) {
					// Marks the local user's pay_type as "1" after a payment reset, and the screen
					// stays open.
					App.getLoginUser().setPay_type("1");
					toastMgr.display("重置成功", Toast.LENGTH_LONG);
				} else {
					toastMgr.display("重置失败", Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		// Any failure dismisses the dialog and clears isDoing, so the code button works again.
		dialogHelper.dismissProcessDialog();
		isDoing = false;
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());
		toastMgr.display("网络连接失败", Toast.LENGTH_LONG);
	}

}
