/*
 * Fills a list with AttendEntity records. Each row shows the getFq_nickname and getCj_nickname
 * values and the service time, plus a comment block when the record has one. Rows are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.entity.AttendEntity;

import java.util.List;

public class AttendedAdapter extends BaseAdapter {
	private Context context;
	private List<AttendEntity> list;// 响应集合
	private ViewHolder holder;
	private boolean isShow = false;

	public AttendedAdapter(Context context, List<AttendEntity> list,
			boolean isShow) {
		super();
		this.context = context;
		this.list = list;
		this.isShow = isShow;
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
		// The row id is just the position, so ids do not follow a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_attented_item, null);
			holder.tv_att_nickname = (TextView) convertView
					.findViewById(R.id.tv_att_nickname);
			holder.tv_att_yzz = (TextView) convertView
					.findViewById(R.id.tv_att_yzz);
			holder.tv_att_time = (TextView) convertView
					.findViewById(R.id.tv_att_time);
			holder.act_att_item_pinglun = (TextView) convertView
					.findViewById(R.id.act_att_item_pinglun);
			holder.act_att_item_time = (TextView) convertView
					.findViewById(R.id.act_att_item_time);
			holder.act_att_item_pl_content = (TextView) convertView
					.findViewById(R.id.act_att_item_pl_content);
			holder.rl_comment = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty getCom_lv value means there is no comment, so the block is hidden. Because rows
		// are recycled, the GONE/VISIBLE choice must be made on every bind; otherwise a reused row
		// could keep showing an earlier record's comment.
		if (list.get(position).getCom_lv().length() <= 0) {
			holder.rl_comment.setVisibility(View.GONE);
		} else {
			holder.rl_comment.setVisibility(View.VISIBLE);
			holder.act_att_item_pinglun.setText(list.get(position).getCom_lv());
			holder.act_att_item_time.setText(list.get(position).getCom_ctime());
			holder.act_att_item_pl_content.setText(list.get(position)
					.getCom_content());
		}

		// These three fields are set for every row, whether or not it has a comment.
		holder.tv_att_nickname.setText(list.get(position).getFq_nickname());
		holder.tv_att_yzz.setText(list.get(position).getCj_nickname());
		holder.tv_att_time.setText(list.get(position).getServe_time());
		return convertView;
	}

	class ViewHolder {
		TextView tv_att_nickname, tv_att_yzz, tv_att_time, act_att_item_pinglun,
				act_att_item_time, act_att_item_pl_content;
		RelativeLayout rl_comment;
	}
}
