/*
 * Binds a list of MsgEntity messages to rows of a swipe-list layout whose right-hand panel is
 * sized to the width passed to the constructor. getView inflates a row or reuses a recycled one,
 * keeps its child views in a ViewHolder stored as the row tag, refills them from the entity at
 * that position and attaches click handlers. A tap on the row is passed to the optional
 * onItemClickListener with the position. A tap on the right panel goes through the holder, which
 * reads the position from the panel's tag, looks up that entity's msg record id and passes both to
 * the optional onRightItemClickListener.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.MsgEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MsgInfoAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the constructor's list, which is kept by reference, so changes
	 * the caller makes to it appear after the list view is refreshed.
	 */
	private ArrayList<MsgEntity> announList = new ArrayList<MsgEntity>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;
	/**
	 * Width in pixels given to every row's right panel in setContentViews.
	 */
	private int mRightWidth = 0;
	LayoutInflater inflater;
	private onRightItemClickListener mListener = null;
	private onItemClickListener onItemListener = null;

	public MsgInfoAdapter(Context context, ArrayList<MsgEntity> list,
			int rightWidth) {
		this.context = context;
		this.announList = list;
		inflater = LayoutInflater.from(context);
		mRightWidth = rightWidth;
	}

	/**
	 * Only swaps the reference; the caller has to refresh the list view, for example with
	 * notifyDataSetChanged.
	 */
	public void setList(ArrayList<MsgEntity> list) {
		this.announList = list;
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
	public View getView(final int position, View contentView, ViewGroup parent) {

		ViewHolder holder;

		if (contentView == null) {
			contentView = inflater.inflate(R.layout.v_slide_listview_item, null);
			holder = new ViewHolder();
			holder.findViews(contentView);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder)contentView.getTag();
		}
		// A new listener is set on every bind so that it captures this call's position. It also
		// replaces the holder set as click listener in findViews, so row taps reach onItemListener
		// instead of ViewHolder.onClick.
		contentView.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
               if(onItemListener!=null){  
                   onItemListener.onItemClick(position);  
              }  
        }});

		holder.setContentViews(position);
		// Runs after setContentViews so that the panel's tag holds the position of the entity just
		// shown.
		holder.setViewsListener(position, contentView);

		return contentView;
	}

	// 单击事件监听器
	public interface onItemClickListener {
		public void onItemClick(int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public void setOnItemClickListerner(onItemClickListener listener) {
		this.onItemListener = listener;
	}

	public interface onRightItemClickListener {
		/**
		 * id receives the entity's msg record id, so the caller can act on the record without
		 * looking it up again.
		 */
		void onRightItemClick(View v, int position, int id);
	}

	public class ViewHolder implements View.OnClickListener  {

		private ImageView iv_head_msg;
		private LinearLayout llMsgRight;
		private LinearLayout llMsgItem;
		private TextView tvMsgNickName;
		private TextView tvMsgInfo;
		private TextView tvMsgTime;
		private TextView tvMsgRight;
		
		RelativeLayout item_right; // 滑动划出的View
		private LinearLayout ll_slide_item;
		
		public ViewGroup deleteHolder;

		ViewHolder(View v) {
			deleteHolder = (ViewGroup) v.findViewById(R.id.holder);
		}
		
		public ViewHolder(){
			
		}

		public void findViews(View rootView) {
			
			rootView.setOnClickListener(this);
			iv_head_msg = (ImageView) rootView.findViewById(R.id.iv_head_msg);
			tvMsgNickName = (TextView) rootView
					.findViewById(R.id.tv_list_item_nickname);
			tvMsgTime = (TextView) rootView.findViewById(R.id.tv_list_item_time);
			tvMsgInfo = (TextView) rootView.findViewById(R.id.tv_list_item_info);
			item_right = (RelativeLayout) rootView.findViewById(R.id.item_right);
			ll_slide_item = (LinearLayout) rootView.findViewById(R.id.ll_slide_item);
			// The label is looked up inside item_right, so item_right has to be found first.
			tvMsgRight = (TextView) item_right.findViewById(R.id.item_right_txt);

		}

		public void setContentViews(int pos) {

			MsgEntity msgEntity = announList.get(pos);
			
			imageLoader.displayImage(msgEntity.avatar, iv_head_msg, App.app.getOptions());
			// A sender named exactly "admin" is shown as 系统, and every other sender by their
			// username.
			tvMsgNickName.setText(msgEntity.username.equals("admin") ? "系统" : msgEntity.username);
			tvMsgTime.setText(msgEntity.ctime);
			tvMsgInfo.setText(msgEntity.content);
			// Applied on every bind, so a recycled row always gets mRightWidth and the full row
			// height.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			item_right.setLayoutParams(lp2);

		}

		public void setViewsListener(int pos, View convertView) {

			item_right.setOnClickListener(this);
			// A recycled row's tag is overwritten here. A panel first bound at position 2 and
			// later at position 7 reports 7 when tapped.
			item_right.setTag(pos);
		}

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.item_right:
				Toast.makeText(context, "删除成功", 1000).show();
				// Unboxes the Integer stored by setViewsListener.
				int position = (Integer) v.getTag();
				int msg_record_id = announList.get(position).getMsg_record_id();
				if (mListener != null) {
					mListener.onRightItemClick(v, position,msg_record_id);
				}			
			
				break;

			default:
				break;
			}		
		}
		

	}
	
	

}
