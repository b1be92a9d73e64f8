/*
 * Shows the logged-in user's avatar, nickname, gold, release and registration counts and photo
 * album, and opens the other personal pages. init registers this activity as the listener of five
 * pages and registers a gold broadcast receiver. It then loads the profile (key 0) and the gold
 * balance (key 1). Uploads (key 2) and deletes (key 3) reload the profile afterwards, and all four
 * signed requests reply to resultOk, which dispatches on the key. Photos from the camera or
 * gallery are shrunk by getBitmapFromUrl, written by saveScalePhoto and uploaded. When this page
 * is a tab of MainActivity, dialogs and activity results go through the parent.
 */
package com.bm.pleaseservice.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.JSONTool;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.OnTabActivityResultListener;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.bm.pleaseservice.view.NoScrollGridView;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心（"我"）：头像、昵称、金币、相册，以及各个个人页面的入口
 */
@InjectLayer(value = R.layout.act_person_center, parent = R.id.fl_contain)
public class PersonCenterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnUpdateListener,
		OnTabActivityResultListener, ImageBrowseAdapter.OnImageClickedListener {

	/**
	 * Request codes tell onTabActivityResult whether a result is a camera shot or a gallery pick.
	 */
	private static final int CAMERA_REQUEST_DATA = 91;
	private static final int PHOTO_PICKED_REQUEST_DATA = 90;

	@InjectAll
	Views views;

	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	/**
	 * Each map holds exactly one entry, attachment id to image URL, which onItemClick and initPop
	 * read with iterator().next().
	 */
	private List<Map<String, String>> list_images = new ArrayList<Map<String, String>>();
	private PerCenterGridAdapter gridAdapter;
	/** 相册编辑（删除）状态 */
	private boolean isDeleteMode = false;
	/**
	 * Name of the file the camera was told to write; the camera result carries no path, so
	 * onTabActivityResult rebuilds it from this name.
	 */
	private String fileName;
	private MDialog photoDialog;
	private Dialog browseDialog;

	/** 我的金币页面关闭时广播当前金币 */
	private BroadcastReceiver goldReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only key 1 carries a balance; other broadcasts on this action are ignored.
			if (intent.getIntExtra("key", 0) == 1) {
				showGold(intent.getStringExtra("cur_gold"));
			}
		}
	};

	@InjectInit
	public void init() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		showTopTitle("我");
		hideRightText();
		if (getParent() != null) { // 首页标签中没有返回
			hideLeftImg();
		}

		// Delete marks start hidden; the edit toggle in onClick turns them on and off.
		gridAdapter = new PerCenterGridAdapter(this, list_images, true);
		gridAdapter.setHideDelete(true);
		views.gv_photo_view.setAdapter(gridAdapter);
		views.gv_photo_view.setOnItemClickListener(this);

		// Static listeners let these pages call onUpdate when they close; onDestroy unhooks them.
		MyGoldActivity.setListener(this);
		MyOrderActivity.setListener(this);
		MyRegisActivity.setListener(this);
		MyReleaseActivity.setListener(this);
		RegisManagerActivity.setListener(this);
		// Registered here and unregistered first thing in onDestroy.
		registerReceiver(goldReceiver, new IntentFilter("com.bm.pc.receiver"));

		// Shows the cached user at once, and the profile reply from conn later overwrites avatar
		// and nickname with the server's values.
		showLoginUser();
		conn();
		getGold();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh is skipped while views is still null.
		if (views != null) {
			showLoginUser();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(goldReceiver);
		// Each static listener is cleared only if it still points here, so a newer instance that
		// registered itself is not unhooked.
		if (MyGoldActivity.listener == this) {
			MyGoldActivity.setListener(null);
		}
		if (MyOrderActivity.listener == this) {
			MyOrderActivity.setListener(null);
		}
		if (MyRegisActivity.listener == this) {
			MyRegisActivity.setListener(null);
		}
		if (MyReleaseActivity.listener == this) {
			MyReleaseActivity.setListener(null);
		}
		if (RegisManagerActivity.listener == this) {
			RegisManagerActivity.setListener(null);
		}
		super.onDestroy();
	}

	/**
	 * 我的金币、订阅、报名、发布、报名管理页面关闭后刷新
	 */
	@Override
	public void onUpdate() {
		conn();
		getGold();
	}

	private void showLoginUser() {
		User user = App.getLoginUser();
		if (user == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(user.getAvatar(), views.iv_top_head,
				App.app.getOptions());
		views.tv_top_nickname.setText(user.getNickname());
	}

	private void showGold(String gold) {
		views.tv_bottom_gold.setText("我的金币：" + gold);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		// Most ids only choose a target class and fall through to the single startActivity at the
		// end; the edit toggle and unknown ids return early.
		switch (v.getId()) {
		case R.id.ll_top_view:
			intent.setClass(this, ProfileActivity.class);
			break;
		case R.id.tv_bottom_gold:
			intent.setClass(this, MyGoldActivity.class);
			break;
		case R.id.ll_my_release:
			intent.setClass(this, MyReleaseActivity.class);
			break;
		case R.id.ll_my_regis:
			intent.setClass(this, MyRegisActivity.class);
			break;
		case R.id.tv_registration_manager:
			intent.setClass(this, RegisManagerActivity.class);
			break;
		case R.id.ll_my_order:
			intent.setClass(this, MyOrderActivity.class);
			break;
		case R.id.ll_my_black_list:
			intent.setClass(this, MyBlackListActivity.class);
			break;
		case R.id.ll_invitation_friend:
			intent.setClass(this, InvitationFriendActivity.class);
			break;
		case R.id.ll_opinion_back:
			intent.setClass(this, AdviceActivity.class);
			break;
		case R.id.ll_more:
			intent.setClass(this, MoreActivity.class);
			break;
		case R.id.tv_change_img:
			// Entering edit mode shows delete marks and hides the add tile; leaving it restores
			// both.
			isDeleteMode = !isDeleteMode;
			views.tv_change_img.setText(isDeleteMode ? "完成" : "编辑");
			gridAdapter.setHideDelete(!isDeleteMode);
			gridAdapter.setShowAddBtn(!isDeleteMode);
			gridAdapter.notifyDataSetChanged();
			return;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tile after the last photo is the add tile, so with 3 photos position 3 opens the
		// photo dialog.
		if (position == list_images.size()) { // 添加照片
			showPhotoDialog();
		} else if (isDeleteMode) {
			// The map's only key is the attachment id that delPhoto sends.
			showDeleteDialog(list_images.get(position).keySet().iterator().next());
		} else {
			initPop(position);
		}
	}

	/**
	 * 个人信息（头像、昵称、相册）
	 */
	private void conn() {
		// Opens the progress dialog that resultOk closes for key 0; getGold, sent right after it
		// in init and onUpdate, opens none of its own.
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasPostUserInfo" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "PostUserInfo");
		postParams.put("sign", Md5Tools.encryption(md5));
		// This endpoint takes the id as userid, where the others take user_id.
		postParams.put("userid", App.getLoginUser().getUserid());
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 金币余额
	 */
	private void getGold() {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "GoldGoldDetail" + Md5Tools.MD5;
		postParams.put("app", "Gold");
		postParams.put("class", "GoldDetail");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", App.getLoginUser().getUserid());
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 上传相册照片
	 */
	private void upLoadPhoto(File file) {
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		String md5 = "CasUploadImage" + Md5Tools.MD5;
		params.put("app", "Cas");
		params.put("class", "UploadImage");
		params.put("sign", Md5Tools.encryption(md5));
		params.put("user_id", App.getLoginUser().getUserid());
		// The file goes as form field avatar with action 2, sent multipart through ajaxForm.
		params.put("action", "2");
		files.put("avatar", file);
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajaxForm(Md5Tools.url, params, files, config, this);
	}

	/**
	 * 删除相册照片
	 */
	private void delPhoto(String attachmentid) {
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasDelImage" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "DelImage");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", App.getLoginUser().getUserid());
		postParams.put("attachmentid", attachmentid);
		InternetConfig config = new InternetConfig();
		config.setKey(3);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	@InjectHttpOk
	private void resultOk(ResponseEntity entry) {
		int key = entry.getKey();
		// The gold request opened no dialog and runs alongside conn, so closing here for key 1
		// would close conn's dialog early.
		if (key != 1) {
			dialogHelper.dismissProcessDialog();
		}
		String jsonString = entry.getContentAsString();
		try {
			JSONObject object = new JSONObject(jsonString);
			String status = JSONTool.getString(object, "status");
			// Status is compared as a string, so only "0" is success; failures show msg and skip
			// the dispatch.
			if (!"0".equals(status)) {
				toastMgr.display(JSONTool.getString(object, "msg"), 2);
				return;
			}
			JSONObject data = JSONTool.getJsonObject(object, "data");
			switch (key) {
			case 0:
				String avatar = JSONTool.getString(data, "avatar");
				String nickname = JSONTool.getString(data, "nickname");
				ImageLoader.getInstance().displayImage(avatar, views.iv_top_head,
						App.app.getOptions());
				views.tv_top_nickname.setText(nickname);
				views.btn_release.setText(JSONTool.getString(data, "need_cut"));
				views.btn_reg.setText(JSONTool.getString(data, "apply_cut"));
				// The album is rebuilt from scratch on every profile reply, which is how uploads
				// and deletes become visible.
				list_images.clear();
				JSONArray array = JSONTool.getJsonArray(data, "photoes");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject photo = array.getJSONObject(i);
						HashMap<String, String> image = new HashMap<String, String>();
						image.put(JSONTool.getString(photo, "attachmentid"),
								JSONTool.getString(photo, "url"));
						list_images.add(image);
					}
				}
				gridAdapter.notifyDataSetChanged();
				break;
			case 1:
				showGold(JSONTool.getString(data, "gold"));
				break;
			case 2:
				toastMgr.display("上传成功", 2);
				// Upload and delete replies carry no album, so the profile is fetched again and
				// conn opens its own dialog.
				conn();
				break;
			case 3:
				toastMgr.display("删除成功", 2);
				conn();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		// Closes the dialog for any failed request, including a gold request that never opened
		// one.
		dialogHelper.dismissProcessDialog();
		Log.e("json", entry.toString());
		toastMgr.display("网络连接失败", 2);
	}

	/**
	 * 拍照或从相册选择
	 */
	private void showPhotoDialog() {
		// Built once against dialogContext and reused for later openings.
		if (photoDialog == null) {
			photoDialog = new MDialog(dialogContext());
			photoDialog.setTitle("添加照片");
			photoDialog.setLeftButton("拍照", true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					fileName = DateFormat.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA)) + ".jpg";
					// The camera writes into DCIM/Camera on external storage, which is created if
					// missing; onTabActivityResult reads back the same path.
					File pathdir = new File(Environment.getExternalStorageDirectory()
							+ "/DCIM/Camera");
					if (!pathdir.exists()) {
						pathdir.mkdirs();
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(pathdir, fileName)));
					startForResult(intent, CAMERA_REQUEST_DATA);
					photoDialog.dismiss();
				}
			});
			photoDialog.setRightButton("相册", true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking from external images returns a content URI, which
					// getImagePathFromUri resolves later.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startForResult(intent, PHOTO_PICKED_REQUEST_DATA);
					photoDialog.dismiss();
				}
			});
		}
		photoDialog.show();
	}

	/**
	 * 首页标签中的子页面没有自己的窗口，对话框挂到MainActivity上
	 */
	private Context dialogContext() {
		return getParent() != null ? getParent() : this;
	}

	/**
	 * 在首页标签中由MainActivity发起，结果经onTabActivityResult转回
	 */
	private void startForResult(Intent intent, int requestCode) {
		if (getParent() != null) {
			getParent().startActivityForResult(intent, requestCode);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	private void showDeleteDialog(final String attachmentid) {
		final MDialog dialog = new MDialog(dialogContext());
		dialog.setTitle("删除照片");
		dialog.setMessage("确定删除这张照片吗？");
		dialog.setLeftButton("删除", true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delPhoto(attachmentid);
			}
		});
		dialog.setRightButton("取消", false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 全屏浏览相册
	 */
	private void initPop(int position) {
		View v = LayoutInflater.from(this).inflate(R.layout.pop_image_browse, null);
		// A translucent full-screen dialog with one pager page per album photo, opened at the
		// tapped position.
		browseDialog = new Dialog(dialogContext(), android.R.style.Theme_Translucent_NoTitleBar);
		browseDialog.setContentView(v);
		ViewPager vp = (ViewPager) v.findViewById(R.id.vp_image_browse);
		List<View> list = new ArrayList<View>();
		for (Map<String, String> image : list_images) {
			View item = LayoutInflater.from(this).inflate(R.layout.item_image_browse, null);
			ImageView iv = (ImageView) item.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(image.values().iterator().next(), iv,
					App.app.getOptions());
			list.add(item);
		}
		ImageBrowseAdapter adapter = new ImageBrowseAdapter(list, this);
		// Tapping an image calls onImageClicked, which dismisses this dialog.
		adapter.setOnImageClickedListener(this);
		vp.setAdapter(adapter);
		vp.setCurrentItem(position);
		browseDialog.show();
	}

	@Override
	public void onImageClicked() {
		if (browseDialog != null) {
			browseDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Outside the tab host the result arrives here and takes the same path as a forwarded tab
		// result.
		onTabActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks do nothing, and unknown request codes return before any decoding.
		if (resultCode != RESULT_OK) {
			return;
		}
		String filePath = null;
		switch (requestCode) {
		case CAMERA_REQUEST_DATA:
			filePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName;
			break;
		case PHOTO_PICKED_REQUEST_DATA:
			if (data != null) {
				filePath = getImagePathFromUri(data.getData());
			}
			break;
		default:
			return;
		}
		// The target box is 300 by 500; an unreadable path or a non-image file gives null and the
		// format toast.
		Bitmap bitmap = filePath == null ? null : getBitmapFromUrl(filePath, 300.0, 500.0);
		if (bitmap == null) {
			toastMgr.display("您选择的文件格式不支持", 2);
			return;
		}
		upLoadPhoto(new File(saveScalePhoto(bitmap)));
	}

	/**
	 * 通过uri获取文件路径
	 */
	private String getImagePathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		// Content URIs are resolved through the media store's DATA column, and a query with no row
		// gives null; other URIs, such as file ones, give their path directly.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String path = null;
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
			return path;
		}
		return uri.getPath();
	}

	/**
	 * 读取图片文件并缩小到 maxW x maxH 以内（保持比例）；读不出时返回 null
	 */
	public static Bitmap getBitmapFromUrl(String path, double maxW, double maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// The bounds-only decode reads the size without pixels; a size of zero or less means the
		// file could not be decoded as an image.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// scale is how far the image exceeds the box on its worse side: 1200x1600 in 300x500 gives
		// max(4, 3.2) = 4.
		double scale = Math.max(width / maxW, height / maxH);
		int sampleSize = 1;
		// sampleSize doubles only while both halved sides still reach the box, so the cheap decode
		// never drops below the final size; for 1200x1600, 2 gives 600x800, but 4 would give
		// height 400 < 500, so it stops at 2.
		while (width / (sampleSize * 2) >= maxW && height / (sampleSize * 2) >= maxH) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A scale of 1 or less means the image already fits, so it is returned as decoded and
		// never enlarged.
		if (bitmap == null || scale <= 1) {
			return bitmap;
		}
		// The final size divides the original by scale, so 1200/4 = 300 and 1600/4 = 400, which
		// fits 300x500 with the aspect ratio kept; max(1, …) keeps a tiny side from becoming zero.
		int newWidth = Math.max(1, (int) (width / scale));
		int newHeight = Math.max(1, (int) (height / scale));
		if (bitmap.getWidth() == newWidth && bitmap.getHeight() == newHeight) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		// The decoded bitmap is recycled only when createScaledBitmap returned a different object.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 把图片存成JPEG（应用缓存目录），返回文件路径；失败时返回 null
	 */
	public static String saveScalePhoto(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File dir = App.app.getExternalCacheDir();
		// Falls back to the internal cache when no external cache directory is available.
		if (dir == null) {
			dir = App.app.getCacheDir();
		}
		// A millisecond timestamp keeps the names of successive uploads apart; the file is not
		// deleted here.
		File file = new File(dir, "scale_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	class Views {
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_top_view;
		XCRoundRectImageView iv_top_head;
		TextView tv_top_nickname, btn_release, btn_reg;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView tv_change_img;
		NoScrollGridView gv_photo_view;

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView tv_bottom_gold, tv_registration_manager;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout ll_my_release, ll_my_regis, ll_my_order, ll_my_black_list,
				ll_invitation_friend, ll_opinion_back, ll_more;
	}
}
