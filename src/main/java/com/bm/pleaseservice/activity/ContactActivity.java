/*
 * Lists the phone's contacts by name and number. When a contact is tapped, it opens the SMS app
 * addressed to that number, with the text from the "Contact" extra already filled in. getContacts
 * fills list once during init. The same list backs both the SimpleAdapter and the tap handler, so
 * a row position indexes straight into it.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.bm.pleaseservice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手机通讯录: 点击联系人, 用短信把 "Contact" 里的邀请内容发给他
 */
@InjectLayer(value = R.layout.act_contact, parent = R.id.fl_contain)
public class ContactActivity extends BaseActivity implements OnItemClickListener {

	@InjectAll
	Views views;

	class Views {
		ListView lv_contact;
	}

	/**
	 * Null when the caller gives no "Contact" extra; it is passed unchanged as the SMS body.
	 */
	private String content;
	private List<HashMap<String, String>> list;

	@InjectInit
	public void init() {
		showTopTitle("手机通讯录");
		hideRightText();
		content = getIntent().getStringExtra("Contact");
		getContacts();
		views.lv_contact.setAdapter(new SimpleAdapter(this, list, R.layout.item_contact,
				new String[] { "name", "number" }, new int[] { R.id.tv_contact_name, R.id.tv_contact_number }));
		views.lv_contact.setOnItemClickListener(this);
	}

	// 读取手机联系人的姓名和号码
	private void getContacts() {
		list = new ArrayList<HashMap<String, String>>();
		// The Phone table has one row per number, so a contact with two numbers appears twice;
		// rows come sorted by display name.
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// With no cursor, list stays empty rather than null, so the adapter still gets a list.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", cursor.getString(0));
			map.put("number", cursor.getString(1));
			list.add(map);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The smsto: URI only addresses the message; the user still sends it from the SMS app.
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + list.get(position).get("number")));
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}
}
