/*
 * Shows the logged-in user's own published themes in a paged, pull-to-refresh list that is built
 * only after a location fix arrives. init asks AMap for a location, and
 * onLocationChanged(AMapLocation) stores the coordinates and calls setViewsContent, which creates
 * the header and adapter and requests page 1. Every HTTP reply comes back through ok or err, told
 * apart by the config key: 0 is a list page, 1 a cancel and 2 a payment change. A successful
 * cancel or payment change reloads page 1. pageNo and isToRefresh carry the paging state from the
 * refresh callbacks to the reply handlers.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.ReleaseAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.MyReleaseEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.PullToRefreshView;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

@InjectLayer(value = R.layout.act_my_release, parent = R.id.fl_contain)
@SuppressLint("InflateParams")
public class MyReleaseActivity extends BaseActivity implements ReleaseAdapter.OnCancelReleaseListener,ReleaseAdapter.OnUpdatePaymentListener,AMapLocationListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	ListView lvBottomMsg;
	XCRoundRectImageView iv_head;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DialogHelper dialogHelper;
	/**
	 * Static, so it is kept across instances; notified once in onDestroy.
	 */
	static OnUpdateListener listener;
	ReleaseAdapter adapter;
	/**
	 * Holds the entries in adapter order, without the header; onCancel and onUpdatePayment index
	 * it by the adapter position they receive.
	 */
	ArrayList<MyReleaseEntity> list = new ArrayList<MyReleaseEntity>();
	private ToastMgr toastMgr;
	PullToRefreshView main_pull_refresh_view;
	/**
	 * Starts at 1; onFooterRefresh moves it forward, and the reply handlers move it back when that
	 * page fails.
	 */
	private int pageNo = 1;
	private int pageSize =8;
	/**
	 * True makes the next key-0 reply replace the list; false makes it append.
	 */
	private boolean isToRefresh = true;
	TextView tv_my_regis_header;
	LocationManagerProxy locationManager;
	/**
	 * Both stay 0 until the first fix; they are sent with every list request and passed on to the
	 * detail screen.
	 */
	double latitude, longitude;
	
	public static void setListener(OnUpdateListener _listener) {
		listener = _listener;
	}

	@InjectInit
	public void init(){
		dialogHelper = new DialogHelper(this);
		toastMgr = new ToastMgr(this);
		locationManager=LocationManagerProxy.getInstance(this);
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1L, 200.0F, this);
		showTopTitle("我的发布");
		hideRightText();
		lvBottomMsg=(ListView) findViewById(R.id.lv_release_msg_list);
		
		main_pull_refresh_view = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		main_pull_refresh_view.setOnHeaderRefreshListener(this);
		main_pull_refresh_view.setOnFooterRefreshListener(this);
		// This dialog is dismissed by the location callback, not by a network reply.
		dialogHelper.showProcessDialog();
	}
	/**
	 * Builds a signed POST for the current pageNo, with pageSize 8 items per page and the stored
	 * coordinates. The sign hashes the action name joined with Md5Tools.MD5, and key 0 routes the
	 * reply to case 0 of ok.
	 */
	private void GetListByWhere() {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeGetListByWhere" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetListByWhere");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", App.getLoginUser().getUserid()+"");
		postParams.put("page", pageNo+"");
		postParams.put("perpage", pageSize+"");
		postParams.put("lng", longitude+"");
		postParams.put("lat", latitude+"");
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}
	/**
	 * The status and key are read first; a nonzero status shows the server's msg and, for a list
	 * request, undoes the page change. Both refresh indicators are completed at the end on every
	 * path, including when parsing throws.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		
		dialogHelper.stopProgressDialog();
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			int status = jsonObject.getInt("status");
			if (status == 0) {
				switch (key) {
				case 0:
						JSONObject data = new JSONObject(jsonObject.getString("data"));
						String good_comment = data.getString("good_comment");
						// Read before the data.length() check, so a reply without good_comment
						// throws and the list is left as it was.
						tv_my_regis_header.setText("总体好评度   "+good_comment+"%");
						Log.i("outData", data.toString());
						if (data.length() > 0) {
							JSONObject content = new JSONObject(data.getString("content"));
							// A payload of two characters or fewer, such as "[]", counts as an
							// empty page: on refresh it clears the list, otherwise it only reports
							// that there are no more items.
							if(content.getString("data").length()<=2)
							{
								if(isToRefresh){
									list.clear();
									adapter.notifyDataSetChanged();
									toastMgr.display("您没有发布主题", 2);
								}else{
									toastMgr.display("已无更多主题", 2);
								}
							}
							else{
								if (isToRefresh) {
									// Refresh replaces the list object itself, so setList below
									// must run for the adapter to see the new list.
									list = MyReleaseEntity.toBeanList(content);
								} else {

									list.addAll(MyReleaseEntity.toBeanList(content));

								}
								adapter.setList(list);
								adapter.notifyDataSetChanged();
								// Set again after every successful page. Position 0 is the header
								// view, so position 3 opens item 2.
								lvBottomMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// position 0 is the list header
										if(position!=0){
											System.out.println("-----------------");
											MyReleaseEntity entity=(MyReleaseEntity) adapter.getItem(position-1);
											Intent intent=new Intent(MyReleaseActivity.this,ThemeDetailsActivity.class);
											intent.putExtra("user_id",entity.user_id);
											intent.putExtra("theme_id",entity.theme_id);
											intent.putExtra("lng",longitude+"");
											intent.putExtra("lat",latitude+"");
											// Offer themes are sent with TAG "1" and all other
											// types with "0".
											intent.putExtra("TAG",entity.type.equals("offer")?"1":"0");
											startActivity(intent);
										}
									}
									
								});
							}
						}else{
							System.out.println(jsonObject.toString());
						}break;
				// onCancel already set isToRefresh, so this reload of page 1 replaces the list.
				case 1:
					list.clear();
					pageNo = 1;
					GetListByWhere();
					break;
				case 2:
					list.clear();
					pageNo = 1;
					GetListByWhere();
					break;
				default:
					break;
				}
			} else {
				String err = jsonObject.getString("msg");
				toastMgr.display(err, 2);
				if (key == 0) {
					if (isToRefresh) {
						pageNo = 1;
					} else {
						// Reverses the increment from onFooterRefresh: a failed page 3 leaves
						// pageNo at 2, so the next pull asks for 3 again.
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
	 * Same page rollback as a failed status in ok, so retrying does not skip a page.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		System.out.println("err");
		Log.e("json", entry.toString());
		toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
		if (entry.getKey() == 0) {
			if (isToRefresh) {
				pageNo = 1;
			} else {
				pageNo--;
			}
		}
		main_pull_refresh_view.onFooterRefreshComplete();
		main_pull_refresh_view.onHeaderRefreshComplete();
	}
	/**
	 * Runs from the location callback. The header is added before setAdapter, which older Android
	 * versions require for ListView.
	 */
	public void setViewsContent(){ 
		
		adapter=new ReleaseAdapter(this, new ArrayList<MyReleaseEntity>());
		View v = LayoutInflater.from(this).inflate(R.layout.v_my_regis_header, null);
		tv_my_regis_header = (TextView)v.findViewById(R.id.tv_my_regis_header);
		iv_head = (XCRoundRectImageView)v.findViewById(R.id.iv_head);
		imageLoader.displayImage(App.getLoginUser().getAvatar(), iv_head, App.app.getOptions());
		lvBottomMsg.addHeaderView(v);
		lvBottomMsg.setAdapter(adapter);
		adapter.setOnCancelReleaseListener(this);
		adapter.setOnUpdatePaymentListener(this);
		dialogHelper.startProgressDialog(15);
		GetListByWhere();
	}
	
	/**
	 * Sends publish_status 1 for the theme at that list index, with key 1; ok then reloads page 1.
	 */
	@Override
	public void onCancel(int posotion) {
		isToRefresh=true;
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeUpPublishStatus" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "UpPublishStatus");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("theme_id", list.get(posotion).theme_id);
		postParams.put("user_id", App.getLoginUser().getUserid()+"");
		postParams.put("publish_status", "1");
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}
	/**
	 * Sends paymount unchanged as pay_amount for the theme at that index, with key 2; the reply
	 * reloads page 1 like a cancel.
	 */
	@Override
	public void onUpdatePayment(int posotion, String paymount) {
		isToRefresh=true;
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeUpPayAmount" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "UpPayAmount");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("theme_id", list.get(posotion).theme_id);
		postParams.put("user_id", App.getLoginUser().getUserid()+"");
		postParams.put("pay_amount", paymount);
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}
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
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Closes the dialog opened in init, then builds the list with the new coordinates.
		dialogHelper.dismissProcessDialog();
		latitude=location.getLatitude();
		longitude=location.getLongitude();
		setViewsContent();
	}
	/**
	 * Tells the registered listener, if any, that the published items may have changed.
	 */
	@Override
	protected void onDestroy() {
		if (listener != null) {
			listener.onUpdate();
		}
		super.onDestroy();
	}
	/**
	 * Stops location updates and releases the proxy; init is the only place that requests them.
	 */
	@Override
	protected void onStop() {
		locationManager.removeUpdates(this);
		locationManager.destroy();
		super.onStop();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the next page, which the reply appends.
		isToRefresh = false;
		pageNo++;
		GetListByWhere();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to page 1 so the reply replaces the whole list.
		isToRefresh = true;
		pageNo = 1;
		GetListByWhere();
	}
}
