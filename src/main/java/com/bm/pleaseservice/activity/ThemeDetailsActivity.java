/*
 * Shows one invitation theme's details, lets the user browse its photos, chat with or view its
 * owner, collect, report, comment and sign up. The injected init() runs initMenu(), which reads
 * the Intent extras, binds adapters to the shared image and comment lists and sends the details
 * request. Every request goes through FastHttpHander.ajax with a numeric key from 0 to 4, and the
 * reply comes back to ok(), which switches on that key; failures go to err(). The key 0 reply sets
 * TAG, gender, person_gold and the current entities, fills the views, then asks for comments with
 * key 2. A successful key 3 comment clears the comment list and fetches it again.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.bm.pleaseservice.adapter.ImageBrowseAdapter.OnImageClickedListener;
import com.bm.pleaseservice.adapter.NearbyProvideDetailsAdapter;
import com.bm.pleaseservice.adapter.NearbyProvideDetailsAdapter.OnUserAvatarClickedListener;
import com.bm.pleaseservice.adapter.PhotoDetailsAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.CommentEntity;
import com.bm.pleaseservice.entity.ImagesEntity;
import com.bm.pleaseservice.entity.ThemeDataListEntity;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.JSONTool;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.bm.pleaseservice.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description 附近服务详情
 */
@InjectLayer(value = R.layout.act_nearbyprovidedetails, parent = R.id.fl_contain)
public class ThemeDetailsActivity extends BaseActivity implements
		OnClickListener, OnUserAvatarClickedListener, OnImageClickedListener {

	/**
	 * Holds the last entity parsed from the key 0 reply and stays null until then; the sign-up
	 * click reads its pay_amount.
	 */
	private ThemeDataListEntity themeDataListEntity;
	/**
	 * Comment list adapter; it wraps commonList itself, so the list must be changed in place for
	 * notifyDataSetChanged to show the changes.
	 */
	private NearbyProvideDetailsAdapter adapter;
	private DialogHelper dialogHelper;
	private InputMethodManager inputManager;
	// 邀约主题信息列表
	private List<ThemeDataListEntity> listData = new ArrayList<ThemeDataListEntity>();
	// 邀约主题图片信息列表
	private List<ImagesEntity> imagesList = new ArrayList<ImagesEntity>();
	// 评论信息列表
	private List<CommentEntity> commonList = new ArrayList<CommentEntity>();
	/**
	 * Shared image loader singleton, used for the owner avatar and for every page of the image
	 * viewer.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Full-screen image viewer; initPopupWindow replaces it on each grid tap, and the close
	 * handlers dismiss whichever one is current.
	 */
	Dialog dialog;

	/**
	 * TAG starts as the Intent extra and is overwritten by the key 0 reply: "0" when the theme
	 * type is "need", otherwise "1". Most label and layout choices branch on it. person_gold comes
	 * from that reply and is forwarded to ApplyActivity. The gender field below is set only for
	 * "0" replies, so it stays null for other themes.
	 */
	private String user_id, theme_id, lat, lng, TAG, title, distance, person_gold; // person_gold
																					// 个人账户金币(报名时用)
	private String gender;
	/**
	 * Called by the injection framework once the layout is in place; all setup is delegated to
	 * initMenu().
	 */
	@InjectInit
	public void init() {
		initMenu();
	}

	/**
	 * Filled by the injection framework; fields marked with InjectBinder send their clicks to
	 * onClick.
	 */
	@InjectAll
	Views views;

	private PhotoDetailsAdapter photoDetailsAdapter;
	private Intent intent = null;
	private ThemeUserInfoEntity userInfoEntity;
	/**
	 * Both dialogs are built on first use and then reused, so mdialog's message is fixed by the
	 * state at its first showing.
	 */
	private MDialog mdialog, rpdialog; // 报名dialog 与 举报Dialog
	/**
	 * Shows all user feedback for validation, request results and network errors.
	 */
	ToastMgr toastMgr;

	class Views {
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		RelativeLayout relativeLayout_01;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		ImageView image_session;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		ImageView image_user;
		ImageView iv_share;
		TextView txt_title;
		TextView txt_name;
		TextView txt_time;
		TextView txt_Constellation;
		TextView txt_area;
		TextView txt_area_type;
		TextView tv_top_title;
		TextView txt_hopemoney;
		TextView txt_hirer;
		TextView txt_age;
		TextView txt_gender;
		TextView txt_locale;
		TextView txt_location;
		TextView txt_explain;
		TextView txt_phone;
		TextView txt_realname;
		TextView txt_hopemoney_type;
		TextView txt_hirer_type;

		// 九宫格
		NoScrollGridView image_photo;

		// LinearLayout 评论状态布局
		LinearLayout linearLayout_06;
		ScrollView scrollView;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		Button but_comment;
		EditText editText;
		RelativeLayout relative_common;
		LinearLayout layout_note, layout_info;
		ListView common_list;

		// 留言布局隐藏
		RelativeLayout layout_common;
		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		Button btn_common;

		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		Button btn_common_comment;

		@InjectBinder(listeners = { OnClick.class }, method = "onClick")
		Button btn_common_baoming;
	}

	/**
	 * The order matters. Adapters must be bound to the lists before any reply can fill them, and
	 * the progress dialog is started before the request so that ok() or err() can stop it.
	 */
	private void initMenu() {

		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		showImageCollect();
		showImageShare();
		hideRightText();
		views.iv_share.setVisibility(View.GONE);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// Only an empty string skips the title; a missing extra arrives as null and is still
		// passed to showTopTitle.
		if (!"".equals(title)) {
			showTopTitle(title);
		}

		// 通过Intent获取列表项对应Id
		user_id = intent.getStringExtra("user_id");
		theme_id = intent.getStringExtra("theme_id");
		lng = intent.getStringExtra("lng");
		lat = intent.getStringExtra("lat");
		TAG = intent.getStringExtra("TAG");
		distance = intent.getStringExtra("distance");
		// The caller must pass a TAG extra, or this call throws. A "0" TAG switches the labels to
		// the need style and shows the relative_common bar instead of layout_common.
		if (TAG.equals("0")) {
			views.txt_area_type.setText(R.string.commonAdapter_txt_number);
			views.txt_hirer_type.setText(R.string.commonAdapter_txt_fee);
			views.txt_gender.setVisibility(View.VISIBLE);
			views.layout_common.setVisibility(View.GONE);
			views.relative_common.setVisibility(View.VISIBLE);
		}
		views.txt_title.setText(title);

		// The comment and image adapters share commonList and imagesList with ok(), which only
		// adds to or clears them and never swaps them.
		adapter = new NearbyProvideDetailsAdapter(this, commonList);
		adapter.setOnUserAvatarClickedListener(this);
		views.common_list.setAdapter(adapter);

		photoDetailsAdapter = new PhotoDetailsAdapter(this, imagesList);
		views.image_photo.setAdapter(photoDetailsAdapter);
		views.image_photo.setOnItemClickListener(new PhotoOnItemClick());

		// These buttons are also bound by annotation. Setting the listener here points them at the
		// same onClick.
		views.btn_common.setOnClickListener(this);
		views.btn_common_comment.setOnClickListener(this);
		views.btn_common_baoming.setOnClickListener(this);

		dialogHelper.startProgressDialog(15);
		// Sends the details request with key 0; its reply drives everything else on the page.
		GetInfoById(theme_id, lng, lat);
	}

	/**
	 * A tap on a photo in the grid opens the viewer at the same index, because the viewer pages
	 * follow imagesList order.
	 */
	private class PhotoOnItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			initPopupWindow(position);
		}
	}

	/**
	 * Builds a translucent, title-less dialog holding a ViewPager with one page per image and
	 * opens it on the tapped page. Tapping ll_parent or any image closes it.
	 */
	@SuppressLint("InflateParams")
	private void initPopupWindow(int position) {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.menu_image, null);
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(view);

		ViewPager viewPageer = (ViewPager) view
				.findViewById(R.id.view_pager_image);
		LinearLayout btn_cancel_image = (LinearLayout) view
				.findViewById(R.id.ll_parent);
		btn_cancel_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		// Pages are created in imagesList order, so a grid position of 2 opens the third image.
		if (imagesList.size() > 0 && imagesList != null) {
			List<View> list = new ArrayList<View>();
			for (int i = 0; i < imagesList.size(); i++) {
				ImagesEntity entitly = imagesList.get(i);
				String imageUrl = entitly.image;
				View v = this.creatView(imageUrl);
				list.add(v);
			}

			ImageBrowseAdapter adapter = new ImageBrowseAdapter(list, this);
			Log.e("imagesList.size() ", adapter.getCount() + "");
			adapter.setOnImageClickedListener(this);
			viewPageer.setAdapter(adapter);
			viewPageer.setCurrentItem(position);
		}

		dialog.show();
	}

	/**
	 * Inflates one viewer page; the image is loaded asynchronously by the image loader with the
	 * app-wide display options.
	 */
	public View creatView(String imageUrl) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_image_browse, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageLoader.displayImage(imageUrl, imageView, App.app.getOptions());
		return view;
	}

	/**
	 * Click callback for the header bar. Back closes the screen, and collect shows a progress
	 * dialog and sends the key 1 request.
	 */
	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_btn: // 跳转页面
			finish();
			break;
		case R.id.iv_collect: // 收藏
			dialogHelper.showProcessDialog();
			AddCollect(user_id, theme_id);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// image_session
		case R.id.image_session:
			// userInfoEntity is null until the key 0 reply arrives, so a tap before that passes a
			// null user to ChatActivity.
			intent = new Intent(this, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", userInfoEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		//用户头像
		case R.id.image_user:
			// Skipped until the details reply has set the owner.
			if (userInfoEntity != null) {
				Intent intent = new Intent(this, PersonDetailActivity.class);
				intent.putExtra("userid", userInfoEntity.userid);
				startActivity(intent);
			}
			break;
		case R.id.relativeLayout_01: // 举报
			showReportDialog();
			break;
		// Opens the input bar and hides layout_common, which is the action bar shown for non-need
		// themes. inputManager is set here or in the next case, and but_comment relies on one of
		// them having run.
		case R.id.btn_common: // 留言
			views.linearLayout_06.setVisibility(View.VISIBLE);
			views.layout_common.setVisibility(View.GONE);
			views.editText.setFocusable(true);
			views.editText.setFocusableInTouchMode(true);
			views.editText.requestFocus();
			inputManager = (InputMethodManager) views.editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(views.editText.getId(),
					InputMethodManager.SHOW_FORCED);
			break;
		// Same as the case above, but hides relative_common, the action bar for need themes.
		case R.id.btn_common_comment: // 评论
			views.linearLayout_06.setVisibility(View.VISIBLE);
			views.relative_common.setVisibility(View.GONE);
			views.editText.setFocusable(true);
			views.editText.setFocusableInTouchMode(true);
			views.editText.requestFocus();
			inputManager = (InputMethodManager) views.editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(views.editText.getId(),
					InputMethodManager.SHOW_FORCED);
			break;
		case R.id.btn_common_baoming: // 报名
			// Nothing happens until the details reply has given a need theme's gender. The theme
			// owner cannot sign up. Others can if the theme gender is "0" or equals the
			// login user's gender as a string. Everyone else gets the explanation dialog.
			if (gender == null) {
				break;
			}
			if(!user_id.equals(App.getLoginUser().getUserid())){
				// The login gender is turned into a string first; for example, theme gender "2"
				// with login gender 2 gives "2" equals "2", so ApplyActivity opens.
				if(gender.equals("0") || gender.equals(String.valueOf(App.getLoginUser().getGender()))){
					intent = new Intent(this, ApplyActivity.class);
					intent.putExtra("theme_id", theme_id);
					intent.putExtra("user_id", user_id);
					intent.putExtra("gender", gender);
					// Price, theme, owner and gender are forwarded so that the apply screen needs
					// no fetch of its own.
					intent.putExtra("gold", themeDataListEntity.pay_amount);
					intent.putExtra("person_gold", person_gold);
					Log.e("person_gold", person_gold + "");
					startActivity(intent);
				}else{
					showDialog();
				}

			}else{
				showDialog();
			}

			break;
		case R.id.but_comment:
			// The trimmed text must hold between 1 and 100 characters. Empty text or 101
			// characters gets a toast and no request.
			String comment = views.editText.getText().toString().trim();
			if (comment != null && comment.length() > 0) {
				if (comment.length() > 100) {
					toastMgr.display("评论不能多于100字", Toast.LENGTH_LONG);
				} else {
					// The input bar is closed and the action bar matching TAG is restored at once,
					// before the server answers. The text itself is cleared only by the key 3
					// success branch.
					dialogHelper.startProgressDialog(15);
					AddComment(comment);
					views.linearLayout_06.setVisibility(View.GONE);
					if (TAG.equals("0")) {
						views.relative_common.setVisibility(View.VISIBLE);
					} else if (TAG.equals("1")) {
						views.layout_common.setVisibility(View.VISIBLE);
					}
					inputManager.hideSoftInputFromWindow(
							views.editText.getWindowToken(), 0);
				}

			} else {
				toastMgr.display("评论不能为空", Toast.LENGTH_LONG);
			}
			break;
		}

	}

	/**
	 * Explains why sign-up is refused. The message is picked only when the dialog is first built:
	 * the owner gets a "cannot sign up" message, and a gender mismatch gets the men-only or
	 * women-only resource.
	 */
	private void showDialog() {
		if (mdialog == null) {
			mdialog = new MDialog(this);
			mdialog.setCancelable(false);
			mdialog.setTitle(R.string.nb_txt_btncommon_baom);
			if(user_id.equals(App.getLoginUser().getUserid())){
				mdialog.setMessage("当前用户不能参与报名");
			}else{
				if(gender.equals("1") && !gender.equals(App.getLoginUser().getGender())){
					mdialog.setMessage(R.string.nb_txt_btncommon_baom_dialog_men);
				}else if(gender.equals("2") && !gender.equals(App.getLoginUser().getGender())){
					mdialog.setMessage(R.string.nb_txt_btncommon_baom_dialog_lady);
				}
			}
			mdialog.setLeftButton(R.string.common_cancel, true,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mdialog.dismiss();
						}
					});
		}
		mdialog.show();
	}

	/**
	 * Asks for a report reason. Confirm sends it, even when empty, as the key 4 request, clears
	 * the field and closes; cancel only clears and closes. The field is cleared either way because
	 * the dialog and its view are reused.
	 */
	private void showReportDialog() {
		if (rpdialog == null) {
			rpdialog = new MDialog(this);
			rpdialog.setCancelable(false);
			rpdialog.setTitle(R.string.nb_txt_dialog_title);

			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_report, null);
			final EditText editext_report = (EditText) view
					.findViewById(R.id.editext_report);
			rpdialog.setView(view);

			rpdialog.setLeftButton("确认", true, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogHelper.startProgressDialog(15);
					Report(editext_report.getText().toString().trim());
					editext_report.setText("");
					rpdialog.dismiss();
				}
			});

			rpdialog.setRightButton(R.string.common_cancel, false,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							editext_report.setText("");
							rpdialog.dismiss();
						}
					});
		}
		rpdialog.show();
	}

	/**
	 * 根据邀约主题Id获取详细信息 0
	 * 
	 * @param theme_id
	 * @param lat
	 * @param lng
	 */
	private void GetInfoById(String theme_id, String lng, String lat) {
		// Each request uses a LinkedHashMap, so parameters go out in insertion order. The sign is
		// Md5Tools.encryption over the app and class names joined with the Md5Tools.MD5 constant,
		// for example "ThemeGetInfoById" plus that constant.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeGetInfoById" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetInfoById");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("theme_id", theme_id);
		postParams.put("user_id", App.getLoginUser().getUserid());
		postParams.put("lng", lng);
		postParams.put("lat", lat);
		InternetConfig config = new InternetConfig();
		// The key on InternetConfig comes back in the ResponseEntity, and ok() uses it to tell the
		// five requests apart.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 添加收藏 1
	 */
	private void AddCollect(String user_id, String theme_id) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeAddCollect" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "AddCollect");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", App.getLoginUser().getUserid());
		postParams.put("theme_id", theme_id);
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 评论列表
	 * 
	 * @param user_id
	 * @param theme_id
	 */
	private void GetCommentList(String user_id, String theme_id) {
		// Shows its own process dialog, which the stopProgressDialog call in ok() or err() is
		// expected to close.
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeGetCommentList" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "GetCommentList");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", user_id);
		postParams.put("theme_id", theme_id);
		postParams.put("page", "0");
		// Page 0 with a page size of Integer.MAX_VALUE, sent as "2147483647", asks for every
		// comment in one reply.
		postParams.put("perpage", Integer.MAX_VALUE + "");
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 添加评论 3
	 * 
	 * @param content
	 */
	private void AddComment(String content) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeAddComment" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "AddComment");
		postParams.put("sign", Md5Tools.encryption(md5));
		// Type "0" is sent on every comment from this screen, along with the same paging fields as
		// the list request.
		postParams.put("type", "0");
		postParams.put("content", content);
		postParams.put("user_id", App.getLoginUser().getUserid());
		postParams.put("theme_id", theme_id);
		postParams.put("page", "0");
		postParams.put("perpage", Integer.MAX_VALUE + "");
		InternetConfig config = new InternetConfig();
		config.setKey(3);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 举报 4
	 * 
	 * @param reason
	 */
	private void Report(String reason) {
		// The reason is sent as typed after trimming, so an empty reason is still posted.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeReport" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "Report");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("theme_id", theme_id);
		postParams.put("user_id", App.getLoginUser().getUserid());
		postParams.put("reason", reason);
		InternetConfig config = new InternetConfig();
		config.setKey(4);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * Stops the progress dialog, URL-decodes the body as UTF-8, then parses it. Status 0 runs the
	 * branch for the request key; any other status shows the server msg. Any exception is caught
	 * and printed, so a malformed reply leaves the screen as it was and skips later steps such as
	 * the comment fetch.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		Log.e("jsonString", jsonString);
		try {
			JSONObject jsonData = new JSONObject(
					URLDecoder.decode(jsonString, "utf-8"));
			int status = jsonData.getInt("status");
			String msg = jsonData.getString("msg");
			if (status == 0) {
				switch (key) {
				/** 0 -->根据邀约主题Id获取详细信息 */
				case 0:

					// The data field holds nested JSON as a string, so it is parsed a second time.
					JSONObject data = new JSONObject(jsonData.getString("data"));
					Log.e("data", data.toString());
					person_gold = data.getString("person_gold");
					// A "need" theme sets TAG to "0", which takes effect for the rest of this
					// reply and for later comment clicks.
					if (data.getString("type").equals("need")) {
						TAG = "0";
						views.layout_info.setVisibility(View.GONE); // 隐藏当前用户
																	// 用户信息浮层布局
					} else {
						TAG = "1";
					}

					// JSONTool gets the raw body rather than the decoded one. Each parsed entity
					// overwrites the views, so the last one decides what shows, while imagesList
					// gathers the images of all of them.
					listData = JSONTool.getThemeDataListByJson(jsonString, null, null, null);

					if (listData != null && listData.size() > 0) {
						for (int i = 0; i < listData.size(); i++) {
							themeDataListEntity = listData.get(i);
							userInfoEntity = themeDataListEntity.getInfoEntities();
							List<ImagesEntity> list = themeDataListEntity.getImgs();
							 // An entity with no images hides the whole photo grid.
							 if (list.size() > 0 && list != null) {
								imagesList.addAll(list);
							} else {
								views.image_photo.setVisibility(View.GONE);
							}
							// Refreshes the grid after each entity because imagesList is the
							// adapter's own list.
							photoDetailsAdapter.notifyDataSetChanged();

							if (!"".equals(themeDataListEntity.name)) {
								views.txt_title.setText(themeDataListEntity.name);
								showTopTitle(themeDataListEntity.name);
							} else {
								views.txt_title.setText("暂无主题");
							}

							if (TAG.equals("0")) {
								views.txt_hopemoney_type.setText("酬金:");
							} else {
								views.txt_hopemoney_type.setText("希望酬金:");
							}

							// With no amount, the amount view is hidden and its label shows the
							// cost type instead: "0" and "1" map to their fixed labels. With no
							// cost type, the label follows payment: "1" shows face-to-face and an
							// empty payment shows online.
							if ("".equals(themeDataListEntity.pay_amount)) {// 服务项为0  隐藏 + 隐藏酬金换成下三项
								views.txt_hopemoney.setVisibility(View.GONE);

								views.txt_hopemoney_type.setTextColor(Color
										.parseColor("#5A5A5A"));

								if (!"".equals(themeDataListEntity.cost_type)) {
									// cost_type 邀约主题服务项为0时显示的
									if (themeDataListEntity.cost_type
											.equals("0")) {
										views.txt_hopemoney_type
												.setText("我请客");

									} else if (themeDataListEntity.cost_type
											.equals("1")) {
										views.txt_hopemoney_type.setText("AA");
									}
								}else{ // 服务项为0时、邀约主题的费用方式
									if (!"".equals(themeDataListEntity.payment)) {
										// payment 邀约主题服务项为0时显示的 // 0://在线付款   // 1:当面付 
										if(themeDataListEntity.payment.equals("1")){ 
											views.txt_hopemoney_type.setText("当面付");
										}
									}else{
										views.txt_hopemoney_type.setText("在线付");
									}
								}

							}else{
								views.txt_hopemoney.setText(themeDataListEntity.pay_amount);
							}


							// The chat icon is hidden when the theme belongs to the logged-in
							// user.
							if (userInfoEntity.userid.equals(App.getLoginUser().getUserid())) {
								views.image_session.setVisibility(View.GONE);// 隐藏聊聊图标
							}

							imageLoader.displayImage(userInfoEntity.avatar,
									views.image_user, App.app.getOptions());
							views.txt_time.setText(themeDataListEntity.serve_time);
							// Need themes show the head count, the wanted gender and the cost
							// type. gender is stored only here, which enables the sign-up button.
							if (TAG.equals("0")) {
								views.txt_area.setText(themeDataListEntity.number);
								gender = themeDataListEntity.gender;

								if (themeDataListEntity.gender.equals("0")) {
									views.txt_gender.setText(R.string.commonAdapter_txt_gender_no);
								} else if (themeDataListEntity.gender.equals("1")) {
									views.txt_gender.setText(R.string.commonAdapter_txt_gender_man);
								} else if (themeDataListEntity.gender.equals("2")) {
									views.txt_gender.setText(R.string.commonAdapter_txt_gender_lady);
								}

								if (themeDataListEntity.cost_type.equals("0")) {
									views.txt_hirer.setText(R.string.commonAdapter_txt_fee_01);
								} else if (themeDataListEntity.cost_type.equals("1")) {
									views.txt_hirer.setText(R.string.commonAdapter_txt_fee_02);
								} else if (themeDataListEntity.cost_type.equals("")) {
									if (themeDataListEntity.payment.equals("1")) {
										views.txt_hirer.setText("当面付");
									} else {
										views.txt_hirer.setText("在线付");
									}
								}
							} else {
								// 兑换 邀约主题列表 中的 TextView_4（"人数"->"地区"）
								views.txt_area.setText(themeDataListEntity.city_name);
								// TextView_6("费用方式"->"性别")
								if (themeDataListEntity.gender.equals("1")) {
									views.txt_hirer.setText("男士");
								} else if(themeDataListEntity.gender.equals("2")){
									views.txt_hirer.setText("女士");
								}else if(themeDataListEntity.gender.equals("0")){
									views.txt_hirer.setText("无");
								}
							}

							if (!"".equals(themeDataListEntity.adress)) {
								views.txt_locale.setText(themeDataListEntity.adress);
							} else {
								views.txt_locale.setText("暂无地点");
							}

							if ("".equals(userInfoEntity.nickname)) {
								views.txt_name.setText("暂无昵称");
							} else {
								views.txt_name.setText(userInfoEntity.nickname);
							}

							// Distance is a whole number of meters. Values under 1000 show as
							// meters, and larger ones are rounded up to kilometers: "999" gives
							// "999M" and "1500" gives 1.5, then 2, then "2KM". Zero leaves the
							// text unchanged. A non-numeric value throws and is caught by the
							// outer catch, which also skips the comment fetch.
							if (!"".equals(themeDataListEntity.distance)) {
								// string型转化为int型
								String distances = themeDataListEntity.distance;
								int locat = Integer.parseInt(distances);
								if (locat == 0) {
									String distance = this.distance;
								}else {
									if(distances != null && distances.length()>0){
											int idistance = Integer.parseInt(distances);
										if (idistance < 1000) {
											views.txt_location.setText(distances + "M");
										} else {
											double ddistance = (idistance/1000.0);
											views.txt_location.setText((int)Math.ceil(ddistance)+"KM");
										}
									}
								}
							} else{
								views.txt_location.setText("0M");
							}


							if ("".equals(themeDataListEntity.note)) {
								views.layout_note.setVisibility(View.GONE);
							} else {
								views.txt_explain.setText(themeDataListEntity.note);
							}

							// For need themes, is_apply "1" hides the layout_info overlay. Other
							// themes show phone and real name by their status: "0" shows the
							// hidden text, and "1" falls back from the theme value to the owner's
							// profile value, then to a placeholder.
							if (TAG.equals("0")) {
								if(!"".equals(themeDataListEntity.is_apply)){
									if (themeDataListEntity.is_apply.equals("1")) { // is_apply(1:已接单 0:没有接单 2:自己主题不显示)
										views.layout_info.setVisibility(View.GONE); // 如果报名，隐藏当前用户用户信息浮层布局
									}
								}
							} else {
								if (!"".equals(themeDataListEntity.phone_status)) {
									if (themeDataListEntity.phone_status.equals("0")) {
										views.txt_phone.setText("不显示");
									} else if (themeDataListEntity.phone_status.equals("1")) {
										if (!"".equals(themeDataListEntity.phone)) {
											views.txt_phone.setText(themeDataListEntity.phone);
										} else {
											if (!"".equals(userInfoEntity.username)) {
												views.txt_phone.setText(userInfoEntity.username);
											} else {
												views.txt_phone.setText(R.string.nb_txt_phone_test);
											}
										}
									}
								}
								
								if (!"".equals(themeDataListEntity.relname_status)) {
									if (themeDataListEntity.relname_status
											.equals("0")) {
										views.txt_realname.setText("不显示");
									} else if (themeDataListEntity.relname_status
											.equals("1")) {
										if (!"" .equals(themeDataListEntity.relname)) {
											views.txt_realname.setText(themeDataListEntity.relname);
										} else {
											if (!"" .equals(userInfoEntity.realname)) {
												views.txt_realname.setText(userInfoEntity.realname);
											} else {
												views.txt_realname.setText("暂无姓名");
											}
										}
									}
								}
								
								
							}

						}
					}

					// Comments are requested only after the details have been parsed without
					// error.
					GetCommentList(App.getLoginUser().getUserid(), theme_id);

					break;

				/** 1 -->添加收藏 */
				case 1:
					toastMgr.display("收藏添加成功", Toast.LENGTH_SHORT);
					break;

				/** 2 -->评论列表 */
				case 2:
					// New comments are appended. No duplicates build up because this list is
					// requested only once after the details, and the key 3 branch clears the list
					// before fetching again.
					List<CommentEntity> entities = JSONTool.getCommonListByJson(jsonString, null);
					if (entities != null && entities.size() > 0) {
						commonList.addAll(entities);
						// Scrolls the page back to the top once comments are added.
						views.scrollView.smoothScrollTo(0, 0);
					}
					// Runs even when no comments came back, so a cleared list still redraws empty.
					adapter.notifyDataSetChanged();
					break;

				/** 3 -->添加评论 */
				case 3:
					// Clears the list first so that the following full fetch replaces it instead
					// of adding to it.
					commonList.clear();
					GetCommentList(App.getLoginUser().getUserid(), theme_id);
					views.editText.setText("");
					break;

				/** 4 -->举报 */
				case 4: {
					toastMgr.display("举报信息成功", Toast.LENGTH_SHORT);
				}
					break;
				default:
					break;
				}
			} else {
				toastMgr.display(msg, Toast.LENGTH_SHORT);
				// A failed report gets a second toast after the server message.
				if(key == 4){
					toastMgr.display("举报信息失败", Toast.LENGTH_SHORT);
				}
				System.out.println(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());
		toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
	}

	@Override
	public void onUserAvatarClicked(CommentEntity entity) {
		if (entity != null) {
			Intent intent = new Intent(this, PersonDetailActivity.class);
			intent.putExtra("userid", entity.user_id);
			startActivity(intent);
		}
	}

	@Override
	public void onImageClicked() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
