/*
 * Lets the user view and change their need and offer subscriptions, and lists the themes that
 * match them. init starts a location request, and the first fix calls setViewsContent, which loads
 * the subscription list with key 0. The first key-0 reply records the current need and offer ids
 * and then loads every type with key 1. That reply builds both type lists and adapters, sets the
 * header labels, and only then makes tv_please_select_info clickable, because showDialog needs
 * both adapters. Confirming the dialog posts the chosen ids with key 2, and that reply reloads the
 * list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bm.pleaseservice.adapter.AllTypeGridAdapter;
import com.bm.pleaseservice.adapter.MyOrderAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.MyOrderEntity;
import com.bm.pleaseservice.entity.Type;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.bm.pleaseservice.view.NoScrollGridView;
import com.bm.pleaseservice.view.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* @ClassName: MyOrderActivity 
* @Description: 我的订阅
 */
@InjectLayer(parent= R.id.fl_contain, value = R.layout.act_my_order)
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener {

	/**
	 * Fields are bound from views of the same name. See the Views class for which ones send clicks
	 * to onClick.
	 */
	@InjectAll
	Views views;
	@SuppressWarnings("unused")
	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;
    ImageLoader imageLoader = ImageLoader.getInstance();
	NoScrollListView lvBottomMsg;
	MyOrderAdapter adapter;
    AllTypeGridAdapter needAdapter;
    AllTypeGridAdapter offerAdapter;
    NoScrollGridView nsg_need, nsg_offer;
    MDialog dialog;
    /**
     * -1 means the all-types entry. A real item id means one type was picked in the dialog or read
     * back from the server.
     */
    int needId = -1, offerId = -1;
    String needName = "全部", offerName = "全部";
    String needIds, offerIds;
    /**
     * True until the first key-1 reply. It keeps getAllTypes to one call and the click binding to
     * one time, since key-1 replies append to needList and offerList.
     */
    boolean isFirst = true;
    /**
     * Comma-separated ids of the current subscription, read from the key-0 reply and decoded by
     * setOrderInfo.
     */
    String old_need, old_offer;
    List<Type> needList = new ArrayList<Type>();
    List<Type> offerList = new ArrayList<Type>();
    /**
     * Static and shared across instances. It is notified once when the screen is destroyed.
     */
    static OnUpdateListener listener;
    /**
     * Both stay 0.0 until the first location fix. The list request is only sent after that fix.
     */
    double latitude,longitude;
	LocationManagerProxy locationManager;
    
    public static void setListener(OnUpdateListener _listener) {
        listener = _listener;
    }

	@InjectInit
	private void init(){
		dialogHelper = new DialogHelper(this);
		toastMgr = new ToastMgr(this);
		showTopTitle("我的订阅");
		locationManager = LocationManagerProxy.getInstance(this);
        // Every fix received calls setViewsContent, which rebuilds the adapter and fetches the
        // list again.
        locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1L, 200.0F, this);
		hideRightText();
		findViews();
		dialogHelper.showProcessDialog();
	}
	
	@Override
    protected void onDestroy() {
		if (listener != null) {
            listener.onUpdate();
        }
        super.onDestroy();
    }
	public void getAllTypes(){
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5;
        md5 = "ThemeGetItemAll" + Md5Tools.MD5;
        postParams.put("app", "Theme");
        postParams.put("class", "GetItemAll");
        postParams.put("sign", Md5Tools.encryption(md5));
        InternetConfig internetConfig = new InternetConfig();
        // The key comes back on the ResponseEntity, and ok uses it to pick the branch that parses
        // this reply.
        internetConfig.setKey(1);
        FastHttpHander.ajax(Md5Tools.url, postParams, internetConfig, this);
	}
        
    public void findViews(){
    	lvBottomMsg = (NoScrollListView) findViewById(R.id.lv_msg_list);
    }
    
    @SuppressLint("InflateParams") 
    public void showDialog(){
		// The dialog and its click handlers are built once and then reused. needAdapter and
		// offerAdapter must already exist, which the delayed click binding in ok makes sure of.
		if(dialog == null){
			dialog = new MDialog(this);
			dialog.setTitle("请选择需要订阅的信息");
			View view = LayoutInflater.from(this).inflate(R.layout.d_message_order_info, null);
			nsg_need = (NoScrollGridView) view.findViewById(R.id.nsg_need);
			nsg_offer = (NoScrollGridView) view.findViewById(R.id.nsg_offer);
			nsg_need.setAdapter(needAdapter);
			nsg_offer.setAdapter(offerAdapter);
			
			needAdapter.setOnTypeClickListener(new AllTypeGridAdapter.OnTypeClickListener() {
				
				@Override
				public void onTypeClick(int position) {
				   Type type = needAdapter.getList().get(position);
				   // A pick only updates the fields and the highlight. Nothing is sent until the
				   // confirm button is pressed.
				   needId = type.getItme_id();
				   needName = type.getName();
				   needAdapter.setCurrentId(needId);
				}
			});
			
			offerAdapter.setOnTypeClickListener(new AllTypeGridAdapter.OnTypeClickListener() {
				
				@Override
				public void onTypeClick(int position) {
				   Type type = offerAdapter.getList().get(position);
				   offerId = type.getItme_id();
				   offerName = type.getName();
				   offerAdapter.setCurrentId(offerId);
				}
			});
			
			dialog.setView(view);
			dialog.setLeftButton("确定", true, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					needIds = "";
					offerIds = "";
					// With "all" chosen, the ids of every real type are joined. Index 0 is skipped
					// because it holds the all-types entry with id -1. For example, with ids [-1,
					// 3, 5, 7] the loop builds "", "3,", "5," and then "7", giving "3,5,7". The
					// last-index check runs first, so a list holding only the all-types entry
					// gives "-1".
					if(needId == -1){
						needName = "全部";
						for(int i = 0; i < needList.size(); i++){
							Type type = needList.get(i);
							if(i == needList.size() - 1){
								needIds += type.getItme_id();
							}else if (i == 0) {
								needIds += "";
							}else {
							   needIds += type.getItme_id() + ",";
							}
						}
					}else {
						needIds = needId + "";
					}
					if(offerId == -1){
						offerName = "全部";
						for(int i = 0; i < offerList.size(); i++){
							Type type = offerList.get(i);
							if(i == offerList.size() - 1){
								offerIds += type.getItme_id();
							}else if (i == 0) {
								offerIds += "";
							}
							else {
							   offerIds += type.getItme_id() + ",";
						}
						}
					}else {
						offerIds = offerId + "";
					}
					// The labels are updated right away from the local choice. They do not wait
					// for the server's reply.
					sendHttp();
					dialog.dismiss();
					views.tv_my_order_mode1.setText(needName);
					views.tv_my_order_mode2.setText(offerName);
				}
			});
			dialog.setRightButton("取消", false, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}
    
    private void sendHttp() {
        dialogHelper.showProcessDialog();
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5;
        md5 = "ThemeAddSubscribe" + Md5Tools.MD5;
        postParams.put("app", "Theme");
        postParams.put("class", "AddSubscribe");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("user_id",  App.getLoginUser().getUserid() + "");
        System.out.println(needIds + "," + offerIds);
        // Need and offer ids go into one comma-joined field. If either side is empty, the result
        // begins or ends with a comma.
        postParams.put("item_ids", needIds + "," + offerIds);
        System.out.println(needIds + "," + offerIds);
        InternetConfig internetConfig = new InternetConfig();
        // Key 2 makes ok reload the subscription list after the subscribe call succeeds.
        internetConfig.setKey(2);
        FastHttpHander.ajax(Md5Tools.url, postParams, internetConfig, this);
    }

	public void setViewsContent(){
		getSubscribeByUser();
        // Starts with an empty adapter. The key-0 reply in ok fills it through setList.
        adapter = new MyOrderAdapter(this, new ArrayList<MyOrderEntity>());
        lvBottomMsg.setAdapter(adapter);
        lvBottomMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MyOrderEntity entity = (MyOrderEntity) adapter.getItem(position);
				Intent intent = new Intent(MyOrderActivity.this, ThemeDetailsActivity.class);
				intent.putExtra("user_id", entity.user_id);
				intent.putExtra("theme_id", entity.theme_id);
				intent.putExtra("lng", longitude + "");
				intent.putExtra("lat", latitude + "");
				// Type "offer" maps to TAG "1", and every other type maps to "0".
				intent.putExtra("TAG", entity.type.equals("offer") ? "1":"0");
				startActivity(intent);
			}
        	
		});
	}
	
	/**
     * 获取用户的订阅列表
     */
    private void getSubscribeByUser() {
        dialogHelper.showProcessDialog();
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5;
        md5 = "ThemeGetSubscribeByUser" + Md5Tools.MD5;
        postParams.put("app", "Theme");
        postParams.put("class", "GetSubscribeByUser");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("user_id", "" + App.getLoginUser().getUserid());
        postParams.put("page", "1");
        // Asks for page 1 with Integer.MAX_VALUE rows per page, so the whole list comes back in
        // one reply.
        postParams.put("perpage", String.valueOf(Integer.MAX_VALUE));
        postParams.put("lng", longitude + "");
        postParams.put("lat", latitude + "");
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(0);
        FastHttpHander.ajax(Md5Tools.url, postParams, internetConfig, this);
        
    }
    
    /**
     * Needs needList and offerList to be loaded first, which is why it is called from the key-1
     * branch. An empty string shows "暂无订阅" and more than one id shows "全部". A single id such as
     * "4" looks up that type's name and sets needId or offerId, so the dialog opens with it
     * selected. If no type matches, the previous name is kept. A non-numeric single id makes
     * parseInt throw, and the catch in ok handles it.
     */
    private void setOrderInfo(String need, String offer){
    	if(need.length() <= 0){
    		needName = "暂无订阅";
    	}else {
			String[] orders = need.split(",");
			if(orders.length <= 1){
				for(int i = 0; i < needList.size(); i++){
    				Type type = needList.get(i);
					if(type.getItme_id() == Integer.parseInt(need)){
						needName = type.getName();
						needId = type.getItme_id();
						break;
					}
    			}
			}else {
				needName = "全部";
			}
		}	
    	if(offer.length() <= 0){
    		offerName = "暂无订阅";
    	}else {
			String[] orders = offer.split(",");
			if(orders.length <= 1){
				for(int i = 0; i < offerList.size(); i++){
    				Type type = offerList.get(i);
					if(type.getItme_id() == Integer.parseInt(offer)){
						offerName = type.getName();
						offerId = type.getItme_id();
						break;
					}
    			}
			}else {
				offerName = "全部";
			}
		}
    	views.tv_my_order_mode1.setText(needName);
		views.tv_my_order_mode2.setText(offerName);
    }
    
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        int key = entry.getKey();
        String jsonString = entry.getContentAsString();
        try {
        JSONObject jobj = new JSONObject(jsonString);
        int status = jobj.getInt("status");
        if (status == 0) {
            switch (key) {
            case 0:
                JSONObject dataObject = new JSONObject(jobj.getString("data"));
                // Comparing a JSONObject with "" is always false, so this branch runs whenever
                // data parsed.
                if (dataObject != null && !"".equals(dataObject)) {
                    JSONObject jsonObject = new JSONObject(dataObject.getString("content"));
                    // A data string of two characters or fewer, such as "[]", is treated as no
                    // results.
                    if(jsonObject.getString("data").length() <= 2){
                		toastMgr.display("该类别下暂无数据", 2);
                		adapter.setList(new ArrayList<MyOrderEntity>());
                	}else{
                		 ArrayList<MyOrderEntity> list = MyOrderEntity.toBeanList(jsonObject);
	                     adapter.setList(list);
                	}
                    adapter.notifyDataSetChanged();
                    old_need = dataObject.getString("old_need");
                    old_offer = dataObject.getString("old_offer");
                }
                // The types are fetched only after old_need and old_offer are set above, because
                // the key-1 branch passes them to setOrderInfo.
                if(isFirst){
                	getAllTypes();
                }
                String msg = jobj.getString("msg");
                Log.i("msg", msg);
                dialogHelper.dismissProcessDialog();
                break;
            case 1:
            	
            	JSONObject jsonObject2 = new JSONObject(jobj.getString("data"));
            	JSONArray jsonArray1 = jsonObject2.getJSONArray("need");
            	JSONArray jsonArray2 = jsonObject2.getJSONArray("offer");
            	// The same all-types entry is put at index 0 of both lists. The id-joining loops
            	// in showDialog rely on it being there.
            	Type allType = new Type();
            	allType.setItme_id(-1);
            	allType.setName("全部");
            	needList.add(allType);
            	offerList.add(allType);
            	for(int i = 0; i < jsonArray1.length(); i++){
            		Type type = new Type();
            		JSONObject obj = jsonArray1.getJSONObject(i);
            		// This marks the type matching the current needId. setCurrentId below sets the
            		// highlight again after setOrderInfo may have changed needId.
            		if(needId == obj.getInt("item_id")){
            			type.setChecked(true);
            		}
            		type.setItme_id(obj.getInt("item_id"));
            		type.setType(obj.getString("type"));
            		type.setName(obj.getString("name"));
            		needList.add(type);
            	}
            	
            	for(int i = 0; i < jsonArray2.length(); i++){
            		Type type = new Type();
            		JSONObject obj = jsonArray2.getJSONObject(i);
            		if(offerId == obj.getInt("item_id")){
            			type.setChecked(true);
            		}
            		type.setItme_id(obj.getInt("item_id"));
            		type.setType(obj.getString("type"));
            		type.setName(obj.getString("name"));
            		offerList.add(type);
            	}
            	needAdapter = new AllTypeGridAdapter(this, needList);
                offerAdapter = new AllTypeGridAdapter(this, offerList);
                setOrderInfo(old_need, old_offer);
                needAdapter.setCurrentId(needId);
                offerAdapter.setCurrentId(offerId);
                if(isFirst){
                	// The selector only becomes clickable once the adapters exist, because
                	// showDialog would otherwise pass null adapters to the grids.
                	views.tv_please_select_info.setOnClickListener(this);
                	}
                isFirst = false;
            	dialogHelper.dismissProcessDialog();
            	break;
            case 2:
            	getSubscribeByUser();
            	dialogHelper.dismissProcessDialog();
            	break;
            }
        } else {
        	// A nonzero status shows the server's msg and skips every key branch.
        	dialogHelper.dismissProcessDialog();
        	String err = jobj.getString("msg");
        	System.out.println(err);
        	toastMgr.display(err, 2);
        }
        } catch(Exception e){
        	dialogHelper.dismissProcessDialog();
        	e.printStackTrace();
        }
    }
    
    @InjectHttpErr
    private void err(ResponseEntity entry) {
    	dialogHelper.dismissProcessDialog();
        Log.e("json", entry.toString());
        Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clicks on the bound fields reach onClick, but only tv_please_select_info has a case there,
     * so the others do nothing.
     */
    class Views {
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        ImageView iv_search_operate, iv_my_order_mode1, iv_my_order_mode2;
        
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        LinearLayout ll_my_order_mode1, ll_my_order_mode2;
        
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        TextView tv_my_order_mode1, tv_my_order_mode2;
        TextView tv_please_select_info; // 类别返回后才绑定点击（见 ok）
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_please_select_info:
			showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * These four are required by the listener interface and are left empty. The list is driven
	 * only by the AMapLocation callback below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Closes the progress dialog that init opened while waiting for a fix.
		dialogHelper.dismissProcessDialog();
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		setViewsContent();
	}
	
	@Override
	protected void onStop() {
		// Updates stop and the proxy is destroyed on every stop, so onRestart must get a new
		// instance before asking for location again.
		locationManager.removeUpdates(this);
		locationManager.destroy();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A non-null adapter means a fix already arrived and the list was loaded, so no new
		// request is made.
		if (adapter == null) { // 定位前离开过：重新定位
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1L, 200.0F, this);
		}
	}
}
