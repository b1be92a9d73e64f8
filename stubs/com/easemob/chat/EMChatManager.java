/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat): an in-process chat. Login accepts any
 * non-empty user name and remembers it; conversations are kept in memory per (owner, peer).
 * Sending a text puts it in the sender's conversation and, unread, in the peer's conversation
 * with the sender, then sends the new-message broadcast (extras "from", "msgid") through the
 * Context given to EMChat.init. Callbacks run on the caller's thread.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.isEmpty()) {
			callback.onError(1, "用户名为空");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	/**
	 * Ignores the nick and only says whether a user has logged in; Easemob sends the nick to its
	 * server for push notifications.
	 */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/**
	 * Loads nothing and succeeds at once; Easemob first reads the saved conversations from its
	 * local database.
	 */
	public void loadAllConversations(EMCallBack callback) {
		callback.onSuccess();
	}

	public void activityResumed() {
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	private EMConversation conversation(String owner, String peer) {
		Map<String, EMConversation> mine = conversations.get(owner);
		if (mine == null) {
			mine = new HashMap<String, EMConversation>();
			conversations.put(owner, mine);
		}
		EMConversation c = mine.get(peer);
		if (c == null) {
			c = new EMConversation();
			mine.put(peer, c);
		}
		return c;
	}

	public EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	public boolean clearConversation(String username) {
		getConversation(username).clear();
		return true;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.from = currentUser;
		message.msgId = UUID.randomUUID().toString();
		conversation(currentUser, message.to).addMessage(message);
		conversation(message.to, currentUser).addMessage(message.received());
		Context context = EMChat.getInstance().appContext;
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(context.getPackageName());
		intent.putExtra("from", message.from);
		intent.putExtra("msgid", message.msgId);
		context.sendOrderedBroadcast(intent, null);
		callback.onSuccess();
	}
}
