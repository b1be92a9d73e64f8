/*
 * Shows address strings as one row each and turns a tap on a row into a Message for the caller's
 * Handler. getView inflates a row or reuses a recycled one, fills in its text, and attaches a
 * click listener that posts that row's address with what set to 0.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.pleaseservice.R;

import java.util.List;

/**
 * 地图搜索地址列表适配器，点击一行把地址发给handler
 */
public class GaoDeMapAddressAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private Handler handler;

	public GaoDeMapAddressAdapter(Context context, List<String> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gaode_map_address, parent, false);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below can capture it. The listener is replaced on every
		// bind, so a recycled row always reports the address it currently shows.
		final String address = list.get(position);
		holder.tv_address.setText(address);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = address;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_address;
	}
}
