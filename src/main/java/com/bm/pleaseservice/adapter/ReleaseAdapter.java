/*
 * Backs a list of the user's own published entries, turning each MyReleaseEntity into a row with
 * title, time, reward line, head-count or gender rule, view, comment and apply counts, distance
 * and status. getView inflates or reuses a row and stores the row position in the update and
 * cancel buttons' tags. ViewHolder.setContentViews then fills the row and sets isclickable, and
 * setViewsListener attaches click handling only when that flag is true. Update opens a numeric
 * input dialog and reports position and amount to OnUpdatePaymentListener. Cancel asks for
 * confirmation in the shared mDialog and reports the position to OnCancelReleaseListener.
 */
package com.bm.pleaseservice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.entity.MyReleaseEntity;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReleaseAdapter extends BaseAdapter implements OnClickListener{
	LayoutInflater inflater;
	/**
	 * Row data; the constructor and setList store the caller's list reference, so the adapter
	 * works on that same list object.
	 */
	private ArrayList<MyReleaseEntity> announList = new ArrayList<MyReleaseEntity>();
	Activity context;
	/**
	 * One confirmation dialog, built in the constructor and reused for every cancel request,
	 * whichever row triggers it.
	 */
	private MDialog mDialog;
	public ReleaseAdapter(Activity context,ArrayList<MyReleaseEntity> arrayList){
		this.context = context;
		this.announList = arrayList;
		inflater = LayoutInflater.from(context);
		mDialog = new MDialog(context);
	}
	
	/**
	 * Optional; while null, confirming a cancel only closes the dialog.
	 */
	private OnCancelReleaseListener listener; 
	public void setOnCancelReleaseListener(OnCancelReleaseListener listener){
		this.listener = listener;
	}
	
	/**
	 * Optional; while null, a valid pay change only closes the dialog.
	 */
	private OnUpdatePaymentListener mlistener;
	public void setOnUpdatePaymentListener(OnUpdatePaymentListener listener){
		this.mlistener = listener;
	}
	public interface OnUpdatePaymentListener{
		public void onUpdatePayment(int position,String payment);
	}
	public interface OnCancelReleaseListener{
		public void onCancel(int position);
	}
	
	/**
	 * Neither setList nor addList calls notifyDataSetChanged, so the caller refreshes the list
	 * view afterwards; addList appends into whichever list is currently held.
	 */
	public void setList(ArrayList<MyReleaseEntity> list){
		this.announList = list;
	}
	
	public void addList(ArrayList<MyReleaseEntity> list){
		this.announList.addAll(list);
	}
	
	public int getCount() {
		return announList.size();
	}

	public Object getItem(int pos) {
		return announList.get(pos);
	}

	public long getItemId(int pos) {
		// The position doubles as the id.
		return pos;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if(contentView == null){
			contentView = inflater.inflate(R.layout.v_release_listview_item,null);
			holder = new ViewHolder();
			holder.findViews(contentView);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		// The click handlers and dialogs read the position back from the clicked view's tag to
		// know which entry to report, so it is stored on both buttons each time a row is bound.
		holder.tvCancel.setTag(position);
		holder.tvUpdate.setTag(position);
		// setContentViews must run before setViewsListener, because it sets the isclickable flag
		// that the listener step reads.
		holder.setContentViews(position);
		holder.setViewsListener(position,contentView);
		return contentView;
	}
	
	/**
	 * Holds one row's views and listens for clicks on its update and cancel buttons; isclickable
	 * carries the row's state from binding to click handling.
	 */
	public class ViewHolder implements OnClickListener{
		private TextView tvColTitle,tvColTime,tvColReward,tvUpdate,tv_list_item_info,tv_list_item_addr,tvCancel,tv_view,tv_comm,tv_apply,tv_dis, tv_status;
		private LinearLayout ll_update,ll_btn;
		MDialog dialog;
		public void findViews(View view) {
			tvColTitle = (TextView) view.findViewById(R.id.tv_title_content);
			tvColTime = (TextView) view.findViewById(R.id.tv_list_item_time);
			tvColReward = (TextView) view.findViewById(R.id.tv_gold_reward);
			tvUpdate = (TextView) view.findViewById(R.id.tv_update_release);
			tv_list_item_info = (TextView) view.findViewById(R.id.tv_list_item_info);
			tv_list_item_addr = (TextView) view.findViewById(R.id.tv_list_item_addr);
			tvCancel = (TextView) view.findViewById(R.id.tv_cancel_release);
			tv_view=(TextView) view.findViewById(R.id.tv_view);
			tv_comm=(TextView) view.findViewById(R.id.tv_comm);
			tv_apply=(TextView) view.findViewById(R.id.tv_apply);
			tv_dis =(TextView) view.findViewById(R.id.tv_dis);
			tv_status=(TextView) view.findViewById(R.id.tv_status);
			ll_btn=(LinearLayout) view.findViewById(R.id.ll_btn);
			ll_update=(LinearLayout) view.findViewById(R.id.ll_update);
		}
		
		@SuppressLint("SimpleDateFormat")
		public void setContentViews(int pos) {
			MyReleaseEntity myReleaseEntity = announList.get(pos);
			String type = myReleaseEntity.type;
			tvColTitle.setText(myReleaseEntity.name);
			tvColTime.setText(myReleaseEntity.serve_time);
			String cost_type = myReleaseEntity.cost_type;//费用类型 :  0请客1AA
			String reward = "";
			// A missing amount is replaced with the '暂无' (none yet) text in the entity itself, so
			// every later read of pay_amount sees that text.
			if(myReleaseEntity.pay_amount == null || myReleaseEntity.pay_amount.equals("")){
				myReleaseEntity.pay_amount = "暂无";
			}
			
			// For need entries with cost_type 0, payment 0 and amount 50 the line is '酬金: 50
			// 我请客', payment 1 gives the face-to-face wording, cost_type 1 gives just 'AA'; with no
			// cost_type only the payment code decides, and unmatched codes leave the line empty.
			if(type.equals("need")){//需求类
	           if(cost_type!=null&&!cost_type.equals("")){
	        	   if(cost_type.equals("0")){//请客
	        		   if(myReleaseEntity.payment.equals("0")){
	        			   reward="酬金: "+myReleaseEntity.pay_amount+"  我请客";
	        		   }
	        		   if(myReleaseEntity.payment.equals("1")){//1当面付
	        			   reward="我请客  当面付 酬金:"+myReleaseEntity.pay_amount;
	        		   }
	        		}
	        	   if(cost_type.equals("1")){//AA
	        		   reward="AA";
	        	   }
	           }else{//没有选择费用类型
	        	   if(myReleaseEntity.payment.equals("0")){
	        			   reward="酬金: "+myReleaseEntity.pay_amount;
	        		   }
	        		   if(myReleaseEntity.payment.equals("1")){//1当面付
	        			   reward="当面付 酬金:"+myReleaseEntity.pay_amount;
	        		   }
	           }
	       
			}else{//资源类
			  // Every other type shows the hoped-for reward.
			  reward = "希望酬金: "+myReleaseEntity.pay_amount;
			}
			tvColReward.setText(reward);
			tv_list_item_addr.setText(myReleaseEntity.adress);
					
			// Need entries show head-count plus gender rule, e.g. number 3 and gender 1 give '人数：
			// 3人(仅限男士)'; other types show only the gender rule.
			if(type.equals("need"))
			{
				String info=myReleaseEntity.number+"人("+genderJudgement(Integer.parseInt(myReleaseEntity.gender))+")";
				tv_list_item_info.setText("人数： "+info);
			}else{
				String info = genderJudgement(Integer.parseInt(myReleaseEntity.gender));
				tv_list_item_info.setText("性别： "+info);
			}
			tv_view.setText(myReleaseEntity.click_view+"查看");
			tv_comm.setText(myReleaseEntity.comment_num+"人评论");
			tv_apply.setText(myReleaseEntity.apply_num+"人报名");
			String distance = myReleaseEntity.distance;
			if(distance!=null&&distance.length()>0){
				// Distance is in metres: below 1000 it is shown as is, so 850 gives '850M';
				// otherwise it is rounded up to whole kilometres, so 1200 becomes 1.2 and then
				// '2KM'.
				int idistance = Integer.parseInt(distance);
				if(idistance<1000){
					tv_dis.setText(myReleaseEntity.distance+"M");
				}else{
					double ddistance = idistance/1000.0;
					tv_dis.setText(String.valueOf((int)Math.ceil(ddistance))+"KM");
				}
			}else{
				// A blank distance clears the text so a reused row does not keep the previous
				// entry's value.
				tv_dis.setText("");
			}
			// Need entries use status codes 0 in effect, 1 cancelled, 2 expired and 3 succeeded;
			// codes 1 to 3 hide the button bar and make the row not clickable.
			if(type.equals("need")){
				if(myReleaseEntity.publish_status.equals("1")){
					tv_status.setText("已取消发布");
					tvCancel.setText("已取消");
					isclickable=false;
					ll_btn.setVisibility(View.GONE);
					
				}
				if(myReleaseEntity.publish_status.equals("2")){
					tv_status.setText("已失效");
					tvCancel.setText("已失效");
					isclickable=false;
					ll_btn.setVisibility(View.GONE);
					
				}
				if(myReleaseEntity.publish_status.equals("3")){
					tv_status.setText("已成功");
					tvCancel.setText("已成功");
					isclickable=false;
					ll_btn.setVisibility(View.GONE);
					
				}
				if(myReleaseEntity.publish_status.equals("0")){
					tv_status.setText("生效中");
					tvCancel.setText("取消发布");
					isclickable=true;
					try {
						// serve_time is expected as yyyy-MM-dd HH:mm:ss; on a ParseException the
						// stack trace is printed and the button bar keeps whatever visibility it
						// already had.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(myReleaseEntity.serve_time);
						long currentTimeMillis = System.currentTimeMillis();
						Date dateNoew = new Date(currentTimeMillis);
						Log.e("date", String.valueOf(date.compareTo(dateNoew))+myReleaseEntity.name);
						// Date.compareTo returns 1 only when the service time is later than now,
						// so the buttons appear only for entries whose time has not yet come.
						int result = date.compareTo(dateNoew);
						if (result == 1) {//1服务时间在当前时间之后,可发布显示,动态显示
							ll_btn.setVisibility(View.VISIBLE);
							// The pay-change area is shown for cost type 0 or an unset cost type
							// and hidden for any other value.
							if(cost_type!=null&&!cost_type.equals("")){
								
								if(cost_type.equals("0")){//选择请客
									ll_update.setVisibility(View.VISIBLE);
								}else{//选择AA
									ll_update.setVisibility(View.GONE);
								}
								
							}else{//没有选择
								ll_update.setVisibility(View.VISIBLE);
							}
							
						}else{//服务时间不在当前时间之后,发布无效,动态隐藏修改酬金和取消发布
							ll_btn.setVisibility(View.GONE);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}
				
			}else{
				// Other types handle only codes 1 and 0; when active the button bar shows but the
				// pay-change area is always hidden.
				if(myReleaseEntity.publish_status.equals("1")){
					tv_status.setText("已取消发布");
					tvCancel.setText("已取消");
					isclickable=false;
					ll_btn.setVisibility(View.GONE);
					
				}
				if(myReleaseEntity.publish_status.equals("0")){
					tv_status.setText("生效中");
					tvCancel.setText("取消发布");
					isclickable=true;
					ll_btn.setVisibility(View.VISIBLE);
					ll_update.setVisibility(View.GONE);
					
				}
			}
			
		}

		/**
		 * Set by setContentViews and read by setViewsListener and onClick; it lives on the holder,
		 * so it reflects the entry last bound to this row.
		 */
		boolean isclickable;
		//0 为不限性别 1 男 2 女
		private String genderJudgement(int gender) {
			// Codes other than 0, 1 or 2 give an empty string.
			String sgender = "";
			switch(gender)
			{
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

		public void setViewsListener(int pos,View view) {
			// Click listeners are attached only when the last binding marked the row clickable.
			if(isclickable)
			tvUpdate.setOnClickListener(this);
			if(isclickable)
			tvCancel.setOnClickListener(this);
		}
		
		/**
		 * Builds a new dialog on each call with a numbers-only field; confirm rejects empty input
		 * with a toast and keeps the dialog open, otherwise it dismisses and reports the tag
		 * position with the trimmed text.
		 */
		public void showDialog(final View view){//view 的 tag 为当前条目位置
			dialog = new MDialog(context);
			dialog.setTitle("修改酬金");
			View lview = LayoutInflater.from(context).inflate(R.layout.d_my_regis, null);
			final EditText editText = (EditText) lview.findViewById(R.id.my_regis_editext);
			editText.setHint("请输入数字");
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			dialog.setView(lview);
			dialog.setLeftButton("确认", true, new OnClickListener() {
				public void onClick(View v) {
					String paymount = editText.getText().toString().trim();
					if(paymount.length()<=0){
						new ToastMgr(context).display("酬金不能为空", 2);
					}else{
						dialog.dismiss();
						if(mlistener!=null){
							mlistener.onUpdatePayment(Integer.parseInt(view.getTag().toString()),paymount);
						}
					}
				}
			});
			dialog.setRightButton("取消", false, new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		public void onClick(final View view) {
			// Dispatches on the clicked view's id: the update button opens the pay dialog, the
			// cancel button asks for confirmation first.
			switch(view.getId()){
			case R.id.tv_update_release://修改酬金
				showDialog(view);
				break;
			case R.id.tv_cancel_release://取消发布
				
				// The position is read from the clicked view's tag when the user confirms, not
				// when the dialog opens.
				if(isclickable){
					mDialog.setMessage("是否要取消发布?");
					mDialog.setLeftButton("确定", true, new OnClickListener() {
						public void onClick(View v) {
							mDialog.dismiss();
							if(listener!=null){
								listener.onCancel(Integer.parseInt(view.getTag().toString()));
							}
						}
					});
					mDialog.setRightButton("取消", false, new OnClickListener() {
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.show();
				}
				break;
			}
		}
	}

	/**
	 * Only a view with id holder is handled: the entry at the position in its tag is removed and
	 * the list refreshed, unless the tag is -1.
	 */
	public void onClick(View v) {
		System.out.println("----------------------------------------");
		switch(v.getId()){
		case R.id.holder:
			int position = (Integer) v.getTag();
			if(position != -1){
				announList.remove(position);
				this.notifyDataSetChanged();
			}
			break;
		}
	}
}
