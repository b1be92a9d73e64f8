/*
 * Registration step that collects a nickname, gender and optional referrer phone, then registers
 * the account either with the phone and password passed in the starting intent or, when the
 * intent's "status" flag is set, through a third-party account using a phone typed here. A
 * location request fills city in the background for the request's city field. Every HTTP reply
 * arrives in ok, which branches on the request key: 0 is the plain registration and triggers login
 * (key 1), while 1 and 2 build the logged-in User. Both login paths then call loginToEMChat, which
 * loads conversations and opens MainActivity.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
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
import com.bm.pleaseervice.listener.QQLoginCallBack;
import com.bm.pleaseervice.listener.RenrenLoginCallBack;
import com.bm.pleaseervice.listener.SinaRequestCallBack;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.JSONTool;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(value = R.layout.act_register_next, parent = R.id.fl_contain)
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class RegisterNextActivity extends BaseActivity implements AMapLocationListener {

	class Views {

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		Button btn_login;

		EditText et_register_nick_name;
		EditText et_register_next_mymobile;
		EditText et_register_next_mobile;
		RadioButton rb_register_male;
		RadioButton rb_register_female;
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_right_btn;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView tv_register_male, tv_register_female, tv_register_login;
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_left_title; // 页头左边按钮
		TextView tv_top_title;
	}
	
	@InjectAll
	Views views;
	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	private Intent intent;
	private User loginUser;
	/**
	 * True only when the starting intent has "status" set; it chooses the third-party branch in
	 * the click handlers and the fixed chat password in loginToEMChat.
	 */
	private boolean third_status = false;
	String nickname, mobile, nmobile, password;
	/**
	 * Starts empty and is filled by onLocationChanged; the register paths replace an empty value
	 * with a fixed city name before sending.
	 */
	String city = "";
	/**
	 * Sent as 1 for male and 2 for female; both click handlers write it before any request is
	 * built.
	 */
	int gender = 0;
	ProgressDialog dialog;

	/** 定位 */
	LocationManagerProxy locationManager;

	@InjectInit
	public void init() {
		// Kept as a field because the registration extras are read again on each click, and
		// because loginToEMChat reuses this same Intent object to start MainActivity.
		intent = getIntent();
		toastMgr = new ToastMgr(this);
		// 头部文字
		showTopTitle(R.string.register);// 设置标题
		hideRightText();
		showLeftText(R.string.login);
		hideLeftImg();

		views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		views.tv_left_title.setTextColor(Color.parseColor("#3e4450"));
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));

		// 获取定位
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork,
				-1, 200, this);

		dialogHelper = new DialogHelper(this);
		// This progress dialog stays up until the first location fix arrives and onLocationChanged
		// dismisses it.
		dialogHelper.startProgressDialog(6);

		// In third-party mode the user must type a phone, so that field is shown. In plain mode
		// the phone and password come from the previous screen and the field is hidden.
		if (intent.getBooleanExtra("status", false)) {
			third_status = intent.getBooleanExtra("status", false);
			views.et_register_next_mymobile.setVisibility(View.VISIBLE);
		} else {
			mobile = intent.getStringExtra("mobile");
			password = intent.getStringExtra("password");
			views.et_register_next_mymobile.setVisibility(View.GONE);
		}
		if (third_status) {
			// The nickname field is hidden in third-party mode.
			views.et_register_nick_name.setVisibility(View.GONE); // 判断第三方登陆
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops location updates before the proxy is destroyed, so this activity gets no callbacks
		// after it is gone.
		locationManager.removeUpdates(this);
		locationManager.destroy();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void headClick(View headView) {
		switch (headView.getId()) {
		case R.id.tv_right_btn:
			// Both fields are read every time, and mobile is overwritten again below for the plain
			// path.
			nickname = views.et_register_nick_name.getText().toString().trim();
			mobile = views.et_register_next_mymobile.getText().toString()
					.trim();
			
			if(nickname == null || nickname.length() <= 0){
				toastMgr.display(R.string.register_hint_text5, 2);
				return;
			}
			nmobile = views.et_register_next_mobile.getText().toString()
					.trim();

			// Here, unlike onClick, there is no check that a gender is selected. With neither
			// radio checked the value becomes 2.
			gender = views.rb_register_male.isChecked() ? 1 : 2;

			if (!third_status) {
				mobile = intent.getStringExtra("mobile");
				password = intent.getStringExtra("password");
				register();
			} else {// 第三方注册
				if (mobile == null || mobile.isEmpty()) {
					System.out.println(toastMgr == null);
					toastMgr.display(R.string.register_hint_text1, 2);
					return;
				}
				
				// Empty means no location fix has arrived yet, so a fixed city name is sent
				// instead.
				if (city.equals("")) {
				    city = "上海市";
			    }
				
				// Each domain takes its id and name from the static fields of its login callback
				// class. A domain other than the three listed sends no request.
				String domain = intent.getStringExtra("domain");
				if (domain.equals("qq")) {
					thirdRegiste(QQLoginCallBack.id, QQLoginCallBack.name,
							domain, city);
				} else if (domain.equals("sina")) {
					thirdRegiste(SinaRequestCallBack.id,
							SinaRequestCallBack.name, domain, city);
				} else if (domain.equals("renren")) {
					thirdRegiste(RenrenLoginCallBack.id,
							RenrenLoginCallBack.name, domain, city);
				}
			}

			break;
		case R.id.tv_left_title:
			startActivity(new Intent(this, LoginActivity.class));
			break;

		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			nickname = views.et_register_nick_name.getText().toString().trim();
			mobile = views.et_register_next_mymobile.getText().toString()
					.trim();
			nmobile = views.et_register_next_mobile.getText().toString()
					.trim();
			// Reset so an earlier click's value is not kept if the gender check below returns
			// early.
			gender = 0;
			
			// Only this handler refuses to continue when no gender is selected. headClick lets
			// that case through as 2.
			if(!views.rb_register_male.isChecked() && !views.rb_register_female.isChecked()){
				toastMgr.display("请选择性别", 2);
				return;
			}
			
			gender = views.rb_register_male.isChecked() ? 1 : 2;
			
			if (!third_status) {
				// The nickname is only required on the plain path, because the third-party screen
				// hides that field.
				if(nickname == null || nickname.length() <= 0){
					toastMgr.display(R.string.register_hint_text5, 2);
					return;
				}
				// The typed my-mobile value is replaced by the phone and password from the intent,
				// since the plain path hides that field.
				mobile = intent.getStringExtra("mobile");
				password = intent.getStringExtra("password");
				register();
			} else {// 第三方注册
				if (mobile == null || mobile.isEmpty()) {
					System.out.println(toastMgr == null);
					toastMgr.display(R.string.register_hint_text1, 2);
					return;
				}
				if (city.equals("")) {
				    city = "上海市";
			    }
				
				String domain = intent.getStringExtra("domain");
				if (domain.equals("qq")) {
					thirdRegiste(QQLoginCallBack.id, QQLoginCallBack.name,
							domain, city);
				} else if (domain.equals("sina")) {
					thirdRegiste(SinaRequestCallBack.id,
							SinaRequestCallBack.name, domain, city);
				} else if (domain.equals("renren")) {
					thirdRegiste(RenrenLoginCallBack.id,
							RenrenLoginCallBack.name, domain, city);
				}
			}
			break;

		case R.id.tv_register_male:
			// Tapping the label toggles its radio button's checked state.
			if (views.rb_register_male.isChecked()) {
				views.rb_register_male.setChecked(false);
			} else {
				views.rb_register_male.setChecked(true);
			}
			break;
		case R.id.tv_register_female:
			if (views.rb_register_female.isChecked()) {
				views.rb_register_female.setChecked(false);
			} else {
				views.rb_register_female.setChecked(true);
			}
			break;
		case R.id.tv_register_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void checkInputInfo() {
		nickname = views.et_register_nick_name.getText().toString().trim();
		mobile = views.et_register_next_mymobile.getText().toString()
				.trim();

		if (nickname == null || nickname.length() <= 0) {
			toastMgr.display(R.string.register_hint_text5, 2);
			return;
		}

		if (mobile.isEmpty() || mobile == null) {
			toastMgr.display(R.string.register_hint_text1, 2);
			return;
		}
		nmobile = views.et_register_next_mobile.getText().toString().trim();
		dialogHelper.showProcessDialog();

		if (!third_status) {

			mobile = intent.getStringExtra("mobile");
			password = intent.getStringExtra("password");
			gender = views.rb_register_male.isChecked() ? 1 : 2;

			register();
		} else {// 第三方注册
			// This compares references, not contents, unlike the equals() checks in the click
			// handlers.
			if (city == "") {
				city = "上海市";
			}
			intent.getStringExtra("domain");
		}

	}

	/**
	 * 注册
	 */
	@SuppressLint("NewApi")
	private void register() {
		// The map keeps insertion order, so the fields are posted in the order they are put.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("app", "Cas");
		params.put("class", "Register");
		// The sign is the Md5Tools hash of the action name joined with Md5Tools.MD5. login and
		// thirdRegiste build theirs the same way with their own action names.
		params.put("sign", Md5Tools.encryption("CasRegister" + Md5Tools.MD5));
		params.put("phone", mobile);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("gender", String.valueOf(gender));
		params.put("device_type", "android");
		// This repeats the empty-city fallback because this method can be reached before any
		// location fix.
		if(city.isEmpty())
			city = "上海市";
		params.put("city_name", city);
		// The push registration id identifies this device to the server.
		params.put("device_no", JPushInterface.getRegistrationID(this));

		// The referrer is optional and is only sent when its field has text.
		if (nmobile != null && nmobile.length() > 0) {
			params.put("referrer_phone", nmobile);
		}
		// Uses the default config instead of setting a key, and ok handles this reply as case 0.
		FastHttpHander.ajax(Md5Tools.url, params, InternetConfig.defaultConfig(), this);

	}
	
	@SuppressLint("NewApi")
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		// The key is the number set on the request's InternetConfig: 1 for login, 2 for
		// third-party registration, and 0 for the plain register request.
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		System.out.println(jsonString);

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int status = jsonObject.getInt("status");

			// Status 0 means success. Any other status shows the server's msg and closes the
			// process dialog.
			if (status == 0) {
				JSONObject obj = JSONTool.getJsonObject(jsonObject, "data");
				switch (key) {
				// 第三方注册
				case 2:
					loginUser = new User();

					// The third-party reply is copied field by field into a new User, which is
					// stored in App straight away.
					String id = JSONTool.getString(obj, "userid");
					loginUser.setUserid(id);

					String realname = JSONTool.getString(obj, "realname");
					loginUser.setRealname(realname);

					String nickname = JSONTool.getString(obj, "nickname");
					loginUser.setNickname(nickname);

					String user_lv_name = JSONTool.getString(obj,
							"user_lv_name");
					loginUser.setUser_lv_name(user_lv_name);

					String phone = JSONTool.getString(obj, "phone");
					loginUser.setUsername(phone);
					loginUser.setPhone(phone);

					int geder;
					// An empty gender string becomes 0. Otherwise the text is parsed, so "2" gives
					// 2.
					if (JSONTool.getString(obj, "gender").isEmpty()) {
						geder = 0;
					} else {
						geder = Integer
								.valueOf(JSONTool.getString(obj, "gender"));
					}
					loginUser.setGender(geder);

					String avatar = JSONTool.getString(obj, "avatar");
					loginUser.setAvatar(avatar);

					String constellation = JSONTool.getString(obj,
							"constellation");
					loginUser.setConstellation(constellation);

					String age = JSONTool.getString(obj, "age");
					loginUser.setAge(age);

					String number = JSONTool.getString(obj, "number");
					loginUser.setNumber(number);

					String forbid_message = JSONTool.getString(obj,
							"forbid_message");
					loginUser.setIs_Gag(forbid_message);

					String is_certificate = JSONTool.getString(obj,
							"is_certificate");
					loginUser.setIs_RealName(is_certificate);

					String pay_type = JSONTool.getString(obj, "pay_type");
					loginUser.setPay_type(pay_type);

					App.setLoginUser(loginUser);

					// The chat login uses the phone the server returned rather than the typed one.
					mobile = loginUser.getUsername();
					
					loginToEMChat(App.getLoginUser().getNickname());

					break;
				// 注册
				case 0:
					toastMgr.display("注册成功", 2);
					// Registration alone does not log in. This sends the login request, and its
					// reply comes back here under key 1.
					login();
					
					break;
				// This is the login reply. Unlike case 2, the User is only put into App once the
				// conversations have loaded in loginToEMChat.
				case 1:
					loginUser = new User();
					if (!JSONTool.getString(obj, "age").isEmpty()) {
						loginUser.setAge(JSONTool.getString(obj, "age"));
					}
					loginUser.setAvatar(JSONTool.getString(obj, "avatar"));
					loginUser.setNickname(JSONTool.getString(obj, "nickname"));

					loginUser.setIs_certificate(JSONTool.getInt(obj,
							"is_certificate"));
					loginUser.setPay_type(JSONTool.getString(obj, "pay_type"));
					loginUser.setGold(JSONTool.getString(obj, "gold"));
					if (!JSONTool.getString(obj, "userid").isEmpty()) {
					}
					loginUser.setUserid(JSONTool.getString(obj, "userid"));

					if (!JSONTool.getString(obj, "userid").isEmpty()) {
					}
					loginUser.setUserid(JSONTool.getString(obj, "userid"));
					loginUser.setUsername(JSONTool.getString(obj, "username"));
					loginUser.setIs_RealName(JSONTool.getString(obj,
							"is_certificate"));
					loginUser.setGender(JSONTool.getInt(obj, "gender"));
					loginUser.setIs_Gag(JSONTool.getString(obj,
							"forbid_message"));
					loginUser.setPhone(JSONTool.getString(obj, "phone"));
					// When no phone comes back, the username stands in for it, so a username "abc"
					// with an empty phone gives the phone "abc".
					if (loginUser.getPhone() == null
							|| loginUser.getPhone().length() <= 0) { // 如果手机号没有返回，用用户名
						loginUser.setPhone(loginUser.getUsername());
					}
					loginToEMChat(loginUser.getNickname());
				}

			} else {
				String msg = jsonObject.getString("msg");
				toastMgr.display(msg, 2);
				System.out.println(msg);
				dialogHelper.dismissProcessDialog();
			}

		} catch (JSONException e) {
			// A malformed reply would otherwise leave the process dialog on screen.
			dialogHelper.dismissProcessDialog();
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// Any transport failure closes the dialog and shows a generic network error. The reply
		// body is only logged.
		dialogHelper.dismissProcessDialog();
		Log.e("json", entry.toString());
		toastMgr.display(R.string.network_error, 2);
	}

	/**
	 * 注册完成后登陆接口
	 */
	private void login() {
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasLogin" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "Login");
		postParams.put("sign", Md5Tools.encryption(md5));
		// These are the phone and password taken from the intent in the click handler, and the
		// same pair later logs in to chat.
		postParams.put("phone", mobile);
		postParams.put("password", password);
		postParams.put("device_type", "android");
		postParams.put("device_no", JPushInterface.getRegistrationID(this));
		Log.i("jpush", JPushInterface.getRegistrationID(this));

		InternetConfig config = new InternetConfig();
		// Key 1 tells ok to treat the reply as a login result.
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);

	}

	// 环信登陆
	public void loginToEMChat(final String nickname) {
		// Third-party accounts log in to chat with a fixed password. Plain accounts use the
		// password from the intent.
		if(third_status)
			password = "888888";
		EMChatManager.getInstance().login(mobile, password,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						Log.e(mobile, "登陆成功");
						// A failed nickname update is only logged and does not stop the login.
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(nickname);
						if (updatenick) {
							Log.e("nickname", "更新成功");

						} else {
							Log.e("nickname", "更新失败");
						}

						// The app moves to MainActivity only after the conversations have loaded.
						// A failure at this step or at login just closes the dialog and leaves the
						// user on this screen.
						EMChatManager.getInstance().loadAllConversations(
								new EMCallBack() {
									@Override
									public void onSuccess() {
										System.out.println("获取会话信息成功");
										App.setLoginUser(loginUser);
										// The registration Intent is reused, so MainActivity
										// receives the same extras this activity was started with.
										intent.setClass(RegisterNextActivity.this,
												MainActivity.class);
										startActivity(intent);
										finish();
										dialogHelper.dismissProcessDialog();
										overridePendingTransition(R.anim.push_left_in,
												R.anim.push_left_out);
									}

									@Override
									public void onError(int arg0, String arg1) {
										dialogHelper.dismissProcessDialog();
									}

									@Override
									public void onProgress(int arg0, String arg1) {
									}
								});
					}

					@Override
					public void onError(int arg0, String arg1) {
						dialogHelper.dismissProcessDialog();
					}

					@Override
					public void onProgress(int arg0, String arg1) {
					}
				});
	}

	/**
	 * 第三方注册
	 */
	public void thirdRegiste(String thirdid, String third_username,
			String domain, String city) {
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasThirdPartRegister" + Md5Tools.MD5;

		postParams.put("app", "Cas");
		postParams.put("class", "ThirdPartRegister");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("thirdid", thirdid);
		postParams.put("third_username", third_username);
		postParams.put("domain", domain);
		// The info field carries the third-party id again.
		postParams.put("info", thirdid);
		postParams.put("device_no", JPushInterface.getRegistrationID(this));
		postParams.put("device_type", "android");
		// gender and mobile must already be set by the click handler that called this method.
		postParams.put("gender", String.valueOf(gender));
		postParams.put("phone", mobile);
		postParams.put("city_name", city);
		Log.i("jpush", JPushInterface.getRegistrationID(this));
		InternetConfig config = new InternetConfig();
		// Key 2 routes the reply to the third-party branch of ok.
		config.setKey(2);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// When the fix has no city, the province name is used instead.
		if (location.getCity().isEmpty()) {
			city = location.getProvince();
		} else {
			city = location.getCity();
		}
		// This closes the dialog opened in init. Because that is the same DialogHelper, it also
		// closes any process dialog shown for a request in flight.
		dialogHelper.dismissProcessDialog();
	}

}
