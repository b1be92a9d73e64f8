/*
 * Lists the logged-in user's message records with pull-to-refresh paging and swipe-to-delete.
 * onCreateView shows a progress dialog and fetches page 1 under key 0. resultOk URL-decodes and
 * parses the reply, and for key 0 turns each list element into a MsgEntity stamped with the page
 * count, appended to the arrayList the adapter shares. A right-swipe removes the row at once and
 * posts a delete under key 1, whose server message is shown as a toast. Tapping a row opens
 * AboutActivity for type "1" or PersonDetailActivity with the admin id for type "2".
 */
package com.bm.pleaseservice.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_Json;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.AboutActivity;
import com.bm.pleaseservice.activity.PersonDetailActivity;
import com.bm.pleaseservice.adapter.MsgInfoAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.MsgEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.PullToRefreshView;
import com.bm.pleaseservice.view.SwipeListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MsgInfoFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private SwipeListView list_xiaoxi;
	private MsgInfoAdapter adapter;
	private Context mContext;
	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	private PullToRefreshView xiaoxi_pull_refresh_view;
	/**
	 * One-based page number sent as "page"; err lowers it again when a key 0 fetch fails.
	 */
	private int pageNo = 1;
	private String pageSize = "8";
	ArrayList<MsgEntity> arrayList = new ArrayList<MsgEntity>();
	/**
	 * Removes the row at msg.what and redraws; it sends no delete request to the server.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int position = msg.what;
			toastMgr.display("删除第" + position + "对话记录", Toast.LENGTH_LONG);
			arrayList.remove(position);
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frg_msg_info, null);
		Handler_Inject.injectFragment(this, rootView);
		findViews(rootView);
		// The dialog is closed in resultOk or err, whichever answers the request.
		dialogHelper.startProgressDialog(15);
		GetMsgRecordByUser();
		return rootView;
	}

	public void findViews(View view) {
		// findViews must run first because it creates toastMgr, dialogHelper and the adapter that
		// later steps use.
		this.mContext = getActivity();
		toastMgr = new ToastMgr(mContext);
		dialogHelper = new DialogHelper(mContext);

		list_xiaoxi = (SwipeListView) view.findViewById(R.id.list_xiaoxi);
		xiaoxi_pull_refresh_view = (PullToRefreshView) view
				.findViewById(R.id.xiaoxi_pull_refresh_view);

		xiaoxi_pull_refresh_view.setOnHeaderRefreshListener(this); // 下拉刷新
		xiaoxi_pull_refresh_view.setOnFooterRefreshListener(this); // 上拉加载更多

		// The adapter shares arrayList, so removals and appends followed by notifyDataSetChanged
		// update the list.
		adapter = new MsgInfoAdapter(mContext, arrayList,
				list_xiaoxi.getRightViewWidth());
		list_xiaoxi.setAdapter(adapter);

		setViewsListener();
	}

	public void setViewsListener() {
		adapter.setOnRightItemClickListener(new MsgInfoAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position,
					int msg_record_id) {
				if (!String.valueOf(msg_record_id).equals("")) {
					// The delete request goes out before the local removal, and the row is removed
					// whatever the server answers.
					UpMsgRecord(msg_record_id); // 请求删除对话记录
				}
				list_xiaoxi.hiddedAll();
				toastMgr.display("删除第" + position + "对话记录", Toast.LENGTH_LONG);
				arrayList.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		adapter.setOnItemClickListerner(new MsgInfoAdapter.onItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Types other than "1" and "2", or an empty type, do nothing on tap.
				if (arrayList.size() > 0
						&& !"".equals(arrayList.get(position).getType())) {
					if (arrayList.get(position).getType().equals("1")) {
						startActivity(new Intent(mContext, AboutActivity.class));
					} else if (arrayList.get(position).getType().equals("2")) {
						String admin_id = arrayList.get(position)
								.getAdmin_id();
						Intent intent = new Intent(mContext,
								PersonDetailActivity.class);
						intent.putExtra("userid", admin_id);
						startActivity(intent);
					}
				}
			}
		});
	}

	/** 获取对话记录 **/
	private void GetMsgRecordByUser() {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String msgKey = "SystemGetMsgRecordByUser" + Md5Tools.MD5;
		postParams.put("app", "System");
		postParams.put("class", "GetMsgRecordByUser");
		postParams.put("sign", Md5Tools.encryption(msgKey));
		postParams.put("user_id", App.getLoginUser().getUserid() + "");
		postParams.put("page", String.valueOf(pageNo));
		postParams.put("perpage", pageSize);
		InternetConfig config = new InternetConfig();
		// Key 0 selects the list branch in resultOk and the page rollback in err.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/** 删除对话记录 传对话记录的id **/
	private void UpMsgRecord(int msg_record_id) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String msgKey = "SystemUpMsgRecord" + Md5Tools.MD5;
		postParams.put("app", "System");
		postParams.put("class", "UpMsgRecord");
		postParams.put("sign", Md5Tools.encryption(msgKey));
		postParams.put("msg_record_id", msg_record_id + "");
		InternetConfig config = new InternetConfig();
		// Key 1 only shows the server's msg on success; the row was already removed locally.
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@InjectHttpOk
	private void resultOk(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		int key = entry.getKey();
		String result = entry.getContentAsString();
		try {
			// The body is URL-decoded as UTF-8 before parsing, so a literal '+' in the raw text
			// becomes a space.
			JSONObject jsonData = new JSONObject(URLDecoder.decode(result,
					"utf-8"));
			int status = jsonData.getInt("status");
			String msg = jsonData.getString("msg");
			// A non-zero status shows the server's msg for either key and adds no rows.
			if (status == 0) {
				switch (key) {
				// 获取对话记录
				case 0:
					JSONObject dataObject = jsonData.getJSONObject("data");
					Log.e("dataObject", dataObject.toString());
					// pageCount is read once per page and copied into every entity from that page.
					String pageCount = dataObject.getString("pageCount");
					JSONArray dataArray = dataObject.getJSONArray("list");
					List<MsgEntity> list = new ArrayList<MsgEntity>();
					for (int i = 0; i < dataArray.length(); i++) {
						MsgEntity entity = Handler_Json.JsonToBean(
								MsgEntity.class, dataArray.get(i).toString());
						entity.setPageCount(pageCount);
						list.add(entity);
					}
					arrayList.addAll(list);
					break;
				case 1:
					toastMgr.display(msg, Toast.LENGTH_LONG);
					break;
				}
				xiaoxi_pull_refresh_view.onFooterRefreshComplete();
				xiaoxi_pull_refresh_view.onHeaderRefreshComplete();
			} else {
				toastMgr.display(msg, Toast.LENGTH_LONG);
				xiaoxi_pull_refresh_view.onFooterRefreshComplete();
				xiaoxi_pull_refresh_view.onHeaderRefreshComplete();
			}
			// Redraw runs after both status branches but is skipped when parsing throws.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			xiaoxi_pull_refresh_view.onFooterRefreshComplete();
			xiaoxi_pull_refresh_view.onHeaderRefreshComplete();
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		xiaoxi_pull_refresh_view.onFooterRefreshComplete();
		xiaoxi_pull_refresh_view.onHeaderRefreshComplete();
		// Only a failed list fetch lowers pageNo, so the next footer pull retries the same page;
		// the check keeps it at least 1.
		if (entry.getKey() == 0 && pageNo > 1) {
			pageNo--;
		}
		toastMgr.display("网络连接失败", 2);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The new page is appended in resultOk after the earlier rows.
		pageNo++;
		GetMsgRecordByUser();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Rows are cleared before the page resets so page 1 replaces the old list instead of being
		// appended to it.
		arrayList.clear();
		adapter.notifyDataSetChanged();
		pageNo = 1;
		GetMsgRecordByUser();
	}

}
