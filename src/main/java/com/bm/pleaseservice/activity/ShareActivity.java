/*
 * Shows the share menu layout and routes its cancel button and three icons through one click
 * handler, in which only the cancel button has a case; it closes the activity.
 */
package com.bm.pleaseservice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bm.pleaseservice.R;

/**分享*/
public class ShareActivity extends Activity implements View.OnClickListener {

	private Button btn_cancel_dialog;
	private ImageView wechat, qq, sinaweibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_share);
		initDialog();
	}

	/**
	 * Looks up the four views by id and registers this activity as the click listener for each.
	 */
	private void initDialog() {
		btn_cancel_dialog = (Button) findViewById(R.id.btn_cancel_dialog);

		wechat = (ImageView) findViewById(R.id.iv_wechat);

		qq = (ImageView) findViewById(R.id.iv_qq);

		sinaweibo = (ImageView) findViewById(R.id.iv_sinaweibo);

		btn_cancel_dialog.setOnClickListener(this);
		wechat.setOnClickListener(this);
		qq.setOnClickListener(this);
		sinaweibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_dialog:
			finish();
			break;
		}

	}
}
