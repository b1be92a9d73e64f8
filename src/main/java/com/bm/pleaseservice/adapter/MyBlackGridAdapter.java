/*
 * Fills a grid of User entries with an avatar, a nickname and a badge shown for just one user
 * level name. The grid itself is passed in so each cell can size its avatar from the grid's
 * current width and column count. Images load through the shared ImageLoader with the options held
 * by App.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的黑名单宫格适配器：头像、昵称、实名认证标记
 */
public class MyBlackGridAdapter extends BaseAdapter {

	private Context context;
	private List<User> list;
	private GridView gridView;
	private ImageLoader imageLoader;

	public MyBlackGridAdapter(Context context, List<User> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		imageLoader = ImageLoader.getInstance();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_black_grid, parent, false);
			holder.iv_black_head = (XCRoundRectImageView) convertView.findViewById(R.id.iv_black_head);
			holder.tv_black_nickname = (TextView) convertView.findViewById(R.id.tv_black_nickname);
			holder.tv_black_realname = (TextView) convertView.findViewById(R.id.tv_black_realname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 头像为正方形，宽度按宫格列宽
		int columnWidth = gridView.getWidth() / Math.max(gridView.getNumColumns(), 1);
		if (columnWidth > 0) {
			holder.iv_black_head.getLayoutParams().height = columnWidth;
		}
		User user = list.get(position);
		imageLoader.displayImage(user.getAvatar(), holder.iv_black_head, App.app.getOptions());
		holder.tv_black_nickname.setText(user.getNickname());
		// Comparing against the constant means a null level name just hides the badge. Both
		// branches set visibility because a recycled cell may still show the previous user's
		// badge.
		if ("实名认证".equals(user.getUser_lv_name())) {
			holder.tv_black_realname.setVisibility(View.VISIBLE);
		} else {
			holder.tv_black_realname.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		XCRoundRectImageView iv_black_head;
		TextView tv_black_nickname;
		TextView tv_black_realname;
	}
}
