/*
 * Shows a screen built from the act_opinion_feedback layout. onCreate sets the layout, then looks
 * up the title text and the right-hand icon, then fills and wires them. The icon's click handler
 * is empty.
 */
package com.bm.pleaseservice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.entity.ColEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OpinionBackActivity extends BaseActivity implements View.OnClickListener {
	TextView tvTopTitle;
	ImageView ivRightSearch;
	private String url = "http://picapi.ooopic.com/00/87/68/38b1OOOPICf9.jpg";
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViews, because findViewById only searches the current
		// content view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opinion_feedback);
		findViews();
		setViewsContent();
		setViewsListener();
	}

	public void findViews() {
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		ivRightSearch = (ImageView) findViewById(R.id.iv_search_operate);
	}

	/**
	 * This runs after findViews, so both fields are already bound here.
	 */
	public void setViewsListener() {
		ivRightSearch.setOnClickListener(this);
		tvTopTitle.setText("意见反馈");
	}

	public void setViewsContent() {
		// Builds a one-element list from a fixed sample ColEntity. The list is local and is not
		// passed on from this method.
		ColEntity colEntity = new ColEntity("", "我的昵称", "2014-10-21 15:30", "酬金:0  AA", false);
		ArrayList<ColEntity> arrayList = new ArrayList<ColEntity>();
		arrayList.add(colEntity);

	}

	@Override
	public void onClick(View v) {

	}

}
