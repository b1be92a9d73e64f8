/*
 * Lets the logged-in user send feedback and lists what they sent before. init loads the list with
 * getAdvise (request key 1). The header's right text runs submit (key 0) and the left image closes
 * the screen, both routed through headClick. ok dispatches on the key: after a successful submit
 * it clears the input and calls getAdvise again so the list is reloaded. A successful fetch turns
 * data into maps keyed content and time and binds them to lv_advice. Nonzero status and transport
 * errors are only printed.
 */
package com.bm.pleaseservice.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent=R.id.fl_contain,value=R.layout.act_advice)
public class AdviceActivity extends BaseActivity{
	class Views{
		TextView
		tv_top_title;
		@InjectBinder(listeners=OnClick.class,method="headClick")
		TextView tv_right_btn;
		ListView lv_advice;
		EditText et_advice;
		@InjectBinder(listeners=OnClick.class,method="headClick")
		ImageView iv_left_btn;
	}
	@InjectAll
	Views views;
	
	SimpleAdapter updateAdapter,adapter;
	List<HashMap<String, String>> list;
	HashMap<String, String> map;
	ToastMgr toastMgr;
	@InjectInit
	public void init(){
		toastMgr = new ToastMgr(this);
		getAdvise();
		showTopTitle(R.string.advice);
		showRightText(R.string.advice_btn);
		
		views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
	}
	
	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			submit();
			break;
		default:
			break;
		}
	}
	
	private void submit() {
		String content = views.et_advice.getText().toString().trim();
		// Checked after trim, so a text of only spaces is rejected like an empty one.
		if (TextUtils.isEmpty(content)) {
			toastMgr.display(R.string.advice_error1, 2);
		} else if (content.length()>200) {
			toastMgr.display(R.string.advice_error2, 2);
		} else {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			// Sign built the same way as in getAdvise, from the app and class values plus
			// Md5Tools.MD5; here they are Feedback and AddFeedback.
			String md5 = "FeedbackAddFeedback" + Md5Tools.MD5;
			map.put("app", "Feedback");
			map.put("class", "AddFeedback");
			map.put("sign", Md5Tools.encryption(md5));
			map.put("content", content);
			map.put("user_id", App.getLoginUser().getUserid()+"");
			InternetConfig config = new InternetConfig();
			// Key 0 tells ok this reply is for a submit.
			config.setKey(0);
			FastHttpHander.ajax(Md5Tools.url, map, config,
					this);
		}
	}
	
	private void getAdvise() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		String md5 = "CasGetFeedback" + Md5Tools.MD5;
		map.put("app", "Cas");
		map.put("class", "GetFeedback");
		map.put("sign", Md5Tools.encryption(md5));
		map.put("user_id", App.getLoginUser().getUserid()+"");
		InternetConfig config = new InternetConfig();
		// Key 1 tells ok this reply is the feedback list.
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, map, config,
				this);
	}
	
	/**
	 * Replaces list with a fresh one, one map per array element. An element lacking content or
	 * time throws inside the loop and is skipped, while the rest are still added.
	 */
	private void convertToList(JSONArray array) {
		list = new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				map = new HashMap<String,String>();
				map.put("content", obj.getString("content"));
				map.put("time", obj.getString("time"));
				
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setAdapter(){
		// The from keys content and time line up by position with tv_content and tv_date in each
		// row; a new adapter is made on every load rather than updating the old one.
		adapter = new SimpleAdapter(this, list, R.layout.advise_list_item, new String[]{"content","time"}, new int[]{R.id.tv_content,R.id.tv_date});
		views.lv_advice.setAdapter(adapter);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		int key = entry.getKey();
		String str = entry.getContentAsString();
		try {
			JSONObject obj = new JSONObject(str);
			int status = obj.getInt("status");
			if (status == 0) {
				switch (key) {
				case 0:
					toastMgr.display(R.string.advice_msg, 2);
					views.et_advice.setText("");
					// Reloads the list so it includes what the server now holds.
					getAdvise();
					break;
				case 1:
					// Only a data value whose text is empty is skipped; an empty array prints as
					// [] and still gets through, giving an empty list. A non-array data value
					// makes getJSONArray throw, and the list stays as it was.
					if (obj.get("data").toString().length() > 0) {
						JSONArray array = obj.getJSONArray("data");
						convertToList(array);
						setAdapter();
					}
					break;

				default:
					break;
				}
			} else {
				String msg = obj.getString("msg");
				System.out.println(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		System.out.println(entry.toString());
	}
}
