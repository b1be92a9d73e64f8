/*
 * Displays a fixed header title and renders the agreement.html page bundled in the app's assets in
 * the WebView, with no request to the server. The right header text is hidden and the title colour
 * is set as on the About and Advice screens.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.bm.pleaseservice.R;

@InjectLayer(parent=R.id.fl_contain,value=R.layout.ack_agreement)
public class AgreementActivity extends BaseActivity {
	class Views{
		TextView 
		tv_top_title;
		WebView wv_body;
	}
	@InjectAll
	Views views;
	
	Intent intent;
	@InjectInit
	public void init() {
		showTopTitle("注册协议");
		hideRightText();
		
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
		
		views.wv_body.loadUrl("file:///android_asset/agreement.html");
	}
}
