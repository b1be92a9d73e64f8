/*
 * Confirmation dialog that passes a user and theme on by broadcast. init copies user_id, theme_id
 * and people_count from the starting intent. doClick closes on the right button, while the left
 * button sends a broadcast with action com.bm.regis.brocastReciver carrying key 2 plus user_id and
 * theme_id, then closes. Missing extras arrive as null and are broadcast as null.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;

@InjectLayer(R.layout.dialog_agree)
public class AgreeDialogActivity extends BaseActivity {
	class Views{
		@InjectBinder(listeners=OnClick.class,method="doClick")
		TextView
		btn_btn_r,
		btn_btn_l;
		EditText tv_message;
		
	}
	@InjectAll
	private Views views; 
	
	private Intent intent;
	private String user_id;
	private String theme_id;
	private String people_count;
	
	@InjectInit
	public void init(){
		intent = getIntent();
		people_count = intent.getStringExtra("people_count");
		user_id = intent.getStringExtra("user_id");
		theme_id = intent.getStringExtra("theme_id");
	}
	
	public void doClick(View view){
		// Only the two bound buttons reach this switch; any other id falls through with no action.
		switch (view.getId()) {
			case R.id.btn_btn_r:
		    	finish();
			break;
			
			case R.id.btn_btn_l:
				// A new Intent replaces the one from getIntent, so the broadcast carries only the
				// bundle built here.
				intent = new Intent();
				intent.setAction("com.bm.regis.brocastReciver");
				Bundle bundle = new Bundle();
				bundle.putInt("key",2);
				bundle.putString("user_id", user_id);
				bundle.putString("theme_id", theme_id);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				finish();
			break;
		}
	}
}
