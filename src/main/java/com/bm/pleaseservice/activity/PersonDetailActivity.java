/*
 * Shows another user's profile. init reads the "userid" and optional "apply_id" extras, and conn
 * posts a signed request for them. resultOk then fills the text fields, the avatar and the photo
 * grid from the reply's "data" object. Photos are kept in list_images, which is shared by the grid
 * adapter and by initPop's full-screen browser. Clicks route to chat, released items or registered
 * items. The progress dialog opened in conn is dismissed by whichever of resultOk or err runs.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.ImageBrowseAdapter;
import com.bm.pleaseservice.adapter.PerCenterGridAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.JSONTool;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.view.NoScrollGridView;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_person_detail)
public class PersonDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ImageBrowseAdapter.OnImageClickedListener {
	/**
	 * Holds the most recently built photo map. A new map is created for each photo, so each list
	 * entry holds exactly one attachmentid→url pair.
	 */
	HashMap<String, String> images;
	/**
	 * Filled only by resultOk. The grid adapter receives this same list, so adding to it and
	 * calling notifyDataSetChanged updates the grid without building a new adapter.
	 */
	List<Map<String, String>> list_images = new ArrayList<Map<String, String>>();
	@InjectAll
	Views view;
	PerCenterGridAdapter gridAdapter;
	private Intent intent;
	private String need_cut;
	private String apply_cut;
	Dialog dialog;
	ProgressDialog proDialog;

	/**
	 * Stays null until a successful reply is handled. In that case the iv_chat click sends null as
	 * the "user" extra.
	 */
	ThemeUserInfoEntity entity;
	String userid;
	/**
	 * Defaults to empty, but the extra read in init replaces it and may be null. conn checks for
	 * both null and empty.
	 */
	String apply_id = "";

	@InjectInit
	public void init() {
		showLeftImg();
		hideRightText();
		view.gv_photo_view.setOnItemClickListener(this);
		userid = getIntent().getStringExtra("userid");
		apply_id = getIntent().getStringExtra("apply_id");

		conn();
		gridAdapter = new PerCenterGridAdapter(this, list_images, false);
		gridAdapter.setHideDelete(true);
		view.gv_photo_view.setAdapter(gridAdapter);
	}

	/**
	 * The sign value is the MD5 of the app and class names joined with Md5Tools.MD5, so it must
	 * change if either name changes. "apply_id" is posted only when it is non-empty.
	 */
	private void conn() {
		proDialog = ProgressDialog.show(this, null, "正在获取数据");
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasPostUserInfo" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "PostUserInfo");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("userid", userid);
		if (apply_id != null && apply_id.length() > 0) {
			postParams.put("apply_id", apply_id);
		}
		InternetConfig config = new InternetConfig();
		// Key 0 tags this request, and resultOk's switch handles only case 0.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
		Log.e("postParams", postParams.toString());
	}

	/**
	 * A reply updates the screen only when its "status" is "0". If parsing throws, status stays
	 * null, so only the progress dialog is dismissed.
	 */
	@InjectHttpOk
	@SuppressLint("NewApi")
	private void resultOk(ResponseEntity entry) {
		if (proDialog.isShowing()) {
			proDialog.dismiss();
		}
		Log.d("ok", entry.toString());
		JSONObject jsonObject = null;
		String msg = null;
		String status = null;
		String jsonString = entry.getContentAsString();
		try {
			JSONObject object = new JSONObject(jsonString);
			System.out.println(object.toString());
			jsonObject = JSONTool.getJsonObject(object, "data");
			msg = JSONTool.getString(object, "msg");
			status = JSONTool.getString(object, "status");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("0".equals(status)) {
			switch (entry.getKey()) {
			case 0:
				// A User is stored in the ThemeUserInfoEntity field. Only the userid and the
				// fields set below go into the chat extra.
				entity = new User();
				entity.setUserid(this.userid);
				String username = JSONTool.getString(jsonObject, "username");
				entity.setUsername(username);
				String phone = JSONTool.getString(jsonObject, "phone");
				String avatar = JSONTool.getString(jsonObject, "avatar");
				entity.setAvatar(avatar);
				String nickname = JSONTool.getString(jsonObject, "nickname");
				entity.setNickname(nickname);
				String realname = JSONTool.getString(jsonObject, "realname");
				entity.setRealname(realname);
				String age = JSONTool.getString(jsonObject, "age");
				entity.setAge(age);
				String height = JSONTool.getString(jsonObject, "height");
				String constellation = JSONTool.getString(jsonObject,
						"constellation");
				entity.setConstellation(constellation);
				String need_cut = JSONTool.getString(jsonObject, "need_cut");
				String apply_cut = JSONTool.getString(jsonObject, "apply_cut");
				String signature = JSONTool.getString(jsonObject, "signature");
				String region_name = JSONTool.getString(jsonObject, "region_name");
				String school = JSONTool.getString(jsonObject, "school");
				String company = JSONTool.getString(jsonObject, "company");
				String features = JSONTool.getString(jsonObject, "features");
				String hobby = JSONTool.getString(jsonObject, "hobby");
				String user_lv_name = JSONTool.getString(jsonObject,
						"user_lv_name");
				ImageLoader.getInstance().displayImage(avatar, view.iv_top_head,
						App.app.getOptions());
				view.tv_top_nickname.setText(nickname);
				view.tv_age.setText(age + "岁");
				view.tv_constellation.setText(constellation);
				view.tv_height.setText(height + "cm");
				view.btn_release.setText(need_cut);
				view.btn_reg.setText(apply_cut);
				view.tv_signature.setText(signature);

				view.tv_area.setText(region_name);
				view.tv_school.setText(school);
				view.tv_company.setText(company);
				view.tv_specialty.setText(features);
				view.tv_hobby.setText(hobby);

				showTopTitle(nickname);

				JSONArray array = JSONTool.getJsonArray(jsonObject, "photoes");
				// The real-name badge is hidden unless the level name equals the literal in this
				// check exactly.
				if (!user_lv_name.equals("实名认证")) {
					view.iv_is_realname.setVisibility(View.GONE);
				}
				// Both a missing "photoes" array and an empty one hide the whole photo section.
				// Otherwise each element adds one map. An element that fails the JSONObject cast
				// is skipped, and the loop continues with the next one.
				if (array != null) {
					if (array.length() <= 0) {
						view.ll_personal_center_photo.setVisibility(View.GONE);
					} else {
						for (int i = 0; i < array.length(); i++) {
							try {
								images = new HashMap<String, String>();
								images.put(JSONTool.getString(
										(JSONObject) array.get(i),
										"attachmentid"), (JSONTool.getString(
										(JSONObject) array.get(i), "url")));
								list_images.add(images);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					view.ll_personal_center_photo.setVisibility(View.GONE);
				}
				break;
			}
			// This runs for any successful reply, after the switch, so the grid redraws with
			// whatever photos were added.
			gridAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Handles a failed request. It dismisses the dialog opened in conn, logs the entry and shows a
	 * short toast. The screen keeps its empty layout.
	 */
	@InjectHttpErr
	private void err(ResponseEntity entry) {
		if (proDialog.isShowing()) {
			proDialog.dismiss();
		}
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Holds the injected views. Fields marked with InjectBinder name onClick as their click
	 * method, but onClick acts only on iv_chat, ll_my_release and ll_my_regis. The other bound
	 * views fall through to default.
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout ll_personal_center_photo;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		ImageView iv_is_realname;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_top_view;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		ImageView iv_profile;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_my_release;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_my_regis;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		ImageView iv_chat;
		TextView tv_change_img;
		XCRoundRectImageView iv_top_head;
		TextView tv_top_nickname;
		TextView tv_age;
		TextView tv_height;
		TextView tv_constellation;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_area;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_school;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_company;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_specialty;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_signature;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		RelativeLayout rl_hobby;
		TextView tv_area;
		TextView tv_school;
		TextView tv_company;
		TextView tv_specialty;
		TextView tv_signature;
		TextView tv_hobby;
		ImageView iv_person_img;
		NoScrollGridView gv_photo_view;
		Button btn_release;
		Button btn_reg;
		ImageView iv_state;
	}

	/**
	 * Each branch starts a new activity. The release and registration screens receive only the
	 * userid from the intent, so they work before the profile reply arrives.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_chat:
			Intent intent = new Intent();
			intent.putExtra("user", entity);
			intent.setClass(this, ChatActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_my_release:
			intent = new Intent(this, ReleaseActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		case R.id.ll_my_regis:
			intent = new Intent(this, AttendedActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		initPop(position);
	}

	/**
	 * Opens a translucent full-screen dialog with a pager holding one page per photo URL, built
	 * from list_images in order. Each map holds one URL, so page indexes match grid positions:
	 * tapping grid item 2 opens on the third photo. Tapping the background or an image closes it.
	 */
	public void initPop(int position) {
		View v = LayoutInflater.from(this).inflate(R.layout.pop_image_browse,
				null);
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(v);
		ViewPager vp = (ViewPager) v.findViewById(R.id.vp_image_browse);
		View ll_parent = v.findViewById(R.id.ll_parent);
		ll_parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		List<View> list = new ArrayList<View>();
		// Every tap rebuilds all page views, so each image is requested again through ImageLoader.
		for (int i = 0; i < list_images.size(); i++) {
			for (String url : list_images.get(i).values()) {
				list.add(creatView(url));
			}
		}
		ImageBrowseAdapter adapter = new ImageBrowseAdapter(list, this);
		adapter.setOnImageClickedListener(this);
		vp.setAdapter(adapter);
		vp.setCurrentItem(position);
		dialog.show();
	}

	/**
	 * Inflates one browser page and starts loading the URL into its image with the app-wide
	 * display options. The returned view is shown before the image finishes loading.
	 */
	public View creatView(String url) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_image_browse, null);
		ImageView iv = (ImageView) view.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(url, iv, App.app.getOptions());
		return view;
	}

	/**
	 * Called by ImageBrowseAdapter when a page image is tapped. It dismisses the dialog from the
	 * latest initPop call.
	 */
	@Override
	public void onImageClicked() {
		if (dialog != null)
			dialog.dismiss();
	}
}
