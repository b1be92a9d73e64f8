/*
 * First step of the complaint flow: reads user_id, theme_id and parent_id from its intent. The
 * left button starts ComplaintDialogActivity with the same three ids and then finishes, so going
 * back skips this step. The right button closes it. Injection binds both buttons to doClick.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;

@InjectLayer(R.layout.dialog_regi_first)
public class ComplaintDialogFirstActivity extends BaseActivity{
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
		parent_id = intent.getStringExtra("parent_id");
	}
	
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.btn_btn_l:
			intent = new Intent();
			// Explicit hand-off; nothing is broadcast here, only in the next dialog once the user
			// confirms there.
			intent.setClass(this, ComplaintDialogActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user_id);
			bundle.putString("theme_id", theme_id);
			bundle.putString("parent_id", parent_id);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		case R.id.btn_btn_r:
			finish();
			break;
		}
	}
	class Views{
		@InjectBinder(listeners = OnClick.class, method = "doClick")
		TextView btn_btn_l;
		@InjectBinder(listeners = OnClick.class, method = "doClick")
		TextView btn_btn_r;
	}
}
