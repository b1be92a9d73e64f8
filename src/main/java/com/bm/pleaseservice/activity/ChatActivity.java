/*
 * Shows a one-to-one chat with the user passed in the "user" extra, and lets the current user send
 * text, clear the history, blacklist that user or complain about them. init reads that user and
 * binds MsgAdapter to the conversation keyed by their username. It also registers a receiver for
 * the chat SDK's new-message broadcast. Sending goes through EMChatManager, while blacklist and
 * complaint are signed POSTs whose replies come back to ok or err. The key set on each
 * InternetConfig is how ok tells those two replies apart: 0 for blacklist, 1 for complaint.
 */
package com.bm.pleaseservice.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.bm.pleaseservice.adapter.ChatMoreItemAdapter;
import com.bm.pleaseservice.adapter.MsgAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天: 与 "user"(ThemeUserInfoEntity 或 User) 的会话, 会话按对方的 username 查找
 */
@InjectLayer(value = R.layout.act_chat, parent = R.id.fl_contain)
public class ChatActivity extends BaseActivity {

	@InjectAll
	Views views;

	class Views {
		ListView lv_chat;
		EditText et_chat_content;
		/**
		 * Clicks on the send button are routed by name to onClick below.
		 */
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		Button btn_chat_send;
	}

	private ThemeUserInfoEntity user;
	/**
	 * Chat id of the other side; it keys the conversation, the adapter and each message's
	 * receiver, so init must set it before anything that uses it.
	 */
	private String username;
	private MsgAdapter adapter;
	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	/**
	 * Built by showMenu on its first call and reused for every later opening.
	 */
	private MDialog menuDialog;
	private NewMessageBroadcastReceiver msgReceiver;

	@InjectInit
	public void init() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		// The extra must hold a ThemeUserInfoEntity; its username becomes the conversation key and
		// its userid is what blacklist and complaint send to the server.
		user = (ThemeUserInfoEntity) getIntent().getSerializableExtra("user");
		username = user.getUsername();
		showTopTitle(user.getNickname());
		hideRightText();
		showRightImg(android.R.drawable.ic_menu_more);

		adapter = new MsgAdapter(this, username);
		views.lv_chat.setAdapter(adapter);
		// Opening the chat marks every message already in this conversation as read.
		EMChatManager.getInstance().getConversation(username).resetUnreadMsgCount();

		// 接收新消息广播
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		// Paired with unregisterReceiver in onDestroy; the inner receiver holds this activity, so
		// it must not outlive it.
		registerReceiver(msgReceiver, intentFilter);

		// 返回后联系人列表刷新未读标记
		setResult(RESULT_OK);
	}

	@Override
	public void headClick(View v) {
		// The left header button closes the chat and the right one opens the more menu; other ids
		// are ignored.
		switch (v.getId()) {
		case R.id.iv_left_btn:
			finish();
			break;
		case R.id.iv_right_btn:
			showMenu();
			break;
		default:
			break;
		}
	}

	// 发送
	public void onClick(View v) {
		String content = views.et_chat_content.getText().toString();
		// Only whitespace-only text is rejected; non-blank text is sent as typed, untrimmed, so "
		// hi " goes out with its spaces.
		if (content.trim().length() == 0) {
			toastMgr.display("消息内容不能为空", Toast.LENGTH_SHORT);
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// Addressed to the other side's username, the same key the adapter's conversation uses.
		message.setReceipt(username);
		// Cleared before the send completes, so a second tap finds an empty box and is rejected
		// instead of resending.
		views.et_chat_content.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			// Both outcomes are posted to the UI thread because the adapter and toasts are touched
			// there; success refreshes so the sent message appears.
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toastMgr.display("发送失败", Toast.LENGTH_SHORT);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	// 清空聊天记录 / 加入黑名单 / 投诉
	private void showMenu() {
		if (menuDialog == null) {
			ListView lv_menu = new ListView(this);
			lv_menu.setAdapter(new ChatMoreItemAdapter(this));
			lv_menu.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Dismissed first so the menu is closed whatever the action does next;
					// positions 0, 1 and 2 must follow the row order of ChatMoreItemAdapter.
					menuDialog.dismiss();
					switch (position) {
					case 0:
						// Clears the stored history of this conversation, then refresh redraws the
						// list empty.
						EMChatManager.getInstance().clearConversation(username);
						adapter.refresh();
						toastMgr.display("聊天记录已清空", Toast.LENGTH_SHORT);
						break;
					case 1:
						addBlacklist();
						break;
					case 2:
						showComplaintDialog();
						break;
					default:
						break;
					}
				}
			});
			// Assigned before any row can be clicked, so the listener above never sees menuDialog
			// as null.
			menuDialog = new MDialog(this);
			menuDialog.setView(lv_menu);
		}
		menuDialog.show();
	}

	private void showComplaintDialog() {
		final MDialog dialog = new MDialog(this);
		dialog.setTitle("投诉");
		View view = LayoutInflater.from(this).inflate(R.layout.d_my_regis, null);
		final EditText editText = (EditText) view.findViewById(R.id.my_regis_editext);
		editText.setHint("投诉原因");
		dialog.setView(view);
		dialog.setLeftButton("确认", true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = editText.getText().toString().trim();
				// The trimmed reason must be 1 to 100 characters; on failure the method returns
				// before dismiss, so the dialog stays open for correction.
				if (reason.length() <= 0) {
					toastMgr.display("投诉原因不能为空", 2);
					return;
				}
				if (reason.length() > 100) {
					toastMgr.display("投诉原因字数100字以内", 2);
					return;
				}
				dialog.dismiss();
				// The reply to this request reaches ok with key 1.
				complainUser(reason);
			}
		});
		dialog.setRightButton("取消", false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 加入黑名单
	private void addBlacklist() {
		dialogHelper.startProgressDialog(15);
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// The sign is built by encrypting the app and class names joined with Md5Tools.MD5, so
		// each endpoint has its own sign; user_id is the logged-in user and black_id the one being
		// blocked, and key 0 marks the reply.
		String md5 = "CasAddBlacklist" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "AddBlacklist");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", App.getLoginUser().getUserid());
		postParams.put("black_id", user.getUserid());
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	// 投诉
	private void complainUser(String reason) {
		dialogHelper.startProgressDialog(15);
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// Same signing scheme as addBlacklist, but here self_id is the logged-in user and user_id
		// the one complained about; key 1 selects the complaint toast in ok.
		String md5 = "CasComplaint" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "Complaint");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("self_id", App.getLoginUser().getUserid());
		postParams.put("user_id", user.getUserid());
		postParams.put("reason", reason);
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@InjectHttpOk
	private void ok(ResponseEntity entry) {
		// Stopped before parsing, so the progress dialog also closes when the body is not valid
		// JSON.
		dialogHelper.stopProgressDialog();
		try {
			JSONObject jsonObject = new JSONObject(entry.getContentAsString());
			// Status 0 is success and the request key picks the toast; any other status shows the
			// server's msg.
			if (jsonObject.getInt("status") == 0) {
				switch (entry.getKey()) {
				case 0:
					toastMgr.display("已加入黑名单", Toast.LENGTH_SHORT);
					break;
				case 1:
					toastMgr.display("投诉成功", Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			} else {
				toastMgr.display(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		// A network failure of either request lands here; the progress dialog is stopped and
		// nothing is retried.
		dialogHelper.stopProgressDialog();
		Log.e("json", entry.toString());
		toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	/**
	 * Any new-message broadcast, whichever conversation it belongs to, resets this conversation's
	 * unread count and reloads the list.
	 */
	class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 正在看这个会话, 新消息即为已读
			EMChatManager.getInstance().getConversation(username).resetUnreadMsgCount();
			adapter.refresh();
		}
	}
}
