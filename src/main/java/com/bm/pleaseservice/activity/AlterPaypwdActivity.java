/*
 * Changes the logged-in user's payment password. Pressing confirm runs a chain of checks in order:
 * the old password must be non-blank, then the new password must be non-blank and match the repeat
 * field. Only when all pass does AlterPaymentCode post the old and new passwords. ok closes the
 * screen on status 0 and otherwise shows the server's message. err covers network failures.
 */
package com.bm.pleaseservice.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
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
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_alter_paypwd)
public class AlterPaypwdActivity extends BaseActivity {

	@InjectAll
	Views views;

	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	/**
	 * Set during the check chain just before AlterPaymentCode runs, and read there as
	 * pay_password.
	 */
	private String payPassword;
	/**
	 * Set once the old password passes the non-blank check, and sent as old_pay_password.
	 */
	private String oldPassword;

	@InjectInit
	public void init() {
		initMenu();
	}

	private void initMenu() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		showTopTitle(R.string.alter_paypwd);
		showRightText(R.string.common_ok);
		showLeftText(R.string.common_cancel);
		hideLeftImg();
		views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		views.tv_left_title.setTextColor(Color.parseColor("#3e4450"));
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
	}

	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_btn:
			checkOldPayPwd(views.et_old.getText().toString().trim());
			break;
		case R.id.tv_left_title:
			finish();
			break;

		default:
			break;
		}
	}

	private void checkOldPayPwd(String pwd) {
		// The text was already trimmed, so a password of only spaces counts as blank and stops
		// here with a toast. Otherwise the chain continues with the new password pair.
		if (pwd == null || pwd.length() <= 0) {
			toastMgr.display(R.string.alter_paypwd_error1, 2);
		} else {
			oldPassword = pwd;
			checkNewPayPwd(views.et_new.getText().toString().trim(),views.et_again.getText().toString().trim());
		}
	}

	private void checkNewPayPwd(String pwd,String pwdAgain) {
		if (pwd == null || pwd.length() <= 0) {
			toastMgr.display(R.string.alter_paypwd_error2, 2);
		} else {
			// The new password must equal the repeat exactly. For example, "1234" and "1235" show
			// error3, and no request is sent.
			if(!pwd.equals(pwdAgain)){
				toastMgr.display(R.string.alter_paypwd_error3, 2);
			}else{
				payPassword = pwd;
				dialogHelper.showProcessDialog();
				AlterPaymentCode();
			}
		}
	}

	private void AlterPaymentCode() {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// The sign hashes only the fixed app and class names plus Md5Tools.MD5, not the passwords
		// or userid.
		String md5 = "CasAlterPaymentCode" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "AlterPaymentCode");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("userid", App.getLoginUser().getUserid()+"" );
		postParams.put("old_pay_password", oldPassword);
		postParams.put("pay_password", payPassword);
		InternetConfig config = new InternetConfig();
		// This is the screen's only request, so ok does not read the key.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		String jsonString = entry.getContentAsString();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int status = jsonObject.getInt("status");
			// Status 0 confirms the change and closes the screen. Any other status toasts the
			// server's msg, and the user stays on the form to try again.
			if (status == 0) {
				toastMgr.display(R.string.alter_paypwd_msg, 2);
				finish();
			} else {
				String message = jsonObject.getString("msg");
				toastMgr.display(message, 2);
				System.out.println(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		// The progress dialog from checkNewPayPwd must be closed here as well, or it would stay up
		// after a network failure.
		dialogHelper.dismissProcessDialog();
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());
		toastMgr.display("网络连接失败", 2);
	}

	class Views {
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_right_btn;

		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_left_title;

		TextView tv_top_title;

		EditText et_old;
		EditText et_new;
		EditText et_again;

	}

}
