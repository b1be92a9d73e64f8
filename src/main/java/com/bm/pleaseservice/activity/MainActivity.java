/*
 * Hosts five tab screens as embedded activities inside a TabHost driven by a LocalActivityManager,
 * switched by a RadioGroup whose checked button recolours the labels and selects a tab by tag. It
 * also requests network location updates. Each fix is stored in static fields, saved, and pushed
 * to the current tab activity if it implements OnLoactionRefreshListener, and the same push
 * happens on every tab change. Activity results are forwarded to the current tab, and lifecycle
 * calls are forwarded to the embedded manager. The location proxy is destroyed on pause and
 * recreated on resume, and a second back release within 2000 ms ends the process.
 */
package com.bm.pleaseservice.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseervice.listener.OnLoactionRefreshListener;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.IdentificationEntity;
import com.bm.pleaseservice.utils.OnTabActivityResultListener;
import com.bm.pleaseservice.utils.SaveCityUtil;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.utils.Tools;
import com.bm.pleaseservice.view.MDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

@InjectLayer(value = R.layout.act_main_lay, parent = R.id.fl_contain)
public class MainActivity extends BaseActivity implements AMapLocationListener {

	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TITLE = "title";
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	/**
	 * Time in milliseconds of the last back-key release that showed the exit prompt; starting at 0
	 * makes the first press always prompt.
	 */
	private long firstTime = 0;

	/**
	 * Owns the tab activities; it must be created and have dispatchCreate called before
	 * my_tabhost.setup, and it receives every lifecycle call forwarded from this activity.
	 */
	LocalActivityManager groupActivity;

	@InjectAll
	Views views;

	private Intent DpIntent, FjIntent, FbIntent, XxIntent, WoIntent;

	EventBus bus = EventBus.getDefault();

	private int color_choose, color_unchoose;

	private MDialog mDialog;

	LocationManagerProxy locationManager;

	ToastMgr toastMgr;

	/**
	 * Written by onLocationChanged(AMapLocation) and handed to tab activities; they stay 0.0, 0.0
	 * and "" until the first fix arrives.
	 */
	public static double Latitude;// 纬度
	public static double Longitude;// 经度
	public static String city = "";

	/**
	 * 判断当前控件高度
	 */
	public static int height;

	private String url = "http://picapi.ooopic.com/00/87/68/38b1OOOPICf9.jpg";

	ImageLoader imageLoader = ImageLoader.getInstance();
	@InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
	Button btn_loadImg;

	@InjectView
	ImageView iv_web_img;

	@InjectInit
	public void init() {
		Log.e("Thread.currentThread()", Thread.currentThread() + "");
		// 地图定位
		locationManager = LocationManagerProxy.getInstance(this);
		// The first request uses an interval of -1 and a distance of 20, while onResume uses
		// 600000 instead when it has to recreate the proxy.
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork,
				-1, 20, this);
		toastMgr = new ToastMgr(this);

		// 隐藏标题栏
		hideHead();
		// The second argument puts the manager in single-activity mode, and dispatchCreate gets
		// null because no saved state is restored here.
		groupActivity = new LocalActivityManager(MainActivity.this, true);
		groupActivity.dispatchCreate(null);
		// Intent-based tab content needs the host to be set up with the activity manager, so
		// initIntent and addSpec must come after this.
		views.my_tabhost.setup(groupActivity);
		initIntent();
		addSpec();
		color_choose = getResources().getColor(R.color.chengse);
		color_unchoose = getResources().getColor(R.color.huise);
		// The first tab's label starts in the chosen colour because tab_dp is added first and is
		// therefore the tab shown initially.
		views.rb_dangpu.setTextColor(color_choose);
		views.rb_fabu.setTextColor(color_unchoose);
		views.rb_fujin.setTextColor(color_unchoose);
		views.rb_xiaoxi.setTextColor(color_unchoose);
		views.rb_wo.setTextColor(color_unchoose);
		setListener();

	}

	private void setListener() {
		// Each case gives the checked button color_choose and the other four color_unchoose, then
		// selects the tab by the tag given in addSpec, so the tags here and there must match.
		views.rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				System.out.println(checkedId);
				switch (checkedId) {
				case R.id.rb_dangpu:
					views.rb_dangpu.setTextColor(color_choose);
					views.rb_fabu.setTextColor(color_unchoose);
					views.rb_fujin.setTextColor(color_unchoose);
					views.rb_xiaoxi.setTextColor(color_unchoose);
					views.rb_wo.setTextColor(color_unchoose);
					views.my_tabhost.setCurrentTabByTag("tab_dp");
					break;
				case R.id.rb_fujin:
					views.rb_dangpu.setTextColor(color_unchoose);
					views.rb_fabu.setTextColor(color_unchoose);
					views.rb_fujin.setTextColor(color_choose);
					views.rb_xiaoxi.setTextColor(color_unchoose);
					views.rb_wo.setTextColor(color_unchoose);
					views.my_tabhost.setCurrentTabByTag("tab_fj");
					break;
				case R.id.rb_fabu:
					views.rb_dangpu.setTextColor(color_unchoose);
					views.rb_fabu.setTextColor(color_choose);
					views.rb_fujin.setTextColor(color_unchoose);
					views.rb_xiaoxi.setTextColor(color_unchoose);
					views.rb_wo.setTextColor(color_unchoose);
					views.my_tabhost.setCurrentTabByTag("tab_fb");
					break;
				case R.id.rb_xiaoxi:

					views.rb_dangpu.setTextColor(color_unchoose);
					views.rb_fabu.setTextColor(color_unchoose);
					views.rb_fujin.setTextColor(color_unchoose);
					views.rb_xiaoxi.setTextColor(color_choose);
					views.rb_wo.setTextColor(color_unchoose);
					views.my_tabhost.setCurrentTabByTag("tab_xx");
					// Only the message tab posts an IdentificationEntity with identifier "消息" on
					// the EventBus, so subscribers can tell that tab was selected.
					IdentificationEntity identifi = new IdentificationEntity();
					identifi.setIdentifi("消息");
					bus.post(identifi);
					break;
				case R.id.rb_wo:
					views.rb_dangpu.setTextColor(color_unchoose);
					views.rb_fabu.setTextColor(color_unchoose);
					views.rb_fujin.setTextColor(color_unchoose);
					views.rb_xiaoxi.setTextColor(color_unchoose);
					views.rb_wo.setTextColor(color_choose);
					views.my_tabhost.setCurrentTabByTag("tab_wo");
					break;

				default:
					break;
				}
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loadImg:
			imageLoader.displayImage(url, iv_web_img, App.app.getOptions());
			break;

		default:
			break;
		}
	}

	/**
	 * Bound by annotation to both the top title and the right text button; the view id selects the
	 * branch.
	 */
	@InjectMethod({ @InjectListener(ids = { R.id.tv_top_title,
			R.id.tv_right_btn }, listeners = OnClick.class) })
	private void rightClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_title:
			Toast.makeText(this, "标题点击事件", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_right_btn:
			setContentView(R.layout.city_picker_comment);
			Toast.makeText(this, "右边文字按钮点击事件", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * The intents must exist before addSpec runs, because they become the content of each tab.
	 */
	private void initIntent() {
		DpIntent = new Intent(MainActivity.this, DpActivity.class);
		FjIntent = new Intent(MainActivity.this, NearByActivity.class);
		FbIntent = new Intent(MainActivity.this, FbActivity3.class);
		XxIntent = new Intent(MainActivity.this, MsgActivity.class);
		WoIntent = new Intent(MainActivity.this, PersonCenterActivity.class);
	}

	/**
	 * The order of addTab calls fixes the tab order, and the tag strings are what
	 * setCurrentTabByTag looks up.
	 */
	private void addSpec() {
		views.my_tabhost.addTab(buildTagSpec("tab_dp",
				R.string.tab_rb_dangpu, R.drawable.dangpu_f,
				DpIntent));
		views.my_tabhost.addTab(buildTagSpec("tab_fj",
				R.string.tab_rb_fujin, R.drawable.fujin_f,
				FjIntent));
		views.my_tabhost.addTab(buildTagSpec("tab_fb", R.string.tab_rb_fabu,
				R.drawable.fabu_f, FbIntent));
		views.my_tabhost.addTab(buildTagSpec("tab_xx", R.string.tab_rb_xiaoxi,
				R.drawable.xiaoxi_f, XxIntent));
		views.my_tabhost.addTab(buildTagSpec("tab_wo", R.string.tab_rb_wo,
				R.drawable.wo_f, WoIntent));

		/* 在界面变化之后会调用 */
		views.my_tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Hands the newly shown tab the latest stored location, so it can refresh even if
				// no new fix arrives while it is visible; before any fix it gets 0.0, 0.0 and "".
				if (!tabId.equals("")) {
					Activity subActivity = groupActivity.getCurrentActivity();
					if (subActivity instanceof OnLoactionRefreshListener) {
						OnLoactionRefreshListener listener = (OnLoactionRefreshListener) subActivity;
						listener.onLoactionRefresh(Latitude, Longitude, city);
					}
				}
			}
		});
	}

	/** 设置tab属性 */
	private TabHost.TabSpec buildTagSpec(String tagName, int tagLable,
			int icon, Intent content) {
		// The tag identifies the tab, the indicator combines the label string and icon, and the
		// intent is started through the activity manager when the tab is shown.
		return views.my_tabhost.newTabSpec(tagName)
				.setIndicator(getResources().getString(tagLable),
						getResources().getDrawable(icon))
				.setContent(content);
	}

	// 通过在ActivityGGroup(黑匣子)中重写该方法,调用当前TAB界面的的activity中的onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("进入首页------------》onActivityResult");
		// Results arrive at this activity rather than at the embedded tab, so they are passed on
		// to the current tab when it implements OnTabActivityResultListener, and then to super.
		Activity subActivity = groupActivity.getCurrentActivity();
		System.out.println("subActivity--->" + subActivity);
		if (subActivity instanceof OnTabActivityResultListener) {
			// 当前的Activity向内部容器 转发结果
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_UP is counted, so one press is handled once. Example: with firstTime 0, a
		// release at 10000 gives a difference above 2000, so it shows the prompt, stores 10000 and
		// consumes the event. A release at 11500 gives 1500 and exits, while one at 13000 would
		// prompt again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				toastMgr.display("再按一次退出程序", Toast.LENGTH_LONG);
				firstTime = secondTime;
				return true;
			} else {
				System.exit(0);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the embedded activities whether this pause is part of finishing.
		groupActivity.dispatchPause(isFinishing());
		// The proxy is removed, destroyed and nulled here, so onResume builds a new one and
		// onDestroy has to check for null.
		locationManager.removeUpdates(this);
		locationManager.destroy();
		// 已销毁，onResume 时重新创建
		locationManager = null;
		System.out.println("MainActivity--------->>>>>onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		groupActivity.dispatchStop();
		System.out.println("MainActivity--------->>>>>onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		groupActivity.dispatchResume();
		// The proxy is null only after onPause has destroyed it, so a new one is requested with
		// the 600000 interval.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// 模式 ， 时间， 距离
			locationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 600000, 20, this);
		}
		System.out.println("MainActivity--------->>>>>onResume");

	}

	@Override
	protected void onDestroy() {
		// After onPause the proxy is already destroyed and null, so it is only torn down here if
		// it still exists.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		groupActivity.dispatchDestroy(isFinishing());
		super.onDestroy();
		System.out.println("MainActivity--------->>>>>onDestroy");
	}

	class Views {
		TabWidget tab_id;
		TabHost my_tabhost;
		RadioGroup rg_main;
		RadioButton rb_dangpu, rb_fabu, rb_fujin, rb_wo, rb_xiaoxi;

	}

	/**
	 * The platform LocationListener callbacks stay empty; location data is handled only in the
	 * AMapLocation overload below.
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

	@Override
	public void onLocationChanged(AMapLocation location) {
		Latitude = location.getLatitude();// 纬度
		Longitude = location.getLongitude();// 经度
		// Falls back to the province when the city is empty. Example: city "" and province P give
		// city P. getCity must not return null, or equals throws.
		if (location.getCity().equals("")) {
			city = location.getProvince();
		} else {
			city = location.getCity();
		}
		// 保存当前所在城市
		App.setCurrentCity(city);
		Log.e("city", city);
		// The chosen name is stored both in App and through SaveCityUtil, so other screens can
		// read it after this activity is gone.
		SaveCityUtil.save(MainActivity.this, city);
		System.out.println(Latitude + "        " + Longitude);
		// Only the visible tab is told of the new fix, and only if it implements
		// OnLoactionRefreshListener; other tabs get it on their next tab change.
		Activity subActivity = groupActivity.getCurrentActivity();
		if (subActivity instanceof OnLoactionRefreshListener) {
			OnLoactionRefreshListener listener = (OnLoactionRefreshListener) subActivity;
			listener.onLoactionRefresh(Latitude, Longitude, city);
		}

	}

	/**
	 * 退出dialog
	 */
	private void showDialog() {

		// The dialog is built once and reused on later calls.
		if (mDialog == null) {
			// 初始化Dialog
			mDialog = new MDialog(this);
			mDialog.setCancelable(false);

			mDialog.setTitle("系统提示:");
			mDialog.setMessage("确定要退出时间当铺吗?");

			mDialog.setLeftButton(R.string.confirm, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming writes 0.0 coordinates and a default city to shared preferences
					// before the process exits.
					Tools.setSharedPreferences(MainActivity.this, "Latitude", "0.0");
					Tools.setSharedPreferences(MainActivity.this, "Longitude", "0.0");
					Tools.setSharedPreferences(MainActivity.this, "city", "武汉市");
					System.exit(0);
					mDialog.dismiss();
				}
			});
			mDialog.setRightButton(R.string.cancel, false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

		}
		mDialog.show();
	}

}
