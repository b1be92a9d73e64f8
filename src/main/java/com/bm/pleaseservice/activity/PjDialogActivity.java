/*
 * Dialog-style screen for choosing a rating of 1 to 3 and typing a message. The left button
 * broadcasts them together with the "theme_id" and "parent_id" extras, then closes. The right
 * button closes without sending.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;

@InjectLayer(R.layout.dialog_pj)
public class PjDialogActivity extends BaseActivity {

	@InjectAll
	private Views views;
	private Intent intent;
	/**
	 * Starts at 1, so level 1 is sent if the radio selection never changes. Only rb_1 to rb_3
	 * change it.
	 */
	private int com_lv = 1;
	private String theme_id;
	private String parent_id;
	private String user_id;

	@InjectInit
	public void init() {
		intent = getIntent();
		theme_id = intent.getStringExtra("theme_id");
		parent_id = intent.getStringExtra("parent_id");
		views.rg_pj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_1:
					com_lv = 1;
					break;
				case R.id.rb_2:
					com_lv = 2;
					break;
				case R.id.rb_3:
					com_lv = 3;
					break;
				}
			}
		});
	}

	/**
	 * The broadcast's receiver tells this message apart by "key" 4. The rating goes out as a
	 * string, for example "2" after rb_2 is checked. finish follows sendBroadcast, so the dialog
	 * closes only after sending.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.btn_btn_l:
			intent = new Intent();
			intent.setAction("com.bm.regis.brocastReciver");
			Bundle bundle = new Bundle();
			bundle.putInt("key", 4);
			bundle.putString("theme_id", theme_id);
			bundle.putString("parent_id", parent_id);
			bundle.putString("com_lv", String.valueOf(com_lv));
			String msg = views.tv_message.getText().toString();
			bundle.putString("content", msg);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			finish();
			break;
		case R.id.btn_btn_r:
			finish();
			break;
		}
	}

	/**
	 * Both buttons are bound to doClick, which handles exactly these two ids.
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "doClick")
		TextView btn_btn_l;
		@InjectBinder(listeners = OnClick.class, method = "doClick")
		TextView btn_btn_r;
		EditText tv_message;
		RadioGroup rg_pj;
	}
}
