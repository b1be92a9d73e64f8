/*
 * Changes the logged-in user's phone number in two server steps tied together by the key on each
 * request. Tapping tv_code checks the new number against a pattern and sends a verification-code
 * request with key 0. A successful reply starts a 60-second countdown on that button. Confirm
 * sends the old number, the new number and the typed code with key 1. On success the cached login
 * user gets the new phone and the screen closes. isDoing and the disabled button keep repeated
 * code requests from overlapping.
 */
package com.bm.pleaseservice.activity;

import android.graphics.Color;
import android.os.Handler;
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
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_alter_mobile)
public class AlterMobileActivity extends BaseActivity {

	@InjectAll
	Views views;
	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	/**
	 * True while a code request is in flight. onClick ignores taps on tv_code while it is set, and
	 * both ok and err clear it.
	 */
	private boolean isDoing = false;

	/**
	 * Seconds left in the resend countdown. It is put back to 60 each time a countdown finishes.
	 */
	private int timeCounnt = 60;
	private Handler handler = new Handler();
	private String timeText;
	/**
	 * Stored when the typed number passes checkMobileNumber and a code is requested. ModifyPhone
	 * sends this value, not whatever et_mobile holds at confirm time.
	 */
	private String newMobile;
	/**
	 * Filled by getOldMobile from the logged-in user, and sent as old_phone.
	 */
	private String oldMobile;

	@InjectInit
	public void init() {
		initMenu();

	}

	private void initMenu() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		views.tv_old_mobile.setText(getOldMobile());
		showTopTitle(R.string.alter_mobile);
		showRightText(R.string.common_ok);
		showLeftText(R.string.common_cancel);
		hideLeftImg();
		views.tv_old_mobile.setText(getOldMobile());
		views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		views.tv_left_title.setTextColor(Color.parseColor("#3e4450"));
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
	}

	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_btn:
			ModifyPhone(views.et_code.getText().toString().trim());
			break;
		case R.id.tv_left_title:
			finish();
			break;

		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:
			if (!isDoing) {
				checkNewMobile(views.et_mobile.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	private String getOldMobile() {
		oldMobile = App.getLoginUser().getPhone();
		return oldMobile;
	}

	private void checkNewMobile(String mobile) {
		System.out.println(checkMobileNumber(mobile));
		if (!checkMobileNumber(mobile)) {
			toastMgr.display(R.string.register_error1, 2);
		} else {
			newMobile = mobile;
			dialogHelper.showProcessDialog();
			GetVcode();
		}
	}

	private boolean checkMobileNumber(String mobile) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	private void GetVcode() {
		isDoing = true;
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasGetVcode" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "GetVcode");
		postParams.put("action", "modifyphone");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("phone", newMobile);
		InternetConfig config = new InternetConfig();
		// Key 0 marks the code request for ok. ModifyPhone uses key 1.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	private void showTimer() {
		// Each run shows the current count, lowers it, and reschedules itself one second later
		// while the count is still 0 or more. From 60 the label runs from 60秒 down to 0秒. On the
		// run that shows 0 the count drops to -1, so the label at once returns to the send-code
		// text, the view is enabled again and the count reset.
		views.tv_code.setEnabled(false);
		Runnable update_thread = new Runnable() {
			public void run() {
				timeText = timeCounnt + "秒";
				timeCounnt--;
				views.tv_code.setText(timeText);
				if (timeCounnt >= 0) {
					handler.postDelayed(this, 1000);
				} else {
					handler.removeCallbacks(this);
					views.tv_code.setText(R.string.register_send_code);
					views.tv_code.setEnabled(true);
					timeCounnt = 60;
				}
			}
		};

		handler.postDelayed(update_thread, 0);
	}

	private void ModifyPhone(String code) {
		String mobile = views.et_mobile.getText().toString().trim();
		// The field is only checked for being empty. The request carries newMobile and oldMobile,
		// not this text.
		if (mobile == null || mobile.length() <= 0) {
			toastMgr.display("手机号不能为空", 2);
			return;
		} else {
			dialogHelper.showProcessDialog();
			LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
			String md5 = "CasModifyPhone" + Md5Tools.MD5;
			postParams.put("app", "Cas");
			postParams.put("class", "ModifyPhone");
			postParams.put("sign", Md5Tools.encryption(md5));
			postParams.put("old_phone", oldMobile);
			postParams.put("new_phone", newMobile);
			postParams.put("vcode", code);
			InternetConfig config = new InternetConfig();
			config.setKey(1);
			FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
		}
	}

	@InjectHttpOk
	private void ok(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		try {
			// The body is parsed directly, without URL-decoding. Any parse error is caught and
			// only printed.
			JSONObject jsonObject = new JSONObject(jsonString);
			int status = jsonObject.getInt("status");
			// Status 0 on key 0 means the code was sent: the countdown starts and isDoing is
			// cleared, and from then on the disabled tv_code blocks repeat taps. Status 0 on key 1
			// updates the cached login user before closing.
			if (status == 0) {
				switch (key) {
				case 0:
					showTimer();
					toastMgr.display(R.string.register_msg1, 2);
					isDoing = false;
					break;
				case 1:
					User loginUser = App.getLoginUser();
					loginUser.setPhone(newMobile);
					App.setLoginUser(loginUser);
					toastMgr.display(R.string.alter_mobile_msg, 2);
					finish();
					break;

				default:
					break;
				}
			} else {
				// isDoing is cleared so another code can be requested. The server msg is toasted
				// only for the phone change; a failed code request is just printed.
				isDoing = false;
				String err = jsonObject.getString("msg");
				System.out.println(err);
				if (key == 1) {
					toastMgr.display(err, 2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		// Clearing isDoing here lets the user retry the code request after a network failure.
		isDoing = false;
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

		TextView tv_old_mobile;
		EditText et_mobile;
		EditText et_code;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView tv_code;

	}

}
