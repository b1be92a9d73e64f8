/*
 * Shows the logged-in user's contacts in a swipeable list that pages with pull-to-refresh.
 * setViewsContent posts a paged list request under key 1. ok() turns each returned item into a
 * User appended to arrayList, and puts its contact_id at the same index in the parallel contact
 * list. A header pull, a "消息" event on the bus and a successful remark update (key 3) all reset to
 * page 1, empty both lists and fetch again. The adapter reports delete and rename actions back
 * through the handle Handler. The bus registration from init and the broadcast receiver from
 * setViewsListener are both released in onDestroyView.
 */
package com.bm.pleaseservice.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Inject;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.MsgContactAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.IdentificationEntity;
import com.bm.pleaseservice.entity.MsgEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.JSONTool;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.view.PullToRefreshView;
import com.bm.pleaseservice.view.SwipeListView;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because the anonymous Handler below keeps a reference to this
 * fragment.
 */
@SuppressLint("HandlerLeak")
public class MsgContactFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	SwipeListView lvBottomMsg;// 联系人
	MsgContactAdapter adapter;
	private PullToRefreshView lixi_pull_refresh_view;
	/**
	 * One-based page number sent as "page"; a footer pull raises it and err lowers it again when a
	 * key 1 fetch fails.
	 */
	private int pageNo = 1;
	private String pageSize = "8";
	/**
	 * arrayList and contact are parallel lists: contact.get(i) is the contact_id of
	 * arrayList.get(i), so every add, remove and clear must touch both.
	 */
	ArrayList<User> arrayList = new ArrayList<User>();
	List<String> contact = new ArrayList<String>();
	EventBus bus = EventBus.getDefault();
	NewMessageBroadcastReceiver msgReceiver;
	/**
	 * The adapter receives this Handler; a message with null obj asks to delete the row at what,
	 * any other obj is the new remark text for the row at arg1.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.obj == null){
				// DelContact must run before the removals because it reads contact.get(pos);
				// afterwards that index would hold the next contact's id.
				DelContact(msg.what);// 通过消息we接受点击删除的position
				contact.remove(msg.what);
				arrayList.remove(msg.what);
				System.out.println("删除联系人");
				adapter.notifyDataSetChanged();
			}else{
				String remark_name = msg.obj.toString();
				int position = msg.arg1;
				setRemarkName(remark_name, position);
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_msg_contact, null);
		Handler_Inject.injectFragment(this, v);
		findViews(v);
		// The adapter shares the arrayList instance, so changing the list and calling
		// notifyDataSetChanged is enough to redraw.
		adapter = new MsgContactAdapter(getActivity(), arrayList,
				lvBottomMsg.getRightViewWidth(), handle);
		lvBottomMsg.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Sends the first page request; pageNo is still 1 here.
		setViewsContent();
		setViewsListener();
		return v;
	}
	
	@InjectInit
	public void init(){
		System.out.println("正在初始化--------------》》》》");
		bus.register(this);//注册事件到总线上、
	}

	public void findViews(View v) {
		lvBottomMsg = (SwipeListView) v.findViewById(R.id.lv_msg);
		lixi_pull_refresh_view = (PullToRefreshView) v
				.findViewById(R.id.lixi_pull_refresh_view);
		lixi_pull_refresh_view.setOnHeaderRefreshListener(this); // 下拉刷新
		lixi_pull_refresh_view.setOnFooterRefreshListener(this); // 上拉加载更多
	}

	public void setViewsContent() {
		MsgEntity em1 = new MsgEntity(0, "2014-10-21 15:30", "一起看电影同意了你的报名",
				"我的昵称", "", "", "", "");
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// The sign is derived by Md5Tools.encryption from the app and class names joined to
		// Md5Tools.MD5, and each request type builds its own.
		String msgKey = "ContactGetListByUser" + Md5Tools.MD5;
		postParams.put("app", "Contact");
		postParams.put("class", "GetListByUser");
		postParams.put("sign", Md5Tools.encryption(msgKey));
		String userid = String.valueOf(App.getLoginUser().getUserid());
		postParams.put("self_id", userid);//自己的id
		postParams.put("page", String.valueOf(pageNo));
		postParams.put("perpage", pageSize);
		InternetConfig config = new InternetConfig();
		// Key 1 routes the response to case 1 in ok() and to the page rollback in err().
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	public void setViewsListener() {
		adapter.setOnRightItemClickListener(new MsgContactAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				lvBottomMsg.hiddedAll();
				Toast.makeText(getActivity(), "删除第  " + (position + 1) + " 对话记录",
						Toast.LENGTH_SHORT).show();
			}
		});
		// 接收广播消息
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority orders this receiver among others registered for the same new-message action.
		intentFilter.setPriority(3);
		getActivity().registerReceiver(msgReceiver, intentFilter);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		Log.d("ok", entry.toString());
		String result = entry.getContentAsString();
		// The key tells which request answered: 1 is the list fetch, 3 the remark update; other
		// keys are ignored.
		switch (entry.getKey()) {
		case 1:
			try {
				JSONObject obj = new JSONObject(result);
				String msg = JSONTool.getString(obj, "msg");
				String status = JSONTool.getString(obj, "status");
				JSONObject data = JSONTool.getJsonObject(obj, "data");
				Log.e("data", data.toString());
				JSONArray jsonlist = JSONTool.getJsonArray(data, "list"); // "[{},{}]
																			// "
				if ("0".equals(status)) {
					ArrayList<User> list = new ArrayList<User>();
					for (int i = 0; i < jsonlist.length(); i++) {
						User u = new User();
						contact.add(JSONTool.getString(jsonlist.getJSONObject(i), "contact_id")); //联系人的id
						u.setUserid(JSONTool.getString(jsonlist.getJSONObject(i), "user_id"));
						u.setRemark_name(JSONTool.getString(jsonlist.getJSONObject(i), "remark_name"));
						u.setUsername(JSONTool.getString(jsonlist.getJSONObject(i), "username"));
						u.setNickname(JSONTool.getString(jsonlist.getJSONObject(i), "nickname"));
						u.setAvatar(JSONTool.getString(jsonlist.getJSONObject(i), "avatar"));
						u.setConstellation(JSONTool.getString(jsonlist.getJSONObject(i), "constellation"));
						u.setAge(JSONTool.getString(jsonlist.getJSONObject(i), "age"));
						list.add(u);
					}
					arrayList.addAll(list);
					adapter.notifyDataSetChanged();
				}
				// The refresh indicators stop on every outcome, including a non-zero status or a
				// parse failure.
				lixi_pull_refresh_view.onFooterRefreshComplete();
				lixi_pull_refresh_view.onHeaderRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				lixi_pull_refresh_view.onFooterRefreshComplete();
				lixi_pull_refresh_view.onHeaderRefreshComplete();
			}
			break;
		case 3:
			// A renamed contact is shown by reloading the whole list from page 1, not by editing
			// the one row.
			pageNo = 1;
			arrayList.clear();
			contact.clear();
			adapter.notifyDataSetChanged();
			setViewsContent();
			System.out.println("修改备注成功");
			break;
		default:
			break;
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		lixi_pull_refresh_view.onFooterRefreshComplete();
		lixi_pull_refresh_view.onHeaderRefreshComplete();
		// Only a failed list fetch lowers pageNo, so the next footer pull asks for the same page
		// again; the check keeps it from dropping below 1.
		if (entry.getKey() == 1 && pageNo > 1) {
			pageNo--;
		}
	}

	/**
	 * 把adapter给填充了
	 * 
	 * @param arrayList
	 *            联系人列表
	 * @param contact
	 *            联系人的id
	 */
	public void initAdapter(ArrayList<User> arrayList, List<String> contact) {
		// Appends to both lists; callers must pass lists of equal length in matching order to keep
		// the index pairing.
		this.arrayList.addAll(arrayList);
		this.contact.addAll(contact);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除一个联系人
	 * 
	 * @param pos
	 *            要删除的联系人在集合中的哪个位置
	 */
	public void DelContact(int pos) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String msgKey = "ContactDel" + Md5Tools.MD5;
		postParams.put("app", "Contact");
		postParams.put("class", "Del");
		postParams.put("sign", Md5Tools.encryption(msgKey));
		// pos must be a valid index into contact at call time.
		postParams.put("contact_id", String.valueOf(contact.get(pos)));
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}
	
	/**
	 * 根据contact_id 来 设置备注
	 * @param name
	 * @param pos
	 */
	public void setRemarkName(String name,int pos) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String msgKey = "ContactUpdate" + Md5Tools.MD5;
		postParams.put("app", "Contact");
		postParams.put("class", "Update");
		postParams.put("sign", Md5Tools.encryption(msgKey));
		// The contact_id is taken from the same index the adapter reported in arg1.
		postParams.put("contact_id", String.valueOf(contact.get(pos)));
		postParams.put("remark_name", name);
		InternetConfig config = new InternetConfig();
		// Key 3 makes ok() clear the list and refetch page 1 after the server accepts the remark.
		config.setKey(3);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page's rows are appended in ok(); on failure err() undoes this increment.
		pageNo++;
		setViewsContent();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageNo = 1;
		// Both lists are cleared before the request so page 1 is not appended after the old rows.
		arrayList.clear();
		contact.clear();
		adapter.notifyDataSetChanged();
		setViewsContent();
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// Undoes the receiver registration from setViewsListener and the bus registration from
		// init.
		getActivity().unregisterReceiver(msgReceiver);
		bus.unregister(this);
		super.onDestroyView();
	}
	
	public void onEventMainThread(IdentificationEntity identifi){
		// Only the "消息" identifier triggers a reload; other events are ignored.
		if(identifi.getIdentifi().equals("消息")){
			pageNo = 1;
			arrayList.clear();
			contact.clear();
			adapter.notifyDataSetChanged();
			setViewsContent();//刷新数据，把数据重新获取一遍
		}
	}

	class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new chat message only redraws the rows; no data is fetched.
			adapter.notifyDataSetChanged();
		}
	}
}
