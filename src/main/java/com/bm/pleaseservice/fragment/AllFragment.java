/*
 * Shows a paged, pull-to-refresh list of theme entries fetched from a remote endpoint and filtered
 * by city, type, sort order, item_id and a stored location. Every load path adjusts pageNo and
 * then calls GetListByWhere: the fragment becoming visible, a city change reported by the hosting
 * DpActivity, a header or footer pull, or the handler. The response returns through resultOk under
 * key 0 and either replaces or extends themeDataListEntities, the list the adapter displays. Each
 * parsed row also adds a map marker to msgList, which the map listener passes to GaoDeMapActivity.
 * Price edits from the adapter update the row locally and are posted with UpPayAmount under key 1.
 */
package com.bm.pleaseservice.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.bm.pleaseservice.activity.DpActivity;
import com.bm.pleaseservice.activity.GaoDeMapActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.adapter.NearbyProvideAdapter;
import com.bm.pleaseservice.entity.MessageEntity;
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
public class AllFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Assigned in init and again in setUserVisibleHint, and later cast to DpActivity, so the
     * fragment only works when hosted by DpActivity.
     */
    private Context mContext;
    /**
     * 布局对象
     */
    private View rootView;

    /**
     * 基础 item的ID
     */
    private int item_id = 0;

    /**
     * Empty until one of the listeners or the handler sets it. resultOk reads it to decide whether
     * page 1 clears the list: while empty, clearing also needs a non-empty city_name; once set,
     * any page-1 response clears.
     */
    private String Modify = "";

    /**
     * 默认的排序方式
     */
    private String order = "serve_time";

    private String city_name;

    @InjectAll
    Views views;

    private DialogHelper dialogHelper;

    /**
     * Page total reported by the server, raised from 0 to 1 in resultOk so that a single page is
     * never treated as past the end.
     */
    private int pageCount = 1;

    private List<ThemeDataListEntity> themeDataListEntities = new ArrayList<ThemeDataListEntity>();

    private NearbyProvideAdapter adapter;

    private ThemeDataListEntity themeDataListEntity = null;

    private ToastMgr toastMgr;
    /**
     * 定位信息
     */
    private ArrayList<MessageEntity> msgList = new ArrayList<MessageEntity>();

    private MessageEntity messageEntity;

    /**
     * One-based page requested next. The footer pull increments it before the request, and a
     * failed request rolls it back.
     */
    private int pageNo = 1;
    /**
     * Kept as a string because it is sent as the perpage parameter. resultOk also parses it to
     * compute the scroll position of a page.
     */
    private String pageSize = "30";

    /**
     * Nothing in this class sets it to false, so the reload in setUserVisibleHint runs on every
     * change to visible.
     */
    private boolean isFirstLoad = true;// 是否第一次加载

    /** fragment数据以及布局的初始化 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("AllFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.frg_dangpu, container, false);
        // Binds the annotated views against rootView. views must be filled before init registers
        // listeners on them and before resultOk touches them.
        Handler_Inject.injectFragment(this, rootView);

        return rootView;
    }

    @InjectInit
    public void init() {
        mContext = getActivity();
        toastMgr = new ToastMgr(mContext);
        city_name = SaveCityUtil.get(mContext);
        type = "need";
        if (dialogHelper == null)
            dialogHelper = new DialogHelper(mContext);
        Log.e("AllFragment", "init");
        views.main_pull_refresh_view.setOnHeaderRefreshListener(this);
        views.main_pull_refresh_view.setOnFooterRefreshListener(this);
        // The adapter is given this very list instance, so the list is only ever changed in place
        // (clear, addAll, setPay_amount) and then notifyDataSetChanged is called.
        adapter = new NearbyProvideAdapter(mContext, themeDataListEntities, 0, 1);
        views.lv_dangpu.setAdapter(adapter);
        views.lv_dangpu.setOnItemClickListener(this);
        adapter.setOnPriceModifyListener(priceModifyListener);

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

    /**
     * Scratch values overwritten for each marker built in resultOk; they carry no state between
     * responses.
     */
    private String lng;
    private String lat;
    private String TAG;

    /**
     * fragment的 获取数据 !!!
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isFirstLoad) {
            mContext = getActivity();
            ((DpActivity) mContext).setOnCityModifyListener(cityModifyListener);
            toastMgr = new ToastMgr(mContext);
            if (dialogHelper == null)
                dialogHelper = new DialogHelper(mContext);
            //定位信息
            SharedPreferences preferences = getActivity().getSharedPreferences("SysApplication", Activity.MODE_PRIVATE);
            // Empty defaults mean that no location is stored; GetListByWhere then leaves lng and
            // lat out of the request.
            Latitude = preferences.getString("Latitude", "");
            Longitude = preferences.getString("Longitude", "");
            type = "need";
            city_name = SaveCityUtil.get(mContext);
            if (city_name == null || city_name.length() <= 0) {
                city_name = "郑州市";
            }

            // Bundle.getInt returns 0 when the key is missing, and an item_id of 0 is not sent as
            // a filter.
            item_id = this.getArguments().getInt("item_id");
            pageNo = 1;

            dialogHelper.startProgressDialog(15);
            GetListByWhere(city_name, type, order, item_id, Longitude, Latitude);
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
        // Positions outside the loaded rows are ignored instead of throwing.
        if (themeDataListEntities.size() > position) {
            themeDataListEntity = themeDataListEntities.get(position);
            ThemeUserInfoEntity themeUserInfo = themeDataListEntity.getInfoEntities();

            Intent intent = new Intent(getActivity(),
                    ThemeDetailsActivity.class);
            intent.putExtra("title", themeDataListEntity.name);
            intent.putExtra("theme_id", themeDataListEntity.theme_id);
            intent.putExtra("user_id", themeDataListEntity.user_id);
            // The detail screen receives the fragment's stored coordinates, not the row's own map
            // position.
            intent.putExtra("lng", Longitude);
            intent.putExtra("lat", Latitude);
            intent.putExtra("TAG", "0");
            intent.putExtra("distance", themeDataListEntity.distance);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", themeUserInfo);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 数据展示
     */

    public void GetListByWhere(String city_name, String type, String order, int item_id, String Longitude, String Latitude) {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5 = "ThemeGetListByWhere" + Md5Tools.MD5;

        postParams.put("app", "Theme");
        postParams.put("class", "GetListByWhere");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("city_name", city_name);
        postParams.put("type", type);
        postParams.put("page", pageNo + "");
        postParams.put("perpage", pageSize);
        postParams.put("order", order);
        // Empty coordinates are left out rather than sent as blank values.
        if (!"".equals(Longitude)) {
            postParams.put("lng", Longitude);
        }

        if (!"".equals(Latitude)) {
            postParams.put("lat", Latitude);
        }

        // An item_id of 0 is not sent, so the request has no item filter.
        if (!String.valueOf(item_id).equals("0")) {
            postParams.put("item_id", String.valueOf(item_id));
        }

        // A LinkedHashMap put on an existing key only replaces the value and keeps its first
        // position. An empty order therefore still goes out as the blank value from the earlier
        // put.
        if (!"".equals(order)) {
            postParams.put("order", order);
        }

        InternetConfig config = new InternetConfig();
        // Key 0 routes the response to the list branch of resultOk and tells err to roll back
        // pageNo; UpPayAmount uses key 1.
        config.setKey(0);
        FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
        Log.e("param", postParams.toString());
    }

    /**
     * Posts the new price for one theme and user under key 1. The caller has already written the
     * price into the local row.
     */
    private void UpPayAmount(ThemeDataListEntity themeDataListEntity, String pay_amount) {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5 = "ThemeUpPayAmount" + Md5Tools.MD5;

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
        Log.e("page ", pageNo + "");
        // Injects the views again before the handlers below use them.
        Handler_Inject.injectFragment(this, rootView);
        dialogHelper.stopProgressDialog();
        int key = entry.getKey();
        String jsonString = entry.getContentAsString();

        switch (key) {
            case 0: {
                try {
                    // The body is URL-decoded as UTF-8 before parsing; a status of 0 means
                    // success, and any other value shows msg.
                    JSONObject jsonData = new JSONObject(URLDecoder.decode(jsonString, "utf-8"));
                    int status = jsonData.getInt("status");
                    String msg = jsonData.getString("msg");
                    if (status == 0) {
                        // Example: with Modify empty, a non-empty city_name and pageNo 1, the old
                        // rows and markers are cleared. With pageNo 2 the new rows are appended.
                        if (Modify.equals("")) {
                            if (pageNo == 1 && !"".equals(city_name)) {
                                Log.e("非筛选,带城市.下拉 ", "cleared");
                                themeDataListEntities.clear();
                                msgList.clear();
                            }
                        } else if (pageNo == 1) {
                            Log.e("筛选.下拉", "cleared");
                            themeDataListEntities.clear();
                            msgList.clear();
                        }

                        JSONObject dataObject = jsonData.getJSONObject("data");
                        JSONObject content = dataObject.getJSONObject("content");
                        pageCount = dataObject.getInt("pageCount");
                        if (pageCount == 0) {
                            pageCount += 1;
                        }

                        JSONArray dataArray = content.getJSONArray("data");
                        ArrayList<ThemeDataListEntity> list = new ArrayList<ThemeDataListEntity>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            // getJSONObject throws when user_info is missing, so such a row sends
                            // the whole page into the catch block below.
                            JSONObject userInfo = jsonObject.getJSONObject("user_info");
                            ThemeUserInfoEntity themeUserInfoEntity = new ThemeUserInfoEntity();
                            if (userInfo != null && !"".equals(userInfo)) {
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

                            } else {
                                themeUserInfoEntity = null;
                            }

                            // The full entity is mapped from the same row JSON, and the separately
                            // parsed user info is attached to it afterwards.
                            ThemeDataListEntity entity = Handler_Json.JsonToBean(ThemeDataListEntity.class, dataArray.get(i).toString());
                            entity.setInfoEntities(themeUserInfoEntity);
                            list.add(entity);
                            if (list != null && list.size() > 0) {
                                // Because list already holds i+1 entries after the add, j starts
                                // and ends at i. For example, i = 2 and size 3 run once with j =
                                // 2, giving one marker per row.
                                for (int j = i; j < list.size(); j++) {
                                    messageEntity = new MessageEntity();
                                    lng = list.get(j).getMaplng();
                                    lat = list.get(j).getMaplat();

                                    String theme_id = list.get(j).getTheme_id();
                                    String user_id = list.get(j).getUser_id();
                                    String title = list.get(j).getName();
                                    // Reads the type field, which init and setUserVisibleHint set
                                    // to "need", so markers get TAG "0" unless that field changes.
                                    if (!type.equals("need")) {
                                        TAG = "1";
                                    } else {
                                        TAG = "0";
                                    }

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

                        // 地图Modify监听
                        ((DpActivity) mContext).setOnDpMapModifyListener(dpMapModifyListener);
                        views.main_pull_refresh_view.onFooterRefreshComplete();
                        views.main_pull_refresh_view.onHeaderRefreshComplete();
                    } else {
                        toastMgr.display(msg, Toast.LENGTH_SHORT);
                        // Steps back so that the next footer pull asks for the same page again.
                        if (pageNo > 1) pageNo--;// 没取到的页下次再取
                        views.main_pull_refresh_view.onFooterRefreshComplete();
                        views.main_pull_refresh_view.onHeaderRefreshComplete();
                    }

                    // Runs after both success and non-zero status, so an empty list always shows
                    // the no-results toast.
                    if (themeDataListEntities.size() == 0) {
                        // 搜索不到
                        toastMgr.display("搜索不到该类信息", Toast.LENGTH_SHORT);
                    }

                    // Example: pageCount 3 and a footer pull to pageNo 4 shows the end toast. The
                    // selection below then moves to row 90, and pageNo is clamped back to 3, so
                    // the next pull asks for page 4 again.
                    if (pageNo > pageCount) {
                        // 到底
                        toastMgr.display("已经到底了,亲......", Toast.LENGTH_SHORT);
                    }

                    if (pageCount == 1) {
                        pageNo = 1;
                    }

                    adapter.notifyDataSetChanged();

                    // Scrolls to the first row of the current page; for example, page 3 with 30
                    // rows per page selects position 60.
                    views.lv_dangpu.setSelection((pageNo - 1) * Integer.parseInt(pageSize));
                    if (pageNo > pageCount) pageNo = pageCount;// 到底后下次仍取下一页
                    views.main_pull_refresh_view.onFooterRefreshComplete();
                    views.main_pull_refresh_view.onHeaderRefreshComplete();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or field error rolls back the page and ends both refresh
                    // animations, so the view does not stay in its refreshing state.
                    if (pageNo > 1) pageNo--;
                    views.main_pull_refresh_view.onFooterRefreshComplete();
                    views.main_pull_refresh_view.onHeaderRefreshComplete();
                }
                break;
            }
            // Result of a price update. The adapter is refreshed only on success, and both
            // outcomes show the server's message.
            case 1: {
                try {
                    JSONObject jsonData = new JSONObject(URLDecoder.decode(jsonString, "utf-8"));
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
                break;
            }
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        dialogHelper.stopProgressDialog();
        if (entry.getKey() == 0 && pageNo > 1) pageNo--;// 没取到的页下次再取
        views.main_pull_refresh_view.onFooterRefreshComplete();
        views.main_pull_refresh_view.onHeaderRefreshComplete();
        toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
    }

    /**
     * 点击选中 Modify
     */
    private DpActivity.OnCityModifyListener cityModifyListener = new DpActivity.OnCityModifyListener() {

        @Override
        public void OnCityModified(String name, String type, String order_m) {
            Modify = "CityModify";

            if (name.equals("")) {
                name = city_name;
            }
            city_name = name;

            if (!order_m.equals("")) {
                order = order_m;
            }
            pageNo = 1;
            SharedPreferences preferences = getActivity().getSharedPreferences("SysApplication", Activity.MODE_PRIVATE);
            Latitude = preferences.getString("Latitude", "");
            Longitude = preferences.getString("Longitude", "");
            dialogHelper.startProgressDialog(15);
            // Here type is the listener's parameter, which shadows the field. The request filters
            // by the type DpActivity passed, while resultOk still reads the field when tagging
            // markers.
            GetListByWhere(name, type, order, item_id, Longitude, Latitude);
        }
    };

    /**
     * 地图显示 Modify
     */
    private DpActivity.OnDpMapModifyListener dpMapModifyListener = new DpActivity.OnDpMapModifyListener() {

        @Override
        public void OnDpMapModified() {
            Modify = "MapModify";

            Intent intent = new Intent(mContext, GaoDeMapActivity.class);

            intent.putParcelableArrayListExtra("msg", msgList);
            intent.putExtra("activity", "0");
            startActivity(intent);
        }
    };

    /**
     * 价格 Modify
     */
    private NearbyProvideAdapter.OnPriceModifyListener priceModifyListener = new NearbyProvideAdapter.OnPriceModifyListener() {

        @Override
        public void onPriceModified(int position, String price) {

            ThemeDataListEntity themeDataList = themeDataListEntities.get(position);
            themeDataListEntities.get(position).setPay_amount(price);

            List<ThemeDataListEntity> modifyList = new ArrayList<ThemeDataListEntity>();
            modifyList.addAll(themeDataListEntities);
            UpPayAmount(themeDataList, price);
        }
    };

    /**
     * 刷新和加载 Modify !!!
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pageNo++;
        GetListByWhere(city_name, type, order, item_id, Longitude, Latitude);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        pageNo = 1;
        GetListByWhere(city_name, type, order, item_id, Longitude, Latitude);


    }

    /**
     * 定位 Longitude 经度;Latitude 纬度
     */
    private String Latitude = "";
    private String Longitude = "";
    /**
     * Set to "need" in init and setUserVisibleHint; also decides the marker TAG in resultOk.
     */
    private String type;

    /**
     * handler_定位信息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Modify = "location";

            GetListByWhere(city_name, type, order, item_id, Longitude, Latitude);

        }
    };

    class Views {
        ListView lv_dangpu;
        PullToRefreshView main_pull_refresh_view;
    }
}
