/*
 * Shows an AMap 2D map in one of two modes chosen by the "activity" extra: "1" picks a location
 * and shows the top bar and search bar, while "0" only displays positions and shows the back icon.
 * onCreate reads the extras and calls init, which wires the listeners and turns on the location
 * layer; the map then calls activate, which asks for a single network fix delivered to
 * onLocationChanged(AMapLocation). The fields latitude, longitude, address, city and code form one
 * shared selection. It is overwritten by that fix, by a map tap (through reverse geocoding in
 * onRegeocodeSearched) and by a pick from the address list (through handle, after
 * onGeocodeSearched fills the lists). The confirm button returns the selection to the caller in
 * the launching intent, and with a TAG extra of 0 the first fix is returned at once.
 */
package com.bm.pleaseservice.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.pc.ioc.inject.InjectInit;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.GaoDeMapAddressAdapter;
import com.bm.pleaseservice.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GaoDeMapActivity extends BaseActivity implements AMapLocationListener,OnMapClickListener,InfoWindowAdapter,OnMarkerClickListener,OnInfoWindowClickListener,OnClickListener,LocationSource,OnGeocodeSearchListener{
		/**
		 * Left empty: location updates are removed in onClick on the confirm and cancel paths, not
		 * here.
		 */
		@Override
	public void deactivate() {
	}
	MapView mapView;
	AMap aMap;
	/**
	 * Current selected position, written by the location fix, by map taps and by address-list
	 * picks, and returned as the result.
	 */
	double latitude,longitude;
	/**
	 * code is the city code from the last successful reverse geocode; it limits searchAddress and
	 * stays null until a map tap resolves.
	 */
	String address,city,code;
	LocationManagerProxy locationmanager;
	TextView cancel,ok;
	ImageView iv_change,iv_ok;
	public String userid;
	GeocodeSearch geocoderSearch;
	/**
	 * Also reused as the result intent, so extras set on it go back to the caller.
	 */
	Intent intent;//上一个activity传来的intent
	/**
	 * snippet is the one text shown in every info window, whichever marker is opened.
	 */
	String activity,tag_message,snippet;
	List<MessageEntity> list_msg;
	MessageEntity msg;//记录当前Marker的内容，详情跳转的时候使用
	LinearLayout ll_search;//搜索栏
	RelativeLayout rl_top;
	EditText et;//详细定位的地址输入框
	ListView lv;
	GaoDeMapAddressAdapter adapter;//地址列表适配器
	/**
	 * Kept index-aligned with Geoaddress: entry i of Geoaddress is the format address of entry i
	 * here, and handle relies on that.
	 */
	List<GeocodeAddress> list_address=new ArrayList<GeocodeAddress>();//地址列表
	List<String> Geoaddress=new ArrayList<String>();//地址文本列表
	/**
	 * Set by the first location fix; until then the confirm button only shows a waiting toast.
	 */
	boolean getLatlng=false;
	List<LatLng> list_latlng;
	private OnLocationChangedListener mListener;
	WindowManager window;//悬浮窗
	WindowManager.LayoutParams params;
	ImageView mFloatView;//悬浮窗中的图标
	private static final String TAG="FloatWindowTest";//标签，调试用的
	/** 定位标记 */
	int tag=1;
	public final static int RETURN_MAP_PROVIDE=10;
	public final static int RETURN_MAP_NEED=2;
	LatLonPoint point=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flg_map);
		mapView = (MapView)findViewById(R.id.map);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		ok = (TextView) findViewById(R.id.tv_ok);
		iv_ok=(ImageView) findViewById(R.id.iv_ok);
		et = (EditText) findViewById(R.id.et_address);
		lv = (ListView) findViewById(R.id.lv_address);
		iv_change = (ImageView) findViewById(R.id.iv_change);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		ll_search=(LinearLayout) findViewById(R.id.ll_search);
		// Forwards the saved state so the MapView can restore itself; this has to happen before
		// init calls getMap.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		geocoderSearch = new GeocodeSearch(this);
		intent=getIntent();
		activity=intent.getStringExtra("activity");
		tag=intent.getIntExtra("TAG", 1);
		tag_message=intent.getStringExtra("tag");
		// May be null or empty; then no message markers are drawn and onMarkerClick never opens a
		// detail screen.
		list_msg=intent.getParcelableArrayListExtra("msg");
		// init must run first, because aMap is assigned there and CreateMarkerByMessage adds to
		// it.
		init();
		if(list_msg!=null&&list_msg.size()!=0)
		CreateMarkerByMessage(list_msg);
		
	}
	/**
	 * Adds a top-aligned, wrap-content overlay view from item_suspension through the WindowManager
	 * and wires its confirm icon and the two top buttons to onClick.
	 */
	public void creatWindowByWindowManager(){
		 window = getWindowManager();     
		 params = new WindowManager.LayoutParams();
		 params.alpha=1.0f;//透明度，0.0是完全透明，1.0是不透明
		 params.type = WindowManager.LayoutParams.TYPE_PHONE;
		 params.flags =WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		 params.format = PixelFormat.RGBA_8888;
		 params.gravity = Gravity.TOP;
		 params.width=WindowManager.LayoutParams.WRAP_CONTENT;
		 params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		 
		 LayoutInflater inflater = LayoutInflater.from(this);
		 View view=inflater.inflate(R.layout.item_suspension, null);
		 window.addView(view, params);
		 
		 ImageView iv=(ImageView) view.findViewById(R.id.iv_ok);
		 // Rebinds et to the overlay's field, so later reads and writes of et go to the overlay
		 // instead of the layout.
		 et=(EditText) view.findViewById(R.id.et_address);
		 iv.setOnClickListener(this);
		 cancel.setOnClickListener(this);
		 ok.setOnClickListener(this);
		 
	}

	/**
	 * Adds one marker per message; lat and lng are strings parsed with Double.valueOf, so a
	 * non-numeric value throws NumberFormatException.
	 */
	public void CreateMarkerByMessage(List<MessageEntity> list){//创建多个marker
		if(list!=null){
			for(int i=0;i<list.size();i++){
				MarkerOptions mo=new MarkerOptions();
				mo.position(new LatLng(Double.valueOf(list.get(i).getLat()), Double.valueOf(list.get(i).getLng())));
				mo.snippet(list.get(i).getContent());
				// Anchor (0.2, 0.2) puts the point 20% in from the icon's left and top edges onto
				// the coordinate.
				mo.anchor(0.2f, 0.2f);
				aMap.addMarker(mo);
			}
		}else return;
	}
	public void CreateMarkerByMessage(MessageEntity msg){//创建单个marker，用于显示当前消息的详情marker创建
		MarkerOptions mo=new MarkerOptions();
		mo.position(new LatLng(Double.valueOf(msg.getLat()), Double.valueOf(msg.getLng())));
		mo.snippet(msg.getContent());
		mo.anchor(0.2f, 0.2f);
		aMap.addMarker(mo);
	}
	/**
	 * Uses whatever snippet holds when it is called; onLocationChanged sets it to "me" first.
	 */
	public void CreateMarkerByLatLng(LatLng latlng){//根据经纬度创建单个marker，用于显示自己的位置的时候使用
		MarkerOptions mo=new MarkerOptions();
		mo.position(latlng);
		mo.snippet(snippet);
		mo.anchor(0.2f, 0.2f);
		aMap.addMarker(mo);
	}
	/**
	 * Each lifecycle callback is forwarded to the MapView, which needs them to manage its
	 * rendering and resources.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	@InjectInit
	public void init(){
		// The guard keeps the first map object if init runs more than once.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Any other value, including a missing extra, leaves the layout's default visibility.
		if(activity!=null&&activity.equals("1")){//定位 
			iv_change.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.VISIBLE);
		}else if(activity!=null&&activity.equals("0")){//地位。显示模式，通过其他界面传递lat和lng进行实位显示 	
			iv_change.setVisibility(View.VISIBLE);
			rl_top.setVisibility(View.GONE);
			ll_search.setVisibility(View.GONE);
		}
		// setUpMap enables the location layer, which causes the map to call activate and start
		// locating.
		setUpMap();
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		UiSettings setting=aMap.getUiSettings();
		setting.setZoomControlsEnabled(false);//是否关闭缩放按钮

		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		iv_ok.setOnClickListener(this);
		iv_change.setOnClickListener(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		// The adapter holds Geoaddress itself, so onGeocodeSearched clears and refills that same
		// list and then notifies.
		adapter=new GaoDeMapAddressAdapter(this,Geoaddress,handle);
		lv.setAdapter(adapter);
	}
	
	@Override
	public void onLocationChanged(Location location) {//未使用，定位结果由onLocationChanged(AMapLocation location)处理
		
	}
	
	@Override
	public void onProviderDisabled(String arg0) {

	}
	
	@Override
	public void onProviderEnabled(String arg0) {

	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	@Override
	public void onLocationChanged(AMapLocation location) {//高德地图的定位监听
		// Passes the fix on so the map draws its location dot, before the position is stored
		// below.
		if (mListener != null && location != null) {
			mListener.onLocationChanged(location);
		}
		System.out.println("进入地图定位");
		getLatlng=true;
		latitude=location.getLatitude();
		longitude=location.getLongitude();
		address=location.getAddress();
		city=location.getCity();
		// Pans to the fix, then sets the zoom: 18 in pick mode for street detail, 13 in display
		// mode.
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude,longitude)));
		if(activity!=null&&activity.equals("1")){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		}else if(activity!=null&&activity.equals("0")){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(13));//放大级别是13
		}
		
		// With TAG 0 only latitude, longitude and address are returned; city is not added on this
		// path.
		if(tag==0){
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			// Because snippet is shared, every info window shows "me" from this point on.
			snippet="me";
			CreateMarkerByLatLng(new LatLng(latitude,longitude));
		}
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		latitude=latLng.latitude;
		longitude=latLng.longitude;
		
		LatLonPoint latlonpoint= new LatLonPoint(latLng.latitude, latLng.longitude);
		RegeocodeQuery query = new RegeocodeQuery(latlonpoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	@Override
	public View getInfoContents(Marker arg0) {
		View v=LayoutInflater.from(this).inflate(R.layout.item_map_infowindow, null);
		TextView tv=(TextView) v.findViewById(R.id.tv_content);
		tv.setText(snippet);
		return v;
	}
	
	@Override
	public View getInfoWindow(Marker arg0) {
		// Returning null keeps the SDK's default window frame and fills it with getInfoContents.
		return null;
	}
	
	/**
	 * The last message whose parsed position equals the marker's wins; with no match, msg is null
	 * and the click is not consumed.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if(marker!=null&&list_msg!=null){
			Intent intent=new Intent(this,ThemeDetailsActivity.class);
			LatLng key=marker.getPosition();
			msg=null;
			for(int i=0;i<list_msg.size();i++){
				// Exact double equality between the parsed strings and the marker's position; the
				// loop has no break, so a later match overwrites an earlier one.
				if(Double.valueOf(list_msg.get(i).getLat())==key.latitude&&Double.valueOf(list_msg.get(i).getLng())==key.longitude){
					msg=list_msg.get(i);
				}
			}
			if(msg==null){// 我的位置，不是主题
				// Returning false lets the map apply its default marker handling, such as opening
				// the info window.
				return false;
			}
			intent.putExtra("title", msg.getContent());
			intent.putExtra("theme_id", msg.getMsgid());
			intent.putExtra("user_id", msg.getUser_id());
			intent.putExtra("lng", msg.getLng());
			intent.putExtra("lat", msg.getLat());
			intent.putExtra("TAG", msg.getTAG());
			startActivity(intent);
			return true;
		}else return false;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel://上下文的悬浮窗中的取消按钮
			// Only ends when a fix exists; otherwise control falls into the tv_ok case, where
			// getLatlng is still false, so the waiting toast appears.
			if(getLatlng){
				finish();
				locationmanager.removeUpdates(this);
				locationmanager.destroy();
				break;
			}
			//尚未定位成功时，按确定按钮的方式处理
		case R.id.tv_ok://右上角的确定按钮，停止监听
			// Sends latitude, longitude, address and city back on the launching intent and stops
			// location updates before finishing.
			if(getLatlng){
				System.out.println("点击了发送按钮");
				 intent.putExtra("latitude", latitude);
				 intent.putExtra("longitude", longitude);
				 intent.putExtra("address", address);
				 intent.putExtra("city", city);
				 setResult(RESULT_OK, intent);
				 locationmanager.removeUpdates(this);
				 locationmanager.destroy();
				 finish();
			}else Toast.makeText(this, "请等待定位成功后在点击完成按钮", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_cancel://左上角的取消按钮，定位、显示，都是退出界面
			finish();
			break;
		case R.id.iv_ok://根据地址找到定位
			if(et.getText().toString().isEmpty()){
				Toast.makeText(this, "请输入详细定位的地址", Toast.LENGTH_SHORT).show();
			}else{
				// The search is asynchronous: the camera pans to the position held before the
				// search, and its results later fill the list made visible here.
				searchAddress(et.getText().toString(), code);
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
				lv.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_change://地位。显示模式，点击返回到上一个界面
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Setting this activity as the location source and enabling the layer is what makes the
		// map call activate.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}
	
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map's listener is kept so each fix can be passed to the location layer; -1 requests
		// a single fix, with a 10 m minimum distance.
		mListener = listener;
		
		locationmanager = LocationManagerProxy.getInstance(this);
		
		locationmanager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, this);//-1是定位一次，10是最小距离，单位是米
		
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Success is judged only by these null checks, and rCode is not read; address, city and
		// city code must all be present, or only a toast appears.
		if (result != null&&result.getRegeocodeAddress()!=null&&result.getRegeocodeAddress().getFormatAddress()!=null&&
				result.getRegeocodeAddress().getCity()!=null&&result.getRegeocodeAddress().getCityCode()!=null) {
			RegeocodeAddress regeocodeaddress = result.getRegeocodeAddress();
			et.setText(regeocodeaddress.getFormatAddress());
			address=regeocodeaddress.getFormatAddress();
			// An empty city name falls back to the province, so city always holds a non-empty
			// region when one was returned.
			if(regeocodeaddress.getCity().isEmpty()){
				city=regeocodeaddress.getProvince();
			}else
				city=regeocodeaddress.getCity();
			code=regeocodeaddress.getCityCode();
		}else {
			Toast.makeText(this, "没有查询到结果", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 地址列表的adapter的handle
	 */
	 Handler handle=new Handler(){
		 // msg.obj is the chosen address text; its row in list_address gives the position and city.
		 public void handleMessage(Message msg) {
			 address=msg.obj.toString();
			 // indexOf returns the first matching text, so duplicate addresses resolve to the
			 // first row; text missing from Geoaddress gives -1 and get throws.
			 GeocodeAddress chosen=list_address.get(Geoaddress.indexOf(address));
			 latitude=chosen.getLatLonPoint().getLatitude();
			 longitude=chosen.getLatLonPoint().getLongitude();
			 city=chosen.getCity();
			 lv.setVisibility(View.GONE);
			 et.setText(address);
		 };
	 };
	@Override
	public void onGeocodeSearched(GeocodeResult result, int arg1) {
		// Both lists are cleared first, so a null or empty result leaves the list view empty.
		list_address.clear();
		Geoaddress.clear();
		if (result != null&&result.getGeocodeAddressList()!=null&&result.getGeocodeAddressList().size()>0) {
			// list_address now refers to the result's own list, and Geoaddress is rebuilt from it
			// in the same order so the indexes match.
			list_address=result.getGeocodeAddressList();
			for(int i=0;i<list_address.size();i++){
				Geoaddress.add(list_address.get(i).getFormatAddress());
			}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 根据搜索地址搜索定位结果，及地址，经纬度
	 * @param name
	 * @param city
	 */
	public void searchAddress(String name,String city){
		// Both values go into a GeocodeQuery whose results arrive in onGeocodeSearched; the city
		// argument here is the code from the last reverse geocode.
		GeocodeQuery query=new GeocodeQuery(name, city);
		geocoderSearch.getFromLocationNameAsyn(query);
	}
	
}//end of class
