/*
 * Fetches one text page from the server when the screen opens and shows its title and body. init
 * sends the request through sendHttp, tagged with key 0. The injected ok handler parses the reply,
 * and on status 0 with key 0 hides the placeholder view and fills the title and body views from
 * the first element of data. A nonzero status only prints msg, and err only prints the failed
 * response, so in both cases the screen keeps its layout defaults.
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

@InjectLayer(parent=R.id.fl_contain,value=R.layout.ack_about)
public class AboutActivity extends BaseActivity{
	class Views{
		TextView 
		tv_about,
		tv_title,
		tv_body,
		tv_top_title;
	}
	@InjectAll
	Views views;
	
	Intent intent;
	@InjectInit
	public void init(){
		sendHttp();
		showTopTitle(R.string.about);
		hideRightText();
		
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
		
	}
	
	public void sendHttp() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// The sign is Md5Tools.encryption of the app and class values joined with Md5Tools.MD5, so
		// it must change whenever those two parameters change.
		String md5 = "PageTimeShop" + Md5Tools.MD5;
		map.put("app", "Page");
		map.put("class", "TimeShop");
		map.put("sign", Md5Tools.encryption(md5));
		map.put("id", "1");
		InternetConfig config = new InternetConfig();
		// Key 0 comes back through ResponseEntity.getKey and is the only key ok acts on.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, map, config,
				this);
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
					JSONArray array = obj.getJSONArray("data");
					// The view is hidden before the first element is read: if data is an empty
					// array, getJSONObject(0) throws and the JSONException is caught. The screen
					// then ends with the placeholder gone and title and body unchanged.
					views.tv_about.setVisibility(View.GONE);
					views.tv_title.setText(array.getJSONObject(0).getString(
							"title"));
					views.tv_body.setText(array.getJSONObject(0)
							.getString("body"));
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
