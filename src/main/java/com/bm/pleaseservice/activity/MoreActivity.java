/*
 * Settings screen. At start it reads the stored version name and sends a GetMore request tagged
 * with key 1. The reply sets the push checkbox and the version text and stores the update file
 * path. Toggling the push checkbox sends SetPush with key 0, and a failed status or network error
 * puts the checkbox back. Logout asks for confirmation, finishes all activities, clears the user
 * and opens the login screen.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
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
import com.bm.pleaseservice.app.AppManager;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;

import java.util.LinkedHashMap;

import org.json.JSONObject;

@InjectLayer(value = R.layout.act_more, parent = R.id.fl_contain)
public class MoreActivity extends BaseActivity {

	class Views {
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_more_cache, rl_more_msg, rl_more_update, rl_more_help, rl_more_about;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		Button btn_more_logout;
		@InjectBinder(listeners = OnClick.class, method = "onChange")
		CheckBox cb_push, cb_cache;
		TextView tv_top_title, tv_version;

	}

	@InjectAll
	Views views;

	Intent intent;

	ToastMgr toastMgr;

	/**
	 * filepath stays null until a successful GetMore reply, so the update row does nothing before
	 * then.
	 */
	String versionInfo, filepath, size;
	
	/**
	 * Holds the push state last requested by the user or reported by the server, and is what
	 * failed SetPush replies revert from.
	 */
	boolean isChecked;

	boolean isDoing = false;

	@InjectInit
	public void init() {
		intent = new Intent();
		toastMgr = new ToastMgr(this);
		getVersionInfo();
		getMore();

		showTopTitle(R.string.more);
		hideRightText();
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
	}

	private void getVersionInfo() {
		// Falls back to an empty string when no version name has been stored.
		versionInfo = PreferenceManager.getDefaultSharedPreferences(this).getString("versionName", "");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_more_about:// 关于我们
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_more_update:// 检查更新
			if (filepath == null) {
				break;
			}
			// The server-supplied path is opened with ACTION_VIEW, so whichever app handles that
			// URI takes over.
			Uri uri = Uri.parse(filepath);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.rl_more_help:// 帮助
			intent.setClass(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more_logout:// 退出
			logout();
			break;

		default:
			break;
		}
	}

	/**
	 * 退出
	 */
	public void logout() {
		final MDialog dialog = new MDialog(this);
		dialog.setTitle("是否确定退出登录?");
		dialog.setLeftButton("确定", true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// 退出activity
				AppManager.getAppManager().finishAllActivity();
				// The user is cleared only after all activities are finished, and the login screen
				// is started from the application context.
				App.setLoginUser(null);
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
		});
		dialog.setRightButton("取消", true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void getMore() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The sign is an MD5 of "SystemGetMore" plus the Md5Tools.MD5 suffix, matching the app and
		// class parameters.
		String sign = "SystemGetMore" + Md5Tools.MD5;
		params.put("app", "System");
		params.put("class", "GetMore");
		params.put("sign", Md5Tools.encryption(sign));
		params.put("platform", "android");
		// Needs a logged-in user, since App.getLoginUser() is dereferenced directly.
		params.put("userid", App.getLoginUser().getUserid() + "");
		InternetConfig config = new InternetConfig();
		// Key 1 routes the reply to the GetMore branch in ok and err.
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, params, config, this);
	}

	/**
	 * 定义滑动按钮监听事件
	 * 
	 * @param v
	 */
	public void onChange(View v) {
		switch (v.getId()) {
		case R.id.cb_push:// 推送
			isChecked = views.cb_push.isChecked();
			// Checked sends type 0 (on) and unchecked sends 1 (off), the same mapping the server
			// uses for the push field in GetMore.
			sendHttpOfPush(isChecked ? 0 : 1);
			break;

		
		default:
			break;
		}
	}

	private void sendHttpOfPush(int type) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		String sign = "SystemSetPush" + Md5Tools.MD5;
		params.put("app", "System");
		params.put("class", "SetPush");
		params.put("sign", Md5Tools.encryption(sign));
		params.put("type", type + "");// 1为关闭，0为开启
		params.put("userid", App.getLoginUser().getUserid() + "");
		InternetConfig config = new InternetConfig();
		// Key 0 marks SetPush replies so a failure can revert the checkbox.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, params, config, this);
	}

	@InjectHttpOk
	private void ok(ResponseEntity entry) {
		int key = entry.getKey();
		String json = entry.getContentAsString();
		try {
			JSONObject object = new JSONObject(json);
			int status = object.getInt("status");
			if (status == 0) {

				switch (key) {
				case 0:
					// On success for SetPush the checkbox already shows the new state, so nothing
					// is done.
					break;
				case 1:
					JSONObject data = new JSONObject(object.get("data").toString());
					Log.e("data", data.toString());
					// push 0 means enabled, the same encoding SetPush uses.
					isChecked = data.getInt("push") == 0;
					views.cb_push.setChecked(isChecked);
					
					JSONObject jsvVersion = new JSONObject(data.getString("version"));
					String v_code = jsvVersion.getString("v_code");
					filepath = jsvVersion.getString("filepath");
					size = jsvVersion.getString("size");
					String versionText;
					// Compares the server's v_code with the stored name. Example: both "1.2" gives
					// "当前版本 beta1.2, 已是最新版本", otherwise the newer code is appended.
					if (v_code.equals(versionInfo)) {
						versionText = "当前版本 beta" + versionInfo + ", 已是最新版本";
					} else {
						versionText = "当前版本 beta" + versionInfo + ", 最新版本" + v_code;
					}
					views.tv_version.setText(versionText);
					break;
				}

			} else {

				
				switch (key) {
				case 0:
					// isChecked still holds the state just requested, so setting !isChecked
					// restores the previous one.
					views.cb_push.setChecked(!isChecked);
					break;
				case 1:

					break;
				}

				String msg = object.getString("msg");
				// The server message is shown to the user for any non-zero status, whichever
				// request failed.
				toastMgr.display(msg, 2);
				System.out.println(msg);
			}

		} catch (Exception e) {
			// Malformed JSON or missing fields are only printed, leaving the screen as it was.
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		int key = entry.getKey();

		switch (key) {
		case 0:
			// A network failure on SetPush reverts the checkbox the same way; a failed GetMore
			// leaves the default views.
			views.cb_push.setChecked(!isChecked);
			break;
		}
		
		Log.e("json", entry.toString());
		toastMgr.display(R.string.network_error, 2);
	}
}
