/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat): a one-to-one text message. The sent copy
 * is in the sender's conversation (direct SEND), the received copy in the peer's (direct RECEIVE,
 * unread until read).
 */
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat
	}

	public Direct direct;
	Type type;
	MessageBody body;
	String from;
	String to;
	String msgId;
	boolean unread;

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	/** The received copy of a sent message. */
	EMMessage received() {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.body = body;
		m.from = from;
		m.to = to;
		m.msgId = msgId;
		m.unread = true;
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setReceipt(String username) {
		to = username;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	/**
	 * Fixed at Chat in this stub, whereas the Easemob SDK gives back the chat type the message was
	 * set to.
	 */
	public ChatType getChatType() {
		return ChatType.Chat;
	}
}
