/*
 * Shows the themes a user has taken part in, for the user id passed in the launching intent. init
 * reads that id and calls conn, which posts a signed request through FastHttpHander; the injection
 * framework then sends the reply to resultOk or, on network failure, to err. resultOk parses the
 * nested JSON into AttendEntity rows and stamps each with the response-wide cj_nickname and
 * pageCount. It then picks the adapter mode by comparing the requested id with the logged-in
 * user's id.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.AttendedAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.AttendEntity;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is placed inside the fl_contain container of the parent layout that BaseActivity
 * declares.
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_attented)
public class AttendedActivity extends BaseActivity {

	private ToastMgr toastMgr;
	Intent intent;
	String userid;
	/**
	 * object and entity are overwritten on every loop pass; a new AttendEntity is created each
	 * time, so the list items stay distinct.
	 */
	private JSONObject object;

	private String cj_nickname;
	private String pageCount;
	private String good_comment;
	private AttendEntity entity;

	@InjectAll
	Views views;

	@SuppressWarnings("deprecation")
	class Views {
		ImageView act_att_tou;
		TextView tv_att_nickname, tv_att_time, tv_att_data;
		ListView act_att_lv;
		TextView tv_att_yzz;
	}

	@InjectInit
	public void init() {
		intent = getIntent();
		userid = intent.getStringExtra("userid");
		toastMgr = new ToastMgr(this);
		conn();
		showTopTitle("参加过的");
		hideRightText();
	}

	private void conn() {
		Log.e("userid", userid);
		Log.e("App.getLoginUser().getUserid()", App.getLoginUser().getUserid());
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The sign is the app name plus the class name plus Md5Tools.MD5, passed through
		// Md5Tools.encryption; the other requests in these screens build their sign the same way.
		String sign = "ThemeGetChatListByOffer" + Md5Tools.MD5;
		params.put("app", "Theme");
		params.put("class", "GetChatListByOffer");
		params.put("sign", Md5Tools.encryption(sign));
		params.put("user_id", userid);
		params.put("page", "1");
		// With perpage set to Integer.MAX_VALUE, page 1 carries every row, so the list is never
		// paged.
		params.put("perpage", String.valueOf(Integer.MAX_VALUE));
		FastHttpHander.ajax(Md5Tools.url, params, this);
	}

	@InjectHttpOk
	private void resultOk(ResponseEntity entry) {
		String jsonString = entry.getContentAsString();
		System.out.println("AttendedActivity-->" + jsonString);
		try {
			JSONObject jobj = new JSONObject(jsonString);
			List<AttendEntity> list = new ArrayList<AttendEntity>();
			JSONObject data = jobj.getJSONObject("data");

			// An empty data object means nothing to show: the list is left unset and the "暂无数据"
			// toast appears instead.
			if (data.length() > 0) {
				cj_nickname = data.getString("cj_nickname");
				pageCount = data.getString("pageCount");
				good_comment = data.getString("good_comment");
				views.tv_att_data.setText(good_comment);
				// content holds JSON as a string, so it is parsed a second time; the rows sit in
				// its inner "data" array.
				JSONArray array = new JSONObject(data.getString("content")).getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					entity = new AttendEntity();
					object = (JSONObject) array.get(i);
					entity.setTheme_id(object.getString("theme_id"));
					entity.setUser_id(object.getString("user_id"));
					entity.setItem_id(object.getString("item_id"));
					entity.setName(object.getString("name"));
					entity.setCost_type(object.getString("cost_type"));
					entity.setPay_amount(object.getString("pay_amount"));
					entity.setServe_time(object.getString("serve_time"));
					entity.setNumber(object.getString("number"));
					entity.setPublish_status(object.getString("publish_status"));
					entity.setFq_nickname(object.getString("fq_nickname"));

					entity.setCj_nickname(cj_nickname);
					entity.setPageCount(pageCount);

					entity.setCom_ctime(object.getString("com_ctime"));
					entity.setCom_content(object.getString("com_content"));
					entity.setCom_lv(object.getString("com_lv"));
					list.add(entity);
				}
				// The adapter gets true only when the list belongs to the logged-in user.
				if (userid.equals(App.getLoginUser().getUserid())) {
					views.act_att_lv
							.setAdapter(new AttendedAdapter(this, list, true));
				} else {
					views.act_att_lv.setAdapter(new AttendedAdapter(this, list,
							false));
				}
			} else {
				toastMgr.display("暂无数据", 2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		Log.e("json", entry.toString());
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
	}
}
