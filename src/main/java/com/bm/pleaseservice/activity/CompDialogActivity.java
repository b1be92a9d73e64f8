/*
 * Confirmation dialog that reads user_id and theme_id from its launching intent. The left button
 * broadcasts them on the com.bm.regis.brocastReciver action with key 3 and closes; the right
 * button just closes. Injection fills views, binds both buttons to doClick and calls init, so the
 * ids are set before any click.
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

@InjectLayer(R.layout.dialog_confirm_complete)
public class CompDialogActivity extends BaseActivity {
	@InjectAll
	private Views views;
	private String theme_id;
	private String user_id;
	private Intent intent;
	@InjectInit
	public void init(){
		intent = getIntent();
		user_id = intent.getStringExtra("user_id");
		theme_id = intent.getStringExtra("theme_id");
	}
	
	public void doClick(View view){
		switch (view.getId()) {
			case R.id.btn_btn_l:
				// Reusing the field is harmless because the ids were already copied out of the
				// launch intent in init.
				intent = new Intent();
				intent.setAction("com.bm.regis.brocastReciver");
				Bundle bundle = new Bundle();
				// Key 3 separates this broadcast from ComplaintDialogActivity's, which uses key 1
				// on the same action.
				bundle.putInt("key", 3);
				bundle.putString("user_id", user_id);
				bundle.putString("theme_id", theme_id);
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
