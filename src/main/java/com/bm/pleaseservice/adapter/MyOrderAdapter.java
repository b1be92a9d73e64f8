/*
 * Binds MyOrderEntity orders, each carrying its publishing User, to rows of the collection-list
 * layout. getView inflates a row or reuses one tagged with a ViewHolder. setContentViews then
 * fills the avatar, title, time, reward, headcount, address, profile, counters, distance, badge
 * and status from the entity at that position. setViewsListener wires only the chat button, whose
 * tag carries the row's User; tapping it starts ChatActivity with that User in the "user" extra.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.ChatActivity;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.MyOrderEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

	private ArrayList<MyOrderEntity> announList = new ArrayList<MyOrderEntity>();
	private ImageLoader imageLoader;
	Context context;
	LayoutInflater inflater;

	public MyOrderAdapter(Context context, ArrayList<MyOrderEntity> list) {
		this.context = context;
		this.announList = list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	public void setList(ArrayList<MyOrderEntity> list) {
		this.announList = list;
	}

	/**
	 * Appends into the list object held right now, which is the caller's list from the constructor
	 * or setList, so that list grows too.
	 */
	public void addList(ArrayList<MyOrderEntity> list) {
		this.announList.addAll(list);
	}

	@Override
	public int getCount() {
		return announList.size();
	}

	@Override
	public Object getItem(int pos) {
		return announList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder holder;

		if (contentView == null) {
			contentView = inflater
					.inflate(R.layout.v_collection_listview_item, null);
			holder = new ViewHolder();
			holder.findViews(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.setContentViews(position);
		holder.setViewsListener(position, contentView);

		return contentView;
	}

	public class ViewHolder implements View.OnClickListener {

		public ViewGroup deleteHolder;
		private LinearLayout llMsgItem;
		public XCRoundRectImageView iv_head_msg;
		public ImageView iv_shiming;
		private TextView tvColTitle;
		private TextView tvColTime;
		private TextView tvColReward;
		private TextView tv_list_item_info;
		private TextView tv_list_item_addr;
		private TextView tv_nickname;
		private TextView tv_age;
		private TextView tv_coll;
		private TextView tv_view;
		private TextView tv_comm;
		private TextView tv_apply;
		private TextView tv_dis;
		private TextView tv_status;
		public ImageView tv_cancel;
		public ImageView tv_chat;

		ViewHolder(View v) {
			deleteHolder = (ViewGroup) v.findViewById(R.id.holder);
		}

		public ViewHolder() {

		}

		public void findViews(View rootView) {

			iv_head_msg = (XCRoundRectImageView) rootView.findViewById(R.id.iv_head_msg);
			iv_shiming = (ImageView) rootView.findViewById(R.id.iv_shiming);
			tvColTitle = (TextView) rootView.findViewById(R.id.tv_title_content);
			tvColTime = (TextView) rootView.findViewById(R.id.tv_list_item_time);
			tvColReward = (TextView) rootView.findViewById(R.id.tv_gold_reward);
			tv_list_item_info = (TextView) rootView.findViewById(R.id.tv_list_item_info);
			tv_list_item_addr = (TextView) rootView.findViewById(R.id.tv_list_item_add);
			tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);
			tv_age = (TextView) rootView.findViewById(R.id.tv_age);
			tv_coll = (TextView) rootView.findViewById(R.id.tv_coll);
			tv_cancel = (ImageView) rootView.findViewById(R.id.tv_cancel);
			tv_chat = (ImageView) rootView.findViewById(R.id.tv_chat);
			tv_view = (TextView) rootView.findViewById(R.id.tv_view);
			tv_comm = (TextView) rootView.findViewById(R.id.tv_comm);
			tv_apply = (TextView) rootView.findViewById(R.id.tv_apply);
			tv_dis = (TextView) rootView.findViewById(R.id.tv_dis);
			tv_status = (TextView) rootView.findViewById(R.id.tv_status);
		}

		public void setContentViews(int pos) {

			// tv_cancel is hidden on every bind, both here and again below.
			tv_cancel.setVisibility(View.GONE);

			MyOrderEntity colEntity = announList.get(pos);
			// Set on every bind so that a recycled row's chat button carries the current row's
			// user for onClick to read back.
			tv_chat.setTag(colEntity.user);
			imageLoader
					.displayImage(colEntity.user.getAvatar(), iv_head_msg, App.app.getOptions());
			tvColTitle.setText(colEntity.name);
			tvColTime.setText(colEntity.serve_time);

			// cost_type "0" adds 我请客, "1" adds AA, and any other value adds nothing. For example,
			// pay_amount 50 with cost_type "1" gives "酬金: 50  AA".
			String reward = "酬金: " + colEntity.pay_amount + "  "
					+ (colEntity.cost_type.equals("0") ? "我请客" : colEntity.cost_type.equals("1") ? "AA" : "");
			tvColReward.setText(reward);

			String info = colEntity.number + "人";
			// The gender part is added only when the string is non-empty. For example, number 3
			// with gender "2" gives "3人(仅限女士)". A non-numeric gender throws NumberFormatException.
			if (colEntity.gender != null && colEntity.gender.length() > 0) {
				info = info + "(" + genderJudgement(Integer.parseInt(colEntity.gender)) + ")";
			}
			tv_list_item_info.setText("人数： " + info);

			tv_list_item_addr.setText(colEntity.adress);

			tv_nickname.setText(colEntity.user.getNickname());
			tv_age.setText(colEntity.user.getAge() + "");
			tv_coll.setText(colEntity.user.getConstellation());
			tv_cancel.setVisibility(View.GONE);

			tv_view.setText(colEntity.click_view + "查看");
			tv_comm.setText(colEntity.comment_num + "人评论");
			tv_apply.setText(colEntity.apply_num + "人报名");
			String distance = colEntity.distance;
			// Cleared first so that a recycled row doesn't keep an old distance when this entity
			// has none.
			tv_dis.setText("");
			if (distance != null && distance.length() > 0) {
				// Values under 1000 are shown unchanged with "M". Larger values are divided by
				// 1000 and rounded up, so 1500 becomes 1.5 and then "2KM", and 1000 becomes "1KM".
				int intDistance = Integer.parseInt(distance);
				if (intDistance < 1000) {
					tv_dis.setText(colEntity.distance + "M");
				} else {
					double doubleDistance = (double) intDistance / 1000;
					tv_dis.setText((int) Math.ceil(doubleDistance) + "KM");
				}
			}

			// The badge is hidden only for the level name 普通用户 and shown for every other level.
			if (colEntity.user.getUser_lv_name().equals("普通用户")) {
				iv_shiming.setVisibility(View.GONE);
			} else {
				iv_shiming.setVisibility(View.VISIBLE);
			}

			// Status "1", "2" and "0" each set their own label. Any other value leaves whatever
			// text the view already had.
			if (colEntity.publish_status.equals("1")) {
				tv_status.setText("已取消发布");
			}

			if (colEntity.publish_status.equals("2")) {
				tv_status.setText("已失效");
			}

			if (colEntity.publish_status.equals("0")) {
				tv_status.setText("生效中");
			}

		}

		/**
		 * Maps 0, 1 and 2 to a restriction label. Any other value returns an empty string, giving
		 * "()" in the headcount text.
		 */
		private String genderJudgement(int gender) {
			String sgender = "";
			switch (gender) {
			case 0:
				sgender = ("不限性别");
				break;
			case 1:
				sgender = ("仅限男士");
				break;
			case 2:
				sgender = ("仅限女士");
				break;
			}
			return sgender;
		}

		public void setViewsListener(int pos, View convertView) {
			// Only the chat button is wired, which matches the single tv_chat case in onClick.
			tv_chat.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.tv_chat:
				// Reads the User set as the tag in setContentViews. The log line records whether
				// it was null.
				User user = (User) v.getTag();
				Log.e("user", (user == null) + "");
				Intent intent = new Intent();
				// putExtra with a User object requires User to be Serializable or Parcelable.
				intent.putExtra("user", user);
				intent.setClass(context, ChatActivity.class);
				context.startActivity(intent);
				break;

			default:
				break;
			}
		}

	}

}
