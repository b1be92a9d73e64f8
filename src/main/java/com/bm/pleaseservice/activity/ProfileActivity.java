/*
 * Runs the profile screen: it shows the logged-in user's avatar, payment-password state and
 * real-name state, and lets the user change the avatar, region and constellation or open the other
 * editing screens. Row clicks arrive in click(), which starts sub-activities or opens lazily built
 * dialogs. The shared OK button of the region and constellation dialogs comes back to
 * onClick(View), where the which field picks the request to send. Every request is tagged with an
 * InternetConfig key, and ok() dispatches on that key: 1 and 2 show a confirmation, 3 updates the
 * avatar. Photo results come back through onActivityResult with request codes 91 (camera) and 90
 * (gallery); they are scaled, saved and then uploaded.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.CityPicker;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.JSONTool;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.DialogPicker;
import com.bm.pleaseservice.view.MDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页面
 * 
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_profile)
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the authentication screen; onActivityResult matches it to show the
	 * pending-review text.
	 */
	public static final int RETURN_AUTHENTICATION = 1001;

	/**
	 * Written only in the RETURN_SET branch of onActivityResult, as "1", and passed to
	 * App.setLoginUser.
	 */
	private String Pay_type; // 支付密码标志位
	/**
	 * Read once in initMenu, so a later change to the login user shows up only when the screen is
	 * built again.
	 */
	private int Is_certificate; // 身份认证标志位
	/**
	 * Which picker last opened: 1 is the city picker and 2 is the constellation picker. Both
	 * dialogs share this activity as their OK listener, so onClick(View) needs this field to tell
	 * them apart.
	 */
	private int which = 0;

	@InjectAll
	Views views;
	/**
	 * Built once in initMenu; every cropImage call overwrites its data and extras before sending
	 * it.
	 */
	private Intent cropIntent;
	/**
	 * Stays null if createTempImageFile fails, because it is assigned only after createNewFile
	 * succeeds.
	 */
	private Uri imageUri;
	private File outputFile;
	private DialogHelper dialogHelper;
	private ToastMgr toastMgr;
	/**
	 * Shared by several click branches and by the photo dialog; some branches replace it and
	 * others only call setClass on it.
	 */
	Intent intent;

	/**
	 * Holds the photo path; onActivityResult replaces it with the path of the scaled copy before
	 * upload.
	 */
	String filePath;
	private Bitmap bitmap;
	ProgressDialog proDialog;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Name of the camera photo, kept here so that the 91 branch of onActivityResult can rebuild
	 * the same path.
	 */
	String fileName;

	private View cityView;
	private View mPicker;

	/**
	 * Created on the first region click, then reused.
	 */
	MDialog cdialog;
	CityPicker cp;
	DialogPicker dp;

	/**
	 * Created on the first constellation click, then reused.
	 */
	MDialog pdialog;

	/**
	 * The twelve signs in picker order; initMenu copies them into data, and the selected string is
	 * sent as is.
	 */
	private String[] constellation = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "魔羯座", "水瓶座","双鱼座" };

	private ArrayList<String> data = new ArrayList<String>();

	@InjectInit
	public void init() {
		initMenu();

	}

	/**
	 * Creates the helpers and the temp image file, then reflects the login user's flags in the
	 * rows. When real-name status is 1, the authentication row is disabled, so click() never
	 * receives rl_profile_3 for such users.
	 */
	private void initMenu() {
		toastMgr = new ToastMgr(ProfileActivity.this);
		dialogHelper = new DialogHelper(ProfileActivity.this);
		cropIntent = new Intent("com.android.camera.action.CROP");
		intent = new Intent();
		createTempImageFile();
		data.addAll(Arrays.asList(constellation));

		showTopTitle(R.string.profile);
		hideRightText();
		hideRightImg();
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
		Is_certificate = App.getLoginUser().getIs_certificate();

		// A Pay_type of "0" means no payment password yet, so the row offers to set one; otherwise
		// the layout's default text stays.
		if (isAlterpaypwd(App.getLoginUser().getPay_type())) {
			views.txt_alterpaypwd.setText("设置支付密码");
		}
		if (isAuthentication(Is_certificate)) {
			views.txt_authentication.setText("您已是实名认证用户");
			views.image_authentication.setVisibility(View.GONE);
			views.rl_profile_3.setEnabled(false);
		}

		imageLoader.displayImage(App.getLoginUser().getAvatar(),
				views.iv_headimg, App.app.getOptions());
	}

	/**
	 * Deletes any earlier tempImage.jpg at the external storage root and creates an empty one. Any
	 * exception is only printed.
	 */
	private void createTempImageFile() {
		outputFile = new File(Environment.getExternalStorageDirectory(),
				"tempImage.jpg");
		try {
			if (outputFile.exists()) {
				outputFile.delete();
			}
			outputFile.createNewFile();
			imageUri = Uri.fromFile(outputFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	MDialog mdialog;

	/**
	 * The picker dialog is built on the first call and reused. Each button replaces the shared
	 * intent, starts the matching request code and dismisses the dialog.
	 */
	private void showDialog() {
		if (mdialog == null) {
			mdialog = new MDialog(this);
			mdialog.setTitle(R.string.authentication_msg1);
			mdialog.setLeftButton(R.string.common_camera, true,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								toastMgr.display("请检查SD卡是否可用", 2);
							}
							intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// A time stamp gives the file name, so each capture goes to a separate
							// file under DCIM/Camera.
							fileName = DateFormat
									.format(
											"yyyyMMdd_hhmmss",
											Calendar.getInstance(Locale.CHINA))
									+ ".jpg";
							File pathdir = new File(Environment
									.getExternalStorageDirectory()
									+ "/DCIM/Camera");
							if (!pathdir.exists()) {
								pathdir.mkdirs();
							}
							File photoFile = new File(pathdir, fileName);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(photoFile));
							// 91 is matched by the camera case in onActivityResult.
							ProfileActivity.this.startActivityForResult(intent,
									91);
							mdialog.dismiss();
						}
					});
			mdialog.setRightButton(R.string.common_photo, true,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 从相册选取
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							// 90 is matched by the gallery case in onActivityResult.
							ProfileActivity.this.startActivityForResult(intent,
									90);
							mdialog.dismiss();
						}
					});
		}
		mdialog.show();
	}

	/**
	 * For the camera case, the uri argument is ignored and imageUri (the temp file) is cropped.
	 * The extras ask for a 1:1 crop returned as data, and the result comes back under
	 * activityCode.
	 */
	private void cropImage(boolean isFromCamera, Uri uri, int activityCode) {
		if (isFromCamera) {
			cropIntent.setDataAndType(imageUri, "image/*");
		} else {
			cropIntent.setDataAndType(uri, "image/*");
		}

		cropIntent.putExtra("scale", true);
		// 设置数据范围为1:1
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("return-data", true);

		startActivityForResult(cropIntent, activityCode);
	}

	@SuppressLint("InflateParams")
	public void click(View view) {
		switch (view.getId()) {
		case R.id.rl_profile_1:
			showDialog();
			break;
		case R.id.rl_profile_2:
			intent.setClass(this, AlterPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_profile_3:
			intent.setClass(this, AuthenticationActivity.class);
			startActivityForResult(intent, RETURN_AUTHENTICATION);
			break;
		case R.id.rl_profile_4:
			intent.setClass(this, AlterMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_profile_5:
			intent.setClass(this, WithdrawAccountActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_profile_6:
			// Same test as in initMenu: with no payment password the set-password screen opens for
			// a result; otherwise the change-password screen opens.
			if (isAlterpaypwd(App.getLoginUser().getPay_type())) {
				startActivityForResult(new Intent(ProfileActivity.this,
						SetPasswordActivity.class), SetPasswordActivity.RETURN_SET);
			} else {
				intent.setClass(this, AlterPaypwdActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_profile_7:
			intent = new Intent(ProfileActivity.this, SignatureActivity.class);
			// Rows 7, 9, 10, 11, 12, 14 and 15 all open SignatureActivity and differ only in
			// CodeId, "0" to "6", plus the user id as a string.
			intent.putExtra("CodeId", "0");
			intent.putExtra("Userid", String.valueOf(App.getLoginUser().getUserid()));
			startActivity(intent);
			break;
		case R.id.rl_profile_8:
			// Set before the dialog is shown so that onClick(View) sends a region request.
			which = 1;
			if (cityView == null) {
				cityView = LayoutInflater.from(ProfileActivity.this).inflate(
						R.layout.city_picker_comment, null);
			}
			// The picker gets its data from DpActivity's static fields only on its first creation;
			// later changes to those fields are not loaded.
			if (cp == null) {
				cp = (CityPicker) cityView.findViewById(R.id.citypicker);
				cp.setProvince(DpActivity.provinces);
				cp.setData(DpActivity.hashMap);
			}

			if (cdialog == null) {
				cdialog = new MDialog(this);
				cdialog.setView(cp);
				cdialog.enlargeWidth();
				// Passing this routes the OK button to onClick(View), not to click().
				cdialog.setLeftButton(R.string.common_ok, true, this);
			}
			cdialog.show();
			break;
		case R.id.rl_profile_9:
			intent = new Intent(ProfileActivity.this, SignatureActivity.class);
			intent.putExtra("CodeId", "1");
			intent.putExtra("Userid", String.valueOf(App.getLoginUser().getUserid()));
			startActivity(intent);
			break;
		case R.id.rl_profile_10:
			intent = new Intent(ProfileActivity.this, SignatureActivity.class);
			intent.putExtra("CodeId", "2");
			intent.putExtra("Userid", String.valueOf(App.getLoginUser().getUserid()));
			startActivity(intent);
			break;
		case R.id.rl_profile_11:
			intent = new Intent(ProfileActivity.this, SignatureActivity.class);
			intent.putExtra("CodeId", "3");
			intent.putExtra("Userid", String.valueOf(App.getLoginUser().getUserid()));
			startActivity(intent);
			break;
		case R.id.rl_profile_12:
			intent = new Intent(ProfileActivity.this, SignatureActivity.class);
			intent.putExtra("CodeId", "4");
			intent.putExtra("Userid", String.valueOf(App.getLoginUser().getUserid()));
			startActivity(intent);
			break;
		case R.id.rl_profile_13:
			which = 2;
			if (mPicker == null) {
				mPicker = LayoutInflater.from(ProfileActivity.this).inflate(
						R.layout.linear_dialog_picker, null);
			}
			if (dp == null) {
				dp = (DialogPicker) mPicker.findViewById(R.id.dialog_picker);
				// The picker is created and filled once, so data must hold the signs before the
				// first open.
				dp.setData(data, 1);
			}
			if (pdialog == null) {
				pdialog = new MDialog(ProfileActivity.this);
				pdialog.setView(dp);
				pdialog.setLeftButton(R.string.common_ok, true, this);
			}
			pdialog.show();
			break;
		case R.id.rl_profile_14:
			intent = new Intent(ProfileActivity.this, SignatureActivity.class);
			intent.putExtra("CodeId", "5");
			intent.putExtra("Userid", String.valueOf(App.getLoginUser().getUserid()));
			startActivity(intent);
			break;
		case R.id.rl_profile_15:
			intent = new Intent(ProfileActivity.this, SignatureActivity.class);
			intent.putExtra("CodeId", "6");
			intent.putExtra("Userid", String.valueOf(App.getLoginUser().getUserid()));
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * OK handler of both picker dialogs. It shows the progress dialog, sends the matching request
	 * and closes the dialog; ok() or err() later hides the progress dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (which) {
		case 1:
			System.out.println(cp.getFirstSelectedId() + "-"
					+ cp.getFirstSelected() + "-" + cp.getSecondSelectedId()
					+ "-" + cp.getSecondSelected());
			dialogHelper.showProcessDialog();
			GetRegion(App.getLoginUser().getUserid(),
					cp.getFirstSelectedId(), cp.getSecondSelectedId(),
					cp.getFirstSelected(), cp.getSecondSelected());
			cdialog.dismiss();
			break;
		case 2:
			System.out.println(dp.getSelected());
			dialogHelper.showProcessDialog();
			GetConstellation(App.getLoginUser().getUserid(),
					dp.getSelected());
			pdialog.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * 提交头像（使用GetRegion接口）
	 * 
	 * @param userid
	 * @param avatar
	 * @param action
	 */
	private void UploadImage(int userid, String avatar, String action) {
		// Sent with key 0, which ok() has no case for, so a success response only dismisses the
		// progress dialogs.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasGetRegion" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "GetRegion");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("userid", String.valueOf(userid));
		System.out.println(userid);
		postParams.put("avatar", avatar);
		postParams.put("action", action);
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 更改地区
	 * 
	 * @param userid
	 * @param province_id
	 * @param city_id
	 * @param province_name
	 * @param city_name
	 */
	private void GetRegion(String userid, int province_id, int city_id,
			String province_name, String city_name) {
		// The province and city ids and names come straight from the city picker's current
		// selection.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasGetRegion" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "GetRegion");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("userid", userid);
		System.out.println(userid);
		postParams.put("province_id", String.valueOf(province_id));
		postParams.put("city_id", String.valueOf(city_id));
		postParams.put("province_name", province_name);
		postParams.put("city_name", city_name);
		InternetConfig config = new InternetConfig();
		// Key 1 makes ok() show the success dialog.
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * 更改星座
	 * 
	 * @param userid
	 * @param constellation
	 */
	private void GetConstellation(String userid, String constellation) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// The sign is Md5Tools.encryption of "Cas", the class name and the Md5Tools.MD5 constant,
		// so it has to match the class parameter sent.
		String md5 = "CasGetConstellation" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "GetConstellation");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("userid", userid);
		System.out.println(userid);
		postParams.put("constellation", constellation);
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * Success callback for all requests. Both progress indicators are dismissed first, because
	 * uploads use proDialog while the other requests use dialogHelper.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}

		int key = entry.getKey();
		String jsonString = entry.getContentAsString();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int status = jsonObject.getInt("status");
			// This line runs before the status check, so a response without "msg" throws
			// JSONException, and then even a status of 0 is ignored.
			String msg = jsonObject.getString("msg");
			if (status == 0) {
				switch (key) {
				case 1:
					showDialogOk();
					break;
				case 2:
					showDialogOk();
					break;
				case 3:
					// Key 3 is the avatar upload. The returned URL is shown and stored in the
					// login user, so other screens get the new avatar.
					JSONObject data = JSONTool.getJsonObject(jsonObject, "data");
					ImageLoader.getInstance().displayImage(
							JSONTool.getString(data, "avatar"),
							views.iv_headimg);
					User user = App.getLoginUser();
					user.setAvatar(JSONTool.getString(data, "avatar"));
					App.setLoginUser(user);
					break;

				default:
					break;
				}
			} else {
				// For any nonzero status, the server's msg is shown as a toast.
				toastMgr.display(msg, 2);
				System.out.println(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	MDialog okdialog;

	/**
	 * A single success dialog, built lazily and shared by the region and constellation results.
	 */
	private void showDialogOk() {
		if (okdialog == null) {
			okdialog = new MDialog(this);
			okdialog.setTitle(R.string.da_txt_title2);
			okdialog.setMessage(R.string.alter_pwd_msg);
			okdialog.setLeftButton(R.string.sp_txt_title4, true,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							okdialog.dismiss();
						}
					});
		}
		okdialog.show();
	}

	/**
	 * Failure callback for every request: hides both progress indicators, logs the entry and shows
	 * a generic network error toast.
	 */
	@InjectHttpErr
	private void err(ResponseEntity entry) {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}

		dialogHelper.dismissProcessDialog();
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());

		toastMgr.display("网络连接失败", 2);
	}

	/**
	 * 是否设置支付密码
	 * 
	 * @param Pay_type
	 * @return
	 */
	private boolean isAlterpaypwd(String Pay_type) {
		// Returns true only when Pay_type equals "0". Because equals is called on the argument, a
		// null Pay_type throws.
		boolean flag = false;
		if (Pay_type.equals("0")) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 是否实名认证
	 * 
	 * @param Is_certificate
	 * @return
	 */
	private boolean isAuthentication(int Is_certificate) {
		// Returns true only when the value is exactly 1; any other number means not certified.
		boolean flag = false;
		if (Is_certificate == 1) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;

	}

	/**
	 * Only RESULT_OK is handled, so a cancelled camera, gallery or sub-screen changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 91: // 拍照

				// Rebuilt from fileName rather than read from the result intent, so it assumes the
				// same path the capture intent was given.
				filePath = Environment.getExternalStorageDirectory()
						+ "/DCIM/Camera/" + fileName;

				// Both photo sources are scaled with the 300 and 500 bounds and saved as a new
				// file, and that file is uploaded instead of the original.
				Bitmap bitmap = PersonCenterActivity.getBitmapFromUrl(filePath, 300.0,
						500.0);
				filePath = PersonCenterActivity.saveScalePhoto(bitmap);
				upLoadPhoto(new File(filePath));

				break;
			case 90: // 图库选图

				try {
					Uri uri = data.getData();
					filePath = getImagePathFromUri(uri);
					Bitmap bitmap1 = PersonCenterActivity.getBitmapFromUrl(filePath,
							300.0, 500.0);
					filePath = PersonCenterActivity.saveScalePhoto(bitmap1);
					upLoadPhoto(new File(filePath)); // 取不到或解不开时 filePath 为 null，new File 抛出，不上传
				} catch (Exception e) {
					e.printStackTrace();
					toastMgr.display("您选择的文件格式不支持", 2);
				}

				break;
			case RETURN_AUTHENTICATION:
				// The return from authentication only changes the label; Is_certificate and the
				// row's enabled state stay as they were.
				views.txt_authentication.setText("时间当铺在申请您的认证");
				break;
			case SetPasswordActivity.RETURN_SET:
				views.txt_alterpaypwd.setText("修改支付密码");
				User user =  App.getLoginUser();
				Pay_type = "1";
				// Marks the payment password as set in the stored login user, so later clicks on
				// rl_profile_6 open the change-password screen.
				App.setLoginUser(user , Pay_type);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 上传头像
	 * 
	 * @param file
	 */
	private void upLoadPhoto(File file) {
		// Sends a multipart form with the file under "avatar", tagged with key 3. It uses
		// "user_id", while the other requests here send "userid".
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		InternetConfig config = new InternetConfig();
		config.setKey(3);
		files.put("avatar", file);
		String md5 = "CasUploadImage" + Md5Tools.MD5;
		params.put("app", "Cas");
		params.put("class", "UploadImage");
		params.put("sign", Md5Tools.encryption(md5));
		params.put("user_id", String.valueOf(App.getLoginUser().getUserid()));
		FastHttpHander.ajaxForm(Md5Tools.url, params, files, config, this);

		// The progress dialog is shown after the request is queued; ok() and err() dismiss it.
		proDialog = ProgressDialog.show(this, null, "正在上传图片请稍候");
	}

	/**
	 * 通过uri获取文件路径
	 * 
	 * @param fileUrl
	 * @return
	 */
	public String getImagePathFromUri(Uri fileUrl) {
		// Turns a gallery uri into a file path. content uris are looked up in the media store's
		// DATA column, file uris are parsed, and any other scheme, or a null uri, gives null.
		String fileName = null;
		Uri filePathUri = fileUrl;
		if (fileUrl != null) {

			// Calls toString on getScheme(), so a uri without a scheme throws; the gallery branch
			// catches this and shows the unsupported-format toast.
			if (fileUrl.getScheme().toString()
					.compareTo(ContentResolver.SCHEME_CONTENT) == 0) // content://开头的uri
			{
				Cursor cursor = ProfileActivity.this.getContentResolver()
						.query(fileUrl, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					fileName = cursor.getString(column_index); // 取出文件路径
					// A stored path such as "/sdcard/DCIM/a.jpg" becomes "/mnt/sdcard/DCIM/a.jpg";
					// paths under /storage or /mnt are kept.
					if (!fileName.startsWith("/storage") && !fileName.startsWith("/mnt")) {
						// 检查是否有"/mnt"前缀
						fileName = "/mnt" + fileName;
					}

					cursor.close();
				}
			} else if (fileUrl.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) // file://开头的uri
			{
				filePathUri.toString();
				fileName = filePathUri.toString().replace("file://", "");
				int index = fileName.indexOf("/sdcard");
				fileName = index == -1 || fileName.startsWith("/storage") ? fileName : fileName.substring(index);
				fileName = fileName.startsWith("/mnt") || fileName.startsWith("/storage") ? fileName : ("/mnt" + fileName);

			}
		}

		return fileName;
	}

	class Views {
		/**
		 * All fifteen rows send their clicks to click(), which switches on the view id.
		 */
		@InjectBinder(listeners = OnClick.class, method = "click")
		RelativeLayout rl_profile_1, rl_profile_2, rl_profile_3, rl_profile_4,
				rl_profile_5, rl_profile_6,rl_profile_7,rl_profile_8,rl_profile_9
				,rl_profile_10,rl_profile_11,rl_profile_12,rl_profile_13
				,rl_profile_14,rl_profile_15;
		ImageView image_authentication, image_alterpaypwd,iv_headimg;
		TextView txt_authentication, txt_alterpaypwd,tv_top_title;
		View v_divider;

	}

}
