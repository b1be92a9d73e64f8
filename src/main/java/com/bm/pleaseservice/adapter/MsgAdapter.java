/*
 * Lists the messages of one chat SDK conversation, looked up by username when the adapter is
 * built. The count and items come straight from that conversation, so after it gains messages the
 * owner calls refresh to redraw the list. Each new row is inflated with the send or receive text
 * layout according to the message's direction, and only the message body text is bound.
 */
package com.bm.pleaseservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

/**
 * 消息列表
 */
public class MsgAdapter extends BaseAdapter {
	/**
	 * Shows the messages of one chat conversation, each in the text layout.
	 */
	ViewHolder viewHolder;
	Context c;
	LayoutInflater flater;
	/**
	 * The same conversation object backs every getCount and getItem call.
	 */
	EMConversation conversation;

	static int TXT_SEND = 1;
	static int TXT_RECEIVE = 2;
	static int SOUND_SEND = 3;
	static int SOUND_RECEIVE = 4;

	public MsgAdapter(Context c, String username) {
		this.c = c;
		flater = LayoutInflater.from(c);
		conversation = EMChatManager.getInstance().getConversation(username);
	}

	@Override
	public int getCount() {
		return conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A received text message returns 1 and a sent one returns 2, so ListView only recycles a row
	 * into another of the same direction; other message types return -1.
	 */
	public int getItemViewType(int position) {
		EMMessage message = getItem(position);

		if (message.getType() == EMMessage.Type.TXT) {
			return message.direct == EMMessage.Direct.RECEIVE ? 1
					: 2;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 14;
	}

	/**
	 * Every type inflates the text layout of its direction.
	 */
	public View getViewByMessage(EMMessage message) {
		View view = null;
		switch (message.getType()) {
		case TXT:
		default:
			view = message.direct == EMMessage.Direct.SEND ? flater.inflate(
					R.layout.item_message_txt_send, null) : flater.inflate(
					R.layout.item_message_txt_receive, null);
			break;
		}
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		message.getChatType();
		// A new row's layout depends on the direction of the message being shown; a reused row
		// relies on getItemViewType having matched that direction.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getViewByMessage(message);

			viewHolder.iv_head_img = (ImageView) convertView
					.findViewById(R.id.iv_head_img);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_message_state = (TextView) convertView
					.findViewById(R.id.tv_message_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the content text is set, using the body's toString; the head image and state views
		// are looked up but not filled here.
		viewHolder.tv_content.setText(message.getBody().toString());

		return convertView;
	}

	public class ViewHolder {
		ImageView iv_head_img;
		TextView tv_content, tv_message_state;
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
