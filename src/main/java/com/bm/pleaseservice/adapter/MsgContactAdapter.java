/*
 * Shows a contact list of User rows. Each row has a name or remark, age, constellation and avatar,
 * an unread marker taken from the chat SDK conversation, and a right-hand panel sized to the width
 * passed in. getView recycles rows through ViewHolder, which binds the data and routes clicks. A
 * right-panel tap notifies the onRightItemClickListener and posts a Handler message whose what is
 * the row position. An avatar tap opens ChatActivity through the hosting activity's parent. A tap
 * on the ready label opens a remark dialog whose submit posts what 9 with the text and position.
 * The avatar path needs the context to be a MsgActivity that has a parent.
 */
package com.bm.pleaseservice.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.ChatActivity;
import com.bm.pleaseservice.activity.MsgActivity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 消息通讯录列表
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MsgContactAdapter extends BaseAdapter {

	private static String TAG = "MsgAdapter";

	/**
	 * Width in pixels applied to each row's right panel on every bind.
	 */
	private int mRightWidth = 0;

	Activity context;
	LayoutInflater inflater;
	private ArrayList<User> announList = new ArrayList<User>();
	/**
	 * Owner's handler for the delete and remark messages posted by ViewHolder.
	 */
	Handler handle;
	/**
	 * Set by the latest showDialog call and read when that dialog's submit button is tapped.
	 */
	EditText et_mark_name=null;

	/**
	 * 单击事件监听器
	 */
	private onRightItemClickListener mListener = null;

	public MsgContactAdapter(Activity context, ArrayList<User> announList,
			int rightWidth, Handler handle) {
		this.context = context;
		this.announList = announList;
		this.inflater = LayoutInflater.from(context);
		mRightWidth = rightWidth;
		this.handle = handle;
	}

	/**
	 * Replaces the list reference without notifying observers.
	 */
	public void setList(ArrayList<User> announList) {
		this.announList = announList;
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
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.v_msg_contact_listview_item, null);
			holder = new ViewHolder();
			holder.findViews(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// tvMsgTime and tvMsgReady hold the same view, so this position tag is what a
		// tv_list_item_ready click parses to pick the row for the remark dialog.
		holder.tvMsgTime.setTag(position);
		// Read back in onClick to pick the user passed to ChatActivity.
		holder.iv_head_msg.setTag(position);
		holder.setContentViews(position);
		holder.setViewsListener(position, contentView);

		return contentView;
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 单击事件监听器接口
	 */
	public interface onRightItemClickListener {
		public abstract void onRightItemClick(View v, int position);
	}

	public class ViewHolder implements View.OnClickListener {

		ImageView iv_unread;
		MDialog dialog ;
		ToastMgr toastMgr;
		RelativeLayout item_right;
		/**
		 * Only fills deleteHolder; getView uses the no-argument constructor followed by findViews
		 * instead.
		 */
		ViewHolder(View view) {
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);

		}

		public ViewHolder() {

		}

		public ImageView iv_head_msg;
		private TextView tvMsgTime;
		private TextView tvMsgNickName;
		public ViewGroup deleteHolder;
		private TextView tvMsgRight;
		private TextView tvMsgReady,tvMsgInfo,tvMsgConstellation;
		private TextView tvMsgtime;
		private LinearLayout llMsgItem, llMsgRight;

		public void findViews(View view) {

			tvMsgNickName = (TextView) view
					.findViewById(R.id.tv_list_item_nickname);
			tvMsgTime = (TextView) view
					.findViewById(R.id.tv_list_item_ready);tvMsgInfo=(TextView)view.findViewById(R.id.tv_list_item_info);
			item_right = (RelativeLayout) view.findViewById(R.id.item_right);
			// The right-panel text is looked up inside item_right, so the layout must nest
			// item_right_txt there.
			tvMsgRight = (TextView) item_right.findViewById(R.id.item_right_txt);
			tvMsgReady = (TextView) view
					.findViewById(R.id.tv_list_item_ready);iv_head_msg=(ImageView)view.findViewById(R.id.iv_head_msg);
					tvMsgConstellation=(TextView)view.findViewById(R.id.tv_list_item_constellation);
					tvMsgtime=(TextView)view.findViewById(R.id.tv_list_item_time);
					iv_unread=(ImageView) view.findViewById(R.id.iv_unread);
		}

		/**
		 * Drops the first and last characters, e.g. "[abc]" gives "abc"; a string shorter than two
		 * characters makes substring throw.
		 */
		public String subString(String str) {
			return str.substring(1, str.length() - 1);
		}

		public void setContentViews(int pos) {
			User user = announList.get(pos);
			// A non-empty remark name takes precedence over the nickname.
			if(user.getRemark_name()!=null&&!user.getRemark_name().isEmpty()){
				tvMsgNickName.setText(user.getRemark_name());
			}else{
				tvMsgNickName.setText(user.getNickname());
			}
			// The unread marker shows only while the SDK conversation for this username has unread
			// messages.
			EMConversation conversation = EMChatManager.getInstance().getConversation(
					user.getUsername());
			if(conversation.getUnreadMsgCount()>0){
				iv_unread.setVisibility(View.VISIBLE);
			}else{
				iv_unread.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(user.getAvatar(), iv_head_msg);
			tvMsgInfo.setText(String.valueOf(user.getAge()));
			tvMsgConstellation.setText(user.getConstellation());
			// Resets the right panel to mRightWidth by full height on every bind, replacing the
			// layout params it came with.
			android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(
					mRightWidth, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
			item_right.setLayoutParams(lp2);
			
		}

		public void setViewsListener(int pos, View view) {
			view.setOnClickListener(this);
			item_right.setOnClickListener(this);
			// The position tag lets onClick tell which row's panel was tapped.
			item_right.setTag(pos);
			tvMsgReady.setOnClickListener(this);
			iv_head_msg.setOnClickListener(this);
		}

		/**
		 * Builds a new MDialog and ToastMgr on each call. It prefills the first field with the
		 * row's nickname, and et_mark_name receives the new remark.
		 */
		public void showDialog(final int pos) {
			dialog=new MDialog(context);
			toastMgr=new ToastMgr(context);
			dialog.setTitle("备注");
			View view= LayoutInflater.from(context).inflate(R.layout.d_message_contact,null);
			EditText ed=(EditText) view.findViewById(R.id.my_regis_editext);
			ed.setText(announList.get(pos).getNickname());
			et_mark_name=(EditText) view.findViewById(R.id.et_mark_name);
			dialog.setView(view);
			dialog.setLeftButton("提交", true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The handler gets what 9, the typed remark as obj and the row index as arg1;
					// e.g. remark "friend" on row 2 posts what 9, obj "friend" and arg1 2.
					Message msg = Message.obtain();
					msg.what = 9;
					msg.obj=et_mark_name.getText().toString();
					msg.arg1 = pos;
					handle.sendMessage(msg);
					if(toastMgr!=null){
						toastMgr.display("提交成功！", 1000);
					}
				}
			});
			dialog.setRightButton("取消", false, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					if(toastMgr!=null){
						toastMgr.display("取消成功！", 1000);
					}
				}
			});
			dialog.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			int position = -1;
			switch (v.getId()) {
			case R.id.item_right:
				Toast.makeText(context, "删除成功", 1000).show();
				// The listener is called before the Handler message, which carries only a what
				// equal to the row position.
				position = (Integer) v.getTag();
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
				Message msg = Message.obtain();
				msg.what = position;
				handle.sendEmptyMessage(msg.what);
				break;

			case R.id.iv_head_msg:
				position = (Integer) v.getTag();
				Intent intent=new Intent();
				intent.setClass(context, ChatActivity.class);
				User u = announList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user",u);
				// The chosen user goes in the extras under "user". The launch goes through the
				// MsgActivity's parent with request code 101, so that parent receives the result.
				intent.putExtras(bundle);
				((MsgActivity) context).getParent().startActivityForResult(
						intent, 101);
				break;
			case R.id.tv_list_item_ready:
				// Parses the position tag that getView set on tvMsgTime, which is this same view.
				showDialog(Integer.parseInt(v.getTag().toString()));
				break;
			}
		}
	}
}
