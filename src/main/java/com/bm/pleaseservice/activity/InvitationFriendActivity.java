/*
 * Lets the user edit an invitation message and share it through WeChat (chat or moments), Sina
 * Weibo, QQ, or the phone contacts screen. init wires up the text watcher, creates the three SDK
 * handles and fills in the message, so it must run before any click reaches onClick, which uses
 * those handles without null checks. onClick rejects an empty message, then picks one sender per
 * channel by the clicked row's id. Weibo results come back through onNewIntent into onResponse, QQ
 * results go to QQShareListener, and the WeChat path closes the activity right after sending.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

@InjectLayer(value = R.layout.act_invitation_friend, parent = R.id.fl_contain)
public class InvitationFriendActivity extends BaseActivity implements
		TextWatcher, IWeiboHandler.Response {
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_left_title;

		EditText et_content;
		// 微信联系人
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_wechat_contact;
		// 朋友圈
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_wechat_circle;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_sina_blog;

		TextView tv_word_num;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_phone_mail_list;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_qq_group;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_qq_space;
	}

	public static final String KEY_SHARE_TYPE = "key_share_type";

	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;

	private int mShareType = SHARE_CLIENT;

	@InjectAll
	Views view;

	@InjectInit
	public void init() {
		showTopTitle("邀请好友");
		showLeftText("取消");
		hideLeftImg();
		hideRightText();

		// The listener is added before the preset text is set below, so the counter also updates
		// for that text.
		view.et_content.addTextChangedListener(this);

		// These three must run here because the send methods use api, mTencent and mWeiboShareAPI
		// without checking for null.
		regToWx();
		initTencent();
		initSina();

		view.et_content
				.setText("hi，我正在使用时间当铺APP赚钱。我不仅通过时间当铺在身边兼职赚钱，还通过它免费招聘临时帮手。注册就送现金，免费使用，每天都有钱赚。你可以通过各大应用市场搜索“时间当铺”，或者点击下方的地址下载http://a.app.qq.com/o/simple.jsp?pkgname=com.bm.pleaseservice");
	};

	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title:
			finish();
			break;

		default:
			break;
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the characters left out of 160; for example, a 10-character message shows 150/160,
		// while text longer than 160 leaves the label at its last value.
		int maxNumber = 160;
		// Requires tv_word_num to hold an integer before its first slash, otherwise
		// Integer.valueOf throws NumberFormatException.
		String num = view.tv_word_num.getText().toString().split("/")[0];
		int nowNumber = Integer.valueOf(num);

		// 显示剩余可输入的字数
		if (s.length() <= maxNumber) {
			view.tv_word_num.setText((maxNumber - s.length()) + "/" + maxNumber);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void onClick(View v) {
		// Every channel is refused with a toast while the message is empty, so no sender is ever
		// called with an empty string.
		if (view.et_content.getText().toString().equals("")) {
			Toast.makeText(this, "请输入要分享的内容", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		// The second argument is the WeChat scene: 0 for the contact row and 1 for the moments
		// row.
		case R.id.rl_wechat_contact:
			sendMessageToWxCircle(view.et_content.getText().toString(), 0);
			break;
		case R.id.rl_wechat_circle:
			sendMessageToWxCircle(view.et_content.getText().toString(), 1);
			break;
		case R.id.rl_sina_blog:
			sendMessage(view.et_content.getText().toString());
			break;
		case R.id.rl_phone_mail_list:
			Intent intent = new Intent();
			// The contacts screen receives the message under the extra key Contact.
			intent.putExtra("Contact", view.et_content.getText().toString());
			intent.setClass(this, ContactActivity.class);
			startActivity(intent);
			break;
		// Both QQ rows call shareToQQ with the same text, so they build an identical share bundle.
		case R.id.rl_qq_group:
			shareToQQ(view.et_content.getText().toString());
			break;
		case R.id.rl_qq_space:
			shareToQQ(view.et_content.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Appended after the message by the WeChat and Weibo senders; shareToQQ uses its own local url
	 * instead.
	 */
	String url = "";
	private IWXAPI api;

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public void sendMessageToWxCircle(String text, int scene) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text + url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with a type-prefixed time stamp such as text12345.
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
		// The activity finishes right after handing the request to WeChat, so the user returns to
		// the previous screen rather than this one.
		finish();

	}

	private String buildTransaction(final String type) {
		// A null type yields just the milliseconds; otherwise the type is prefixed, so two
		// requests made in the same millisecond get the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private Tencent mTencent;

	public void initTencent() {
		// Creates the Tencent instance only once per activity instance, using the application
		// context.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					this.getApplicationContext());
		}
	}

	public void shareToQQ(String text) {
		Bundle bundle = new Bundle();
		String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.bm.pleaseservice";
		bundle.putString("targetUrl", url);
		bundle.putString("title", "时间当铺");
		bundle.putString("imageUrl",
				"http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg");
		// Only the summary carries the user's text; the title, link and image are fixed values.
		bundle.putString("summary", text);
		bundle.putString("appName", "??我在测试");
		bundle.putString("req_type", "星期几YOUR_QQ_APP_ID");
		// The outcome of the share is reported to a new QQShareListener.
		mTencent.shareToQQ(this, bundle, new QQShareListener());
	}

	IWeiboShareAPI mWeiboShareAPI;

	public void initSina() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// errCode 0, 1 and 2 map to the success, cancel and failure toasts; any other code shows
		// nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "微博分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "微博分享取消", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, "微博分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	protected void sendMessage(String text) {
		// Shows a toast when the Weibo client cannot take SDK requests; otherwise the client's API
		// level picks the message form, with 10351 and above using the multi-message request.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendMultiMessage(text); // 发送多重消息
			} else {
				sendSingleMessage(text);
			}
		} else {
			Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendSingleMessage} 单条微博分享 sendMultiMessage 混合微博分享
	 */
	protected void sendMultiMessage(String text) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		// Same text plus url as the single-message form; only the container and request types
		// differ.
		textObject.text = text + url;
		weiboMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(this, request);

	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMultiMessage} 混合微博分享 sendSingleMessage 单条微博分享
	 */
	private void sendSingleMessage(String text) {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();
		textObject.text = text + url;
		weiboMessage.mediaObject = textObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);

	}

	/**
	 * Reports QQ share outcomes only to standard output; no toast or screen change follows.
	 */
	class QQShareListener implements IUiListener {
		@Override
		public void onCancel() {
			System.out.println("取消");

		}

		@Override
		public void onComplete(Object response) {
			System.out.println("完成");
		}

		@Override
		public void onError(UiError uiError) {
			System.out.println(uiError.errorDetail + "----"
				      + uiError.errorMessage);
		}

	}
}
