/*
 * Shows the offer-type themes the server returns for a city as a paged list with pull-to-refresh,
 * and lets the user change a listed price. getThemeData and UpPayAmount send signed POSTs tagged
 * with config keys 0 and 1, and resultOk handles each reply by its key. The fields pageNo,
 * pageCount, Modify, themeDataListEntities (the adapter's backing list) and msgList (map markers)
 * carry state between requests and replies. The first load runs when the fragment becomes visible.
 * After that, the header, the footer and the host activity's city and order callbacks start
 * further loads.
 */
package com.bm.pleaseservice.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Inject;
import com.android.pc.util.Handler_Json;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.GaoDeMapActivity;
import com.bm.pleaseservice.activity.NearByActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.adapter.NearbyProvideAdapter;
import com.bm.pleaseservice.entity.MessageEntity;
import com.bm.pleaseservice.entity.ThemeDataEntity;
import com.bm.pleaseservice.entity.ThemeDataListEntity;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.SaveCityUtil;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.PullToRefreshView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OfferAllFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	class Views {
		ListView lv_dangpu;

		PullToRefreshView main_pull_refresh_view;
	}

	@InjectAll
	Views views;
	/**
	 * Read from the fragment arguments on first load and sent as item_id only when it is not 0.
	 */
	private int item_id = 0;

	/**
	 * Stays "" until a city change, map open or handler message sets it. resultOk uses it to
	 * decide whether a page-1 reply clears the list.
	 */
	private String Modify = "";
	/**
	 * Sent as the order parameter whenever it is not empty, replacing the "pay_amount" default in
	 * getThemeData.
	 */
	private String order = "serve_time";
	private Context mContext;
	private NearbyProvideAdapter adapter;
	private String city_name, type,TAG;// 城市名称，信息类型，地图消息标记
	private MessageEntity messageEntity;
	/**
	 * Page total from the last list reply. resultOk raises a reply of 0 to 1, so it is at least 1
	 * after any successful parse.
	 */
	private int pageCount = 1;
	private List<ThemeDataEntity> themeDataList = new ArrayList<ThemeDataEntity>();
	private List<ThemeDataListEntity> themeDataListEntities = new ArrayList<ThemeDataListEntity>();
	private ThemeDataListEntity themeDataListEntity = null;

	private DialogHelper dialogHelper;
	private ToastMgr toastMgr;
	private String lat, lng;
	private ArrayList<MessageEntity> msgList = new ArrayList<MessageEntity>();
	/**
	 * 1-based page requested next. The footer raises it before the request, and failed or unparsed
	 * list replies lower it again.
	 */
	private int pageNo = 1;
	/**
	 * Kept as a String because it goes straight into the request. It is parsed only to compute the
	 * scroll position.
	 */
	private String pageSize = "30";

	private boolean isFirstLoad = true;
	private View rootView;
	/**
	 * Read from the "SysApplication" preferences. An empty value keeps lng or lat out of the
	 * request.
	 */
	private String Latitude = "", Longitude = "";
	private boolean isPullToLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		rootView = inflater.inflate(R.layout.frg_dangpu, container, false);
		// Must run after inflation, because the Views fields are looked up inside rootView.
		Handler_Inject.injectFragment(this, rootView);
		return rootView;
	}

	@InjectInit
	public void init() {

		type = "offer";
		mContext = getActivity();

		toastMgr = new ToastMgr(mContext);
		if (dialogHelper == null)
			dialogHelper = new DialogHelper(mContext);

		views.main_pull_refresh_view.setOnHeaderRefreshListener(this);
		views.main_pull_refresh_view.setOnFooterRefreshListener(this);
		// The adapter holds the same list instance that resultOk clears and fills, so
		// notifyDataSetChanged is enough to show new data.
		adapter = new NearbyProvideAdapter(mContext, themeDataListEntities, 1,
				1);
		views.lv_dangpu.setAdapter(adapter);
		views.lv_dangpu.setOnItemClickListener(this);
		adapter.setOnPriceModifyListener(priceModifyListener);
		// Only a first value, because setUserVisibleHint reads the saved city again before the
		// first request.
		city_name = SaveCityUtil.get(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The first list request is sent here, and only while the fragment is visible and
		// isFirstLoad is true.
		if (isVisibleToUser && isFirstLoad) {
			mContext = getActivity();
			((NearByActivity) mContext)
					.setOnCityModifyListener(cityNBModifyListener);

			toastMgr = new ToastMgr(mContext);
			if (dialogHelper == null)
				dialogHelper = new DialogHelper(mContext);

			SharedPreferences preferences = getActivity().getSharedPreferences(
					"SysApplication", Context.MODE_PRIVATE); // 存在本地
			Latitude = preferences.getString("Latitude", "");
			Longitude = preferences.getString("Longitude", "");

			if (city_name == null) {
				city_name = getArguments().getString("city_name");
			}
			type = "offer";
			// The saved city replaces any argument value read just above. If it is null or empty,
			// the next line falls back to a fixed city.
			city_name = SaveCityUtil.get(mContext);
			if (city_name == null || city_name.length() <= 0) {
				city_name = "郑州市";
			}
			// Needs non-null arguments, or this throws NullPointerException.
			item_id = getArguments().getInt("item_id");
			pageNo = 1;

			// The dialog started here is closed in resultOk or in err, whichever reply comes back.
			dialogHelper.startProgressDialog(15);
			getThemeData(city_name, type, order, item_id, Longitude, Latitude);
		}
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Skips clicks on positions outside the loaded list.
		if (themeDataListEntities.size() > position) {
			themeDataListEntity = themeDataListEntities.get(position);
			ThemeUserInfoEntity themeUserInfo = themeDataListEntity
					.getInfoEntities();
			Intent intent = new Intent(getActivity(),
					ThemeDetailsActivity.class);
			intent.putExtra("title", themeDataListEntity.name);
			intent.putExtra("theme_id", themeDataListEntity.theme_id);
			intent.putExtra("user_id", themeDataListEntity.user_id);
			intent.putExtra("lng", Longitude);
			intent.putExtra("lat", Latitude);
			intent.putExtra("TAG", "1");
			intent.putExtra("distance", themeDataListEntity.distance);
			Bundle bundle = new Bundle();
			// ThemeUserInfoEntity goes in as a Serializable extra, so ThemeDetailsActivity gets
			// the user info without a new request.
			bundle.putSerializable("user", themeUserInfo);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Reloads page 1 when the host reports a new city or order. An empty cityName keeps the
	 * current city and an empty order_m keeps the current order. The new city is used only for
	 * this request and is not stored in city_name, so later header and footer loads still use
	 * city_name.
	 */
	private NearByActivity.OnCityNBModifyListener cityNBModifyListener = new NearByActivity.OnCityNBModifyListener() {
		@Override
		public void OnCityNBModified(String cityName, String type,
				String order_m) {
			// A non-empty Modify makes resultOk clear the list on this page-1 reply even when
			// city_name is empty.
			Modify = "CityModify";
			if (cityName.equals(""))
				cityName = city_name;
			if (!order_m.equals(""))
				order = order_m;
			pageNo = 1;
			SharedPreferences preferences = getActivity().getSharedPreferences("SysApplication", Context.MODE_PRIVATE);
			Latitude = preferences.getString("Latitude", "");
			Longitude = preferences.getString("Longitude", "");
			dialogHelper.startProgressDialog(15);
			getThemeData(cityName, OfferAllFragment.this.type, order, item_id,
					Longitude, Latitude);
			isPullToLoad = false;
		}
	};

	/**
	 * Opens the map with the markers collected in msgList. resultOk registers this with the host
	 * only after a successful list reply.
	 */
	private NearByActivity.OnNBMapModifyListener nbMapModifyListener = new NearByActivity.OnNBMapModifyListener() {
		@Override
		public void OnNBMapModified() {
			Modify = "MapModify";
			Intent intent = new Intent(mContext, GaoDeMapActivity.class);
			intent.putParcelableArrayListExtra("msg", msgList);
			intent.putExtra("activity", "0");
			startActivity(intent);
		}
	};

	/**
	 * Any message reloads the current page with the current city, order and coordinates, and marks
	 * Modify as "location".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Modify = "location";
			getThemeData(city_name, type, order, item_id, Longitude, Latitude);
		};
	};

	/**
	 * Updates the price in the local list first, then sends it to the server. position must be
	 * valid in themeDataListEntities.
	 */
	private NearbyProvideAdapter.OnPriceModifyListener priceModifyListener = new NearbyProvideAdapter.OnPriceModifyListener() {
		@Override
		public void onPriceModified(int position, String Price) {
			ThemeDataListEntity themeDataListEntity = themeDataListEntities
					.get(position);
			// This is the same object as themeDataListEntity above, so the row shows the new price
			// at once. The server request below sends that entity's theme_id and user_id.
			themeDataListEntities.get(position).setPay_amount(Price);
			List<ThemeDataListEntity> modifyList = new ArrayList<ThemeDataListEntity>();
			modifyList.addAll(themeDataListEntities);
			UpPayAmount(themeDataListEntity, Price);
		}
	};

	/**
	 * The sign is the MD5 of "ThemeGetListByWhere" plus Md5Tools.MD5. The page comes from the
	 * pageNo field, not from a parameter.
	 */
	public void getThemeData(String city_name, String type, String order,
			int item_id, String Longitude, String Latitude) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5;
		md5 = "ThemeGetListByWhere" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetListByWhere");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("city_name", city_name);
		postParams.put("type", type);
		postParams.put("page", pageNo + "");
		postParams.put("perpage", pageSize);
		// The LinkedHashMap keeps this key in its first position if it is replaced below. For
		// example, order "" sends pay_amount, while "serve_time" sends serve_time.
		postParams.put("order", "pay_amount");
		if (!"".equals(Longitude)) {
			postParams.put("lng", Longitude);
		}
		if (!"".equals(Latitude)) {
			postParams.put("lat", Latitude);
		}
		if (!String.valueOf(item_id).equals("0")) {
			postParams.put("item_id", String.valueOf(item_id));
		}
		if (!"".equals(order)) {
			postParams.put("order", order);
		}

		InternetConfig config = new InternetConfig();
		// Key 0 sends this reply to the list branch of resultOk and lets err know a page should be
		// stepped back.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
		Log.e("param", postParams.toString());
	}

	/**
	 * Sends a new pay_amount for one theme, signed with "ThemeUpPayAmount". Key 1 sends the reply
	 * to the second branch of resultOk.
	 */
	private void UpPayAmount(ThemeDataListEntity themeDataListEntity,
			String pay_amount) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5;
		md5 = "ThemeUpPayAmount" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "UpPayAmount");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("theme_id", themeDataListEntity.theme_id);
		postParams.put("user_id", themeDataListEntity.user_id);
		postParams.put("pay_amount", pay_amount);

		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@InjectHttpOk
	public void resultOk(ResponseEntity entry) {
		// Re-binds the Views fields from rootView before the code below uses them.
		Handler_Inject.injectFragment(this, rootView);
		dialogHelper.dismissProcessDialog();
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		switch (key) {
		case 0:
			try {
				// The body is URL-decoded as UTF-8 before JSON parsing.
				JSONObject jsonData = new JSONObject(URLDecoder.decode(
						jsonString, "utf-8"));
				int status = jsonData.getInt("status");
				String msg = jsonData.getString("msg");
				// Page-1 replies clear the old rows and markers, and later pages are appended.
				// While Modify is still "", the clear also needs a non-empty city_name.
				if (status == 0) {
					if (Modify.equals("")) {
						if (pageNo == 1 && !"".equals(city_name)) {
							themeDataListEntities.clear();
							msgList.clear();
						}
					} else if (pageNo == 1) {
						themeDataListEntities.clear();
						msgList.clear();
					}
					JSONObject dataObject = jsonData.getJSONObject("data");
					JSONObject content = dataObject.getJSONObject("content");
					pageCount = dataObject.getInt("pageCount");
					// This makes an empty result count as one page, so the pageNo > pageCount test
					// below still means "past the end".
					if (pageCount == 0)
						pageCount++;
					JSONArray dataArray = content.getJSONArray("data");
					List<ThemeDataListEntity> list = new ArrayList<ThemeDataListEntity>();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jsonObject = dataArray.getJSONObject(i);
						JSONObject userInfo = jsonObject
								.getJSONObject("user_info");
						ThemeUserInfoEntity themeUserInfoEntity = new ThemeUserInfoEntity();
						// Each getString throws JSONException if its key is missing. That jumps to
						// the catch below, which steps pageNo back.
						String constellation = userInfo
								.getString("constellation");
						String user_lv_name = userInfo
								.getString("user_lv_name");
						String realname = userInfo.getString("realname");
						String avatar = userInfo.getString("avatar");
						String nickname = userInfo.getString("nickname");
						String age = userInfo.getString("age");
						String username = userInfo.getString("username");
						String userid = userInfo.getString("userid");
						themeUserInfoEntity.setConstellation(constellation);
						themeUserInfoEntity.setUser_lv_name(user_lv_name);
						themeUserInfoEntity.setRealname(realname);
						themeUserInfoEntity.setAvatar(avatar);
						themeUserInfoEntity.setNickname(nickname);
						themeUserInfoEntity.setAge(age);
						themeUserInfoEntity.setUsername(username);
						themeUserInfoEntity.setUserid(userid);

						// Handler_Json fills the entity from the same JSON object. The user info
						// parsed above is attached separately.
						ThemeDataListEntity entity = Handler_Json.JsonToBean(
								ThemeDataListEntity.class,
								dataArray.get(i).toString());
						entity.setInfoEntities(themeUserInfoEntity);
						list.add(entity);
						if (list != null && list.size() > 0) {
							// The list gains one entity on each outer pass, so its size is i + 1
							// and this loop runs only for j == i. That adds one marker per entity:
							// for i = 2, the size is 3 and only j = 2 runs.
							for (int j = i; j < list.size(); j++) {
								messageEntity = new MessageEntity();
								lng = list.get(j).getMaplng();
								lat = list.get(j).getMaplat();
								String theme_id = list.get(j).getTheme_id();
								String user_id = list.get(j).getUser_id();
								String title = list.get(j).getName();
								// Map marker tag: "1" for the offer type, "0" for any other type.
								if(!type.equals("offer"))
									TAG = "0";
								else
									TAG = "1";
								messageEntity.setLng(lng);
								messageEntity.setLat(lat);
								messageEntity.setMsgid(theme_id);
								messageEntity.setUser_id(user_id);
								messageEntity.setContent(title);
								messageEntity.setTAG(TAG);

								msgList.add(messageEntity);
							}
						}
					}

					if (list.size() > 0 && list != null) {
						themeDataListEntities.addAll(list);
					}

					((NearByActivity) mContext)
							.setOnNBMapModifyListener(nbMapModifyListener);
					views.main_pull_refresh_view.onFooterRefreshComplete();
					views.main_pull_refresh_view.onHeaderRefreshComplete();

				} else {
					toastMgr.display(msg, Toast.LENGTH_SHORT);
					// An existing comment covers the step back. Both refresh indicators are closed
					// here as well.
					if (pageNo > 1) pageNo--;// 没取到的页下次再取
					views.main_pull_refresh_view.onFooterRefreshComplete();
					views.main_pull_refresh_view.onHeaderRefreshComplete();
				}

				if (themeDataListEntities.size() == 0)
					toastMgr.display("搜索不到该类信息", Toast.LENGTH_SHORT);
				// For example, with pageCount 3, a footer pull from page 3 asks for page 4. That
				// reply shows this toast, scrolls to row (4-1)*30 = 90, and then pageNo is clamped
				// back to 3.
				if (pageNo > pageCount) {
					toastMgr.display("已经到底了," + "亲......", Toast.LENGTH_SHORT);
				}
				if (pageCount == 1) {
					pageNo = 1;
				}
				adapter.notifyDataSetChanged();
				// Scrolls to the first row of the current page: page 2 with a page size of 30
				// gives row 30.
				views.lv_dangpu.setSelection((pageNo - 1)
						* Integer.parseInt(pageSize));
				Log.e("ssssss", (pageNo - 1) * Integer.parseInt(pageSize) + "");
				if (pageNo > pageCount) pageNo = pageCount;// 到底后下次仍取下一页

				views.main_pull_refresh_view.onFooterRefreshComplete();
				views.main_pull_refresh_view.onHeaderRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				if (pageNo > 1) pageNo--;
				views.main_pull_refresh_view.onFooterRefreshComplete();
				views.main_pull_refresh_view.onHeaderRefreshComplete();
			}
			break;
		case 1:
			try {
				JSONObject jsonData = new JSONObject(URLDecoder.decode(
						jsonString, "utf-8"));
				int status = jsonData.getInt("status");
				String msg = jsonData.getString("msg");
				if (status == 0) {
					// The price was already changed in the list, so a success only redraws the
					// rows.
					adapter.notifyDataSetChanged();
					toastMgr.display("修改" + msg, Toast.LENGTH_SHORT);
				} else {
					toastMgr.display("修改失败" + msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		Log.e("json", entry.toString());
		// Only list requests (key 0) step pageNo back. Price updates leave it alone.
		if (entry.getKey() == 0 && pageNo > 1) pageNo--;// 没取到的页下次再取
		views.main_pull_refresh_view.onFooterRefreshComplete();
		views.main_pull_refresh_view.onHeaderRefreshComplete();
		toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is advanced before the request, with no upper bound here. Going past the last
		// page is reported in resultOk, which steps back a page that did not arrive.
		pageNo++;
		getThemeData(city_name, type, order, item_id, Longitude, Latitude);
		isPullToLoad = false;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageNo = 1;
		getThemeData(city_name, type, order, item_id, Longitude, Latitude);
		isPullToLoad = true;
	}
}
