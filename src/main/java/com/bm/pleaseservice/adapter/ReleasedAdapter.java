/*
 * Shows a list of InfoEntity items as frg_dangpu_item rows, filling title, reward, service time,
 * head-count, address, nickname, age, constellation and view, comment and apply counts, and
 * loading the avatar image. getView inflates a row and caches its views in a ViewHolder kept in
 * the row's tag, or takes that holder back from a recycled row, then copies the entity's fields
 * into it. The adapter reads the caller's list directly, so changes to that list appear once
 * notifyDataSetChanged is called.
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
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.InfoEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReleasedAdapter extends BaseAdapter {
	private Context context;
	private List<InfoEntity> list;

	public ReleasedAdapter(Context context, List<InfoEntity> list) {
		this.context = context;
		this.list = list;
	}
	/**
	 * Shared Universal Image Loader instance; displayImage loads the avatar URL asynchronously
	 * into the row using the display options held by App.app.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();  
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
		// The position serves as the item id.
		return position;
	}
	/**
	 * Kept as a field, so it refers to the holder of whichever row was bound last; getView
	 * reassigns it on every call before using it.
	 */
	private ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.frg_dangpu_item,null);
			holder.iv_dangpu_msg =(ImageView) convertView.findViewById(R.id.iv_dangpu_msg);
			holder.tv_dangpu_item_pic = (ImageView) convertView.findViewById(R.id.tv_dangpu_item_pic);
			holder.iv_dangpu_shiming = (ImageView) convertView.findViewById(R.id.iv_dangpu_shiming);
			holder.tv_dangpu_item_title = (TextView) convertView.findViewById(R.id.tv_dangpu_item_title);
			holder.tv_all_pay=(TextView) convertView.findViewById(R.id.tv_all_pay);
			holder.tv_dangpu_item_timeContent = (TextView) convertView.findViewById(R.id.tv_dangpu_item_timeContent);
			holder.tv_dangpu_item_countContent = (TextView) convertView.findViewById(R.id.tv_dangpu_item_countContent);
			holder.tv_dangpu_addressContent = (TextView) convertView.findViewById(R.id.tv_dangpu_addressContent);
			holder.tv_dangpu_userName = (TextView) convertView.findViewById(R.id.tv_dangpu_userName);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_xingzuo = (TextView) convertView.findViewById(R.id.tv_xingzuo);
			holder.tv_dangpu_chakan = (TextView) convertView.findViewById(R.id.tv_dangpu_chakan);
			holder.tv_dangpu_pinglun = (TextView) convertView.findViewById(R.id.tv_dangpu_pinglun);
			holder.tv_dangpu_baoming = (TextView) convertView.findViewById(R.id.tv_dangpu_baoming);
			holder.tv_dangpu_juli = (TextView) convertView.findViewById(R.id.tv_dangpu_juli);
			holder.tv_item_gaichoujin=(TextView) convertView.findViewById(R.id.tv_item_gaichoujin);
			// The holder travels with the view, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_dangpu_item_title.setText(list.get(position).getName());
		// Labels are joined directly to the values, e.g. number 2 gives '2人' and apply_num 3 gives
		// '3人报名'.
		holder.tv_all_pay.setText("酬金： "+list.get(position).getPay_amount());
		holder.tv_dangpu_item_timeContent.setText(list.get(position).getServe_time());
		holder.tv_dangpu_item_countContent.setText(list.get(position).getNumber()+"人");
		holder.tv_dangpu_addressContent.setText(list.get(position).getAdress());
		holder.tv_dangpu_userName.setText(list.get(position).getNickname());
		holder.tv_age.setText(list.get(position).getAge());
		holder.tv_xingzuo.setText(list.get(position).getConstellation());
		holder.tv_dangpu_chakan.setText(list.get(position).getClick_view()+"查看");
		holder.tv_dangpu_pinglun.setText(list.get(position).getComment_num()+"人评论");//评论人数
		holder.tv_dangpu_baoming.setText(list.get(position).getApply_num()+"人报名");//报名人数
		imageLoader.displayImage(list.get(position).getAvatar(), holder.tv_dangpu_item_pic,App.app.getOptions());
		return convertView;
	}
	class ViewHolder{
		ImageView iv_dangpu_msg,iv_dangpu_shiming,tv_dangpu_item_pic;
		TextView tv_dangpu_item_title,tv_dangpu_item_timeContent,tv_dangpu_item_countContent,tv_dangpu_addressContent,
		tv_dangpu_userName,tv_age,tv_xingzuo,tv_dangpu_chakan,tv_dangpu_pinglun,tv_dangpu_baoming,tv_dangpu_juli,tv_item_gaichoujin,tv_all_pay;
	}

}
