/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat): the messages between the current user and
 * one peer, kept in memory. getMessage marks the message read, as Easemob's does.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	void addMessage(EMMessage message) {
		messages.add(message);
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getMessage(int position) {
		EMMessage message = messages.get(position);
		message.unread = false;
		return message;
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : messages)
			if (m.unread)
				count++;
		return count;
	}

	public void resetUnreadMsgCount() {
		for (EMMessage m : messages)
			m.unread = false;
	}

	public void clear() {
		messages.clear();
	}
}
