/*
 * Shows a list of items tied to a user (the user id comes in the "userid" intent extra), fetched
 * only after the device reports a location. init starts a location request and shows a progress
 * dialog. Each location fix stores the coordinates and calls conn, which posts the
 * Theme/GetChatListByNeed request. resultOk parses the reply into InfoEntity objects, binds them
 * to the ListView, and opens ThemeDetailsActivity for a tapped row. The progress dialog is shown
 * and dismissed around both the location wait and the request, and onDestroy stops location
 * updates.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.ReleasedAdapter;
import com.bm.pleaseservice.entity.InfoEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@InjectLayer(value = R.layout.act_release, parent = R.id.fl_contain)
public class ReleaseActivity extends BaseActivity implements AMapLocationListener{

	@InjectAll
	Views views;

	DialogHelper dialogHelper;
	ReleasedAdapter adapter;
	/**
	 * Rebuilt on every successful response; the row-click handler reads this field, so positions
	 * always index the list the current adapter was built from.
	 */
	List<InfoEntity> list;
	private InfoEntity entity;
	Intent intent;
	String userid;
	LocationManagerProxy locationManager;
	/**
	 * Both coordinates stay 0.0 until the first fix arrives; conn and the row click send them as
	 * decimal strings.
	 */
	double latitude;
	double longitude;
	
	/**
	 * The progress dialog shown here stays up until the first location fix dismisses it. The
	 * userid extra is kept for every later request.
	 */
	@InjectInit
	public void init() {
		
		dialogHelper = new DialogHelper(this);
		dialogHelper.showProcessDialog();
		
		intent = getIntent();
		userid = intent.getStringExtra("userid");
		
		locationManager = LocationManagerProxy.getInstance(this);
		// Each fix delivered by this request reaches onLocationChanged(AMapLocation), which calls
		// conn, so every fix reloads the list.
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork,
				-1, 200, this);
		showTopTitle("发布的");
		hideRightText();

	}
	
	/**
	 * Builds and posts the list request; resultOk or err receives the reply and dismisses the
	 * dialog shown here.
	 */
	private void conn(){
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		// The prefix is the app value followed by the class value, the same pattern the other
		// requests use; it is joined with Md5Tools.MD5 and hashed by Md5Tools.encryption for the
		// sign field.
		String sign = "ThemeGetChatListByNeed" + Md5Tools.MD5;
		
		valuePairs.put("app", "Theme");
		valuePairs.put("class", "GetChatListByNeed");
		valuePairs.put("sign", Md5Tools.encryption(sign));
		valuePairs.put("user_id", userid);
		valuePairs.put("type","need");
		// Doubles convert with their default text form, e.g. 121.47 becomes "121.47"; before any
		// fix this sends "0.0".
		valuePairs.put("lng", longitude +"");
		valuePairs.put("lat", latitude + "");
		valuePairs.put("page", "1");
		// With page 1 and a page size of Integer.MAX_VALUE, one response holds every row.
		valuePairs.put("perpage", String.valueOf(Integer.MAX_VALUE));
		
		FastHttpHander.ajax(Md5Tools.url, valuePairs, this);	
	}
	
	/**
	 * Parses data.content and fills the list; any parse failure is caught below, so the ListView
	 * keeps whatever adapter it had before (or none).
	 */
	@InjectHttpOk
	private void resultOk(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		String json = entry.getContentAsString();
		System.out.println("ReleaseActivity-->"+json);
		try {
			list = new ArrayList<InfoEntity>();
			JSONObject object = new JSONObject(json);
			JSONObject data = object.getJSONObject("data");
			// content is a JSON string nested inside data, so it must be parsed a second time
			// before its own data array can be read.
			JSONObject content = new JSONObject(data.getString("content"));
			JSONArray array = content.getJSONArray("data");
			// Read once and copied into every entity, so each row carries the same page count.
			String pageCount = data.getString("pageCount");
			System.out.println(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject theme = array.getJSONObject(i);
				entity = new InfoEntity();
				// getString throws when a key is missing, which aborts the whole loop; no partial
				// list is bound to the view.
				entity.setTheme_id(theme.getString("theme_id"));
				entity.setUser_id(theme.getString("user_id"));
				entity.setItem_id(theme.getString("item_id"));
				entity.setName(theme.getString("name"));
				entity.setAdress(theme.getString("adress"));
				entity.setCity_name(theme.getString("city_name"));
				entity.setMaplng(theme.getString("maplng"));
				entity.setMaplat(theme.getString("maplat"));
				entity.setCost_type(theme.getString("cost_type"));
				entity.setPay_amount(theme.getString("pay_amount"));
				entity.setServe_time(theme.getString("serve_time"));
				entity.setNumber(theme.getString("number"));
				entity.setGender(theme.getString("gender"));
				entity.setComment_num(theme.getString("comment_num"));
				entity.setApply_num(theme.getString("apply_num"));
				entity.setClick_view(theme.getString("click_view"));
				// Profile fields come from the nested user_info object of each row.
				JSONObject userInfo = theme.getJSONObject("user_info");
				entity.setUser_lv(userInfo.getString("user_lv_name"));
				entity.setNickname(userInfo.getString("nickname"));
				entity.setRealname(userInfo.getString("realname"));
				entity.setAvatar(userInfo.getString("avatar"));
				entity.setConstellation(userInfo.getString("constellation"));
				entity.setAge(userInfo.getString("age"));
				entity.setPageCount(pageCount);
				list.add(entity);
			}
		
			adapter = new ReleasedAdapter(this, list);
			views.lv_release.setAdapter(adapter);
			views.lv_release.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position maps directly to the list index because the adapter was built from
					// this same list.
					InfoEntity entity = list.get(position);
					Intent intent = new Intent(ReleaseActivity.this, ThemeDetailsActivity.class);
					intent.putExtra("user_id", entity.getUser_id());
					intent.putExtra("theme_id", entity.getTheme_id());
					intent.putExtra("lng", longitude +"");
					intent.putExtra("lat",	latitude+ "");
					// Along with the ids and the current coordinates, ThemeDetailsActivity gets
					// TAG "0".
					intent.putExtra("TAG", "0");
					
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@InjectHttpErr
	private void err(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
	}
	
	class Views {
		ListView lv_release;
	}

	/**
	 * The plain Location overload does nothing; only the AMapLocation overload below acts on a
	 * fix.
	 */
	@Override
	public void onLocationChanged(Location loction) {
		
	}

	/**
	 * Dismisses the dialog from init, stores the fix, then calls conn, which shows the dialog
	 * again for the request.
	 */
	@Override
	public void onLocationChanged(AMapLocation loction) {
		dialogHelper.dismissProcessDialog();
		latitude = loction.getLatitude();
		longitude = loction.getLongitude();
		conn();
	}

	@Override
	protected void onDestroy() {
		// Updates are removed before destroy so that no later fix calls conn after the activity is
		// gone.
		locationManager.removeUpdates(this);
		locationManager.destroy();
		super.onDestroy();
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
}
