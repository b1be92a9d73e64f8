/*
 * Lists gold-coin changes, one row each with remark, time and signed amount, and colors the amount
 * by its sign. Rows are inflated once and then reused through a ViewHolder stored as the row's
 * tag.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.entity.GoldDetailEntity;

import java.util.ArrayList;

/**
 * 金币明细列表适配器
 */
public class MyGoldItemAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GoldDetailEntity> list;

	public MyGoldItemAdapter(Context context, ArrayList<GoldDetailEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_gold, parent, false);
			holder.tv_gold_remark = (TextView) convertView.findViewById(R.id.tv_gold_remark);
			holder.tv_gold_time = (TextView) convertView.findViewById(R.id.tv_gold_time);
			holder.tv_gold_value = (TextView) convertView.findViewById(R.id.tv_gold_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoldDetailEntity entity = list.get(position);
		holder.tv_gold_remark.setText(entity.getRemark());
		holder.tv_gold_time.setText(entity.getTime());
		// The value is shown exactly as given; only its first character decides the color.
		String value = entity.getValue();
		holder.tv_gold_value.setText(value);
		// 收入橙色，支出灰色
		if (value != null && value.startsWith("-")) {
			holder.tv_gold_value.setTextColor(Color.parseColor("#3e4450"));
		} else {
			holder.tv_gold_value.setTextColor(Color.parseColor("#ff6720"));
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		TextView tv_gold_remark;
		TextView tv_gold_time;
		TextView tv_gold_value;
	}
}
