/*
 * Backs a list of the user's registrations: each row shows one MyRegisEntity's details, with
 * cancel, complete or comment actions that depend on its apply_status. getView binds a recycled
 * ViewHolder, stamps the current position into the action views' tags and stores the entity on the
 * row. Action taps open an MDialog inside the ViewHolder, and confirming reports to the
 * OnRegisClickListener with a code (0 complete, 1 cancel, 2 comment), the position, the comment
 * text and a rating level. A tap on the row opens ThemeDetailsActivity with the coordinates last
 * passed to setCordination, which are 0.0 until it is called.
 */
package com.bm.pleaseservice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.ChatActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.CommentEntity;
import com.bm.pleaseservice.entity.MyRegisEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.bm.pleaseservice.view.NoScrollListView;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyRegisAdapter extends BaseAdapter implements View.OnClickListener{

	Activity context;
	LayoutInflater inflater;
	/**
	 * The constructor and setList replace this with the caller's list reference rather than a
	 * copy, so addList appends into the caller's list too.
	 */
	private ArrayList<MyRegisEntity> announList=new ArrayList<MyRegisEntity>();
	private ImageLoader imageLoader;
	private OnRegisClickListener listener;
	/**
	 * Coordinates are only forwarded as string extras when a row is tapped; they are not used for
	 * the distance label, which comes from the entity.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Overwritten on every bind that has comments, so it refers only to the comments adapter
	 * created most recently.
	 */
	private RegisCommentsAdapter adapter;
	
	public MyRegisAdapter(Activity context, ArrayList<MyRegisEntity> arrayList) {
		super();
		this.context = context;
		this.announList = arrayList;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	public void setCordination(double longitude, double latitude){
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	public void setOnRegisClickListener(OnRegisClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * setList and addList do not notify the view themselves, so call this after either one.
	 */
	public void notifyDataChanged(){
		this.notifyDataSetChanged();
	}
	
	public void setList(ArrayList<MyRegisEntity> list){
		this.announList = list;
	}
	public void addList(ArrayList<MyRegisEntity> list){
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder=null;
		if(contentView==null){
			contentView=inflater.inflate(R.layout.v_regis_listview_item, null);
			holder=new ViewHolder();
			holder.findViews(contentView);
			holder.tv_post_comm.setTag(position);
			holder.tvCancel.setTag(position);
			holder.tvComplete.setTag(position);
			contentView.setTag(holder);
		}else{
			holder=(ViewHolder) contentView.getTag();
		}
		// Refreshed on every bind, not just on inflation, because a recycled row must report its
		// current position when its buttons are tapped later.
		holder.tv_post_comm.setTag(position);
		holder.tvCancel.setTag(position);
		holder.tvComplete.setTag(position);
		holder.setContentViews(position);
		holder.setViewsListener(position,contentView);
		// The row click goes to the adapter's own onClick, while the action buttons go to the
		// ViewHolder's onClick.
		holder.ll_slide_item.setOnClickListener(this);
		// ll_slide_item is the row itself, whose plain tag holds the ViewHolder: the entity goes
		// under its own key, and the adapter's own onClick casts it back to MyRegisEntity.
		holder.ll_slide_item.setTag(R.id.ll_slide_item, announList.get(position));
		return contentView;
	}

	/**
	 * which is 0 for complete, 1 for cancel and 2 for comment; the text and level carry data only
	 * for 2, and the other two pass "" and 0.
	 */
	public interface OnRegisClickListener {

		void onRegisClick(int which, int position, String string, int level);
	}
	
	public  class ViewHolder implements View.OnClickListener{

		public TextView tvColTitle;
		public TextView tvColTime;
		public LinearLayout ll_cancel,ll_cancel1,ll_comm;
		public TextView tvCancel;
		public TextView tvComplete;
		public TextView tvColReward;
		public NoScrollListView lv_comment;
		public LinearLayout ll_slide_item;
		public XCRoundRectImageView iv_head_msg;
		public TextView tv_list_item_addr,tv_list_item_info,tv_nickname,tv_age;
		public TextView tv_coll,tv_view,tv_comm,tv_apply,tv_dis,tv_status;
		public TextView tv_post_comm;
		public ImageView iv_shiming;
		/**
		 * Shared by all dialogs of this holder: onClick sets tmpPosition and which before showing
		 * a dialog, and the confirm handler reads them when pressed.
		 */
		int tmpPosition;
		int which = 0;
		MDialog dialog;
		RadioButton ivGood;
		RadioButton ivGeneral;
		RadioButton ivBad;
		private ToastMgr toastMgr;
		public ImageView tv_chat;
		/**
		 * Must run before setContentViews or setViewsListener, since both use these fields without
		 * null checks.
		 */
		public void findViews(View view) {
			iv_head_msg=(XCRoundRectImageView) view.findViewById(R.id.iv_head_msg);
			iv_shiming = (ImageView) view.findViewById(R.id.iv_shiming);
			tvColTitle=(TextView) view.findViewById(R.id.tv_title_content);
			tvColTime = (TextView) view.findViewById(R.id.tv_list_item_time);
			tvColReward = (TextView) view.findViewById(R.id.tv_gold_reward);
			tvCancel = (TextView) view.findViewById(R.id.tv_cancel_regis);
			tvComplete = (TextView) view.findViewById(R.id.tv_complete_regis);
			tv_list_item_info = (TextView) view.findViewById(R.id.tv_list_item_info);
			tv_list_item_addr = (TextView) view.findViewById(R.id.tv_list_item_add);
			tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			tv_age = (TextView) view.findViewById(R.id.tv_age);
			tv_coll = (TextView) view.findViewById(R.id.tv_coll);
			tv_view = (TextView) view.findViewById(R.id.tv_view);
			tv_comm = (TextView) view.findViewById(R.id.tv_comm);
			tv_apply = (TextView) view.findViewById(R.id.tv_apply);
			tv_dis = (TextView) view.findViewById(R.id.tv_dis);
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			tv_post_comm=(TextView) view.findViewById(R.id.tv_post_comm);
			ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
			ll_comm = (LinearLayout) view.findViewById(R.id.ll_comm);
			ll_cancel1 = (LinearLayout) view.findViewById(R.id.ll_cancel1);
			lv_comment = (NoScrollListView) view.findViewById(R.id.lv_comment);
			ll_slide_item = (LinearLayout) view.findViewById(R.id.ll_slide_item);
			tv_chat= (ImageView) view.findViewById(R.id.tv_chat);
		}
		TextView tv1,tv2,tv3;
		/**
		 * Makes each text label act as a tap target for its matching radio button in the rating
		 * header.
		 */
		public void findDialogView(View v){
			
			ivGood = (RadioButton) v.findViewById(R.id.rb1);
			ivGeneral = (RadioButton) v.findViewById(R.id.rb2);
			ivBad = (RadioButton) v.findViewById(R.id.rb3);
			tv1 = (TextView) v.findViewById(R.id.tv1);
			tv2 = (TextView) v.findViewById(R.id.tv2);
			tv3 = (TextView) v.findViewById(R.id.tv3);
			
			tv1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ivGood.setChecked(true);
				}
			});
			tv2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ivGeneral.setChecked(true);
				}
			});
			tv3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ivBad.setChecked(true);
				}
			});
		}
		public void setContentViews(int pos){
			MyRegisEntity colEntity=announList.get(pos);
			tv_chat.setTag(colEntity.user);
			// A new comments adapter is built on each bind, so the nested list always shows this
			// row's comments; it is hidden when there are none.
			if(colEntity.comments!=null&&colEntity.comments.size()>0){
				adapter = new RegisCommentsAdapter(context, colEntity.comments);
				lv_comment.setAdapter(adapter);
				lv_comment.setVisibility(View.VISIBLE);
			}else{
				lv_comment.setVisibility(View.GONE);
			}
			imageLoader.displayImage(colEntity.user.getAvatar(), iv_head_msg, App.app.getOptions());
			tvColTitle.setText(colEntity.name);
			tvColTime.setText(colEntity.serve_time);
			// cost_type "0" adds the treat label, "1" adds AA, and any other value adds nothing;
			// for example pay_amount 50 with "1" gives "酬金: 50  AA".
			String reward = "酬金: "+colEntity.pay_amount+"  "+(colEntity.cost_type.equals("0")?"我请客":(colEntity.cost_type.equals("1")?"AA":""));
			tvColReward.setText(reward);			
			// gender is parsed as an int and mapped by genderJudgement; number 3 with gender "2"
			// gives "3人(仅限女士)", and unknown codes leave the parentheses empty.
			String info = colEntity.number+"人"+"("+genderJudgement(Integer.parseInt(colEntity.gender))+")";
			tv_list_item_info.setText("人数： "+info);
			tv_list_item_addr.setText(colEntity.adress);
			tv_nickname.setText(colEntity.user.getNickname());
			tv_age.setText(colEntity.user.getAge()+"");
			tv_coll.setText(colEntity.user.getConstellation());
			tv_view.setText(colEntity.click_view+"查看");
			tv_comm.setText(colEntity.comment_num+"人评论");
			tv_apply.setText(colEntity.apply_num+"人报名");
			// distance is a string of meters: under 1000 it is shown as is with M, otherwise it is
			// rounded up to whole kilometers, so "1200" becomes 1.2 and then "2KM".
			String distance=(colEntity.distance);
			if (distance!=null&&distance.length()>0) {
				int idistance = Integer.parseInt(distance);
				double ddistance=Integer.parseInt(distance)/1000.0d;
				if (idistance<1000) {
					tv_dis.setText(colEntity.distance+"M");
				}else{
					tv_dis.setText((int)Math.ceil(ddistance)+"KM");
				}
			}else{
				tv_dis.setText("");
			}
			
			if(colEntity.user.getUser_lv_name().equals("普通用户")){
				iv_shiming.setVisibility(View.GONE);
			}else {
				iv_shiming.setVisibility(View.VISIBLE);
			}
			int apply_status=Integer.parseInt(colEntity.apply_status);
			String is_comment=colEntity.is_comment;
			// Only codes 0 to 5 are handled; any other value leaves the status text and button
			// visibility as the recycled row last had them.
			switch(apply_status) {
			case 0:
				tv_status.setText("待同意");
				ll_cancel.setVisibility(View.VISIBLE);
				ll_cancel1.setVisibility(View.GONE);
				ll_comm.setVisibility(View.GONE);
				break;
			case 1:
				tv_status.setText("已同意");
				ll_cancel.setVisibility(View.VISIBLE);
				ll_cancel1.setVisibility(View.GONE);
				ll_comm.setVisibility(View.GONE);
				// An agreed registration shows the second cancel bar only while publish_status is
				// "2".
				if(colEntity.publish_status.equals("2")){
					ll_cancel1.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				tv_status.setText("已完成");
				ll_cancel.setVisibility(View.GONE);
				ll_cancel1.setVisibility(View.GONE);
				ll_comm.setVisibility(View.GONE);
				break;
			case 3:
				tv_status.setText("已结束");
				// An ended registration offers commenting only when is_comment is "0".
				if(is_comment.equals("0")){
					ll_comm.setVisibility(View.VISIBLE);
				}else{
					ll_comm.setVisibility(View.GONE);
				}
				ll_cancel.setVisibility(View.GONE);
				ll_cancel1.setVisibility(View.GONE);
				break;
			case 4:
				tv_status.setText("已取消报名");
				ll_cancel.setVisibility(View.GONE);
				ll_cancel1.setVisibility(View.GONE);
				ll_comm.setVisibility(View.GONE);
				break;
			case 5:
				tv_status.setText("未获得酬金");
				ll_cancel.setVisibility(View.GONE);
				ll_cancel1.setVisibility(View.GONE);
				ll_comm.setVisibility(View.GONE);
				break;
			}
			
		}
		/**
		 * 根据gender值判断性别
		 * @param gender 
		 * @return 性别限制文字
		 */
		private String genderJudgement(int gender) {
			String sgender="";
			switch(gender){
			case 0:
				sgender="不限性别";
				break;
			case 1:
				sgender="仅限男士";
				break;
			case 2:
				sgender="仅限女士";
				break;
			}
			return sgender;
		}
		
		/**
		 * Builds the comment dialog: a title view with three rating choices, wired by
		 * findDialogView, and a body with a text field; the position comes from the tag of the
		 * tapped view.
		 */
		public void showDialog(final View current){
			dialog = new MDialog(context);
			toastMgr=new ToastMgr(context);
			View v = LayoutInflater.from(context).inflate(R.layout.d_regis_top_view, null);
			dialog.setTitleView(v);
			findDialogView(v);
			View view = LayoutInflater.from(context).inflate(R.layout.d_my_regis, null);
			final EditText editText= (EditText) view.findViewById(R.id.my_regis_editext);
			dialog.setView(view);
			dialog.setLeftButton("确认", true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The checks run from bad to good and each later match overwrites the level,
					// so good wins with 1, then general with 2, then bad with 3; with nothing
					// checked the level stays 0.
					int level = 0;
					if (ivBad.isChecked()) {
						level = 3;
					}if(ivGeneral.isChecked()){
						level = 2;
					}if (ivGood.isChecked()) {
						level = 1;
					}
					String comm = editText.getText().toString().trim();
					// Trimmed text over 100 characters only shows a toast, and the listener is not
					// called.
					if(comm.length()>100){
						toastMgr.display("评价字数100字以内", 2);
					}else{					
						dialog.dismiss();
						System.out.println(Integer.parseInt(current.getTag().toString()));
						if (listener != null) {								
							// The position is re-read from the tapped view's tag, which getView
							// set for this bind, and is sent with which, here 2, the text and the
							// level.
							listener.onRegisClick(which, Integer.parseInt(current.getTag().toString()),comm, level);
							
						}
							
						}
					}
				});		
			dialog.setRightButton("取消", false, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		public void setViewsListener(int pos,View view){
			
			// The holder is the click handler for all four action views; the parameters are not
			// used.
			tvComplete.setOnClickListener(this);
			tvCancel.setOnClickListener(this);
			tv_post_comm.setOnClickListener(this);
			tv_chat.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_complete_regis:
				// The tag holds the position stamped in getView; it is kept in tmpPosition because
				// the confirm handler runs later.
				tmpPosition = Integer.parseInt(v.getTag().toString());
				which = 0;
				dialog = new MDialog(context);
				dialog.setMessage("如果您已完成任务，点击“已完成任务”后，任务发布者将会给你支付金币。");
				dialog.setLeftButton("确定", true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener != null) {
							// The listener gets 0 here because which was set to 0 just before this
							// dialog was shown.
							listener.onRegisClick(which, tmpPosition, "", 0);
						}
					}
				});
				dialog.setRightButton("取消", false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.tv_cancel_regis:
				tmpPosition = Integer.parseInt(v.getTag().toString());
				which = 1;
				dialog = new MDialog(context);
				dialog.setMessage("是否要取消报名?");
				dialog.setLeftButton("确定", true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener != null) {
							// The listener gets 1 here, from the which value set before this
							// dialog was shown.
							listener.onRegisClick(which, tmpPosition, "", 0);
						}
					}
				});
				dialog.setRightButton("取消", false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.tv_post_comm:
				tmpPosition = Integer.parseInt(v.getTag().toString());
				which = 2;
				showDialog(v);
				break;
			case R.id.tv_chat:
				// The tag holds the row's User, set in setContentViews, and is passed to
				// ChatActivity as the "user" extra.
				User user = (User) v.getTag();
				Intent intentc = new Intent();
				intentc.putExtra("user", user);
				intentc.setClass(context, ChatActivity.class);
				context.startActivity(intentc);
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// The entity is read from the key set in getView, since the row's plain tag holds the
		// ViewHolder.
		MyRegisEntity entity = (MyRegisEntity) v.getTag(R.id.ll_slide_item);
		Intent intent = new Intent(context, ThemeDetailsActivity.class);
		intent.putExtra("user_id", entity.user_id);
		intent.putExtra("theme_id", entity.theme_id);
		intent.putExtra("lng", longitude+"");
		intent.putExtra("lat", latitude+"");
		// The TAG extra is "1" when the entity's type is "offer" and "0" for any other type.
		intent.putExtra("TAG", entity.type.equals("offer") ? "1" : "0");
		context.startActivity(intent);
	}
}
