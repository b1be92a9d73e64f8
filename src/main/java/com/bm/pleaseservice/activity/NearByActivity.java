/*
 * Shows nearby offer categories as tabs, one OfferAllFragment per category in a ViewPager, with a
 * city picker and a sort picker in the title bar. init sets up the title bar, adapter and
 * indicator, then requests the category list. resultOk turns each returned item into a fragment
 * and refreshes the tabs. headClick opens the city or sort dialog and records which one in
 * `which`. Both dialogs share onClick as their confirm handler, and it reads `which` to act. City
 * and sort choices go out through OnCityNBModifyListener, and taps on the map image go through
 * OnNBMapModifyListener; both listeners are registered from outside.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.pleaseervice.listener.GetGISListener;
import com.bm.pleaseervice.listener.OnLoactionRefreshListener;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.TabPageIndicatorAdapter;
import com.bm.pleaseservice.fragment.OfferAllFragment;
import com.bm.pleaseservice.utils.CityPicker;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.SaveCityUtil;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.utils.Tools;
import com.bm.pleaseservice.view.DialogPicker;
import com.bm.pleaseservice.view.MDialog;
import com.viewpagerindicator.TabPageIndicator;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@InjectLayer(value = R.layout.frg_main, parent = R.id.fl_contain)
public class NearByActivity extends BaseActivity implements View.OnClickListener,GetGISListener, OnLoactionRefreshListener{
	ToastMgr toastMgr;
	@InjectAll
	Views views;
	private OnNBMapModifyListener nbMapModifyListener;
	private OnCityNBModifyListener onCityNBModifyListener;
	private DialogHelper dialogHelper;
	/**
	 * 0 means no dialog has been opened, 1 the city dialog and 2 the sort dialog. It is set before
	 * the dialog shows so the shared onClick knows which confirm button fired.
	 */
	private int which = 0;
	/**
	 * Built over fragmentlist. resultOk adds to that list and then notifies this adapter.
	 */
	private TabPageIndicatorAdapter<OfferAllFragment> adapter = null;
	/**
	 * The dialogs and their pickers are created on first open and reused, so later opens keep the
	 * earlier selection.
	 */
	private MDialog cdialog;
	private CityPicker cp;
	private View cityView;
	private MDialog pdialog;
	private DialogPicker dp;
	private View mPicker;
	private List<OfferAllFragment> fragmentlist = new ArrayList<OfferAllFragment>();
	/**
	 * The array order is the picker order. onClick compares the selected text with these exact
	 * strings, so a changed label must change there too.
	 */
	private String[] sortLabels = { "距离","酬金","时间", "报名人数" };
	private ArrayList<String> data = new ArrayList<String>();
	/**
	 * Empty until initMenu loads the saved city or GetGISInfo sets it; each new fragment takes
	 * this value.
	 */
	private String city_name = "";

	@InjectInit
	public void init() {
		// Must run first because it creates dialogHelper and toastMgr, which are used below.
		initMenu();
		adapter=new TabPageIndicatorAdapter<OfferAllFragment>(getSupportFragmentManager(), fragmentlist);
		views.pager.setAdapter(adapter);
		views.indicator.setViewPager(views.pager);
		views.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		views.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens on a tap until a map listener has been registered.
				if (nbMapModifyListener != null) {
					nbMapModifyListener.OnNBMapModified();
				}
			}
		});
		dialogHelper.startProgressDialog(15);
		getItemAll("offer");
	}
	
	private void initMenu() {
		// Loads the saved city only when GetGISInfo has not already set one.
		if("".equals(city_name)){
			city_name = SaveCityUtil.get(this);}
		hideLeftImg();
		hideRightText();
		showLeftText(city_name);
		showImageCity();
		showTopTitle(R.string.tab_rb_fujin);
		showImageSearch();
		showImageScreen();
		// Fills the list that the sort picker gets on its first open.
		data.addAll(Arrays.asList(sortLabels));
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
	}
	
	/**
	 * The title text and the city icon open the same city dialog. The dialog opens only when
	 * DpActivity.hashMap holds data; otherwise a network error toast is shown.
	 */
	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title:
			which = 1;
			if (DpActivity.hashMap != null && DpActivity.hashMap.size() > 0) {
				if (cityView == null) {
					cityView = LayoutInflater.from(NearByActivity.this)
							.inflate(R.layout.city_picker_comment, null);
				}
				if (cp == null) {
					cp = (CityPicker) cityView.findViewById(R.id.citypicker);
					// The picker is filled from DpActivity's static data only when first created,
					// so later changes to that data are not picked up.
					cp.setProvince(DpActivity.provinces);
					cp.setData(DpActivity.hashMap, DpActivity.prvPosition,
							DpActivity.cityPosition);
				}
				if (cdialog == null) {
					cdialog = new MDialog(NearByActivity.this);
					cdialog.setTitle(R.string.da_city_title);
					cdialog.setView(cp);
					cdialog.enlargeWidth();
					// This activity is the button's listener, so confirming the dialog goes to
					// onClick.
					cdialog.setLeftButton(R.string.da_city_btn, true,
							NearByActivity.this);
				}
				cdialog.show();
			} else {
				toastMgr.display(R.string.da_city_network_error,
						2);
			}
			break;
		case R.id.iv_city:
			which = 1;
			if (DpActivity.hashMap != null && DpActivity.hashMap.size() > 0) {
				if (cityView == null) {
					cityView = LayoutInflater.from(NearByActivity.this)
							.inflate(R.layout.city_picker_comment, null);
				}
				if (cp == null) {
					cp = (CityPicker) cityView.findViewById(R.id.citypicker);
					cp.setProvince(DpActivity.provinces);
					cp.setData(DpActivity.hashMap, DpActivity.prvPosition,
							DpActivity.cityPosition);
				}
				if (cdialog == null) {
					cdialog = new MDialog(NearByActivity.this);
					cdialog.setTitle(R.string.da_city_title);
					cdialog.setView(cp);
					cdialog.enlargeWidth();
					cdialog.setLeftButton(R.string.da_city_btn, true,
							NearByActivity.this);
				}
				cdialog.show();
			} else {
				toastMgr.display(R.string.da_city_network_error,
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.iv_search:
			// Opens the search screen for offers, with TAG "1".
			Intent intent = new Intent(NearByActivity.this, NoResultActivity.class);
			intent.putExtra("type", "offer");
			intent.putExtra("TAG", "1");
			startActivity(intent);
			break;
		case R.id.iv_screen:
			which = 2;
			if (mPicker == null) {
				mPicker = LayoutInflater.from(NearByActivity.this).inflate(
						R.layout.linear_dialog_picker, null);
			}
			if (dp == null) {
				dp = (DialogPicker) mPicker
						.findViewById(R.id.dialog_picker);
				dp.setData(data, 1);
			}
			if (pdialog == null) {
				pdialog = new MDialog(NearByActivity.this);
				pdialog.setTitle(R.string.da_txt_screen);
				pdialog.setView(dp);
				pdialog.setLeftButton(R.string.common_ok, true,
						NearByActivity.this);
			}
			pdialog.show();
			break;
		}
	}
	
	/**
	 * Runs for both dialogs' confirm buttons; `which` says which dialog was showing.
	 */
	@Override
	public void onClick(View v) {
		// which: 1 = city dialog, 2 = screen dialog
		switch (which) {
		case 1:
			System.out.println(cp.getFirstSelectedId() + "-"
					+ cp.getFirstSelected() + "-" + cp.getSecondSelectedId()
					+ "-" + cp.getSecondSelected());
			// Takes the second-level choice, the city. This local hides the field, so the field
			// keeps its old value for fragments built later.
			String city_name = cp.getSecondSelected();
			SaveCityUtil.save(this, city_name);
			if (onCityNBModifyListener != null) {
				// Sends type "offer" with an empty order, then updates the title and every
				// existing fragment to the new city.
				onCityNBModifyListener.OnCityNBModified(city_name,"offer","");
			}
	        showLeftText(city_name);
	        for (OfferAllFragment fragment : fragmentlist) {
	        	fragment.setCity_name(city_name);
			}
	        views.indicator.notifyDataSetChanged();
	        adapter.notifyDataSetChanged();
			cdialog.dismiss();
			break;
		case 2:
			System.out.println(dp.getSelected());
			if (onCityNBModifyListener != null) {
				// The four sortLabels, in array order, map to the order keys distance, pay_amount,
				// serve_time and number, always sent with an empty city and type "need". A text
				// matching none sends nothing, but the dialog still closes.
				if (dp.getSelected().equals("酬金")) {
					onCityNBModifyListener.OnCityNBModified("","need","pay_amount");
				} else if(dp.getSelected().equals("时间")) {
					onCityNBModifyListener.OnCityNBModified("","need","serve_time");
				} else if(dp.getSelected().equals("报名人数")) {
					onCityNBModifyListener.OnCityNBModified("","need","number");
				} else if(dp.getSelected().equals("距离")) {
					onCityNBModifyListener.OnCityNBModified("","need","distance");
				}
			}
			pdialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	public void setOnNBMapModifyListener(OnNBMapModifyListener l) {
		this.nbMapModifyListener = l;
	}
	
	public void setOnCityModifyListener(OnCityNBModifyListener l) {
		this.onCityNBModifyListener = l;
	}
	
	/**
	 * Signed like the other requests. The reply comes back under key 0, and resultOk reads it.
	 */
	private void getItemAll(String type) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeGetItemAll" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetItemAll");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("type", type);
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}
	
	@InjectHttpOk
	public void resultOk(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		switch (key){
		case 0:
			try {
				JSONObject jsonData = new JSONObject(
						URLDecoder.decode(jsonString, "utf-8"));
				int status = jsonData.getInt("status");
				if (status == 0) {
					JSONObject jsonObject = jsonData.getJSONObject("data");
					JSONArray jsonArray = jsonObject.getJSONArray("offer");
					for (int i = 0; i < jsonArray.length(); i++) {
						List<OfferAllFragment> list = new ArrayList<OfferAllFragment>();
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						// Empty item objects add no tab.
						if (jsonItem != null && jsonItem.length() > 0) {
							String name = jsonItem.getString("name");
							int item_id = jsonItem.getInt("item_id");
							String type = jsonItem.getString("type");
							OfferAllFragment fragment = new OfferAllFragment();
							fragment.setCity_name(city_name);
							Bundle bundle = new Bundle();
							bundle.putInt("item_id", item_id);
							bundle.putString("type", type);
							bundle.putString("order", "");
							bundle.putString("name", name);
							fragment.setArguments(bundle);
							list.add(fragment);
						}
						fragmentlist.addAll(list);
					}
				} else {
					String err = jsonData.getString("msg");
					toastMgr.display(err, Toast.LENGTH_SHORT);
				}
				adapter.notifyDataSetChanged();
				views.indicator.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Only stops the dialog and shows a toast; the category request is not retried.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());
		toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
	}
	
	/**
	 * Filled by the injection framework before init runs, since init uses all three.
	 */
	class Views {
		TabPageIndicator indicator;
		ViewPager pager;
		ImageView imageView;
	}
	
	public interface OnNBMapModifyListener {
		public void OnNBMapModified();
	}
	
	/**
	 * city, type and order are the values onClick sends; an empty string means that value is not
	 * being changed.
	 */
	public interface OnCityNBModifyListener {
		public void OnCityNBModified(String city,String type,String order);
	}

	@Override
	public void GetGISInfo(double Latitude, double Longitude, String city) {
		city_name = city;
	}

	@Override
	public void onLoactionRefresh(double Latitude, double Longitude, String city) {
		city_name = SaveCityUtil.get(this);
			hideLeftImg();
			hideRightText();
			showLeftText(city_name);
			showImageCity();
			showTopTitle(R.string.tab_rb_fujin);
			showImageSearch();
			showImageScreen();
			Tools.setSharedPreferences(this, "Latitude", String.valueOf(Latitude));
			Tools.setSharedPreferences(this, "Longitude", String.valueOf(Longitude));
		
	}
}
