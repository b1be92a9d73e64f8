/*
 * Second step of the complaint flow, taking user_id, theme_id and parent_id from its launching
 * intent. The left button broadcasts them on the com.bm.regis.brocastReciver action with key 1,
 * plus the text typed into tv_message as type, then closes. The right button closes without
 * sending. Injection binds both buttons to doClick, and init runs before any click.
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

@InjectLayer(R.layout.dialog_regi)
public class ComplaintDialogActivity extends BaseActivity{
	@InjectAll
	private Views views;
	private String theme_id;
	private String user_id;
	private String parent_id;
	private Intent intent;
	@InjectInit
	public void init(){
		intent = getIntent();
		user_id = intent.getStringExtra("user_id");
		theme_id = intent.getStringExtra("theme_id");
		// Any extra missing from the intent leaves its field null, and that null is passed on in
		// the bundle.
		parent_id = intent.getStringExtra("parent_id");
	}
	
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.btn_btn_l:
			intent = new Intent();
			intent.setAction("com.bm.regis.brocastReciver");
			Bundle bundle = new Bundle();
			bundle.putInt("key", 1);
			bundle.putString("user_id", user_id);
			bundle.putString("theme_id", theme_id);
			bundle.putString("parent_id", parent_id);
			// The text is read when the button is clicked, so an empty field sends an empty string
			// rather than null.
			bundle.putString("type", views.tv_message.getText().toString());
			intent.putExtras(bundle);
			sendBroadcast(intent);
			finish();
			break;

		case R.id.btn_btn_r:
			finish();
			break;
		}
	}
	class Views{
		EditText tv_message;
		@InjectBinder(listeners = OnClick.class, method = "doClick")
		TextView btn_btn_l;
		@InjectBinder(listeners = OnClick.class, method = "doClick")
		TextView btn_btn_r;
	}
}
