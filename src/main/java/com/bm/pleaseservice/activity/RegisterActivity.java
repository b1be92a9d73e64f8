/*
 * Drives the first step of sign-up: request an SMS code for a mobile number, then check the
 * entered code and password before passing both to RegisterNextActivity. Clicks reach onClick() or
 * headClick() through the binders in Views. Network results arrive in ok() or err(), where the
 * InternetConfig key tells ok() which request finished: 0 for sending the code, 1 for checking it.
 * mobile is stored when the code is requested and reused by every later step.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.utils.Tools;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 注册页面
 *
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_register)
public class RegisterActivity extends BaseActivity {

	@InjectAll
	Views views;

	/**
	 * Set only when a code is requested, so verification and the next screen use the number the
	 * code was sent to, even if the field is edited later; it stays null if no code was requested.
	 */
	private String mobile;
	private String password;
	private String timeText;
	private boolean isDoing = false;
	/**
	 * Seconds left on the resend countdown; showTimer() resets it to 60 once it runs out.
	 */
	private int timeCounnt = 60;
	private Handler handler = new Handler();
	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;

	@InjectInit
	public void init() {
		initMenu();
	}

	private void initMenu() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		showTopTitle(R.string.register);
		hideRightText();
		showLeftText(R.string.login);
		hideLeftImg();
		views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		views.tv_left_title.setTextColor(Color.parseColor("#3e4450"));
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
	}

	/**
	 * 头处理事件
	 */
	@Override
	public void headClick(View v) {
		// The header's right button runs the same check as btn_login, and the left title opens the
		// login screen.
		switch (v.getId()) {
		case R.id.tv_right_btn:
			checkInputInfo(mobile, views.et_register_code.getText().toString().trim(), views.et_register_pwd
					.getText().toString().trim(), views.et_register_pwd_again.getText().toString().trim());
			break;
		case R.id.tv_left_title:
			startActivity(new Intent(this, LoginActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 默认处理事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_mobile_code:
			mobile = views.et_register_mobile.getText().toString().trim();
			// The number is checked locally before any request; on failure no dialog is shown, and
			// mobile still keeps the unchecked text.
			if (!Tools.checkMobileNumber(mobile)) {
				toastMgr.display(R.string.register_error1, 2);
			} else {
				dialogHelper.showProcessDialog();
				GetVcode(mobile);
			}
			break;
		case R.id.btn_login:
			checkInputInfo(mobile, views.et_register_code.getText().toString().trim(), views.et_register_pwd
					.getText().toString().trim(), views.et_register_pwd_again.getText().toString().trim());
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.tv_register_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 验证输入信息
	 */
	private void checkInputInfo(String mobile, String code, String pwd, String pwdAgain) {
		// Checks run in order and only the first problem is reported: agreement box, empty
		// password, length outside 6 to 16, then mismatch. A 5-character password, for example,
		// fails the length check even when both fields match. The code is not checked locally;
		// GetVerify sends it to the server.
		if (!views.cb_agreement.isChecked()) {
			toastMgr.display("请阅读并同意注册协议", 2);
		} else if (pwd == null || pwd.length() <= 0) {
			toastMgr.display(R.string.register_error4, 2);
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			toastMgr.display(R.string.register_error5, 2);
		} else if (!pwd.equals(pwdAgain)) {
			toastMgr.display(R.string.register_error3, 2);
		} else {
			password = pwd;
			dialogHelper.showProcessDialog();
			GetVerify(code);
		}
	}

	/**
	 * 获取验证码
	 */
	private void GetVcode(String mobile) {
		isDoing = true;
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		
		String md5 = "CasGetVcode"+Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "GetVcode");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("phone", mobile);
		
		InternetConfig config=new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url,postParams,config,this);
	}

	/**
	 * 验证码获取倒计时
	 */
	private void showTimer() {
		// Disabled first so that another code request cannot start a second countdown while this
		// one runs.
		views.tv_register_mobile_code.setEnabled(false);
		// Each tick shows the current count and then decrements it, so the label runs from 60 down
		// to 0 over 61 ticks one second apart. When timeCounnt reaches -1, the button is
		// re-enabled, its text is restored and the counter goes back to 60.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				timeText = timeCounnt + "秒";
				timeCounnt--;
				views.tv_register_mobile_code.setText(timeText);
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

	/**
	 * 验证验证码
	 * @param code
	 */
	private void GetVerify(String code) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();

		String md5 = "CasGetVerify"+Md5Tools.MD5;
		
		postParams.put("app", "Cas");
		postParams.put("class", "GetVerify");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("phone", mobile);
		postParams.put("vcode", code);
		
		InternetConfig config=new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url,postParams,config,this);
	}

	@InjectHttpOk
	private void ok(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Log.e("jsonObject", jsonObject.toString());
			int status = jsonObject.getInt("status");
			if (status == 0) {
				switch (key) {
				case 0:
					// The countdown starts only after the server accepts the code request, not
					// when the button is tapped.
					showTimer();
					toastMgr.display(R.string.register_msg1, 2);
					isDoing = false;
					break;
				case 1:
					toNextStep();
					break;
				default:
					break;
				}
			} else {
				String msg = jsonObject.getString("msg");
				System.out.println(msg);
				// Server messages are shown for both known keys; other keys are only printed.
				if (key == 1 || key == 0) {
					toastMgr.display(msg, 2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		Log.e("json", entry.toString());
		toastMgr.display(R.string.network_error, 2);
	}

	/**
	 * 进入下一步，完善资料
	 */
	private void toNextStep() {
		// The password is passed on as entered, after the checks in checkInputInfo(); finish()
		// removes this screen from the back stack.
		Intent intent = new Intent(this, RegisterNextActivity.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("password", password);
		startActivity(intent);
		finish();
	}

	class Views {
		TextView tv_top_title;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		TextView tv_register_mobile_code;
		EditText et_register_mobile, et_register_code, et_register_pwd, et_register_pwd_again;
		@InjectBinder(listeners = { OnClick.class }, method = "headClick")
		TextView tv_right_btn;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		TextView tv_register_login;

		CheckBox cb_agreement;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		Button btn_login;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		TextView tv_agreement;

		@InjectBinder(listeners = { OnClick.class }, method = "headClick")
		TextView tv_left_title;

	}
}
