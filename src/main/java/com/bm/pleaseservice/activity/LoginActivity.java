/*
 * Signs the user in with phone and password, or hands off to QQ, Sina Weibo or Renren
 * authorization. The phone login is a signed POST; on status 0, ok builds a User from data and
 * stores it through App.setLoginUser. It then logs into the chat service with the same phone and
 * password, and only success there opens MainActivity. The progress dialog shown by login stays up
 * across both steps and is closed on every exit path. The third-party flows report back through
 * this activity as an AsynRequstLogin and end in thirdLogin, which opens RegisterNextActivity.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import com.bm.pleaseervice.listener.AsynRequstLogin;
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
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.param.GetLoginUserParam;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.tauth.Tencent;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面：手机号密码登录，QQ、新浪微博、人人网第三方登录
 */
@InjectLayer(value = R.layout.act_login, parent = R.id.fl_contain)
public class LoginActivity extends BaseActivity implements AsynRequstLogin {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_SCOPE = "all";
	private static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Weibo authorization is given this redirect URL, and OAuth2 requires it to match the one
	 * registered for the app key.
	 */
	private static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SINA_SCOPE = "all";

	@InjectAll
	Views views;

	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	private User loginUser;
	/**
	 * Kept after validation because loginToEMChat reuses the same credentials for the chat login.
	 */
	private String mobile, password;
	/**
	 * Created on the first QQ login and reused afterwards.
	 */
	private Tencent mTencent;

	@InjectInit
	public void init() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		showTopTitle("登录");
		showRightText("注册");
		hideLeftImg();
		views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
	}

	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Both fields are trimmed before the empty checks and before being sent; the phone is
			// checked first, so at most one message shows per tap.
			mobile = views.et_login_mobile.getText().toString().trim();
			password = views.et_login_pwd.getText().toString().trim();
			if (mobile.length() <= 0) {
				toastMgr.display("请输入手机号", 2);
			} else if (password.length() <= 0) {
				toastMgr.display("请输入密码", 2);
			} else {
				login();
			}
			break;
		case R.id.tv_forget_pwd:
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("TAG", "0");
			startActivity(intent);
			break;
		case R.id.tv_login_qq:
			loginByQQ();
			break;
		case R.id.tv_login_sina:
			loginBySina();
			break;
		case R.id.tv_login_renren:
			loginByRenren();
			break;
		default:
			break;
		}
	}

	/**
	 * 登录接口
	 */
	private void login() {
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasLogin" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "Login");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("phone", mobile);
		postParams.put("password", password);
		postParams.put("device_type", "android");
		// The push SDK's registration ID is sent as device_no alongside device_type.
		postParams.put("device_no", JPushInterface.getRegistrationID(this));

		InternetConfig config = new InternetConfig();
		// Key 0 is the only key used here, and ok does not check it.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String jsonString = entry.getContentAsString();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Status 0 is success; any other value closes the progress dialog and shows the
			// server's msg.
			int status = jsonObject.getInt("status");
			if (status == 0) {
				JSONObject obj = JSONTool.getJsonObject(jsonObject, "data");
				loginUser = new User();
				// age is copied only when the returned string is non-empty, otherwise User keeps
				// its own default.
				if (!JSONTool.getString(obj, "age").isEmpty()) {
					loginUser.setAge(JSONTool.getString(obj, "age"));
				}
				loginUser.setAvatar(JSONTool.getString(obj, "avatar"));
				loginUser.setNickname(JSONTool.getString(obj, "nickname"));
				loginUser.setIs_certificate(JSONTool.getInt(obj, "is_certificate"));
				loginUser.setPay_type(JSONTool.getString(obj, "pay_type"));
				loginUser.setGold(JSONTool.getString(obj, "gold"));
				loginUser.setUserid(JSONTool.getString(obj, "userid"));
				loginUser.setUsername(JSONTool.getString(obj, "username"));
				// is_certificate is read twice: as an int for setIs_certificate and as a string
				// for setIs_RealName.
				loginUser.setIs_RealName(JSONTool.getString(obj, "is_certificate"));
				loginUser.setGender(JSONTool.getInt(obj, "gender"));
				loginUser.setIs_Gag(JSONTool.getString(obj, "forbid_message"));
				loginUser.setPhone(JSONTool.getString(obj, "phone"));
				if (loginUser.getPhone() == null
						|| loginUser.getPhone().length() <= 0) { // 如果手机号没有返回，用用户名
					loginUser.setPhone(loginUser.getUsername());
				}
				// Stored before the chat login, so App.getLoginUser already returns this user even
				// if that login then fails.
				App.setLoginUser(loginUser);
				loginToEMChat(loginUser.getNickname());
			} else {
				dialogHelper.dismissProcessDialog();
				toastMgr.display(jsonObject.getString("msg"), 2);
			}
		} catch (JSONException e) {
			// A malformed body still closes the progress dialog, but no message is shown.
			dialogHelper.dismissProcessDialog();
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		Log.e("json", entry.toString());
		toastMgr.display("网络连接失败", 2);
	}

	// 环信登陆
	private void loginToEMChat(final String nickname) {
		// The phone typed here is the chat username and the password is the same; both callbacks
		// move to the UI thread before touching dialogs or starting activities.
		EMChatManager.getInstance().login(mobile, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EMChatManager.getInstance().updateCurrentUserNick(nickname);
						dialogHelper.dismissProcessDialog();
						// Finishing the login page keeps Back in MainActivity from returning here.
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogHelper.dismissProcessDialog();
						toastMgr.display("聊天服务登录失败：" + message, 2);
					}
				});
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}
		});
	}

	/**
	 * QQ登录
	 */
	private void loginByQQ() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		}
		// The callback gets this activity as its AsynRequstLogin, which is how a completed QQ
		// login reaches thirdLogin.
		QQLoginCallBack callBack = new QQLoginCallBack(this, QQ_SCOPE, mTencent);
		callBack.setmAsynRequstLogin(this);
		mTencent.login(this, QQ_SCOPE, callBack);
	}

	/**
	 * 新浪微博登录
	 */
	private void loginBySina() {
		WeiboAuth weiboAuth = new WeiboAuth(this, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
		weiboAuth.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				// The token's uid is used to fetch the Weibo user, and SinaRequestCallBack reports
				// back through this activity.
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				SinaRequestCallBack callBack = new SinaRequestCallBack(token);
				callBack.setmAsynRequstLogin(LoginActivity.this);
				new UsersAPI(LoginActivity.this, SINA_APP_KEY, token).show(token.getUid(), callBack);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// Only authorization errors show a toast; cancelling does nothing.
				toastMgr.display("新浪微博授权失败", 2);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 人人网登录
	 */
	private void loginByRenren() {
		final RennClient rennClient = RennClient.getInstance(this);
		// The listener is set before rennClient.login, so it is in place when login succeeds; on
		// success the logged-in user is fetched asynchronously.
		rennClient.setLoginListener(new RennClient.LoginListener() {

			@Override
			public void onLoginSuccess() {
				RenrenLoginCallBack callBack = new RenrenLoginCallBack();
				callBack.setmAsynRequstLogin(LoginActivity.this);
				rennClient.getRennService().sendAsynRequest(new GetLoginUserParam(), callBack);
			}

			@Override
			public void onLoginCanceled() {
			}
		});
		rennClient.login(this);
	}

	/**
	 * 第三方授权成功：进入第三方注册（填写手机号、性别）
	 */
	@Override
	public void thirdLogin(String open_id, String name, String third_type,
			String license_id) {
		// The status extra is always true on this path, and domain carries third_type lowercased,
		// so "QQ" becomes "qq".
		Intent intent = new Intent(this, RegisterNextActivity.class);
		intent.putExtra("status", true);
		// 注册页按小写比较："qq"、"sina"、"renren"
		intent.putExtra("domain", third_type.toLowerCase());
		startActivity(intent);
	}

	class Views {
		TextView tv_top_title;
		/**
		 * tv_right_btn routes to headClick; the login button and the four text links route to
		 * onClick.
		 */
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_right_btn;
		EditText et_login_mobile, et_login_pwd;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		Button btn_login;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView tv_forget_pwd, tv_login_qq, tv_login_sina, tv_login_renren;
	}
}
