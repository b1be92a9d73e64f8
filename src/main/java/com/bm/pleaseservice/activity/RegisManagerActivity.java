/*
 * Lists the users who applied to the logged-in user's themes and sends follow-up actions about
 * them to the server. Every request goes through FastHttpHander, and ok() switches on the
 * InternetConfig key: key 0 fills the list adapter, while keys 1 to 5 come from actions, show a
 * toast and reload the list. Actions such as complaining, agreeing, confirming completion and
 * commenting arrive as broadcasts to the inner receiver, which init() registers and onDestroy()
 * unregisters. Pull-to-refresh callbacks change page and reload through getApplyUser().
 */
package com.bm.pleaseservice.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.RegiManageAdapter;
import com.bm.pleaseservice.adapter.RegisManaGridAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.RegiManaEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_regis_manager)
public class RegisManagerActivity extends BaseActivity  implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{

	/**
	 * Filled by the injection framework, which matches the field names in Views to view ids;
	 * init() reads these views, so it relies on them being injected first.
	 */
	@InjectAll
	Views views;

	/**
	 * Rebuilt on each list load or complaint; the receiver keeps its own map, so the two never
	 * share request parameters.
	 */
	private LinkedHashMap<String, String> postParams;
	private ProgressDialog pd;
	/**
	 * Number of 8-row pages the list currently shows: 1 after a header refresh, one more after
	 * each footer refresh.
	 */
	private int page = 1;
	RegiManageAdapter adapter;
	RegisManaGridAdapter gvAdapter;
	private ToastMgr toastMgr;
	private ArrayList<RegiManaEntity> list;
	DialogHelper dialogHelper;
	private MyBrocastReciver myBrocastRec;
	GridView gvRegisManager;

	/**
	 * The adapter is built before the first load so that ok() has an adapter to fill; after that
	 * the first request starts and the refresh and button listeners are wired.
	 */
	@InjectInit
	private void init() {
		dialogHelper=new DialogHelper(this);
		setViewsContent();
		getApplyUser(page);
		showTopTitle("报名管理");
		hideRightText();
		views.main_pull_refresh_view.setOnFooterRefreshListener(this);
		views.main_pull_refresh_view.setOnHeaderRefreshListener(this);
		views.tv_my_charge.setOnClickListener(this);
		views.tv_apply_cash.setOnClickListener(this);
		registerReceiver();

	}
	/**
	 * Only broadcasts with this action from senders holding the REGIS permission reach the
	 * receiver; the receiver is kept in a field so onDestroy() can unregister it.
	 */
	private void registerReceiver() {
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction("com.bm.regis.brocastReciver");
		myBrocastRec=new MyBrocastReciver();
		registerReceiver(myBrocastRec, mFilter, "com.bm.pleaseservice.permission.REGIS", null);
	}
	/**
	 * Static, so it stays set across instances of this activity; it is notified with onUpdate()
	 * when an instance is destroyed.
	 */
	static OnUpdateListener listener;
	public static void setListener(OnUpdateListener listener2) {
		listener = listener2;
	};

	@Override
	protected void onDestroy() {

		// The listener is notified before the receiver is unregistered; the receiver must be
		// unregistered here because it was registered with this activity's context.
		if (listener != null)
		{
			listener.onUpdate();
		}
		unregisterReceiver(myBrocastRec);
		super.onDestroy();
	}

	/**
	 * Always requests page 1 and widens perpage by 8 for each page, so each load returns every row
	 * shown so far instead of appending: for pages 3 the request asks for 24 rows from page 1, and
	 * ok() then replaces the adapter's whole list. The sign is Md5Tools.encryption over the app
	 * and class names joined with Md5Tools.MD5, the same pattern every request here uses.
	 */
	private void getApplyUser(int pages) {
		postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeGetApplyUser"+Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetApplyUser");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", App.getLoginUser().getUserid()+"");
		postParams.put("page", "1");
		postParams.put("perpage", pages*8+"");
		InternetConfig config=new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, this);
		// Shown after the request is queued; ok() and err() dismiss it whichever way the request
		// ends.
		pd = ProgressDialog.show(this, null, "正在加载，请稍后...");
	}

	/**
	 * Shared success callback for every request from this activity and its receiver. Both progress
	 * dialogs are dismissed because list loads and complaints use pd, while the agree action uses
	 * dialogHelper.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry){
		dialogHelper.dismissProcessDialog();
		int key = entry.getKey();
		if(pd!=null){
			pd.dismiss();
		}
		String jsonString = entry.getContentAsString();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			System.out.println(jsonObject);
			int status = jsonObject.getInt("status");
			// The refresh spinners stop for any parseable response, before the status is checked,
			// so a failed status still ends the pull gesture.
			views.main_pull_refresh_view.onFooterRefreshComplete();
			views.main_pull_refresh_view.onHeaderRefreshComplete();
			if(status==0){
				String data = jsonObject.getString("data");
				switch (key) {
				case 0:

					// An empty data string leaves the current list in place; otherwise the whole
					// list is replaced, which matches the cumulative request built in
					// getApplyUser().
					if(data != null && !"".equals(data)){
						list  = RegiManaEntity.toBeanList(new JSONObject(data));

						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}

					break;
				// Keys 1 to 5 are action results; each one reloads with the current page, so the
				// list shows the changed state without dropping rows already loaded.
				case 1:
					Toast.makeText(this, "投诉成功", Toast.LENGTH_SHORT).show();
					getApplyUser(page);
					break;
				case 2:
					Toast.makeText(this, "已同意", Toast.LENGTH_SHORT).show();
					getApplyUser(page);
					break;
				case 3:
					Toast.makeText(this, "确认完成任务", Toast.LENGTH_SHORT).show();
					getApplyUser(page);
					break;
				case 4:
					Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
					getApplyUser(page);
					break;
				case 5:
					Toast.makeText(this, "投诉成功", Toast.LENGTH_SHORT).show();
					getApplyUser(page);
					break;
				default:
					break;
				}
			}else {
				String err = jsonObject.getString("msg");
				Toast.makeText(RegisManagerActivity.this, err, Toast.LENGTH_SHORT).show();
			}


		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Network failure for any request: clears both dialogs, shows a toast and stops both refresh
	 * spinners so the view can be pulled again.
	 */
	@InjectHttpErr
	private void err(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		if(pd!=null){
			pd.dismiss();
		}
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		views.main_pull_refresh_view.onFooterRefreshComplete();
		views.main_pull_refresh_view.onHeaderRefreshComplete();
	}

	class Views {
		ListView lv_list;
		PullToRefreshView main_pull_refresh_view;
		TextView tv_my_charge, tv_apply_cash;

	}

	/**
	 * The list starts empty; ok() replaces it after each successful list load.
	 */
	public void setViewsContent() {
		adapter=new RegiManageAdapter(this, new ArrayList<RegiManaEntity>());
		views.lv_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_charge: {// charge
			Intent myChargeIntent = new Intent();
			myChargeIntent.setClass(this, MyChargeActivity.class);
			startActivity(myChargeIntent);
			break;
		}
		case R.id.tv_apply_cash: {//提现
			Intent applyCashIntent=new Intent();
			applyCashIntent.setClass(this, ApplyCashActivity.class);
			// The logged-in user's gold travels as the "gold" extra.
			applyCashIntent.putExtra("gold", App.getLoginUser().getGold());
			startActivity(applyCashIntent);
			break;
		}
		case R.id.ll_search_operate: {//个人中心
			Intent personCenterIntent=new Intent();
			personCenterIntent.setClass(this, PersonCenterActivity.class);
			startActivity(personCenterIntent);
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page++;
		getApplyUser(page);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to a single page of 8 rows.
		page = 1;
		getApplyUser(page);
	}

	/**
	 * Sends a complaint with key 5 and shows pd while it runs; the result reaches ok(), which
	 * shows a toast and reloads. self_id is the logged-in user.
	 */
	public void complainUser(String user_id,String reason){
		pd = ProgressDialog.show(this, null, "正在加载，请稍后...");
		postParams = new LinkedHashMap<String, String>();
		String md5 = "CasComplaint"+Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "Complaint");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("self_id",String.valueOf(App.getLoginUser().getUserid()));
		postParams.put("user_id", user_id);
		postParams.put("reason", reason);
		InternetConfig config=new InternetConfig();
		config.setKey(5);
		FastHttpHander.ajax(Md5Tools.url, postParams,config, this);
	}


	/**
	 * Turns broadcasts into requests. The intent's int extra "key" picks the action and also
	 * becomes the InternetConfig key, so ok() can tell the results apart; a missing key gives 0,
	 * which does nothing. Cases 1 to 4 read their values through getExtras(), so the sender has to
	 * attach them.
	 */
	class MyBrocastReciver extends BroadcastReceiver{
		private LinkedHashMap<String, String> postParams;
		private InternetConfig config;


		@Override
		public void onReceive(Context context, Intent intent) {
			int key=intent.getIntExtra("key", 0);
			switch (key) {
			case 1://投诉他人
				String user_id = intent.getExtras().getString("user_id");
				String theme_id = intent.getExtras().getString("theme_id");
				String parent_id = intent.getExtras().getString("parent_id");
				String type = intent.getExtras().getString("type");
				Log.e("getUserid", String.valueOf(App.getLoginUser().getUserid()));

				Log.e("getUserid2", String.valueOf(parent_id));
				postParams = new LinkedHashMap<String, String>();
				String md5Complain="GoldGoldComplain"+Md5Tools.MD5;
				postParams.put("app", "Gold");
				postParams.put("class", "GoldComplain");
				postParams.put("sign", Md5Tools.encryption(md5Complain));
				postParams.put("user_id", App.getLoginUser().getUserid());
				postParams.put("theme_id", theme_id);
				postParams.put("parent_id", parent_id);
				postParams.put("type", type);
				config=new InternetConfig();
				config.setKey(1);
				FastHttpHander.ajax(Md5Tools.url,postParams,config, RegisManagerActivity.this);
				break;
			case 2://同意接单者（任务开始）
				// Only this action shows dialogHelper's progress dialog; ok() and err() dismiss
				// it.
				dialogHelper.showProcessDialog();
				String user_id1 = intent.getExtras().getString("user_id");
				String theme_id1 = intent.getExtras().getString("theme_id");
				postParams = new LinkedHashMap<String, String>();
				String md5Agree="ThemeUpApplyStatus"+Md5Tools.MD5;
				postParams.put("app", "Theme");
				postParams.put("class", "UpApplyStatus");
				postParams.put("sign", Md5Tools.encryption(md5Agree));
				postParams.put("user_id", user_id1);
				postParams.put("theme_id", theme_id1);
				postParams.put("status", "1");
				config=new InternetConfig();
				config.setKey(2);
				FastHttpHander.ajax(Md5Tools.url,postParams,config, RegisManagerActivity.this);
				Log.e("postParams", postParams.toString());
				break;
			// Same endpoint as case 2 but with status 3 instead of 1, so the two requests differ
			// only in that value and in the result toast.
			case 3://确认完成订单（告诉后台，评价）
				String user_id3 = intent.getExtras().getString("user_id");
				String theme_id3 = intent.getExtras().getString("theme_id");
				postParams = new LinkedHashMap<String, String>();
				String md5Finish="ThemeUpApplyStatus"+Md5Tools.MD5;
				postParams.put("app", "Theme");
				postParams.put("class", "UpApplyStatus");
				postParams.put("sign", Md5Tools.encryption(md5Finish));
				postParams.put("user_id", user_id3);
				postParams.put("status", "3");
				postParams.put("theme_id", theme_id3);
				System.out.println("theme_id3-->"+theme_id3);
				System.out.println("user_id3-->"+user_id3);
				config=new InternetConfig();
				config.setKey(3);
				FastHttpHander.ajax(Md5Tools.url,postParams,config, RegisManagerActivity.this);
				break;

			case 4://评价
				// parent_id comes from the intent, user_id is the logged-in user, and user_type
				// and type are sent as fixed values.
				String theme_id4 = intent.getExtras().getString("theme_id");
				String add_user_id = intent.getExtras().getString("parent_id");
				String com_lv = intent.getExtras().getString("com_lv");
				String com_content = intent.getExtras().getString("content");
				postParams = new LinkedHashMap<String, String>();
				String md5Comment="ThemeAddComment"+Md5Tools.MD5;
				postParams.put("app", "Theme");
				postParams.put("class", "AddComment");
				postParams.put("sign", Md5Tools.encryption(md5Comment));
				postParams.put("user_id", String.valueOf(App.getLoginUser().getUserid()));
				postParams.put("theme_id", theme_id4);
				postParams.put("parent_id", add_user_id);
				postParams.put("user_type", "theme");
				postParams.put("content", com_content);
				postParams.put("type", "1");
				postParams.put("com_lv", com_lv);
				config=new InternetConfig();
				config.setKey(4);
				FastHttpHander.ajax(Md5Tools.url,postParams,config, RegisManagerActivity.this);
				break;
			default:
				break;
			}
		}

	}

}
