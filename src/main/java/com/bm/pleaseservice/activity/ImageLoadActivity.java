/*
 * Shows one image full screen: init reads the "url" extra and has Universal Image Loader load it
 * into iv_image_message, and a tap on that image closes the activity.
 */
package com.bm.pleaseservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.nostra13.universalimageloader.core.ImageLoader;

@InjectLayer(R.layout.pop_see_image)
public class ImageLoadActivity extends Activity{
	@InjectAll
	Views view;
	@InjectInit
	public void init(){
		Intent intent = getIntent();
		String url=intent.getStringExtra("url");
		ImageLoader.getInstance().displayImage(url, view.iv_image_message);
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_image_message:
			finish();
			break;
		default:
			break;
		}
	}
	class Views{
		/**
		 * The binder sends clicks on this view to onClick, whose case for this id calls finish.
		 */
		@InjectBinder(listeners = OnClick.class,method="onClick")
		ImageView iv_image_message;
	}
}
