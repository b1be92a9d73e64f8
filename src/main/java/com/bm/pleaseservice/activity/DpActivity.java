/*
 * Hosts the tabbed screen of "need" service items, with a map button, a search shortcut, a sort
 * dialog and a province/city picker. init clears the shared item lists and requests the "need"
 * items; each item that has fields becomes an AllFragment tab. After that the province/region list
 * is requested if it is still empty, and then the "offer" items. Each request is tagged with an
 * InternetConfig key (0 need, 1 regions, 2 offer), which resultOk switches on. The two dialogs
 * share one OK listener, and the field which records which dialog was opened last.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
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
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.City;
import com.bm.pleaseservice.entity.ItemAllEntity;
import com.bm.pleaseservice.entity.ItemOfferEntity;
import com.bm.pleaseservice.entity.list.ItemAllEntityList;
import com.bm.pleaseservice.entity.list.ItemOfferEntityList;
import com.bm.pleaseservice.fragment.AllFragment;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:当铺主页
 * 
 */
@InjectLayer(value = R.layout.frg_main, parent = R.id.fl_contain)
public class DpActivity extends BaseActivity implements View.OnClickListener,
		GetGISListener, OnLoactionRefreshListener {
	/**
	 * Filled by the injection framework from the inflated layout; init reads pager, indicator and
	 * imageView, so they must be set before it runs.
	 */
	@InjectAll
	Views views;
	/**
	 * Set to 1 by the city entries and 2 by the screen entry in headClick, so onClick knows which
	 * dialog's OK button fired.
	 */
	private int which = 0;
	private TabPageIndicatorAdapter<AllFragment> adapter = null;
	/**
	 * Backs the pager adapter; tabs are appended in resultOk key 0 and the adapter is then told to
	 * refresh.
	 */
	private List<AllFragment> fragmentlist = new ArrayList<AllFragment>();
	private OnDpMapModifyListener dpMapModifyListener;
	private OnCityModifyListener onCityModifyListener;
	private String[] sortLabels = { "距离", "酬金", "时间", "报名人数" };
	private DialogPicker dp;
	private MDialog pdialog;// 弹出排序对话框
	private View mPicker;
	/**
	 * Holds sortLabels for the sort picker; filled in initMenu.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	ToastMgr toastMgr;
	/**
	 * An empty value makes initMenu load the saved city; GetGISInfo can set it first.
	 */
	private String city_name = "";
	private DialogHelper dialogHelper;
	// 需要下拉城市 地区对话框
	public static final LinkedHashMap<String, ArrayList<City>> hashMap = new LinkedHashMap<String, ArrayList<City>>();
	/**
	 * Province name to region_id, kept in server order by the LinkedHashMap and handed to the
	 * CityPicker.
	 */
	public static final LinkedHashMap<String, Integer> provinces = new LinkedHashMap<String, Integer>();
	ArrayList<String> provincestr = new ArrayList<String>();
	private CityPicker cp;
	private MDialog cdialog;
	private View cityView;
	/**
	 * Indexes of the province and city that match App.getCurrentCity(); the picker starts on them.
	 */
	public static int prvPosition;
	public static int cityPosition = 0;
	String currentCity;

	/**
	 * Empties the static item lists before anything is requested, so entries from an earlier visit
	 * are not added twice. The adapter starts with an empty fragment list and gets its tabs later,
	 * from resultOk key 0.
	 */
	@InjectInit
	public void init() {
		ItemAllEntityList.itemlist.clear();
		ItemOfferEntityList.itemOfferlist.clear();
		initMenu();
		// The adapter wraps fragmentlist itself, so the later addAll calls show up after
		// notifyDataSetChanged.
		adapter = new TabPageIndicatorAdapter<AllFragment>(
				getSupportFragmentManager(), fragmentlist);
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
		// The map action is only passed on when a listener has been registered through
		// setOnDpMapModifyListener.
		views.imageView.setOnClickListener(new View.OnClickListener() {
			// 地图显示
			@Override
			public void onClick(View v) {
				if (dpMapModifyListener != null) {
					dpMapModifyListener.OnDpMapModified();
				}
			}
		});
		// 获取服务及状态信息
		dialogHelper.startProgressDialog(15);
		// The 15 given to startProgressDialog is passed through unchanged; resultOk and err both
		// stop the dialog.
		getItemAll("need");
	}

	/**
	 * Sets up the header and creates toastMgr and dialogHelper, so it must run before any request
	 * or toast.
	 */
	private void initMenu() {
		if ("".equals(city_name)) {
			city_name = SaveCityUtil.get(this);
		}
		hideLeftImg();
		hideRightText();
		showLeftText(city_name);
		showImageCity();
		showTopTitle(R.string.tab_rb_dangpu);
		showImageSearch();
		showImageScreen();
		data.addAll(Arrays.asList(sortLabels));
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
	}

	@Override
	public void headClick(View view) {
		switch (view.getId()) {
		// 选择城市对话框
		case R.id.tv_left_title:
			// When the region map is still empty, this click only requests it and does not open
			// the dialog; the user has to tap again after resultOk key 1 has filled the map.
			which = 1;
			if (!(hashMap.size() > 0 && hashMap != null)) {// 防止空指针和多次请求
				dialogHelper.showProcessDialog();
				GetRegionByPid();
			} else {
				// The view, picker and dialog are built once and then reused, so the picker gets
				// the province data and the start positions only on first use.
				if (cityView == null) {
					cityView = LayoutInflater.from(this).inflate(
							R.layout.city_picker_comment, null);
				}
				if (cp == null) {
					cp = (CityPicker) cityView.findViewById(R.id.citypicker);
					cp.setProvince(provinces);
					cp.setData(hashMap, prvPosition, cityPosition);
				}
				if (cdialog == null) {
					cdialog = new MDialog(this);
					cdialog.setTitle(R.string.da_city_title);
					cdialog.setView(cp);
					cdialog.enlargeWidth();
					// The OK button calls this activity's onClick, which reads which (here 1) to
					// save the city.
					cdialog.setLeftButton(R.string.da_city_btn, true, this);
				}
				cdialog.show();
			}

			break;
		// Same steps as tv_left_title, for the city icon.
		case R.id.iv_city:
			which = 1;
			if (!(hashMap.size() > 0 && hashMap != null)) {// 防止空指针和多次请求
				dialogHelper.showProcessDialog();
				GetRegionByPid();
			} else {
				if (cityView == null) {
					cityView = LayoutInflater.from(this).inflate(
							R.layout.city_picker_comment, null);
				}
				if (cp == null) {
					cp = (CityPicker) cityView.findViewById(R.id.citypicker);
					cp.setProvince(provinces);
					cp.setData(hashMap, prvPosition, cityPosition);
				}
				if (cdialog == null) {
					cdialog = new MDialog(this);
					cdialog.setTitle(R.string.da_city_title);
					cdialog.setView(cp);
					cdialog.enlargeWidth();
					cdialog.setLeftButton(R.string.da_city_btn, true, this);
				}
				cdialog.show();
			}

			break;
		case R.id.iv_search:
			// Opens the search screen for "need" items, with TAG "0".
			Intent intent = new Intent(this, NoResultActivity.class);
			intent.putExtra("type", "need");
			intent.putExtra("TAG", "0");
			startActivity(intent);
			break;
		case R.id.iv_screen:
			// The sort picker is built lazily on the first tap and then reused; setData gets the
			// four labels and 1 as its second argument.
			which = 2;
			if (mPicker == null) {
				mPicker = LayoutInflater.from(this).inflate(
						R.layout.linear_dialog_picker, null);
			}
			if (dp == null) {
				dp = (DialogPicker) mPicker.findViewById(R.id.dialog_picker);
				dp.setData(data, 1);
			}
			if (pdialog == null) {
				pdialog = new MDialog(this);
				pdialog.setTitle(R.string.da_txt_screen);
				Log.e("dp", "new");
				pdialog.setView(dp);
				pdialog.setLeftButton(R.string.common_ok, true, this);
			}
			pdialog.show();
			Log.e("dp", "show");
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the OK button of either dialog. Case 1 saves the city and shows it on every tab;
	 * case 2 turns the chosen sort label into an order field and passes it to the listener.
	 */
	@Override
	public void onClick(View view) {

		switch (which) {
		case 1:
			// This local name hides the field city_name, so the field keeps its old value; the new
			// city reaches the header, the prefs and each fragment.
			String city_name = cp.getSecondSelected();
			Tools.setSharedPreferences(this, "city", city_name);// 将当前城市保存到本地
			SaveCityUtil.save(this, city_name);
			if (onCityModifyListener != null) {
				onCityModifyListener.OnCityModified(city_name, "need", "");
			}
			showLeftText(city_name);
			// Each existing tab gets the new city; the adapter and indicator are then refreshed.
			for (AllFragment fragment : fragmentlist) {
				fragment.setCity_name(city_name);
			}
			views.indicator.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			cdialog.dismiss();
			break;
		case 2:
			if (onCityModifyListener != null) {
				// These labels must match the strings in sortLabels exactly, or no order is
				// sent.
				if (dp.getSelected().equals("酬金")) {
					// For a sort, the city argument is empty and only the order field is set. For
					// example, picking the second label gives ("", "need", "pay_amount").
					onCityModifyListener.OnCityModified("", "need", "pay_amount");
				} else if (dp.getSelected().equals("时间")) {
					onCityModifyListener.OnCityModified("", "need", "serve_time");
				} else if (dp.getSelected().equals("报名人数")) {
					onCityModifyListener.OnCityModified("", "need", "number");
				} else if (dp.getSelected().equals("距离")) {
					onCityModifyListener.OnCityModified("", "need", "distance");
				}
			}

			pdialog.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 设置DpMapModifyListener对象
	 * 
	 * @param dpMapModifyListener
	 */
	public void setOnDpMapModifyListener(
			OnDpMapModifyListener dpMapModifyListener) {
		this.dpMapModifyListener = dpMapModifyListener;
	}

	/**
	 * 设置onCityModifyListener对象
	 * 
	 * @param onCityModifyListener
	 */
	public void setOnCityModifyListener(
			OnCityModifyListener onCityModifyListener) {
		this.onCityModifyListener = onCityModifyListener;
	}

	/**
	 * description: Map视图修改接口
	 * 
	 */
	public interface OnDpMapModifyListener {
		/**
		 * Called when the header map image is tapped.
		 */
		void OnDpMapModified();
	}

	/**
	 * description: 当前城市修改接口
	 * 
	 */
	public interface OnCityModifyListener {
		/**
		 * city_name is empty for a sort change, and order_status is empty for a city change.
		 */
		void OnCityModified(String city_name, String type, String order_status);
	}

	/**
	 * Fills the static provinces and hashMap from the region array and returns hashMap. Each entry
	 * needs region_name, region_id and a city array of objects with the same fields.
	 */
	@SuppressLint("UseSparseArrays")
	/**
	 * 获取省份及城市信息 初始化LinkedHashMap hashMap
	 * 
	 */
	public LinkedHashMap<String, ArrayList<City>> getProvinces(JSONArray item) {
		currentCity = App.getCurrentCity();
		try {
			for (int i = 0; i < item.length(); i++) {
				JSONObject jsonObject = (JSONObject) item.get(i);
				// The province list and the name-to-id map get one entry per array element, in
				// server order.
				provinces.put(jsonObject.getString("region_name"),
						jsonObject.getInt("region_id"));
				provincestr.add(jsonObject.getString("region_name"));
				JSONArray items = jsonObject.getJSONArray("city");
				ArrayList<City> arrayList = new ArrayList<City>();
				for (int j = 0; j < items.length(); j++) {
					JSONObject jo = (JSONObject) items.get(j);
					City city = new City(jo.getInt("region_id"),
							jo.getString("region_name"));
					arrayList.add(city);
					// When the current city turns up more than once, the last match wins; for
					// example, a match at province 3, city 5 gives prvPosition 3 and cityPosition
					// 5.
					if (currentCity
							.equals(jo.getString("region_name"))) {
						prvPosition = i;
						Log.e("j", j + "");
						cityPosition = j;
					}
				}
				// Keyed by province name, so a repeated name replaces the earlier city list.
				hashMap.put(jsonObject.getString("region_name"), arrayList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException stops parsing, and the map holds only the entries read before it.
		return hashMap;
	}

	/**
	 * 获取服务信息
	 * 
	 * @param type
	 */
	private void getItemAll(String type) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String key = "ThemeGetItemAll";
		// The sign is the hash of app plus class plus Md5Tools.MD5; here that is "ThemeGetItemAll"
		// followed by the constant.
		String md5 = key + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetItemAll");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("type", type);
		InternetConfig config = new InternetConfig();
		// The key chosen here decides which branch of resultOk handles the reply: 0 for need, 2
		// for offer; any other type leaves the default key.
		if (type.equals("need")) {
			config.setKey(0);
		}
		if (type.equals("offer")) {
			config.setKey(2);
		}
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 获取省份及城市信息
	 * 
	 */
	public void GetRegionByPid() {
		// Requests the full province and city list; its reply is handled under key 1.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String key = "SystemGetRegionByPid";
		String md5 = key + Md5Tools.MD5;
		postParams.put("app", "System");
		postParams.put("class", "GetRegionByPid");
		postParams.put("sign", Md5Tools.encryption(md5));
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
		Log.e("postParams", postParams.toString());
	}

	/**
	 * Handles every successful request; entry.getKey() is the key set in getItemAll or
	 * GetRegionByPid. Each body is URL-decoded as UTF-8 before it is parsed, and status 0 means
	 * success.
	 */
	@InjectHttpOk
	public void resultOk(ResponseEntity entry) {
		// Stopped before parsing; the key 0 branch then starts it again for the requests that
		// follow.
		dialogHelper.stopProgressDialog();
		int key = entry.getKey();
		String resultStr = entry.getContentAsString();
		switch (key) {
		case 0:// 获取服务类型
			try {
				JSONObject dataJson = new JSONObject(URLDecoder.decode(
						resultStr, "utf-8"));
				int status = dataJson.getInt("status");
				if (status == 0) {
					JSONObject data = dataJson.getJSONObject("data");
					JSONArray item = data.getJSONArray("need");
					// One tab per item that has fields. An entity is recorded for every element,
					// even an empty one, so the entity list can be longer than the tab list.
					for (int i = 0; i < item.length(); i++) {
						JSONObject jsonObject = item.getJSONObject(i);
						ItemAllEntity itemAllEntity = new ItemAllEntity();
						List<AllFragment> list = new ArrayList<AllFragment>();
						if (jsonObject != null && jsonObject.length() > 0) {
							String name = jsonObject.getString("name");
							int item_id = jsonObject.getInt("item_id");
							String type = jsonObject.getString("type");
							itemAllEntity.setItem_id(item_id);
							itemAllEntity.setName(name);
							itemAllEntity.setType(type);
							AllFragment fragment = new AllFragment();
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
						ItemAllEntityList.itemlist.add(itemAllEntity);
					}

					// The regions are requested only once for the whole app, because the map is
					// static.
					if (DpActivity.hashMap.size() == 0) {
						dialogHelper.startProgressDialog(15);
						GetRegionByPid();
					}
					// The offer items are requested only after the need items have been parsed, so
					// the two lists fill one after the other.
					dialogHelper.startProgressDialog(15);
					getItemAll("offer");
				} else {
					String err = dataJson.getString("msg");
					toastMgr.display(err, Toast.LENGTH_SHORT);
				}
				// Runs on both success and error status; any exception in this branch is only
				// printed.
				adapter.notifyDataSetChanged();
				views.indicator.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:// 获取省分城市信息
			try {
				JSONObject dataJson = new JSONObject(URLDecoder.decode(
						resultStr, "utf-8"));
				int status = dataJson.getInt("status");
				if (status == 0) {// 状态值为0说明请求成功
					JSONArray item = dataJson.getJSONArray("data");
					// getProvinces fills the static map as a side effect, so the city buttons can
					// open the picker on their next tap.
					LinkedHashMap<String, ArrayList<City>> hashMap = getProvinces(item);
					System.out.println(hashMap.get(hashMap.keySet().toArray()[2]
							.toString()).get(0).name);
				} else {
					String err = dataJson.getString("msg");
					toastMgr.display(err, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:// 获取服务信息
			try {
				JSONObject dataJson = new JSONObject(URLDecoder.decode(
						resultStr, "utf-8"));
				int status = dataJson.getInt("status");
				if (status == 0) {// 状态值为0说明请求成功
					JSONObject data = dataJson.getJSONObject("data");
					JSONArray item = data.getJSONArray("offer");
					// As with the need items, an offer entity is added for each element, and empty
					// elements stay at their defaults.
					for (int i = 0; i < item.length(); i++) {
						JSONObject jsonObject = item.getJSONObject(i);
						ItemOfferEntity itemOfferEntity = new ItemOfferEntity();
						if (jsonObject != null && jsonObject.length() > 0) {
							String name = jsonObject.getString("name");
							int item_id = jsonObject.getInt("item_id");
							String type = jsonObject.getString("type");
							itemOfferEntity.setItem_id(item_id);
							itemOfferEntity.setName(name);
							itemOfferEntity.setType(type);
						}
						ItemOfferEntityList.itemOfferlist.add(itemOfferEntity);
					}

				} else {
					String err = dataJson.getString("msg");
					toastMgr.display(err, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a failed request of any key; it stops the progress dialog and shows the network
	 * error toast.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());
		// 网络链接异常
		toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
	}

	class Views {
		ViewPager pager;
		TabPageIndicator indicator;
		ImageView imageView;
	}

	/**
	 * Only stores the city; initMenu uses the saved city only while this field is empty.
	 */
	@Override
	public void GetGISInfo(double Latitude, double Longitude, String city) {
		city_name = city;
	}

	/**
	 * Ignores the city argument and reloads the saved city, then redraws the header the same way
	 * as initMenu.
	 */
	@Override
	public void onLoactionRefresh(double Latitude, double Longitude, String city) {
		city_name = SaveCityUtil.get(this);
		hideLeftImg();
		hideRightText();
		showLeftText(city_name);
		showImageCity();
		showTopTitle(R.string.tab_rb_dangpu);
		showImageSearch();
		showImageScreen();
		// Coordinates are stored as strings in shared preferences.
		Tools.setSharedPreferences(this, "Latitude", String.valueOf(Latitude));
		Tools.setSharedPreferences(this, "Longitude", String.valueOf(Longitude));
	}
}
