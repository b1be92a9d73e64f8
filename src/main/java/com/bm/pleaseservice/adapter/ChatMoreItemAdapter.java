/*
 * Supplies the three fixed entries of a chat options menu (clear chat history, add to blacklist,
 * complain), each an icon and a label. initList pairs titles and icons by index into single-entry
 * maps keyed by title, and getView looks the icon up again by that title.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.pleaseservice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatMoreItemAdapter extends BaseAdapter {
	List<HashMap<String, Integer>> list = new ArrayList<HashMap<String, Integer>>();
	List<String> list_title=new ArrayList<String>();
	List<Integer> list_img=new ArrayList<Integer>();
	Context c;
	LayoutInflater flater;
	ViewHolder viewHolder;

	public ChatMoreItemAdapter(Context c) {
		this.c = c;
		flater = LayoutInflater.from(c);
		// initList appends rather than replaces, so calling it a second time would add another
		// three entries.
		initList();
	}

	public void initList() {
		list_title.add("清空聊天记录");
		list_title.add("加入黑名单");
		list_title.add("投诉");
		list_img.add(R.drawable.clean);
		list_img.add(R.drawable.add_black);
		list_img.add(R.drawable.complaint);
		
		for (int i = 0; i < list_title.size(); i++) {
			HashMap<String, Integer> hm = new HashMap<String, Integer>();
			// Titles and images are paired by index, so both lists must have the same length and
			// order.
			hm.put(list_title.get(i), list_img.get(i));
			list.add(hm);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_chat, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_label = (ImageView) convertView
					.findViewById(R.id.iv_label);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Finds the drawable by this row's title in that row's own map. This works because list
		// and list_title share the same index order.
		viewHolder.iv_label.setBackgroundResource(list.get(position).get(list_title.get(position)));
		viewHolder.tv_content.setText(list_title.get(position));
		return convertView;
	}

	class ViewHolder {
		ImageView iv_label;
		TextView tv_content;
		LinearLayout ll_item;
	}

}
