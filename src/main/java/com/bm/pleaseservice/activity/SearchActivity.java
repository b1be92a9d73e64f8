/*
 * Shows the search result layout; it has no logic beyond setting the content view.
 */
package com.bm.pleaseservice.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bm.pleaseservice.R;

/**搜索页面*/
public class SearchActivity extends Activity{

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_result);
	}
}
