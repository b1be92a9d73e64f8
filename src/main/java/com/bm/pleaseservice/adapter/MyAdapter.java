/*
 * Shows CommentEntity comments in a list, inflating the layout resource passed to the constructor
 * for each new row. A row keeps its TextViews in a ViewHolder stored as its tag, and each bind
 * sets the username, time and content of the comment at that position.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.entity.CommentEntity;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CommentEntity> list;
	/**
	 * Layout resource id passed to inflate; that layout must contain the three TextView ids read
	 * in getView.
	 */
	private int id;
	/**
	 * Reassigned on every getView call, so it only ever refers to the row bound last.
	 */
	private ViewHolder holder;

	public MyAdapter(Context context, ArrayList<CommentEntity> list, int id) {
		this.context = context;
		this.list = list;
		this.id = id;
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
		// The item id is the position itself.
		return position;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(id, null);
			holder.tv_nb_username = (TextView) view.findViewById(R.id.tv_nb_username);
			holder.txt_ctime = (TextView) view.findViewById(R.id.txt_username);
			holder.txt_usercommon = (TextView) view.findViewById(R.id.txt_usercommon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Read again from the list on each bind, so a recycled view shows the current position's
		// comment.
		holder.tv_nb_username.setText(list.get(position).getUsername());
		holder.txt_ctime.setText(list.get(position).getCtime());
		holder.txt_usercommon.setText(list.get(position).getContent());

		return view;
	}

	class ViewHolder {

		TextView tv_nb_username;// 评价名字
		TextView txt_ctime;// 评价时间
		TextView txt_usercommon;// 评价内容
		ImageView image_user;
	}
}
