/*
 * Shows a help page whose title and body come from the server. init sets the top bar and sends one
 * signed request tagged with key 0. ok checks the JSON status and, for that key, fills the text
 * views from the first element of "data". Views fields are injected by name.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.utils.Md5Tools;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(value=R.layout.ack_about,parent=R.id.fl_contain)
public class HelpActivity extends BaseActivity{
	@InjectAll
	Views views;
	Intent intent;
	@InjectInit
	public void init(){
		sendHttp();
		showTopTitle("帮助");
		hideRightText();
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
	}
	public void sendHttp() {
		// The sign value comes from Md5Tools.encryption applied to this method name joined with
		// Md5Tools.MD5.
		final String method = "PageTimeShop";
		String sign;
		LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
		String Md5 = method + Md5Tools.MD5;
		mapParams.put("app", "Page");
		mapParams.put("class", "TimeShop");
		sign = Md5Tools.encryption(Md5);
		mapParams.put("sign", sign);
		mapParams.put("id", "2");
		InternetConfig config=new InternetConfig();
		// Key 0 tags this request, and ok uses it to pick the branch that fills the page.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, mapParams, config, this);
	}
	@InjectHttpOk
	public void ok(ResponseEntity entry){
		int key=entry.getKey();
		String json=entry.getContentAsString();
		try {
			JSONObject obj=new JSONObject(json);
			// A status of 0 means success; any other status only logs the server's msg text.
			int status=obj.getInt("status");
			if(status==0){
				switch (key) {
				case 0:
					JSONArray array = obj.getJSONArray("data");
					views.tv_about.setVisibility(View.GONE);
					// Only element 0 is read; an empty or missing data array throws JSONException,
					// which is caught below, and the page is left unchanged.
					views.tv_title.setText(array.getJSONObject(0).getString("title"));
					views.tv_body.setText(array.getJSONObject(0).getString("body"));
					break;
				default:
					break;
				}
			}else {
				String err=obj.getString("msg");
				System.out.println(err);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@InjectHttpErr
	public void err(ResponseEntity entry){
		System.out.println(entry.toString());
	}

	class Views {
		TextView tv_top_title,tv_about,tv_title,tv_body;
	}
}
