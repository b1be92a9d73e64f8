/*
 * Shows the signed-in user's theme registrations in a paged, pull-to-refresh list, with the user's
 * avatar and overall rating in a header. init starts a network location request, and the first
 * AMap fix stores the coordinates and calls setViewsContent, which builds the adapter and loads
 * page one. All server calls go through FastHttpHander with a key (0 list, 1 status change, 2
 * comment), and ok or err sorts the reply by that key. A successful status change or comment
 * clears the list and reloads from page one. The shared pageNo and isToRefresh fields decide
 * whether a reply replaces the list or is appended to it.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.MyRegisAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.MyRegisEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.PullToRefreshView;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 我的报名
 */
@InjectLayer(parent = R.id.fl_contain,value = R.layout.act_my_regis)
public class MyRegisActivity extends BaseActivity implements MyRegisAdapter.OnRegisClickListener ,AMapLocationListener ,PullToRefreshView.OnHeaderRefreshListener ,PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * Filled by the injection framework; the back button is wired to headClick, the other views to
	 * a method named onClick.
	 */
	@InjectAll
	Views views;
	ListView lvBottomMsg;
	
	/**
	 * Stays null until setViewsContent runs after the first location fix.
	 */
	MyRegisAdapter adapter;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DialogHelper dialogHelper;
	TextView tv_my_regis_header;
	/**
	 * Stay 0.0 until onLocationChanged(AMapLocation) sets them, and are sent as lng/lat with every
	 * list request.
	 */
	double longitude;
	double latitude;
	Intent intent;
	
	// 动态加载的相关变量
	private int pageNo = 1;
	/**
	 * Page size sent as perpage; pageNo is 1-based and moved by the refresh callbacks.
	 */
	private int pageSize = 8;
	PullToRefreshView main_pull_refresh_view;
	/** 是否下拉刷新 */
	private boolean isToRefresh = true;
	LocationManagerProxy locationManager;
	/**
	 * True when the activity was opened with the is_from_push extra; leaving then also starts
	 * MainActivity if App reports the app is not running, so the user does not leave to nothing.
	 */
	boolean isFromPush = false; 
	
	XCRoundRectImageView iv_head;
	
	private ToastMgr toastMgr;
	
	/**
	 * Back button handler: it keeps the same push rule as onKeyDown before finishing.
	 */
	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_btn:
			if(isFromPush && !App.app.isRunning()){
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs once on creation: it reads the push flag, builds the helpers and asks AMap for
	 * location, then shows the progress dialog that the first fix dismisses.
	 */
	@InjectInit
	private void init() {
		intent = getIntent();
		isFromPush = intent.getBooleanExtra("is_from_push", false);
		dialogHelper = new DialogHelper(this);
		toastMgr = new ToastMgr(this);
		locationManager = LocationManagerProxy.getInstance(
				this);
		// The callback target is this activity, so the list load waits for
		// onLocationChanged(AMapLocation).
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork,
				-1L, 200.0F, this);
		showTopTitle("我的报名");
		hideRightText();
		findViews();
		dialogHelper.showProcessDialog();
	}
	
	/**
	 * Static, so it outlives any single instance; it is notified once when this activity is
	 * destroyed.
	 */
	static OnUpdateListener listener;
	
	public static void setListener(OnUpdateListener _listener){
		listener = _listener;
	}
	
	@Override
	protected void onDestroy() {
		// Lets the registered listener refresh its own data after the user has changed
		// registrations here.
		if(listener!=null){
			listener.onUpdate();
		}
		super.onDestroy();
	}
	
	@SuppressLint("InflateParams")
	public void findViews() {
		lvBottomMsg = (ListView) this.findViewById(R.id.lv_msg_list);
		// The header row holds the avatar and the rating text that ok fills from each list reply.
		View v = LayoutInflater.from(this).inflate(R.layout.v_my_regis_header, null);
		tv_my_regis_header = (TextView) v.findViewById(R.id.tv_my_regis_header);
		lvBottomMsg.addHeaderView(v);
		iv_head = (XCRoundRectImageView) v.findViewById(R.id.iv_head);
		imageLoader.displayImage(App.getLoginUser().getAvatar(), iv_head, App.app.getOptions());
		
		main_pull_refresh_view = (PullToRefreshView) this.findViewById(R.id.main_pull_refresh_view);
		main_pull_refresh_view.setOnHeaderRefreshListener(this);
		main_pull_refresh_view.setOnFooterRefreshListener(this);
		
	}
	
	/** 网络请求我的报名列表 */
	private void getListByUser() {
		// Builds the key-0 list request from pageNo, pageSize and the stored coordinates; the
		// callers set pageNo and isToRefresh first.
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// The sign is derived from the app and class names plus a constant from Md5Tools, so it
		// must change whenever those two params change.
		String md5 = "ThemeGetListByUser"+ Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetListByUser");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", ""+App.getLoginUser().getUserid());
		System.out.println(App.getLoginUser().getUserid());
		postParams.put("page", ""+pageNo);
		postParams.put("perpage", ""+pageSize);
		postParams.put("lng", longitude+"");
		postParams.put("lat", latitude+"");
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * Called for every successful HTTP reply; the key set in the request picks the branch, and the
	 * refresh spinners are always closed at the end, even after a parse error.
	 */
	@InjectHttpOk
	private void ok(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		System.out.println(jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int status = jsonObject.getInt("status");
			// Only status 0 counts as success; any other status shows the server's msg.
			if (status == 0) {
				switch (key) {
				case 0:
					JSONObject data = new JSONObject(jsonObject.getString("data"));
					String good_comment = data.getString("good_comment");
					// The rating header is updated before the list content is checked, so it
					// refreshes even when the page is empty.
					tv_my_regis_header.setText("总体好评度   "+good_comment+"%");
					Log.i("outData", data.toString());
					if (data != null && !"".equals(data)) {
						JSONObject content = new JSONObject(data.getString("content"));
						// A data string of two characters or fewer, such as "[]", means no rows:
						// the toast says nothing registered on a refresh or no more themes when
						// paging.
						if (content.getString("data").length() <= 2) {
							if (isToRefresh) {
								toastMgr.display("暂无报名的主题", 2);
							} else {
								toastMgr.display("已无更多主题", 2);
							}
						} else {
							// A refresh replaces listData, and paging appends to it; the adapter
							// always gets the same listData object.
							if (isToRefresh) {
								listData = MyRegisEntity.toBeanList(content);
							} else {
								listData.addAll(MyRegisEntity.toBeanList(content));
							}
							adapter.setList(listData);
							adapter.setCordination(longitude, latitude);
							adapter.notifyDataChanged();
						}
					}
					String msg =jsonObject.getString("msg");
					Log.i("msg", msg);
					break;
				case 1:
					// Key 1 or 2 success reloads from page one; onRegisClick has already set
					// isToRefresh, so the reload replaces the list.
					listData.clear();
					pageNo = 1;
					getListByUser();
					break;
				case 2:
					toastMgr.display("评价成功", 2);
					listData.clear();
					pageNo = 1;
					getListByUser();
					break;
				default:
					break;
				}
			} else {
				String err = jsonObject.getString("msg");
				toastMgr.display(err, 2);
				// Failed list requests undo the page move: a failed footer load from page 2 to 3
				// drops pageNo back to 2, and a failed refresh stays at 1.
				if (key == 0) {
					if(isToRefresh){
						pageNo = 1;
					}else{
						pageNo--;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		main_pull_refresh_view.onFooterRefreshComplete();
		main_pull_refresh_view.onHeaderRefreshComplete();
	}
	/**
	 * Network failure: it shows a toast and does the same key-0 page rollback as ok, then closes
	 * both spinners.
	 */
	@InjectHttpErr
	private void err(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		System.out.println("err");
		Log.e("json", entry.toString());
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		if(entry.getKey() == 0){
			if(isToRefresh){
				pageNo = 1;
			}else{
				pageNo--;
			}
		}
		main_pull_refresh_view.onFooterRefreshComplete();
		main_pull_refresh_view.onHeaderRefreshComplete();
	}
	
	/**
	 * Rows in the order the server returned them; onRegisClick indexes into it by position.
	 */
	private ArrayList<MyRegisEntity> listData = new ArrayList<MyRegisEntity>();
	//初始化网络获取的数据
	public void setViewsContent(){
		// The request is sent before the adapter exists; the reply arrives through the ok
		// callback, which fills the adapter created just below.
		getListByUser();
		adapter = new MyRegisAdapter(this, new ArrayList<MyRegisEntity>());
		lvBottomMsg.setAdapter(adapter);
		adapter.setOnRegisClickListener(this);
	}
	
	/**
	 * which picks the action: 0 sets the registration status to 2, 1 sets it to 4, 2 posts a
	 * comment with text comm and rating level.
	 */
	@Override
	public void onRegisClick(int which ,int posotion ,String comm ,int level) {
		isToRefresh = true;
		if(which == 0){//报名状态改为2
			dialogHelper.showProcessDialog();
			LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
			String md5 = "ThemeUpApplyStatus" + Md5Tools.MD5;
			postParams.put("app", "Theme");
			postParams.put("class", "UpApplyStatus");
			postParams.put("sign", Md5Tools.encryption(md5));
			// posotion indexes listData directly, so it must match the rows that were handed to
			// the adapter.
			postParams.put("theme_id", listData.get(posotion).theme_id);
			postParams.put("user_id", App.getLoginUser().getUserid()+"");
			postParams.put("status", "2");
			InternetConfig config = new InternetConfig();
			config.setKey(1);
			FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
		}
		if(which == 1){//报名状态改为4
			dialogHelper.showProcessDialog();
			LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
			String md5 = "ThemeUpApplyStatus" + Md5Tools.MD5;
			postParams.put("app", "Theme");
			postParams.put("class", "UpApplyStatus");
			postParams.put("sign", Md5Tools.encryption(md5));
			postParams.put("theme_id", listData.get(posotion).theme_id);
			postParams.put("user_id", App.getLoginUser().getUserid()+"");
			postParams.put("status", "4");
			InternetConfig config = new InternetConfig();
			config.setKey(1);
			FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
		}
		if(which == 2){//评论，回复
			dialogHelper.showProcessDialog();
			LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
			String md5 = "ThemeAddComment" + Md5Tools.MD5;
			postParams.put("app", "Theme");
			postParams.put("class", "AddComment");
			postParams.put("sign", Md5Tools.encryption(md5));
			postParams.put("type", "1");
			postParams.put("theme_id", listData.get(posotion).theme_id);
			postParams.put("user_id", App.getLoginUser().getUserid()+"");
			postParams.put("content", comm);
			// The comment's parent_id is the row's user_id, not the current user.
			postParams.put("parent_id", listData.get(posotion).user_id);
			postParams.put("user_type", "person");
			postParams.put("com_lv", level+"");
			InternetConfig config = new InternetConfig();
			config.setKey(2);
			FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
		}
	}
	
	/**
	 * Location updates are removed and the proxy destroyed here, so no fix can start another load
	 * once the activity is stopped.
	 */
	@Override
	protected void onStop() {
		locationManager.removeUpdates(this);
		locationManager.destroy();
		super.onStop();
	}
	
	/**
	 * Only the AMapLocation overload below acts; these platform callbacks do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Each fix dismisses the dialog, stores the coordinates and calls setViewsContent, which
	 * builds a new adapter and requests the list.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		dialogHelper.dismissProcessDialog();
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		setViewsContent();
	}

	/**
	 * Loading more: it appends the next page and keeps the list; err or ok undoes the increment if
	 * the request fails.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isToRefresh = false;
		pageNo++;
		getListByUser();
	}

	/**
	 * Pull-down: it resets to page one so the reply replaces listData.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isToRefresh = true;
		pageNo = 1;
		getListByUser();
	}
	
	/**
	 * Field names must match view ids in the layout for the injection framework to bind them.
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_more,ll_opinion_back;
		
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		ImageView iv_left_btn;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		ImageView iv_search_operate;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_my_regis;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView tv_registration_manager;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_my_release;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_my_collection;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_my_order;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_my_black_list;
		
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView tv_bottom_gold;
	}
	
	/**
	 * On the first back press, before any repeat, a push-opened activity starts MainActivity when
	 * the app is not running; every back press then finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isFromPush && !App.app.isRunning()) {
			startActivity(new Intent(this, MainActivity.class));
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
