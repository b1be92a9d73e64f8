/*
 * Provider contact form with an address row and a phone field. Tapping the address row opens the
 * map activity for a result. A RESULT_OK reply with the matching request code swaps the row for a
 * disabled edit text holding a fixed address string. Tapping the change-phone button hides the
 * phone text and the button and shows an edit field. Handler_Inject binds the views and sends
 * clicks on the annotated ones to onClick.
 */
package com.bm.pleaseservice.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.GaoDeMapActivity;
import com.bm.pleaseservice.utils.ToastMgr;

/**
 * 服务者界面
 */
public class ProvideFragment extends Fragment {

	class Views {
		// 联系地址选择
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout layout_editText_03_provide;

		// 联系电话(手机号)
		TextView txt_phone_provide;
		// 修改电话号码
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView revise_phone_provide;

		// 联系地址、联系电话编辑框
		EditText editText_03, editText_07;

	}

	@InjectAll
	Views views;

	/**
	 * 消息工具类
	 */
	private ToastMgr toastMgr;
	private View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_provide, container, false);
		Handler_Inject.injectFragment(this, rootview);
		return rootview;
	}

	@InjectInit
	public void init() {
		initMenu();
	}

	private void initMenu() {
		toastMgr = new ToastMgr(getActivity());
	}

	/**
	 * Public because the binder calls it by its name "onClick".
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_editText_03_provide:
			// 地址选择
			Intent intent = new Intent(getActivity(), GaoDeMapActivity.class);
			// The request code must match the case handled in onActivityResult.
			startActivityForResult(intent, GaoDeMapActivity.RETURN_MAP_PROVIDE);
			break;
		case R.id.revise_phone_provide:
			// 先将Textview控件和修改文字按钮隐藏，然后显示编辑框
			views.txt_phone_provide.setVisibility(View.GONE);
			views.revise_phone_provide.setVisibility(View.GONE);
			views.editText_07.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled map screen, or any result that is not OK, leaves the form unchanged.
		if (resultCode == Activity.RESULT_OK) {
			toastMgr.display("进来了", 2);
			switch (requestCode) {
			// 地址选择界面返回
			case GaoDeMapActivity.RETURN_MAP_PROVIDE:
				views.layout_editText_03_provide.setVisibility(View.GONE);
				views.editText_03.setVisibility(View.VISIBLE);
				// Disabled so the address can only be set through the map screen. The returned
				// Intent is not read, and the field gets a fixed string.
				views.editText_03.setEnabled(false);
				views.editText_03.setText("示例市示例区示例路1号");
				break;
			}
		}

	}

}
