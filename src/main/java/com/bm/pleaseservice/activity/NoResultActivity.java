/*
 * Shows the search screen used when a search finds nothing, and lets the user search again by
 * keyword or by picking a need/offer category. InitViewPager builds two category grids from the
 * static ItemAllEntityList and ItemOfferEntityList lists, and taps on them, the title picker
 * dialog or the search box all set type, key, itemId, choose and pageNo before calling
 * GetListByWhere. Replies arrive in resultOk: key 0 fills themeDataListEntities for the list
 * adapter and msgList for the map screen, and key 1 confirms a price change sent by UpPayAmount.
 * Pull-to-refresh repeats the last search through the saved choose state, and paging is kept
 * consistent by pageNo, pageCount and the rollbacks in resultOk and err. Location comes from AMap,
 * is started in onResume and stopped in onPause, and is stored in the static Latitude/Longitude
 * sent with every list request.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Json;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.NearbyProvideAdapter;
import com.bm.pleaseservice.entity.ItemAllEntity;
import com.bm.pleaseservice.entity.ItemOfferEntity;
import com.bm.pleaseservice.entity.MessageEntity;
import com.bm.pleaseservice.entity.ThemeDataListEntity;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.entity.list.ItemAllEntityList;
import com.bm.pleaseservice.entity.list.ItemOfferEntityList;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.DialogPickerTwo;
import com.bm.pleaseservice.view.MDialog;
import com.bm.pleaseservice.view.PullToRefreshView;
import com.bm.pleaseservice.view.PullToRefreshView.OnFooterRefreshListener;
import com.bm.pleaseservice.view.PullToRefreshView.OnHeaderRefreshListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果为空做特别处理
 * @ClassName: NoResultActivity
 */
@InjectLayer(value = R.layout.no_result, parent = R.id.fl_contain)
@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class NoResultActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener,AMapLocationListener
{
	LocationManagerProxy locationManager;
	// 经度 纬度
	public static double Latitude;// 纬度
	// Written only by onLocationChanged(AMapLocation); until the first fix both stay 0.0, and that
	// value is still sent as "0.0" because GetListByWhere only drops empty strings.
	public static double Longitude;// 经度

	ToastMgr toastMgr;
	private DialogHelper dialogHelper;

	// Set to 1 when the title picker dialog is opened; onClick reacts only when which is 1, so it
	// is the dialog confirm button that triggers a search.
	private int which = 0;
	private MDialog pdialog;
	// Modify is never changed in this class, so in resultOk only pageNo == 1 clears the old
	// results. itemName is a scratch value overwritten by the grid adapters and the picker
	// builder.
	private String Modify = "", type, key, itemName;
	private ThemeDataListEntity themeDataListEntity = null;
	private String TAG;// 0-需要找人 1-提供服务
	private int itemId;// 项目id

	private InputMethodManager inputManager;
	// 关键字搜索
	private int choose = 0;// 1-搜索文字 2-项目选择
	// The trimmed search text saved when a keyword search starts, so refreshes with choose == 1
	// reuse it even after the search box is edited.
	private String choose_key;
	private NearbyProvideAdapter adapter;
	// Last page count reported by the server, raised from 0 to 1 in resultOk so that the
	// end-of-list check always has at least one page.
	private int pageCount;
	// Overwritten for every parsed item in resultOk, so after a reply they hold the coordinates of
	// the last item; the requests use the static Latitude/Longitude instead.
	private String lat, lng;
	// Sent as perpage; with 8, pageNo 3 asks the server for items 17 to 24.
	private String pageSize = "8";

	private int color_choose, color_unchoose;
	private List<ThemeDataListEntity> themeDataListEntities = new ArrayList<ThemeDataListEntity>();
	@InjectAll
	Views views;
	// One MessageEntity per result item (coordinates, theme id, user id, title, TAG), handed to
	// GaoDeMapActivity by the map button; it is cleared together with themeDataListEntities.
	private ArrayList<MessageEntity> msgList=new ArrayList<MessageEntity>();
	private MessageEntity messageEntity;

	// Called by the injection framework once the layout and Views are ready; it sets up the title
	// bar, wires the refresh, grid and tab listeners, and starts on the "need" tab.
	@InjectInit
	public void init() {
		hideLeftImg();
		showLeftText("全部");
		showImageCity();
		showLayoutSearch();
		showRightText("取消");
		toastMgr = new ToastMgr(NoResultActivity.this);
		dialogHelper = new DialogHelper(NoResultActivity.this);
		// 刷新事件
		views.main_pull_refresh_view.setOnHeaderRefreshListener(this);
		views.main_pull_refresh_view.setOnFooterRefreshListener(this);

		// 初始化 ViewPager
		InitViewPager();

		// 0 means "需要" and 1 means "提供"; later category taps overwrite it.
		TAG = getIntent().getStringExtra("TAG");
		// The adapter holds the same themeDataListEntities list that resultOk fills, so
		// notifyDataSetChanged is enough to show new pages.
		adapter = new NearbyProvideAdapter(NoResultActivity.this,
				themeDataListEntities, 0, 1);
		// 价格修改
		adapter.setOnPriceModifyListener(priceModifyListener);
		views.list_search.setAdapter(adapter);

		color_choose = getResources().getColor(R.color.chengse);// 选中颜色
		color_unchoose = getResources().getColor(R.color.huise);// 不选中颜色

		views.tv_noresult_need.setTextColor(color_choose);
		views.tv_noresult_provide.setTextColor(color_unchoose);// 默认显示需要找人
		// 设定监听
		views.rl_result_need.setOnClickListener(new ItemOnClickListener(0));
		views.rl_result_provide.setOnClickListener(new ItemOnClickListener(1));
		views.list_search.setOnItemClickListener(this);
		// Opens the map screen with the current msgList; the button only becomes visible after
		// hideWidget(0), that is after at least one result.
		views.imageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(NoResultActivity.this, GaoDeMapActivity.class);
		 		intent.putParcelableArrayListExtra("msg", msgList);
		 		intent.putExtra("activity", "0");
			    startActivity(intent);
				
			}
		});
	}

	/**
	 * 初始化viewPager
	 */
	private ArrayList<View> viewGrid;

	private GridView gridNeed, gridProvide;

	// Page 0 is the need grid and page 1 the offer grid, and ItemOnClickListener(0/1) and
	// ItemOnPageChangeListener rely on that order. The GridViews themselves become the pages.
	public void InitViewPager()
	{
		viewGrid = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// 需要
		View layoutNeed = inflater.inflate(R.layout.grid_need, null);
		gridNeed = (GridView) layoutNeed.findViewById(R.id.grid_need);
		gridNeed.setAdapter(new MyGridAdapter(NoResultActivity.this, "need"));

		// 提供
		View layoutProvide=inflater.inflate(R.layout.grid_provide, null);
		gridProvide = (GridView) layoutProvide.findViewById(R.id.grid_provide);
		gridProvide.setAdapter(new MyGridAdapter(NoResultActivity.this, "offer"));
		
		viewGrid.add(gridNeed);
		viewGrid.add(gridProvide);
		// 填充ViewPager的数据适配器
		PagerAdapter mPagerAdapter = new MyViewPagerAdapter(viewGrid);
		views.mPager.setAdapter(mPagerAdapter);
		views.mPager.setOnPageChangeListener(new ItemOnPageChangeListener());

		gridNeed.setOnItemClickListener(new NeedOnItemClick());
		gridProvide.setOnItemClickListener(new ProvideOnItemClick());
	}
	// Its type "need" or "offer" picks the static list it shows; the fields hold those same static
	// lists, not copies, so removals affect every other user of them.
	public class MyGridAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<ItemAllEntity> list = new ArrayList<ItemAllEntity>();
		private List<ItemOfferEntity> offerlist = new ArrayList<ItemOfferEntity>();
		ViewHolder holder = null;
		private String type;

		public MyGridAdapter(Context mContext, String type)
		{
			super();
			this.mContext = mContext;
			this.type = type;
		}

		@Override
		public int getCount()
		{
			// Each call binds the static list and removes a leading "全部" entry. Example:
			// ["全部","保洁","家教"] becomes ["保洁","家教"] and returns 2, so the positions match the ones
			// that NeedOnItemClick reads from the same static list. On an empty list the check is
			// skipped and the size is 0.
			if (type.equals("need"))
			{
				// 只检查第一项是否为"全部"
				int i = 0;
				if (i < ItemAllEntityList.itemlist.size())
				{
					list = ItemAllEntityList.itemlist;
					itemName = list.get(i).getName();
					if (itemName.equals("全部"))
					{
						// Only index 0 is checked, so a later "全部" stays; repeated calls are
						// harmless because the first item is then no longer "全部".
						list.remove(i);
					}
				}
				return list.size();
			} else if (type.equals("offer"))
			{
				int i = 0;
				if (i < ItemOfferEntityList.itemOfferlist.size())
				{
					offerlist = ItemOfferEntityList.itemOfferlist;
					itemName = offerlist.get(i).getName();
					if (itemName.equals("全部"))
					{
						offerlist.remove(i);
					}
				}
				return offerlist.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Items and ids are never used; the click listeners look up entries in the static
			// lists by position.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater mInflater = LayoutInflater.from(this.mContext);
			if (convertView != null)
			{
				holder = (ViewHolder) convertView.getTag();
			}else{
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.grid_item, null);
				holder.txt_grid = (TextView) convertView
						.findViewById(R.id.txt_grid);
				convertView.setTag(holder);
			}

			// In a "need" adapter only list is filled, and in an "offer" adapter only offerlist,
			// so each adapter takes exactly one of the two branches as long as its list has
			// entries.
			if (type.equals("need") || offerlist.size() == 0)
			{
				ItemAllEntity itemAllEntity = list.get(position);
				holder.txt_grid.setText(itemAllEntity.getName());
			}
			if (type.equals("offer") || list.size() == 0)
			{
				ItemOfferEntity itemOfferEntity = offerlist.get(position);
				holder.txt_grid.setText(itemOfferEntity.getName());
			}
			return convertView;
		}

		public class ViewHolder
		{
			TextView txt_grid;
		}
	}

	/**
	 *     监听事件 
	 */
	private class NeedOnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id)
		{
			// Starts a fresh category search: page 1, no keyword, need type, and the item id at
			// the tapped position, which is valid because getCount already removed the leading
			// "全部" from this same list.
			TAG = "0";
			choose = 2;
			type = "need";
			key = "";
			itemId = ItemAllEntityList.itemlist.get(position).getItem_id();
			pageNo = 1;
			dialogHelper.startProgressDialog(15);
			GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
		}

		

	}

	// Same as NeedOnItemClick, but for the offer list and TAG "1".
	private class ProvideOnItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id)
		{
			TAG = "1";
			choose = 2;
			type = "offer";
			key = "";
			itemId = ItemOfferEntityList.itemOfferlist.get(position).getItem_id();
			pageNo = 1;
			dialogHelper.startProgressDialog(15);
			GetListByWhere(type, key, itemId, String.valueOf(Longitude),String.valueOf(Latitude));
		}

		

	}
	/**
	 * ViewPager 适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter
	{
		/**
		 * The fixed pages built in InitViewPager; they are added to and removed from the container
		 * as the pager asks, and never recreated.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mListViews.get(position));
		}

		/**
		 * Returning the View itself lets isViewFromObject compare by identity.
		 */
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	// Moves the pager to the tab index given when it was created (0 need, 1 offer); the tab
	// colours then change in ItemOnPageChangeListener.
	private class ItemOnClickListener implements OnClickListener
	{
		private int index = 0;

		public ItemOnClickListener(int i)
		{
			super();
			index = i;
		}

		@Override
		public void onClick(View v)
		{
			views.mPager.setCurrentItem(index);
		}
	}
	/**
	 * 最大的那个界面
	 */
	private View twoPicker;
	private DialogPickerTwo dptt;

	/**
	 * ViewPager 监听事件
	 */
	private int currIndex = 0;

	// Recolours the two tab titles and underline images; currIndex holds the page shown before
	// this change.
	private class ItemOnPageChangeListener implements OnPageChangeListener
	{
		public void onPageScrollStateChanged(int arg0)
		{
		}

		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		public void onPageSelected(int position)
		{
			// Whatever the previous page, page 0 always greys the offer tab and hides
			// iv_result_iv2, and page 1 always greys the need tab and hides iv_result_iv1; the
			// highlight of the newly chosen tab depends on currIndex.
			switch (position)
			{
			case 0:
				if (currIndex == 1)
				{
					views.tv_noresult_need.setTextColor(color_choose);
					views.iv_result_iv1.setVisibility(View.VISIBLE);
				}
				else if (currIndex == 0)
				{
					views.tv_noresult_provide.setTextColor(color_unchoose);
					views.iv_result_iv2.setVisibility(View.INVISIBLE);
				}
				views.tv_noresult_provide.setTextColor(color_unchoose);
				views.iv_result_iv2.setVisibility(View.INVISIBLE);
				break;
			case 1:
				if (currIndex == 1)
				{
					views.tv_noresult_need.setTextColor(color_unchoose);
					views.iv_result_iv1.setVisibility(View.INVISIBLE);
				}
				else if (currIndex == 0)
				{
					views.tv_noresult_provide.setTextColor(color_choose);
					views.iv_result_iv2.setVisibility(View.VISIBLE);
				}
				views.tv_noresult_need.setTextColor(color_unchoose);
				views.iv_result_iv1.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}

			// Saved after the switch so that the next change can tell which tab it is leaving.
			currIndex = position;
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void toggleSoftInput()
	{
		// Toggles the keyboard after 100 ms on a Timer thread, which gives the search tap time to
		// finish; the Timer is created on each call.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{


			inputManager = (InputMethodManager) viewBase.iv_search_edit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}
	/**
	 * 请求参数
	 * @param type
	 * @param key
	 * @param i_id
	 * @param lng
	 * @param lat
	 */
	private void GetListByWhere(String type, String key, int i_id,
			String lng, String lat) {
		// A LinkedHashMap keeps the parameters in insertion order when they are posted.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// The sign is Md5Tools.encryption of the method name joined with Md5Tools.MD5, so
		// UpPayAmount builds its own sign from "ThemeUpPayAmount".
		String md5 = "ThemeGetListByWhere" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetListByWhere");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("type", type);
		// Empty lng, lat or key are left out; String.valueOf of a double is never empty, so lng
		// and lat are always sent from the callers here.
		if (!"".equals(lng)) {
			postParams.put("lng", lng);
		}
		if (!"".equals(lat)) {
			postParams.put("lat", lat);
		}
		if (!"".equals(key)) {
			postParams.put("key", key);
		}
		// Item id 0 means "no category" and is sent as an empty item_id, which is what keyword
		// searches across all types use.
		if (i_id == 0)
		{
			postParams.put("item_id", "");
		} else
		{
			postParams.put("item_id", String.valueOf(i_id));
		}

		// pageNo must be set by the caller before this call: 1 for a new search, or increased by
		// onFooterRefresh.
		postParams.put("page", pageNo + "");
		postParams.put("perpage", pageSize);
		// No InternetConfig is passed, and resultOk handles this reply as key 0; UpPayAmount sets
		// key 1 so that the two replies can be told apart.
		FastHttpHander.ajax(Md5Tools.url, postParams, this);
	}

	// Page being requested; it is reset to 1 by every new search and header refresh, raised by
	// footer refresh, and lowered again on failure so that the missing page is fetched next time.
	private int pageNo = 1;

	// Stops the progress dialog and sends the reply by its key: 0 for list pages from
	// GetListByWhere, 1 for price updates from UpPayAmount. The body is URL-decoded as UTF-8
	// before it is parsed as JSON.
	@InjectHttpOk
	public void resultOk(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		switch (key) {
		case 0:
			try {
				JSONObject jsonData = new JSONObject(URLDecoder.decode(
						jsonString, "utf-8"));
				int status = jsonData.getInt("status");
				String msg = jsonData.getString("msg");
				if (status == 0) {
					// A first page replaces the list and the map markers; any later page is added
					// to them.
					if (pageNo == 1 || !Modify.equals("")) {
						themeDataListEntities.clear();
						msgList.clear();
					}
					JSONObject dataObject = jsonData.getJSONObject("data");
					pageCount = dataObject.getInt("pageCount");
					// A server pageCount of 0 (no results) is treated as one page, so the end
					// check below does not fire on an empty first page.
					if (pageCount == 0) {
						pageCount = pageCount + 1;
					}
					JSONObject content = dataObject.getJSONObject("content");
					JSONArray dataArray = content.getJSONArray("data");
					List<ThemeDataListEntity> list = new ArrayList<ThemeDataListEntity>();
					// Each item is parsed twice: user_info into a ThemeUserInfoEntity by hand, and
					// the whole object into ThemeDataListEntity through Handler_Json; a missing
					// user_info field throws and ends in the catch block.
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jsonObject = dataArray.getJSONObject(i);
						JSONObject userInfo = jsonObject.getJSONObject("user_info");
						ThemeUserInfoEntity themeUserInfoEntity=new ThemeUserInfoEntity();
						String constellation = userInfo.getString("constellation");
						String user_lv_name = userInfo.getString("user_lv_name");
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
						ThemeDataListEntity entity = Handler_Json.JsonToBean(ThemeDataListEntity.class,dataArray.get(i).toString());
						entity.setInfoEntities(themeUserInfoEntity);
						list.add(entity);
						if (list != null || list.size() > 0)
						{
							// The list grows by one item per outer pass, so this loop runs only
							// for j == i and adds exactly one MessageEntity for the item just
							// parsed.
							for (int j = i; j < list.size(); j++)
							{
								messageEntity=new MessageEntity();
								lng = list.get(j).getMaplng();
								lat = list.get(j).getMaplat();
								String theme_id = list.get(j).getTheme_id();
								String user_id = list.get(j).getUser_id();
								String title = list.get(j).getName();
								String 	tag = "";
								// Items of type "offer" get TAG "1" and all others get "0", the
								// same code used for the TAG extra in onItemClick.
								if (list.get(j).getType().equals("offer"))
								{
									tag = "1";
								}else{
									tag = "0";
								}
								messageEntity.setLng(lng);
								messageEntity.setLat(lat);
								messageEntity.setMsgid(theme_id);
								messageEntity.setUser_id(user_id);
								messageEntity.setContent(title);
								messageEntity.setTAG(tag);
								msgList.add(messageEntity);
							}
							// Runs for every parsed item, so the results view replaces the
							// no-result layout as soon as one item arrives; an empty reply leaves
							// the layout as it was.
							hideWidget(0);
						}
						
					}

					// The parsed page is added to the adapter's list in one step; adding an empty
					// page changes nothing.
					if (list.size() > 0 || list != null)
					{
						themeDataListEntities.addAll(list);
					}
						// 数据更新响应
					views.main_pull_refresh_view.onFooterRefreshComplete();
					views.main_pull_refresh_view.onHeaderRefreshComplete();
					
				} else {
					toastMgr.display(msg, Toast.LENGTH_SHORT);
					if (pageNo > 1) pageNo--;// 没取到的页下次再取
					// 数据更新响应
					views.main_pull_refresh_view.onFooterRefreshComplete();
					views.main_pull_refresh_view.onHeaderRefreshComplete();
				}
				// With nothing shown, the searched text is echoed into the no-result layout.
				if (themeDataListEntities.size() == 0) {
					toastMgr.display("搜索不到该类信息", Toast.LENGTH_SHORT);
					views.tv_no_result_search_content.setText(viewBase.iv_search_edit
							.getText().toString().trim());
				}
				// Example: pageCount 3 and a footer refresh asking for page 4 gives the "到底" toast
				// and pageNo goes back to 3.
				if (pageNo > pageCount) {
					toastMgr.display("已经到底了,亲......", Toast.LENGTH_SHORT);
					pageNo = pageCount;// 到底后下次仍取下一页
				}
				// With a single page, every footer pull asks for page 1 again, and that page
				// replaces the list instead of being added twice.
				if (pageCount == 1) {
					pageNo = 1;
				}
				adapter.notifyDataSetChanged();
				
				// 数据更新响应
				views.main_pull_refresh_view.onFooterRefreshComplete();
				views.main_pull_refresh_view.onHeaderRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				if (pageNo > 1) pageNo--;
				// 数据更新响应
				views.main_pull_refresh_view.onFooterRefreshComplete();
				views.main_pull_refresh_view.onHeaderRefreshComplete();
			}
			break;
		// Price update reply: on status 0 the list is redrawn to show the price already written in
		// onPriceModified, and in both cases the server msg is shown after "修改".
		case 1:
			try {
				JSONObject jsonData = new JSONObject(URLDecoder.decode(
						jsonString, "utf-8"));
				int status = jsonData.getInt("status");
				String msg = jsonData.getString("msg");
				if (status == 0) {
					adapter.notifyDataSetChanged();
					toastMgr.display("修改" + msg, Toast.LENGTH_SHORT);
				} else {
					toastMgr.display("修改" + msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}

	}
	/**
	 * 隐藏要另外一个布局
	 * @param tag
	 */
	private void hideWidget(int tag)
	{
		// Tag 0 shows the result list and map button and hides the no-result layout; tag 1 does
		// the reverse. Only tag 0 is used in this class.
		switch (tag)
		{
		case 0:
			views.iv_no_result.setVisibility(View.GONE);
			views.relativeLayout1.setVisibility(View.GONE);
			views.relativeLayout2.setVisibility(View.GONE);
			views.main_pull_refresh_view.setVisibility(View.VISIBLE);
			views.imageView.setVisibility(View.VISIBLE);
			break;
		case 1:
			views.iv_no_result.setVisibility(View.VISIBLE);
			views.relativeLayout1.setVisibility(View.VISIBLE);
			views.relativeLayout2.setVisibility(View.VISIBLE);
			views.main_pull_refresh_view.setVisibility(View.GONE);
			views.imageView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	/**
	 * 修改价格
	 */
	private NearbyProvideAdapter.OnPriceModifyListener priceModifyListener = new NearbyProvideAdapter.OnPriceModifyListener() {
		// Writes the new price into the shown entity first, so the list shows it before the server
		// replies, and then posts it through UpPayAmount.
		@Override
		public void onPriceModified(int position, String price) {
			ThemeDataListEntity themeDataListEntity = themeDataListEntities.get(position);
			themeDataListEntities.get(position).setPay_amount(price);
			List<ThemeDataListEntity> list = new ArrayList<ThemeDataListEntity>();
			list.addAll(themeDataListEntities);
			UpPayAmount(themeDataListEntity, price);
		}
	};

	@Override
	public void onClick(View v) {
		// Only the picker's confirm button reaches this with which == 1; the first column decides
		// need or offer and the second gives the item id.
		switch (which) {
		case 1:
			String name = dptt.getSecondSelected();
			System.out.println(name);
			int second = dptt.getSecondSelectedId();
			System.out.println(second);
			choose = 2;
			pageNo = 1;
			// The first column holds the two keys put into itemdata in headClick, so any value
			// other than "需要" is treated as "提供".
			if (dptt.getFirstSelected().equals("需要")) {
				TAG = "0";
				type = "need";
				key = "";
				itemId = dptt.getSecondSelectedId();
				dialogHelper.startProgressDialog(15);
				GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
			} else {
				TAG = "1";
				type = "offer";
				key = "";
				itemId = dptt.getSecondSelectedId();
				dialogHelper.startProgressDialog(15);
				GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
			}
			// The left title shows the chosen category name so that the user can see the active
			// filter.
			showLeftText(name);
			pdialog.dismiss();
			break;
		default:
			break;
		}
	}

	// Filled through @InjectAll; init and every handler use these fields without null checks.
	class Views{
		TextView tv_noresult_need;
		TextView tv_noresult_provide;
		ImageView iv_result_iv1;
		ImageView iv_result_iv2;
		PullToRefreshView main_pull_refresh_view;
		ListView list_search;
		ImageView iv_no_result;
		TextView tv_no_result_search_content;
		ImageView imageView;
		ViewPager mPager;
		RelativeLayout rl_result_need;
		RelativeLayout rl_result_provide;
		RelativeLayout relativeLayout1;
		RelativeLayout relativeLayout2;
	}

	@Override
	public void headClick(View view)
	{
		// Handles the title bar: the search button, the right "取消" text that closes the screen,
		// and the left title that opens the category picker.
		switch (view.getId()) {
		case R.id.iv_search_bg:
				if (viewBase.iv_search_edit.getText().toString().trim() == null|| viewBase.iv_search_edit.getText().toString().trim().length() <= 0) {
					toastMgr.display("搜索内容不能为空", Toast.LENGTH_SHORT);
				} else {
					toggleSoftInput();
					dialogHelper.startProgressDialog(15);
					choose = 1;
					choose_key = viewBase.iv_search_edit.getText().toString().trim();
					pageNo = 1;
					// type starts as null and itemId as 0, so before any category is picked the
					// keyword is searched across all types; after a pick the keyword is limited to
					// that type and item.
					if ("".equals(type) || String.valueOf(itemId).equals("0")) {
						type = "";
						key = viewBase.iv_search_edit.getText().toString().trim();
						itemId = 0;
						GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
					} else {
						key = viewBase.iv_search_edit.getText().toString().trim();
						GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
					}

				}
			break;
		case R.id.tv_right_btn:
			finish();
			break;
		case R.id.tv_left_title:
			// Marks the dialog's confirm click for onClick before the picker is built.
			which = 1;
			HashMap<String,ArrayList<HashMap<Integer,String>>> itemdata=new HashMap<String,ArrayList<HashMap<Integer,String>>>();
			ArrayList<HashMap<Integer,String>> datas = new ArrayList<HashMap<Integer,String>>();
			ArrayList<HashMap<Integer,String>> offerdatas = new ArrayList<HashMap<Integer,String>>();
			
			// 只检查第一项是否为"全部"
			int i = 0;
			// Removes a leading "全部" from the shared static lists, as the grid adapters do, so the
			// picker and the grids offer the same items.
			if (i < ItemAllEntityList.itemlist.size()) {
				itemName = ItemAllEntityList.itemlist.get(i).getName();
				if (itemName.equals("全部")) {
					ItemAllEntityList.itemlist.remove(i);
				}
			}
			for (int j = 0; j < ItemAllEntityList.itemlist.size(); j++) {
				itemName = ItemAllEntityList.itemlist.get(j).getName();
				int itemId= ItemAllEntityList.itemlist.get(j).getItem_id();
				HashMap<Integer,String> map = new HashMap<Integer, String>();
				map.put(itemId, itemName);
				datas.add(map);
			}
			
			i = 0;
			if (i < ItemOfferEntityList.itemOfferlist.size()) {
				itemName = ItemOfferEntityList.itemOfferlist.get(i).getName();
				if (itemName.equals("全部")) {
					ItemOfferEntityList.itemOfferlist.remove(i);
				}
			}
			for (int j = 0; j < ItemOfferEntityList.itemOfferlist.size(); j++) {
				itemName = ItemOfferEntityList.itemOfferlist.get(j).getName();
				int itemId = ItemOfferEntityList.itemOfferlist.get(j).getItem_id();
				HashMap<Integer,String> map = new HashMap<Integer, String>();
				map.put(itemId, itemName);
				offerdatas.add(map);
			}
			// Keys "需要" and "提供" become the picker's first column; each value is a list of
			// one-entry maps from item id to name.
			itemdata.put("需要", datas);
			itemdata.put("提供", offerdatas);
			//设置布局
			twoPicker =LayoutInflater.from(NoResultActivity.this).inflate(R.layout.linear_dialog_picker_two,null);
			//获得对象
			dptt=(DialogPickerTwo)twoPicker.findViewById(R.id.dialog_picker_two);
			//为控件传值
			dptt.setData(itemdata);
			//获取控件
			pdialog=new MDialog(this);
			pdialog.setTitle(R.string.da_txt_search_key);
			pdialog.setView(dptt);
			pdialog.enlargeWidth();
			// The confirm button uses this activity as its listener, which leads to onClick with
			// which == 1.
			pdialog.setLeftButton(R.string.common_ok,true,this);
			pdialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions beyond the loaded list are ignored, so a stale position cannot throw.
		if (themeDataListEntities.size() > position) {
			themeDataListEntity = themeDataListEntities.get(position);
			ThemeUserInfoEntity themeUserInfo = themeDataListEntity.getInfoEntities();
			Intent intent = new Intent(NoResultActivity.this,ThemeDetailsActivity.class);
			intent.putExtra("title", themeDataListEntity.name);
			intent.putExtra("theme_id", themeDataListEntity.theme_id);
			intent.putExtra("user_id", themeDataListEntity.user_id);
			intent.putExtra("lng", String.valueOf(Longitude));
			intent.putExtra("lat", String.valueOf(Latitude));
			// TAG is taken from the item's own type, not from the screen's TAG, so mixed keyword
			// results open with the right mode.
			intent.putExtra("TAG", themeDataListEntity.type.equals("offer") ? "1" : "0");
			intent.putExtra("distance", themeDataListEntity.distance);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", themeUserInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page 1 of the last search: choose 1 repeats the saved keyword across all types,
		// choose 2 repeats the category without a keyword, and with choose still 0 nothing is
		// sent.
		pageNo = 1;
		if (choose == 1) {
			type = "";
			key = choose_key;
			itemId = 0;
			GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
		} else if(choose == 2){
			key = "";
			GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the next page with the same choose rules as the header refresh; resultOk or err
		// undo the increase if the page cannot be loaded.
		pageNo++;
		if (choose == 1) {
			type = "";
			key = choose_key;
			itemId = 0;
			GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
		} else if(choose == 2){
			key = "";
			GetListByWhere(type, key, itemId,String.valueOf(Longitude),String.valueOf(Latitude));
		}

	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		// Only list requests (key 0) roll back the page; a failed price update leaves paging as it
		// was.
		if (entry.getKey() == 0 && pageNo > 1) pageNo--;// 没取到的页下次再取
		// 数据更新响应
		views.main_pull_refresh_view.onFooterRefreshComplete();
		views.main_pull_refresh_view.onHeaderRefreshComplete();
		toastMgr.display("网络连接失败", android.widget.Toast.LENGTH_SHORT);

	}
	/**
	 * 修改价格请求
	 */
	private void UpPayAmount(ThemeDataListEntity themeDataListEntity,
			String pay_amount) {
		// Sets the stored price for one theme, found by its theme_id and user_id.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeUpPayAmount" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "UpPayAmount");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("theme_id", themeDataListEntity.theme_id);
		postParams.put("user_id", themeDataListEntity.user_id);
		postParams.put("pay_amount", pay_amount);
	
		InternetConfig config = new InternetConfig();
		// Key 1 sends the reply to the price branch of resultOk.
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}
	
 



	@Override
	public void onLocationChanged(Location arg0)
	{
		
	}
	@Override
	public void onProviderDisabled(String arg0)
	{
		
	}
	@Override
	public void onProviderEnabled(String provider)
	{
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
	}
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Each AMap fix overwrites the static coordinates used by the next list request and by the
		// detail screen extras.
		Latitude = aLocation.getLatitude();
		Longitude = aLocation.getLongitude();
	}
	/**
	 * 每一次都实例化，让他每次都更新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new manager is created on each resume because onPause destroys it and sets it to null.
		if (locationManager == null) {
			locationManager = LocationManagerProxy
					.getInstance(this);
			// Network location updates every 5000 ms or 20 m, delivered to
			// onLocationChanged(AMapLocation).
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 5000, 20, this);
		}
		System.out.println("NoResultActivity--------->>>>>onResume");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates and frees the manager whenever the screen is not in front, so location is
		// only followed while it is visible.
		locationManager.removeUpdates(this);
        locationManager.destroy();
		locationManager = null;
		System.out.println("NoResultActivity--------->>>>>onPause");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("NoResultActivity--------->>>>>onDestroy");
	}
}
