/*
 * Renders CommentEntity records as rows of nickname, content and time, reading the entity's public
 * fields directly. Rows are inflated once and then reused, with their child views cached in a
 * ViewHolder stored as the row tag.
 */
package com.bm.pleaseservice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.entity.CommentEntity;

import java.util.List;

/**
 * 我的报名列表中每条报名的评价列表适配器
 */
public class RegisCommentsAdapter extends BaseAdapter {

	private Activity context;
	private List<CommentEntity> list;

	public RegisCommentsAdapter(Activity context, List<CommentEntity> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_regis_comment, parent, false);
			holder.tv_comment_nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
			holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentEntity entity = list.get(position);
		// A full-width colon separates the name from the content. By string concatenation, a null
		// nickname would appear as the text "null：".
		holder.tv_comment_nickname.setText(entity.nickname + "：");
		holder.tv_comment_content.setText(entity.content);
		holder.tv_comment_time.setText(entity.ctime);
		return convertView;
	}

	class ViewHolder {
		TextView tv_comment_nickname;
		TextView tv_comment_content;
		TextView tv_comment_time;
	}
}
