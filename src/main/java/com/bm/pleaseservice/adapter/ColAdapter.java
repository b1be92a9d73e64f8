/*
 * Binds a list of ColEntity posts to rows of v_collection_listview_item, showing the poster's
 * avatar and profile along with the post's reward, head count, address, distance, counters and
 * publish status. getView recycles rows through ViewHolder. The holder fills every view from the
 * entity at the row's position and wires the cancel and chat icons. A cancel tap is passed back by
 * row position to a registered OnCancelColListener, while a chat tap opens ChatActivity for the
 * post's user. The list is held by reference, so setList and addList change what is shown only
 * after the caller notifies that the data set changed.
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
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.ChatActivity;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.ColEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ColAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * Backing list; the constructor and setList store the caller's list reference, not a copy.
	 */
	private ArrayList<ColEntity> announList = new ArrayList<ColEntity>();
	/**
	 * Optional; onClick skips the cancel callback while it is null.
	 */
	private OnCancelColListener listener;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ColAdapter(Context context, ArrayList<ColEntity> announList) {
		this.context = context;
		this.announList = announList;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnCancelColListener(OnCancelColListener listener) {
		this.listener = listener;
	}

	/**
	 * Swaps in a new list without notifying observers, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<ColEntity> announList) {
		this.announList = announList;
	}

	/**
	 * Appends into the current list object, so the list last passed to the constructor or setList
	 * grows too; observers are not notified.
	 */
	public void addList(ArrayList<ColEntity> announList) {
		this.announList.addAll(announList);
	}

	@Override
	public int getCount() {
		return announList.size();
	}

	@Override
	public Object getItem(int pos) {
		return announList.get(pos);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * A recycled row reuses the ViewHolder stored in its tag, so findViewById runs once per row
	 * view, while the tags, content and listeners are reset on every call.
	 */
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.v_collection_listview_item,
					null);
			holder = new ViewHolder();
			holder.findViews(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// onClick reads this tag back as the row index for the cancel callback.
		holder.tv_cancel.setTag(position);
		holder.setContentViews(position);
		holder.setViewsListener(position, contentView);
		return contentView;
	}

	/**
	 * Caches one row's views and handles its clicks, reading announList, listener and context from
	 * the enclosing adapter.
	 */
	public class ViewHolder implements View.OnClickListener {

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
		public ImageView tv_cancel,
				tv_chat;
		private TextView tv_status;

		public void findViews(View view) {
			iv_head_msg=(XCRoundRectImageView) view.findViewById(R.id.iv_head_msg);
			iv_shiming = (ImageView) view.findViewById(R.id.iv_shiming);
			tvColTitle = (TextView) view.findViewById(R.id.tv_title_content);
			tvColTime = (TextView) view.findViewById(R.id.tv_list_item_time);
			tvColReward = (TextView) view.findViewById(R.id.tv_gold_reward);
			tv_list_item_info = (TextView) view
					.findViewById(R.id.tv_list_item_info);
			tv_list_item_addr = (TextView) view
					.findViewById(R.id.tv_list_item_add);
			tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			tv_age = (TextView) view.findViewById(R.id.tv_age);
			tv_coll = (TextView) view.findViewById(R.id.tv_coll);
			tv_cancel = (ImageView) view
					.findViewById(R.id.tv_cancel);
			tv_chat = (ImageView) view.findViewById(R.id.tv_chat);
			tv_view = (TextView) view.findViewById(R.id.tv_view);
			tv_comm = (TextView) view.findViewById(R.id.tv_comm);
			tv_apply = (TextView) view.findViewById(R.id.tv_apply);
			tv_dis = (TextView) view.findViewById(R.id.tv_dis);
			tv_status=(TextView) view.findViewById(R.id.tv_status);
		}

		/**
		 * Fills the row from the entity at pos; the avatar, nickname, age, constellation and badge
		 * all read colEntity.user.
		 */
		public void setContentViews(int pos) {
			ColEntity colEntity = announList.get(pos);
			String isUserNull = String.valueOf(colEntity.user == null);
			Log.e("colEntity.user", isUserNull);
			// The chat icon carries the user so that onClick can hand it to ChatActivity.
			tv_chat.setTag(colEntity.user);
			imageLoader.displayImage(
					colEntity.user.getAvatar(),
					iv_head_msg, App.app.getOptions());
			tvColTitle.setText(colEntity.name);
			tvColTime.setText(colEntity.serve_time);
			// A cost_type of "0" appends 我请客, "1" appends AA and anything else appends nothing;
			// e.g. pay 50 with "1" gives 酬金: 50  AA.
			String reward = "酬金: " + colEntity.pay_amount + "  "
					+ (colEntity.cost_type.equals("0") ? "我请客" : colEntity.cost_type.equals("1") ? "AA" : "");
			tvColReward.setText(reward);
			// gender must be a numeric string; e.g. number 3 with gender "2" yields 3人(仅限女士).
			String info = colEntity.number + "人("
					+ genderJudgement(Integer.parseInt(colEntity.gender)) + ")";
			tv_list_item_info.setText("人数： " + info);
			tv_list_item_addr.setText(colEntity.adress);
			tv_nickname.setText(colEntity.user.getNickname());
			tv_age.setText(String.valueOf(colEntity.user.getAge()));
			tv_coll.setText(colEntity.user.getConstellation());
			tv_view.setText(colEntity.click_view + "查看");
			tv_comm.setText(colEntity.comment_num + "人评论");
			tv_apply.setText(colEntity.apply_num + "人报名");
			// Distance is whole metres as a string: "850" shows 850M, "1200" becomes 1.2 and
			// rounds up to 2KM, and "1000" shows 1KM. A null or empty value leaves tv_dis as it
			// was, which on a recycled row is the previous row's text.
			String distance=colEntity.distance;
			if(distance!=null&&distance.length()>0){
				int idistance=Integer.parseInt(distance);
				if(idistance<1000){
					tv_dis.setText(colEntity.distance+"M");
				}else{
					double ddistance=idistance/1000.0;
					tv_dis.setText(String.valueOf((int)Math.ceil(ddistance))+"KM");
				}
			}
			// The badge is hidden only for the level named 普通用户; every other level shows it.
			if (colEntity.user.getUser_lv_name().equals("普通用户")) {
				iv_shiming.setVisibility(View.GONE);
			} else {
				iv_shiming.setVisibility(View.VISIBLE);
			}
			// Status "0", "1" and "2" map to active, cancelled and expired; any other value keeps
			// whatever text tv_status already had.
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
		 * Values outside 0 to 2 return an empty string.
		 */
		private String genderJudgement(int gender) {
			// gender 性别 0,#不限性别， 1,#仅限男士 2,#仅限女士
			String sgender = "";
			switch (gender) {
			case 0:
				sgender = "不限性别";
				break;
			case 1:
				sgender = "仅限男士";
				break;
			case 2:
				sgender = "仅限女士";
				break;
			}
			return sgender;
		}

		/**
		 * Both icons route their clicks to this holder's onClick.
		 */
		public void setViewsListener(int pos, View view) {
			tv_cancel.setOnClickListener(this);
			tv_chat.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The tag set in getView is the row position, parsed back from its string form.
			case R.id.tv_cancel:
				if (listener != null) {
					listener.onCancelCol(Integer.parseInt(v.getTag()
							.toString()));
				}
				break;
			// Starts ChatActivity from the adapter's context, passing the tagged user under the
			// "user" extra.
			case R.id.tv_chat:
				User user = (User) v.getTag();
				Log.e("user", String.valueOf(user == null));
				Intent intent = new Intent();
				intent.putExtra("user", user);
				intent.setClass(context, ChatActivity.class);
				context.startActivity(intent);
				break;
			}
		}

	}

	/**
	 * Implemented by the owner to act on a cancel tap for the given row position.
	 */
	public interface OnCancelColListener {
		public void onCancelCol(int pos);
	}
}
