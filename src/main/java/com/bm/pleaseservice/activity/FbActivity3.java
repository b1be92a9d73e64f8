/*
 * Lets a logged-in user publish an entry as either something needed or something offered, with two
 * forms in a ViewFlipper and the active one tracked in type. Taps and pickers fill shared string
 * fields. The submit branch of headClick copies the active form's text into those fields and calls
 * checkInputInfo, which validates and either calls Add or first opens a payment screen whose
 * result calls Add. Every request carries a key that ok and err dispatch on: 0 publish, 1 pay, 2
 * image upload, 4 gold balance. A successful publish ends in initNeed or initProvide, which reset
 * the form and the fields.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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
import com.bm.pleaseservice.entity.list.ItemAllEntityList;
import com.bm.pleaseservice.entity.list.ItemOfferEntityList;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.OnTabActivityResultListener;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.utils.Tools;
import com.bm.pleaseservice.view.CustomDialog;
import com.bm.pleaseservice.view.DialogPicker;
import com.bm.pleaseservice.view.DialogPickerThree;
import com.bm.pleaseservice.view.MDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is injected into the parent's fl_contain container. Pickers, camera and map requests
 * are started on getParent(), and their results are handled in onTabActivityResult, which comes
 * from the implemented interface.
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_publishinfo)
@SuppressLint("SdCardPath")
public class FbActivity3 extends BaseActivity implements OnTabActivityResultListener {

	/**
	 * Opened only when an edited image is about to be uploaded; err dismisses it together with the
	 * helper's progress dialog.
	 */
	private ProgressDialog proDialog;
	@InjectAll
	Views views;
	private Bitmap bitmap;
	// 用来保存数据
	private LinkedHashMap<String, Integer> list = new LinkedHashMap<String, Integer>();
	// 附近数据
	private LinkedHashMap<String, Integer> offerList = new LinkedHashMap<String, Integer>();
	/**
	 * Count choices "1" to "99", filled once when the count picker is first built.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	private LinearLayout.LayoutParams lp;
	/**
	 * dp is the count picker and is built once; dp_select is the category picker and is rebuilt on
	 * every category tap.
	 */
	private DialogPicker dp, dp_select;
	private DialogHelper dialogHelper;
	private ToastMgr toastMgr;
	// 创建dialog
	private View mPicker1;
	/**
	 * Holds the inflated layout for dp; mPicker1 does the same for dp_select.
	 */
	private View mPicker2;
	/**
	 * pdialog is the category dialog and is recreated each time headClick opens it; tdialog is the
	 * count dialog and is built once.
	 */
	private MDialog pdialog;
	private MDialog tdialog;
	// 发布结果dialog
	private MDialog fbdialog;
	/**
	 * Prompt that offers going to the recharge screen, built once by showChargeDialog.
	 */
	private MDialog mdialog;
	/**
	 * Date, hour and minute picker shown inside numdialog; its three selections make up
	 * serve_time.
	 */
	private DialogPickerThree dpt;
	private MDialog numdialog;// 日期选择
	private MDialog apdialog;// 支付密码
	private MDialog apOkdialog;// 提交密码后dialog
	private MDialog okdialog; // 发布成功后提示dialog
	private MDialog errordialog;// 密码错误dialog
	private ViewTreeObserver vto;
	/**
	 * Measured width of the first need thumbnail; setHeight copies it to every other thumbnail so
	 * all slots are square.
	 */
	private int width;
	// 是否当面交易
	private boolean isFace2Face = false;
	/**
	 * Form values shared by the click handlers, headClick, checkInputInfo, Add and the reset
	 * methods. Codes are kept as strings such as "0", "1" and "2", and initNeed and initProvide
	 * set every one of them back to an empty string.
	 */
	private String item_id, item_name, name, adress, city_name, maplat, maplng, cost_type, paymente, pay_amount,
			serve_time, number, phone, phone_status, relname, relname_status, gender, note, attachmentid, offer_time;
	// 选择分类
	private String type, itemName;
	/**
	 * Request codes 1000 to 1002, together with the map codes 2 and 10, are told apart in
	 * onTabActivityResult.
	 */
	final static int PIC_EDIT_REQUEST_DATA = 1002; // 修改图片
	/**
	 * Path of the image to upload. It first holds the captured or picked file, is then replaced by
	 * the path of the scaled copy, and after a successful upload that copy is decoded into
	 * currentView.
	 */
	String filePath;
	/**
	 * Name of the file the camera is asked to write; it is kept so onTabActivityResult can rebuild
	 * the same path.
	 */
	String fileName;
	final static int CAMERA_REQUEST_DATA = 1000;// 拍照数据请求码
	final static int PHOTO_PICKED_REQUEST_DATA = 1001;
	/**
	 * Slot code of the tapped thumbnail: 1 to 6 on the need form, 11 to 16 on the offer form.
	 * After an upload it is incremented to reveal the next slot.
	 */
	int currentImage = 0;
	/**
	 * Thumbnail that receives the uploaded image once the key 2 reply succeeds.
	 */
	private ImageView currentView;
	// 确认是否支付
	boolean isNeedPay = false;
	/**
	 * Amount of the last published entry, set by Add and shown in the success message about frozen
	 * gold.
	 */
	String showGold = ""; // 发布成功后提示金额
	/**
	 * Payment password entered in the pay dialog.
	 */
	private String pws = null;
	/**
	 * Gold amount passed to ThemePayment and repeated in the payment-success dialog.
	 */
	private String mony = null;

	/**
	 * Selects the need form. type is set even when the flipper already shows its first child, so
	 * headClick and checkInputInfo always follow the last tab tapped.
	 */
	private void showPrevious() {
		type = "need";
		if (views.mPager.indexOfChild(views.mPager.getCurrentView()) != 0) {
			views.mPager.showPrevious();
		}
	}

	/**
	 * Selects the offer form, moving forward unless the flipper already shows its last child; type
	 * is set either way.
	 */
	private void showNext() {
		type = "offer";
		if (views.mPager.indexOfChild(views.mPager.getCurrentView()) != views.mPager.getChildCount() - 1) {
			views.mPager.showNext();
		}
	}

	/**
	 * Looked up directly with findViewById in init. It is used for the height, click and reset
	 * handling of the first offer slot.
	 */
	private ImageView iv_stylist_provide_works1;

	/**
	 * Runs after view injection. The offer thumbnail must be found before initMenu runs, because
	 * initListener attaches a listener to it straight away.
	 */
	@InjectInit
	public void init() {
		iv_stylist_provide_works1 = (ImageView) findViewById(R.id.iv_stylist_provide_works1);
		initMenu();
	}

	/**
	 * Sets the defaults for the need form, which is shown first. The fee choice stays disabled
	 * until a category that enables it is picked, the payment mode is enabled but unchecked, and
	 * type becomes "need".
	 */
	private void initMenu() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);

		setImageBtnHeight(views.iv_stylist_works1);
		hideLeftImg();
		showRightText(R.string.tab_rb_fabu);
		showTopTitle(R.string.tab_rb_fabu);

		// 查询当前金额
		getGold();

		// The phone on both forms comes from the logged-in user. An empty phone shows a fixed text
		// instead, and the submit branch reads that text back as the phone unless the user edits
		// it.
		if (!"".equals(App.getLoginUser().getPhone())) {
			views.txt_phone_need.setText(App.getLoginUser().getPhone());
			views.txt_phone_provide.setText(App.getLoginUser().getPhone());
		} else {
			views.txt_phone_need.setText("暂无号码");
			views.txt_phone_provide.setText("暂无号码");
		}
		// 收费禁用
		views.layout_fee.setEnabled(false);
		views.rg_fee_qingke.setEnabled(false);
		views.rg_fee_aa.setEnabled(false);
		// 支付设置
		views.rg_alipaymode.setEnabled(true);
		views.rg_alipayonline.setEnabled(true);
		views.rg_alipay.setEnabled(true);
		views.rg_alipayonline.setTextColor(Color.parseColor("#5A5A5A"));
		views.rg_alipay.setTextColor(Color.parseColor("#5A5A5A"));
		views.rg_alipaymode.clearCheck();
		// 提交按钮
		viewBase.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		// The need radio is marked as selected to match the flipper's first child.
		views.image_need.setBackgroundResource(R.drawable.radio_focused);
		views.image_provide.setBackgroundResource(R.drawable.radio_normal);
		initListener();
		type = "need";
		// Only the first thumbnail of each form starts visible; later slots appear one at a time
		// as uploads succeed.
		hideImageBtn();
	}

	/**
	 * INVISIBLE rather than GONE, so hidden slots keep their space in the row and the visible ones
	 * do not shift.
	 */
	private void hideImageBtn() {
		views.iv_stylist_works2.setVisibility(View.INVISIBLE);
		views.iv_stylist_works3.setVisibility(View.INVISIBLE);
		views.iv_stylist_works4.setVisibility(View.INVISIBLE);
		views.iv_stylist_works5.setVisibility(View.INVISIBLE);
		views.iv_stylist_works6.setVisibility(View.INVISIBLE);

		views.iv_stylist_provide_works2.setVisibility(View.INVISIBLE);
		views.iv_stylist_provide_works3.setVisibility(View.INVISIBLE);
		views.iv_stylist_provide_works4.setVisibility(View.INVISIBLE);
		views.iv_stylist_provide_works5.setVisibility(View.INVISIBLE);
		views.iv_stylist_provide_works6.setVisibility(View.INVISIBLE);
	}

	/**
	 * Waits for layout so the real width is known, then makes the given thumbnail square and gives
	 * every other thumbnail the same height. The listener stays registered and fires on every
	 * layout pass. Example: a thumbnail 180 px wide gets height 180, and so do the other eleven.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setImageBtnHeight(final ImageView view) {
		vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				width = view.getWidth();
				lp = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
				if (lp.height == width) {
					return; // already square: setting it again would lay out again, without end
				}
				lp.height = width;
				view.setLayoutParams(lp);
				// width was just set from the first thumbnail, and setHeight relies on that value.
				setHeight(views.iv_stylist_works2);
				setHeight(views.iv_stylist_works3);
				setHeight(views.iv_stylist_works4);
				setHeight(views.iv_stylist_works5);
				setHeight(views.iv_stylist_works6);

				setHeight(iv_stylist_provide_works1);
				setHeight(views.iv_stylist_provide_works2);
				setHeight(views.iv_stylist_provide_works3);
				setHeight(views.iv_stylist_provide_works4);
				setHeight(views.iv_stylist_provide_works5);
				setHeight(views.iv_stylist_provide_works6);
			}

		});
	}

	/**
	 * Must only run after width has been measured; before that width is 0 and the view would get
	 * zero height.
	 */
	public void setHeight(ImageView view) {
		lp = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
		lp.height = width;
		view.setLayoutParams(lp);
	}

	/**
	 * Every view gets its own MyOnClick instance. The instances hold no state, so all taps go
	 * through the same switch on view id.
	 */
	private void initListener() {

		views.map_layout_need.setOnClickListener(new MyOnClick());
		views.map_layout_provide.setOnClickListener(new MyOnClick());
		views.need.setOnClickListener(new MyOnClick());
		views.provide.setOnClickListener(new MyOnClick());
		views.layout_fee.setOnClickListener(new MyOnClick());
		views.layout_editText_02_need.setOnClickListener(new MyOnClick());
		views.txt_recharge_need.setOnClickListener(new MyOnClick());
		views.layout_select_time.setOnClickListener(new MyOnClick());
		views.layout_select_num.setOnClickListener(new MyOnClick());
		views.revise_phone_need.setOnClickListener(new MyOnClick());
		views.layout_editText_03_provide.setOnClickListener(new MyOnClick());
		views.revise_phone_provide.setOnClickListener(new MyOnClick());
		views.iv_stylist_works1.setOnClickListener(new MyOnClick());
		views.iv_stylist_works2.setOnClickListener(new MyOnClick());
		views.iv_stylist_works3.setOnClickListener(new MyOnClick());
		views.iv_stylist_works4.setOnClickListener(new MyOnClick());
		views.iv_stylist_works5.setOnClickListener(new MyOnClick());
		views.iv_stylist_works6.setOnClickListener(new MyOnClick());

		iv_stylist_provide_works1.setOnClickListener(new MyOnClick());
		views.iv_stylist_provide_works2.setOnClickListener(new MyOnClick());
		views.iv_stylist_provide_works3.setOnClickListener(new MyOnClick());
		views.iv_stylist_provide_works4.setOnClickListener(new MyOnClick());
		views.iv_stylist_provide_works5.setOnClickListener(new MyOnClick());
		views.iv_stylist_provide_works6.setOnClickListener(new MyOnClick());
	}

	/**
	 * Dispatches taps by view id: switching tabs, opening the map picker, the recharge screen, the
	 * time and count pickers, revealing the phone edit box, and choosing a photo slot.
	 */
	private class MyOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 我需要
			case R.id.need:
				views.image_need.setBackgroundResource(R.drawable.radio_focused);
				views.image_provide.setBackgroundResource(R.drawable.radio_normal);
				showPrevious();
				break;
			// 我提供
			case R.id.provide:
				views.image_need.setBackgroundResource(R.drawable.radio_normal);
				views.image_provide.setBackgroundResource(R.drawable.radio_focused);
				showNext();
				break;
			// Both the need address button and the need map row open the map picker with request
			// code 2, which the result handler applies to the need form; the offer form uses code
			// 10.
			case R.id.layout_editText_02_need:
				// 地图选择地址
				Intent intentNd = new Intent();
				intentNd.setClass(FbActivity3.this, GaoDeMapActivity.class);
				intentNd.putExtra("activity", "1");
				// Started on the parent activity, so the result arrives through
				// onTabActivityResult.
				FbActivity3.this.getParent().startActivityForResult(intentNd, 2);
				break;
			// 需要获取金币充值
			case R.id.txt_recharge_need:
				Intent intent = new Intent(FbActivity3.this, MyChargeActivity.class);
				// Passes the current pay_amount, which stays null until the user has submitted at
				// least once.
				intent.putExtra("gold", pay_amount);
				startActivity(intent);
				break;
			case R.id.layout_select_time:

				// The time dialog is built once and reused, so the picker keeps its last selection
				// between openings.
				if (numdialog == null) {
					View threePicker = LayoutInflater.from(FbActivity3.this)
							.inflate(R.layout.linear_dialog_picker_three, null);

					dpt = (DialogPickerThree) threePicker.findViewById(R.id.dialog_picker_three);
					dpt.setFirstData(DialogPickerThree.getDates(), 1);
					dpt.setSecondData(DialogPickerThree.getHours(), 10);
					dpt.setThirdData(DialogPickerThree.getMinues(), 0);

					numdialog = new MDialog(FbActivity3.this);
					numdialog.setView(dpt);
					numdialog.enlargeWidth();
					numdialog.setLeftButton(R.string.common_ok, true, new android.view.View.OnClickListener() {
						public void onClick(View v) {
							// serve_time is the date, a space, the hour, a colon and the minute.
							// checkInputInfo parses it with yyyy-MM-dd HH:mm, so if the picker
							// texts do not fit that pattern the past-time check is skipped.
							serve_time = dpt.getFirstSelected() + " " + dpt.getSecondSelected() + ":"
									+ dpt.getThirdSelected();
							System.out.println(dpt.getFirstSelected() + " " + dpt.getSecondSelected() + ":"
									+ dpt.getThirdSelected());
							views.need_time.setText(serve_time);
							numdialog.dismiss();
						}
					});

				}
				numdialog.show();
				break;
			case R.id.layout_select_num:
				// Inflated once; dp and tdialog below are also created once and then reused.
				if (mPicker2 == null) {
					mPicker2 = LayoutInflater.from(FbActivity3.this).inflate(R.layout.linear_dialog_picker, null);
				}
				if (dp == null) {
					dp = (DialogPicker) mPicker2.findViewById(R.id.dialog_picker);
					// Adds "1" to "99" to data. This runs only once, because dp is null only on
					// the first opening, so data never gets duplicates.
					for (int i = 1; i < 100; i++) {
						data.add(String.valueOf(i));

					}
					dp.setData(data, 0);
				}

				if (tdialog == null) {
					tdialog = new MDialog(FbActivity3.this);
					tdialog.setTitle(R.string.da_txt_screen);
					tdialog.setView(dp);
					tdialog.setLeftButton(R.string.common_ok, true, new android.view.View.OnClickListener() {
						public void onClick(View v) {
							// number holds the chosen count as text, for example "3"; the need
							// form cannot be submitted without it.
							number = dp.getSelected().toString().trim();
							System.out.println(dp.getSelected());
							views.need_number.setText(number);
							tdialog.dismiss();
						}
					});
				}
				tdialog.show();
				break;
			// Replaces the fixed phone text with the editable editText_04. The submit branch
			// prefers editText_04 whenever it is not empty.
			case R.id.revise_phone_need:
				views.txt_phone_need.setVisibility(View.GONE);
				views.revise_phone_need.setVisibility(View.GONE);
				views.editText_04.setVisibility(View.VISIBLE);
				break;
			case R.id.map_layout_need:
				Intent intentNd_map = new Intent();
				intentNd_map.setClass(FbActivity3.this, GaoDeMapActivity.class);
				intentNd_map.putExtra("activity", "1");
				FbActivity3.this.getParent().startActivityForResult(intentNd_map, 2);
				break;
			// Each thumbnail records its slot code and view before the camera/gallery choice
			// opens; the upload reply uses both.
			case R.id.iv_stylist_works1:
				currentView = views.iv_stylist_works1;
				currentImage = 1;
				createDialog();
				break;
			case R.id.iv_stylist_works2:
				currentView = views.iv_stylist_works2;
				currentImage = 2;
				createDialog();
				break;
			case R.id.iv_stylist_works3:
				currentView = views.iv_stylist_works3;
				currentImage = 3;
				createDialog();
				break;
			case R.id.iv_stylist_works4:
				currentView = views.iv_stylist_works4;
				currentImage = 4;
				createDialog();
				break;
			case R.id.iv_stylist_works5:
				currentImage = 5;
				currentView = views.iv_stylist_works5;
				createDialog();
				break;
			case R.id.iv_stylist_works6:
				currentImage = 6;
				currentView = views.iv_stylist_works6;
				createDialog();
				break;
			// Map picks for the offer form use request code 10.
			case R.id.map_layout_provide:
				Intent intentPr_map = new Intent();
				intentPr_map.setClass(FbActivity3.this, GaoDeMapActivity.class);
				intentPr_map.putExtra("activity", "1");
				FbActivity3.this.getParent().startActivityForResult(intentPr_map, 10);
				break;
			case R.id.layout_editText_03_provide:
				// 地图选择地址
				Intent intentPr = new Intent();
				intentPr.setClass(FbActivity3.this, GaoDeMapActivity.class);
				intentPr.putExtra("activity", "1");
				FbActivity3.this.getParent().startActivityForResult(intentPr, 10);

				break;
			// Same swap as on the need form; the submit branch prefers editText_12 whenever it has
			// text.
			case R.id.revise_phone_provide:
				views.txt_phone_provide.setVisibility(View.GONE);
				views.revise_phone_provide.setVisibility(View.GONE);
				views.editText_12.setVisibility(View.VISIBLE);
				break;
			// Offer slots use codes 11 to 16 so the upload handler can tell them apart from need
			// slots 1 to 6.
			case R.id.iv_stylist_provide_works1:
				currentImage = 11;
				currentView = iv_stylist_provide_works1;
				createDialog();
				break;
			case R.id.iv_stylist_provide_works2:
				currentImage = 12;
				currentView = views.iv_stylist_provide_works2;
				createDialog();
				break;
			case R.id.iv_stylist_provide_works3:
				currentImage = 13;
				currentView = views.iv_stylist_provide_works3;
				createDialog();
				break;
			case R.id.iv_stylist_provide_works4:
				currentImage = 14;
				currentView = views.iv_stylist_provide_works4;
				createDialog();
				break;
			case R.id.iv_stylist_provide_works5:
				currentImage = 15;
				currentView = views.iv_stylist_provide_works5;
				createDialog();
				break;
			case R.id.iv_stylist_provide_works6:
				currentImage = 16;
				currentView = views.iv_stylist_provide_works6;
				createDialog();
				break;
			}
		}
	}

	/**
	 * Overrides BaseActivity's click handler. Injection also routes btn_select clicks here (see
	 * Views), and tv_right_btn is the title-bar submit button.
	 */
	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select:
			// Nulling the picker, its layout and its dialog forces a fresh build on every tap so
			// the list matches the current type, which makes the null checks below always true.
			dp_select = null;
			mPicker1 = null;
			pdialog = null;
			// Both maps are cleared so categories from the other form or from an earlier opening
			// do not remain.
			list.clear();
			offerList.clear();
			if (mPicker1 == null) {
				mPicker1 = LayoutInflater.from(this).inflate(R.layout.linear_dialog_picker, null);
			}
			if (dp_select == null) {
				dp_select = (DialogPicker) mPicker1.findViewById(R.id.dialog_picker);
				if (type.equals("need")) {
					// This works on the shared static list. If its first entry equals the literal
					// tested below, that entry is removed from the list itself, so later openings
					// and other readers of the list no longer see it.
					if (ItemAllEntityList.itemlist.size() > 0) {
						// 只检查第一项是否为"全部"
						itemName = ItemAllEntityList.itemlist.get(0).getName();
						if (itemName.equals("全部")) {
							ItemAllEntityList.itemlist.remove(0);
						}
						// The name becomes the shown label and the item id the value, in the
						// list's order. If two entries share a name, the later id replaces the
						// earlier one but keeps the first position.
						for (int i = 0; i < ItemAllEntityList.itemlist.size(); i++) {
							itemName = ItemAllEntityList.itemlist.get(i).getName();
							list.put(itemName, ItemAllEntityList.itemlist.get(i).getItem_id());
						}
					}
					dp_select.setData(list, 1);
				}
				if (type.equals("offer")) {
					if (ItemOfferEntityList.itemOfferlist.size() > 0) {
						// 只检查第一项是否为"全部"
						itemName = ItemOfferEntityList.itemOfferlist.get(0).getName();
						if (itemName.equals("全部")) {
							ItemOfferEntityList.itemOfferlist.remove(0);
						}
						for (int i = 0; i < ItemOfferEntityList.itemOfferlist.size(); i++) {
							itemName = ItemOfferEntityList.itemOfferlist.get(i).getName();
							offerList.put(itemName, ItemOfferEntityList.itemOfferlist.get(i).getItem_id());
						}
						// setData runs only when offer categories exist. Otherwise a toast says
						// they were not loaded and the picker gets no data.
						dp_select.setData(offerList, 1);
					} else {
						toastMgr.display("附近类型数据没有获取", Toast.LENGTH_LONG);

					}

				}
			}
			if (pdialog == null) {
				pdialog = new MDialog(this);
				pdialog.setView(dp_select);
				pdialog.setLeftButton(R.string.common_ok, true, new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// The selection is only read when at least one of the two lists has
						// entries; otherwise the dialog just closes.
						if (ItemOfferEntityList.itemOfferlist.size() > 0 || ItemAllEntityList.itemlist.size() > 0) {

							// item_id is what gets sent to the server; item_name is what
							// checkInputInfo requires to be non-empty.
							item_id = String.valueOf(dp_select.getSelectedId());
							item_name = dp_select.getSelected().toString().trim();
							views.btn_select.setText(item_name);
							if (!"".equals(item_name)) {
								// Only the category named by this literal enables the fee choice.
								// Any other category disables it, clears its check and cost_type,
								// and leaves the payment-mode buttons enabled.
								if (item_name.equals("约会")) {
									views.layout_fee.setEnabled(true);
									views.rg_fee_qingke.setEnabled(true);
									views.rg_fee_aa.setEnabled(true);
									views.rg_fee_qingke.setTextColor(Color.parseColor("#5A5A5A"));
									views.rg_fee_aa.setTextColor(Color.parseColor("#5A5A5A"));
								} else {
									views.layout_fee.setEnabled(false);
									views.rg_fee_qingke.setEnabled(false);
									views.rg_fee_aa.setEnabled(false);
									views.rg_alipayonline.setEnabled(true);
									views.rg_alipay.setEnabled(true);
									views.rg_alipayonline.setTextColor(Color.parseColor("#5A5A5A"));
									views.rg_alipay.setTextColor(Color.parseColor("#5A5A5A"));
									views.rg_fee_qingke.setTextColor(Color.parseColor("#C3C5C7"));
									views.rg_fee_aa.setTextColor(Color.parseColor("#C3C5C7"));
									views.rg_fee.clearCheck();
									cost_type = "";
								}
							}
						}
						pdialog.dismiss();
					}
				});
			}
			pdialog.show();
			break;

		// Submit: reads the text fields of the active form into the shared fields, then validates.
		// Values chosen through pickers and radio buttons are already in the fields.
		case R.id.tv_right_btn:
			if (type.equals("need")) {
				name = views.editText_01.getText().toString().trim();
				adress = views.txt_map_need.getText().toString().trim();
				pay_amount = views.editText_03.getText().toString().trim();
				// The edited phone in editText_04 is used when it has text; otherwise the shown
				// login phone, or the fixed no-phone text, is used.
				if (views.editText_04.getText().length() == 0) {
					phone = views.txt_phone_need.getText().toString().trim();
				} else {
					phone = views.editText_04.getText().toString().trim();
				}
				note = views.editText_05.getText().toString().trim();

			} else if (type.equals("offer")) {
				name = views.editText_06.getText().toString().trim();
				offer_time = views.editText_07.getText().toString().trim();
				adress = views.txt_map_provide.getText().toString().trim();
				pay_amount = views.editText_09.getText().toString().trim();
				relname = views.editText_11.getText().toString().trim();
				String txt_phone_provide = views.editText_12.getText().toString();
				if (txt_phone_provide != null && txt_phone_provide.length() > 0) {
					phone = views.editText_12.getText().toString().trim();
				} else {
					phone = views.txt_phone_provide.getText().toString().trim();
				}
				note = views.editText_13.getText().toString().trim();
			}
			// Values are passed as arguments. checkInputInfo's parameters shadow the fields, so
			// the defaults it assigns change only its own copies.
			checkInputInfo(item_name, name, adress, cost_type, paymente, pay_amount, serve_time, number, phone,
					phone_status, relname, relname_status, gender, note, attachmentid, offer_time);
			break;
		}

	}

	// 单选
	public void RBOnClick(View v) {
		// Handles radio button taps by id. Each one writes a code string into a shared field, and
		// the fee choice also turns the payment-mode buttons on or off.
		switch (v.getId()) {
		// 期望收费：请客、AA
		case R.id.rg_fee_qingke:
			// cost_type "0" re-enables the payment mode but clears its check, so the payment mode
			// must be picked again.
			cost_type = "0";
			views.rg_alipaymode.setEnabled(true);
			views.rg_alipayonline.setEnabled(true);
			views.rg_alipay.setEnabled(true);
			views.rg_alipayonline.setTextColor(Color.parseColor("#5A5A5A"));
			views.rg_alipay.setTextColor(Color.parseColor("#5A5A5A"));
			views.rg_alipaymode.clearCheck();
			views.editText_03.setHint("你愿支付的酬金");
			views.editText_03.setTextColor(Color.parseColor("#5A5A5A"));
			views.editText_03.setEnabled(true);

			break;
		case R.id.rg_fee_aa:
			// cost_type "1" disables the payment mode and empties paymente and the amount box,
			// which turns off the payment and amount checks in checkInputInfo.
			cost_type = "1";
			views.rg_alipaymode.setEnabled(false);
			views.rg_alipayonline.setEnabled(false);
			views.rg_alipay.setEnabled(false);
			views.rg_alipayonline.setTextColor(Color.parseColor("#C3C5C7"));
			views.rg_alipay.setTextColor(Color.parseColor("#C3C5C7"));
			views.rg_alipaymode.clearCheck();
			paymente = "";
			views.editText_03.setText("");
			views.editText_03.setEnabled(false);

			break;
		// 付款方式
		case R.id.rg_alipayonline:
			// paymente "0" is the online mode: checkInputInfo limits the amount to the shown gold
			// and sends the user through the payment screen before Add.
			isFace2Face = false;
			paymente = "0";
			views.editText_03.setHint("你愿支付的酬金");
			views.editText_03.setTextColor(Color.parseColor("#5A5A5A"));
			views.editText_03.setEnabled(true);

			break;
		case R.id.rg_alipay:
			// paymente "1" marks a face-to-face deal; after a successful publish, showFbDialog
			// takes the user straight to the release list.
			isFace2Face = true;
			paymente = "1";

			break;
		// 性别：0未知1男2女
		case R.id.rg_sex_lady: // 女
			gender = "2";
			break;
		case R.id.rg_sex_men:
			gender = "1";
			break;
		case R.id.rg_sex_no:
			gender = "0";
			break;
		// 公开联系姓名
		case R.id.rg_name_show:// 显示
			// relname_status and phone_status are only sent by Add for offer entries.
			relname_status = "1";
			break;
		case R.id.rg_name_no:// 隐藏
			relname_status = "0";
			break;
		// 公开联系方式
		case R.id.rg_phone_show:
			phone_status = "1";
			break;
		case R.id.rg_phone_no:
			phone_status = "0";
			break;

		// 我提供 性别
		case R.id.rg_sex_provide_lady:
			// The offer form writes the same gender field as the need form, so switching tabs
			// keeps the last choice made on either form.
			gender = "2";
			break;
		case R.id.rg_sex_provide_men:
			gender = "1";
			break;
		case R.id.rg_sex_provide_no:
			gender = "0";
			break;
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * 拍照或从相册选择
	 */
	private void createDialog() {
		// Offers the camera or the gallery. Both start on the parent with their own request codes,
		// and the dialog closes after either choice.
		final CustomDialog dialog = new CustomDialog(this, R.style.custom_dialog_style,
				R.layout.custom_single_choice_dialog_layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		dialog.findViewById(R.id.tv_photograph).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Taking a photo needs mounted external storage, because the photo is written to
				// DCIM/Camera there.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					DateFormat df = new DateFormat();
					// The file name is built from the current time down to the second plus .jpg,
					// and is kept in fileName so the result handler can find the file.
					fileName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
					File pathdir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
					// The folder is created if missing so the camera app has somewhere to write.
					if (!pathdir.exists()) {
						pathdir.mkdirs();
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathdir, fileName)));
					getParent().startActivityForResult(intent, CAMERA_REQUEST_DATA);
				} else {
					toastMgr.display("无法拍照，请检查SD卡 ", Toast.LENGTH_SHORT);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_gallery).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Picks from the external image store; the returned content URI is turned into a
				// file path by getImagePathFromUri.
				Intent PickIntent = new Intent(Intent.ACTION_PICK, null);
				PickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				getParent().startActivityForResult(PickIntent, PHOTO_PICKED_REQUEST_DATA);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Validates in a fixed order and stops at the first failure with a toast: category, name,
	 * address, phone, then the type-specific payment, time and count checks, then gender.
	 * Parameters shadow the fields, so values defaulted here reach Add on the direct paths but not
	 * when Add runs later from onTabActivityResult.
	 */
	@SuppressLint("SimpleDateFormat")
	private void checkInputInfo(String item_name, String name, String adress, String cost_type, String paymente,
			String pay_amount, String serve_time, String number, String phone, String phone_status, String relname,
			String relname_status, String gender, String note, String attachmentid, String offer_time) {

		// type
		if (item_name == null || item_name.length() <= 0) {
			toastMgr.display(R.string.fb_type_no, Toast.LENGTH_SHORT);
			return;
		}

		// name
		if (name == null || name.length() <= 0) {
			toastMgr.display(R.string.fb_name_no, Toast.LENGTH_SHORT);
			return;
		}

		// adress
		if (adress == null || adress.length() <= 0 || adress.equals("请选择需要服务的地址信息")) {
			// An address equal to the prompt literal above counts as missing, because the map text
			// can still show it.
			toastMgr.display(R.string.fb_adress_no, Toast.LENGTH_SHORT);
			return;
		}
		// phone comes from a view's text on every path, and it must pass Tools.checkMobileNumber.
		if (phone != null) {
			if (!Tools.checkMobileNumber(phone)) {
				toastMgr.display(R.string.register_error1, Toast.LENGTH_SHORT);
				return;
			}
		} else if (phone == null || phone.length() <= 0) {
			phone = "";
		}

		// Need form: sets okMessage for the success text (0 for online payment, whose message
		// mentions frozen gold; 1 otherwise), then checks the payment settings.
		if (type.equals("need")) {
			// paymente
			if ((paymente == null || paymente.equals("")) && !("1".equals(cost_type))) {
				toastMgr.display("请选择付款方式", 2);
				return;
			} else if (paymente.equals("0")) {
				okMessage = 0;
			} else {
				okMessage = 1;
			}

			// cost_type
			if (item_name != null && item_name.equals("约会")) {
				if (cost_type == null || cost_type.equals("")) {
					toastMgr.display("请选择费用类型", 2);
					return;
				}
			}

			// pay_amount
			if (!cost_type.equals("1")) {
				if (paymente == null || paymente.length() <= 0) {
					toastMgr.display(R.string.fb_alipaymode_no, Toast.LENGTH_SHORT);
					return;
				} else if (pay_amount == null || pay_amount.length() <= 0) {
					toastMgr.display(R.string.fb_pay_amount_no, Toast.LENGTH_SHORT);
					return;
				}
				// The amount is parsed as a float, and the user's gold is read back from txt_gold,
				// which getGold filled.
				float gold = Float.parseFloat(pay_amount);

				String txtGold = views.txt_gold.getText().toString().trim();
				// Only the integer part of a numeric balance is used; any other text counts as 0.
				// Example: "120.50" gives 120, so an online amount of 150 is rejected while 120
				// passes. While the label still shows the loading text, the balance is 0.
				float userGold = txtGold.matches("\\d+(\\.\\d*)?") ? Float.parseFloat(txtGold.split("[.]")[0]) : 0;
				// 判断用户金币和输入的金额大小
				if (gold <= 0) {
					toastMgr.display("金额必须大于零", Toast.LENGTH_SHORT);
					return;
				} else if (views.txt_gold.getText().toString().trim() == null
						&& views.txt_gold.getText().toString().trim().length() < 0) {
					showChargeDialog();// 提示去充值
					return;
				} else if (gold > userGold && paymente.equals("0")) {
					toastMgr.display("输入酬金不能大于当前金币", Toast.LENGTH_SHORT);
					return;
				}

			}
		} else if (type.equals("offer")) {
			// Offer form: only an amount is required, and the success text is always variant 1.
			okMessage = 1;
			if (pay_amount == null || pay_amount.length() <= 0) {
				toastMgr.display(R.string.fb_pay_amount_no, Toast.LENGTH_SHORT);
				return;
			}
		}

		// number
		if (type.equals("need")) {
			if (cost_type == null || cost_type.length() <= 0) {
				cost_type = "";
			}
			if (cost_type == null || cost_type.length() <= 0) {
				if (paymente == null || paymente.length() <= 0) {
					toastMgr.display(R.string.fb_alipaymode_no, Toast.LENGTH_SHORT);
					return;
				}
			} else {
				if (paymente == null || paymente.length() <= 0) {
					paymente = "";
				}
			}

			if (serve_time == null || serve_time.length() <= 0) {
				toastMgr.display(R.string.fb_serve_time_no, Toast.LENGTH_SHORT);
				return;
			} else {
				// A serve time earlier than now is rejected. If the text does not parse, the
				// exception is printed and validation goes on without the time check.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date date = sdf.parse(serve_time);
					Date dateNoew = new Date(System.currentTimeMillis());
					int result = date.compareTo(dateNoew);
					if (result == -1) {
						toastMgr.display("服务时间不能小于当前时间", 2);
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			if (number == null || number.length() <= 0) {
				toastMgr.display(R.string.fb_number_no, Toast.LENGTH_SHORT);
				return;
			}
		}
		// Offer form: the contact fields default to empty strings, which Add then leaves out;
		// offer_time is required.
		if (type.equals("offer")) {
			if (phone_status == null || phone_status.length() <= 0) {
				phone_status = "";
			}

			if (relname == null || relname.length() <= 0) {
				relname = "";
			}

			if (relname_status == null || relname_status.length() <= 0) {
				relname_status = "";
			}
			if (offer_time == null || offer_time.length() <= 0) {
				toastMgr.display(R.string.fb_serve_time_no, Toast.LENGTH_SHORT);
				return;
			}

		}

		// gender
		if (gender == null || gender.length() <= 0) {
			toastMgr.display(R.string.fb_gender_no, Toast.LENGTH_SHORT);
			return;
		}

		if (note == null || note.length() <= 0) {
			note = "";
		}

		if (attachmentid == null || attachmentid.length() <= 0) {
			attachmentid = "";
		}

		// Payment is needed only for a need entry with an amount; an offer amount is just sent as
		// data.
		if (pay_amount != null && pay_amount.length() > 0) {
			if (type.equals("need")) {
				isNeedPay = true;// 需要支付
			} else {
				isNeedPay = false;
			}
		} else {
			isNeedPay = false;// 不需要支付
		}

		// Online payment ("0") first opens the payment screen with the amount, and Add follows
		// only when that screen returns RESULT_OK with its request code. Face-to-face and unpaid
		// entries are published right away behind a progress dialog.
		if (isNeedPay) {
			if (paymente.equals("0")) {
				Intent intent = new Intent(this, AlipayActivity.class);
				intent.putExtra("gold", pay_amount);
				getParent().startActivityForResult(intent, AlipayActivity.RETURN_FB);
			} else {
				dialogHelper.startProgressDialog(15);
				Add(type, item_id, String.valueOf(App.getLoginUser().getUserid()), name, adress, city_name, maplng,
						maplat, cost_type, paymente, pay_amount, serve_time, number, phone, phone_status, relname,
						relname_status, gender, note, attachmentid, offer_time);
			}
		} else {
			dialogHelper.startProgressDialog(15);
			Add(type, item_id, String.valueOf(App.getLoginUser().getUserid()), name, adress, city_name, maplng, maplat,
					cost_type, paymente, pay_amount, serve_time, number, phone, phone_status, relname, relname_status,
					gender, note, attachmentid, offer_time);
		}
	}

	/**
	 *  发布
	 * 
	 * @param type
	 * @param item_id
	 * @param user_id
	 * @param name
	 * @param adress
	 * @param city_name
	 * @param maplng
	 * @param maplat
	 * @param cost_type
	 * @param paymente
	 * @param pay_amount
	 * @param serve_time
	 * @param number
	 * @param phone
	 * @param phone_status
	 * @param relname
	 * @param relname_status
	 * @param gender
	 * @param note
	 * @param attachmentid
	 * @param offer_time
	 */
	private void Add(String type, String item_id, String user_id, String name, String adress, String city_name,
			String maplng, String maplat, String cost_type, String paymente, String pay_amount, String serve_time,
			String number, String phone, String phone_status, String relname, String relname_status, String gender,
			String note, String attachmentid, String offer_time) {

		// Builds the publish request: app, class, and a sign made by Md5Tools.encryption over the
		// app and class names joined with Md5Tools.MD5, followed by the form values. Optional
		// values are only added when non-empty, and need-only and offer-only keys are limited to
		// their type. Key 0 sends the reply to the publish branch of ok.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "ThemeAdd" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "Add");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("type", type);
		postParams.put("item_id", item_id);
		postParams.put("user_id", user_id);
		postParams.put("name", name);
		postParams.put("adress", adress);
		postParams.put("city_name", city_name);
		postParams.put("maplng", String.valueOf(maplng));
		postParams.put("maplat", String.valueOf(maplat));

		// pay_amount is sent for both types; checkInputInfo has already required it on both forms.
		if (!"".equals(pay_amount) && pay_amount != null) {
			postParams.put("pay_amount", pay_amount);
		}

		postParams.put("gender", gender);
		if (type.equals("need")) {
			if (!"".equals(cost_type) && cost_type != null) {
				postParams.put("cost_type", cost_type);
			}

			if (!"".equals(paymente) && paymente != null) {
				// Sent under the parameter name payment.
				postParams.put("payment", paymente);
			}
			if (!"".equals(serve_time) && serve_time != null) {
				postParams.put("serve_time", serve_time);
			}

			if (!"".equals(number) && number != null) {
				postParams.put("number", number);
			}
		}
		if (type.equals("offer")) {
			if (!"".equals(offer_time) && offer_time != null) {
				postParams.put("offer_time", offer_time);
			}
			if (!"".equals(phone_status) && phone_status != null) {
				postParams.put("phone_status", phone_status);
			}
			if (!"".equals(relname_status) && relname_status != null) {
				postParams.put("relname_status", relname_status);
			}
			if (!"".equals(relname) && relname != null) {
				postParams.put("relname", relname);
			}

		}

		if (!"".equals(phone) && phone != null) {
			postParams.put("phone", phone);
		}
		if (!"".equals(note) && note != null) {
			postParams.put("note", note);
		}
		if (!"".equals(attachmentid) && attachmentid != null) {
			postParams.put("attachmentid", attachmentid);
		}
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
		// Stored right after sending, before any reply, for the success text that showOKDialog
		// builds.
		showGold = pay_amount;

	}

	/**
	 * Shows a loading text in txt_gold, then asks the server for the user's gold. Under key 4, ok
	 * writes data.gold into txt_gold, and checkInputInfo later reads that label as the balance.
	 */
	private void getGold() {
		views.txt_gold.setText("金币数据获取中..");
		dialogHelper.startProgressDialog(15);
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "GoldGoldDetail" + Md5Tools.MD5;
		postParams.put("app", "Gold");
		postParams.put("class", "GoldDetail");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", String.valueOf(App.getLoginUser().getUserid()));
		InternetConfig config = new InternetConfig();
		config.setKey(4);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 *  支付酬金
	 * 
	 * @param pay_password
	 */
	private void ThemePayment(String pay_password, String gold) {

		// Sends the payment password and gold amount, signed the same way as the other requests.
		// Under key 1, ok shows the success dialog on status 0 and the password error dialog on
		// any other status.
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "CasThemePayment" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "ThemePayment");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("userid", String.valueOf(App.getLoginUser().getUserid()));
		postParams.put("pay_password", pay_password);
		postParams.put("gold", gold);

		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}

	/**
	 * Multipart upload of one image under the form name files, with type "1". Key 2 sends the
	 * reply to the upload branch of ok, which needs currentView, currentImage and filePath to
	 * still refer to this image.
	 */
	private void UploadImage(File file) {
		dialogHelper.showProcessDialog();
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

		String md5 = "ThemeUploadImage" + Md5Tools.MD5;
		postParams.put("app", "Theme");
		postParams.put("class", "UploadImage");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", String.valueOf(App.getLoginUser().getUserid()));
		files.put("files", file);
		postParams.put("type", "1");
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajaxForm(Md5Tools.url, postParams, files, config, this);
	}

	/**
	 * 0 or 1, set by checkInputInfo; it chooses which success text showOKDialog shows.
	 */
	private int okMessage;
	/**
	 * Server message of the last reply; showFbDialog shows it when publishing fails.
	 */
	private String msg;

	/**
	 * Shared success callback for every request. It parses status and msg, then branches on the
	 * key set in the InternetConfig; a reply that is not valid JSON or lacks a field ends up in
	 * the catch.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {

		// Stopped first for every key, so any reply closes the progress dialog started by Add or
		// getGold.
		dialogHelper.stopProgressDialog();
		int key = entry.getKey();
		String text = entry.getContentAsString();

		try {
			JSONObject jsonObject = new JSONObject(text);
			int status = jsonObject.getInt("status");
			msg = jsonObject.getString("msg");
			switch (key) {
			case 0:// 发布成功或者失败状态
				// 判断是否成功
				if (status == 0) {// 发布成功
					showFbDialog(R.string.da_common_fb_ok, 0);
				} else {
					showFbDialog(R.string.da_common_fb_error, 1);// 如失败提示错误信息
				}
				break;
			case 1: // 支付酬金接口

				if (status == 0) {
					showAlipayOkDialog(mony);
				} else {
					showErrorDialog(); // 弹出去设置密码或者提示密码错误
				}

				break;
			case 2: // 上传图片

				if (status == 0) {
					JSONObject data = jsonObject.getJSONObject("data");
					// The new id is appended to attachmentid before the image is shown; that id
					// list is what Add sends.
					addAttachmentId(data.getString("attachmentid"));
					// Decodes the uploaded, scaled copy from filePath into the tapped slot.
					currentView.setImageBitmap(BitmapFactory.decodeFile(filePath));

					// Moves to the next slot code and shows that slot. Example: an upload into
					// slot 2 gives 3 and shows iv_stylist_works3. Slot 6 gives 7 and slot 16 gives
					// 17, which match no case, so nothing more appears.
					currentImage++;
					switch (currentImage) {
					case 1:
						views.iv_stylist_works1.setVisibility(View.VISIBLE);
						break;
					case 2:
						views.iv_stylist_works2.setVisibility(View.VISIBLE);
						break;
					case 3:
						views.iv_stylist_works3.setVisibility(View.VISIBLE);
						break;
					case 4:
						views.iv_stylist_works4.setVisibility(View.VISIBLE);
						break;
					case 5:
						views.iv_stylist_works5.setVisibility(View.VISIBLE);
						break;
					case 6:
						views.iv_stylist_works6.setVisibility(View.VISIBLE);
						break;
					case 11:
						views.iv_stylist_provide_works1.setVisibility(View.VISIBLE);
						break;
					case 12:
						views.iv_stylist_provide_works2.setVisibility(View.VISIBLE);
						break;
					case 13:
						views.iv_stylist_provide_works3.setVisibility(View.VISIBLE);
						break;
					case 14:
						views.iv_stylist_provide_works4.setVisibility(View.VISIBLE);
						break;
					case 15:
						views.iv_stylist_provide_works5.setVisibility(View.VISIBLE);
						break;
					case 16:
						views.iv_stylist_provide_works6.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					toastMgr.display(msg, Toast.LENGTH_SHORT);
				} else {
					toastMgr.display(msg, Toast.LENGTH_SHORT);
				}

				break;

			// Key 4 does not check status; data.gold is shown as plain text, which checkInputInfo
			// later parses.
			case 4: // 查询金币信息
				JSONObject data = jsonObject.getJSONObject("data");
				String gold = data.getString("gold");
				views.txt_gold.setText(gold);
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure on an upload reply is reported as an unsupported file; on the other
			// keys it is reported as a network problem.
			if (key == 2) {
				toastMgr.display("您选择的文件格式不支持", Toast.LENGTH_SHORT);
			} else {
				toastMgr.display("网络异常", Toast.LENGTH_SHORT);
			}

		}
	}

	/**
	 * Transport failure for any key: closes both progress dialogs and shows either the upload
	 * failure or a general network message.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		int key = entry.getKey();
		dialogHelper.stopProgressDialog();
		if (proDialog != null) {
			proDialog.dismiss();
		}
		System.out.println("err" + entry.toString());
		if (key == 2) {
			toastMgr.display("图片上传失败", Toast.LENGTH_SHORT);
		} else {
			toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		getParent().startActivityForResult(intent, PIC_EDIT_REQUEST_DATA);
	}

	/**
	 * Handles results of the activities started on the parent. Only RESULT_OK is processed, so
	 * cancelled pickers change nothing.
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// Map result for the offer form (code 10). Longitude and latitude default to 0 when
			// missing. Coordinates and city go into fields shared with the need form, so Add sends
			// whichever pick happened last on either form.
			case 10:
				if (data != null) {
					String adress = data.getStringExtra("address");
					maplng = String.valueOf(data.getDoubleExtra("longitude", 0));
					maplat = String.valueOf(data.getDoubleExtra("latitude", 0));
					city_name = data.getStringExtra("city");
					// The map row replaces the address button only when the returned address is
					// not empty.
					if (!"".equals(adress)) {
						views.layout_editText_03_provide.setVisibility(View.GONE);
						views.map_layout_provide.setVisibility(View.VISIBLE);
						views.txt_map_provide.setText(adress);

					}
				} else {
					toastMgr.display("地址获取失败", Toast.LENGTH_LONG);
				}
				break;
			// Map result for the need form (code 2), handled the same way.
			case 2:
				if (data != null) {
					String adress = data.getStringExtra("address");
					maplng = String.valueOf(data.getDoubleExtra("longitude", 0));
					maplat = String.valueOf(data.getDoubleExtra("latitude", 0));
					city_name = data.getStringExtra("city");
					if (!"".equals(adress)) {
						views.layout_editText_02_need.setVisibility(View.GONE);
						views.map_layout_need.setVisibility(View.VISIBLE);
						views.txt_map_need.setText(adress);

					}
				} else {
					toastMgr.display("地址获取失败", Toast.LENGTH_LONG);
				}
				break;
			case CAMERA_REQUEST_DATA:
				// Rebuilds the path the camera was told to write and passes 300 and 500 as width
				// and height limits to PersonCenterActivity. The scaled copy is saved and
				// uploaded, and filePath ends up pointing at that copy.
				filePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName;
				double maxLengthW = 300;
				double maxLengthH = 500;
				Bitmap bitmap = PersonCenterActivity.getBitmapFromUrl(filePath, maxLengthW, maxLengthH);
				filePath = PersonCenterActivity.saveScalePhoto(bitmap);
				UploadImage(new File(filePath));
				break;

			case PIC_EDIT_REQUEST_DATA:
				// Uploading an edited image uses filePath from the earlier pick; an empty or null
				// path shows a toast and closes the dialog instead.
				proDialog = ProgressDialog.show(this, null, "正在上传图片请稍候");
				if (!"".equals(filePath) && filePath != null) {
					UploadImage(new File(filePath));
				} else {
					toastMgr.display("图片添加上传失败", Toast.LENGTH_SHORT);
					if (proDialog != null) {
						proDialog.dismiss();
					}
				}
				break;

			case PHOTO_PICKED_REQUEST_DATA:
				// Gallery result: the URI is turned into a file path, then scaled, saved and
				// uploaded in the same way as a camera photo.
				Uri uri = data.getData();
				filePath = getImagePathFromUri(uri);
				double maxLengthW0 = 300;
				double maxLengthH0 = 500;
				Bitmap bitmap0 = PersonCenterActivity.getBitmapFromUrl(filePath, maxLengthW0, maxLengthH0);
				filePath = PersonCenterActivity.saveScalePhoto(bitmap0);
				UploadImage(new File(filePath));
				break;
			// Return from the payment screen: publishes with the current field values.
			case AlipayActivity.RETURN_FB: // 提交服务
				dialogHelper.startProgressDialog(15);
				Add(type, item_id, String.valueOf(App.getLoginUser().getUserid()), name, adress, city_name, maplng,
						maplat, cost_type, paymente, pay_amount, serve_time, number, phone, phone_status, relname,
						relname_status, gender, note, attachmentid, offer_time);
				break;

			}
		}
	}

	public String getImagePathFromUri(Uri fileUrl) {
		String fileName = null;
		if (fileUrl != null) {
			if (fileUrl.getScheme().compareTo("content") == 0) {
				Cursor cursor = this.getContentResolver().query(fileUrl, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					fileName = cursor.getString(column_index);
					if (!fileName.startsWith("/storage") && !fileName.startsWith("/mnt")) {
						fileName = "/mnt" + fileName;
					}
					cursor.close();
				}
			} else if (fileUrl.getScheme().compareTo("file") == 0) {
				fileName = fileUrl.toString().replace("file://", "");
				// For file URIs, everything before /sdcard is dropped unless the path is already
				// under /storage.
				int index = (fileName.indexOf("/sdcard"));
				if (index != -1 && !fileName.startsWith("/storage")) {
					fileName = (fileName.substring(index));
				}
				if (!fileName.startsWith("/mnt") && !fileName.startsWith("/storage")) {
					fileName = "/mnt" + fileName;
				}
			}
		}
		return fileName;
	}

	/**
	 * Collects attachment ids across uploads, each followed by a comma. clearSb makes the next
	 * upload start a new list after a reset.
	 */
	StringBuffer sb;
	boolean clearSb = false;

	/**
	 * Appends the id plus a comma and stores the text without its last comma. Example: ids 17 then
	 * 23 give sb "17,23," and attachmentid "17,23".
	 */
	public void addAttachmentId(String attachmentId) {
		if (sb == null || clearSb) {
			sb = new StringBuffer();
			clearSb = false;
		}
		sb.append(attachmentId + ",");
		String ids = sb.toString();
		attachmentid = ids.substring(0, ids.length() - 1);
	}

	/**
	 * Built once; confirm opens the payment screen with the current pay_amount, and cancel just
	 * closes the dialog.
	 */
	private void showChargeDialog() {
		if (mdialog == null) {
			mdialog = new MDialog(this);
			mdialog.setCancelable(false);
			mdialog.setTitle(R.string.fb_dialog_txt);
			mdialog.setMessage(R.string.fb_gold_no);
			mdialog.setLeftButton(R.string.confirm, true, new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(FbActivity3.this, AlipayActivity.class);
					intent.putExtra("gold", pay_amount);
					startActivity(intent);
					mdialog.dismiss();
				}
			});
			mdialog.setRightButton(R.string.common_cancel, false, new android.view.View.OnClickListener() {
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
		}
		mdialog.show();
	}

	/**
	 *  显示支付酬金对话框
	 */
	private void showAlipayDialog(String gold) {
		// Built again on every call. It asks for the payment password for the given gold amount
		// and has links to set or recover the password; submitting a non-empty password calls
		// ThemePayment with it and mony.
		apdialog = new MDialog(this);
		apdialog.setCancelable(false);
		apdialog.setTitle("支付酬金:你的主题需要支付" + gold + "的金币");

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_alipay, null);

		final EditText editText_alipay = (EditText) view.findViewById(R.id.editext_alipay);
		View st_password = view.findViewById(R.id.st_password);
		View forget_password = view.findViewById(R.id.forget_password);

		st_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FbActivity3.this, SetPasswordActivity.class));
			}
		});
		forget_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FbActivity3.this, ForgetPwdActivity.class);
				intent.putExtra("TAG", "1");
				startActivity(intent);
			}
		});

		apdialog.setView(view);
		// mony is kept in a field so the key 1 reply can show the same amount in the success
		// dialog.
		mony = gold;
		apdialog.setLeftButton("提交", true, new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (!"".equals(editText_alipay.getText().toString().trim())) {
					pws = editText_alipay.getText().toString().trim();
					ThemePayment(pws, mony);
					apdialog.dismiss();
				} else {
					toastMgr.display("支付密码不能为空", Toast.LENGTH_LONG);
				}
			}
		});
		apdialog.setRightButton("取消", false, new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				apdialog.dismiss();
			}
		});
		apdialog.show();

	}

	/**
	 *  支付酬金成功dialog
	 */
	private void showAlipayOkDialog(String mony) {
		// Built on the first call only, with its message text set at that time. Its button
		// re-reads the need form and runs checkInputInfo again, so publishing goes through the
		// normal validation.
		if (apOkdialog == null) {
			apOkdialog = new MDialog(this);
			apOkdialog.setCancelable(false);
			apOkdialog.setTitle(R.string.da_txt_title2);
			apOkdialog.setMessage("您的" + mony + "枚金币已提交，信息将稍后显示，请注意查看。");
			apOkdialog.setLeftButton(R.string.sp_txt_title4, true, new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// Reads the need form's text fields the same way the submit branch does for
					// type "need".
					name = views.editText_01.getText().toString().trim();
					adress = views.txt_map_need.getText().toString().trim();
					pay_amount = views.editText_03.getText().toString().trim();
					if (views.editText_04.getText().length() == 0) {
						phone = views.txt_phone_need.getText().toString().trim();
					} else {
						phone = views.editText_04.getText().toString().trim();
					}
					note = views.editText_05.getText().toString().trim();
					checkInputInfo(item_name, name, adress, cost_type, paymente, pay_amount, serve_time, number, phone,
							phone_status, relname, relname_status, gender, note, attachmentid, offer_time);
					apOkdialog.dismiss();
				}
			});
		}
		apOkdialog.show();

	}

	/**
	 * 提示错误dialog
	 */
	private void showErrorDialog() {
		// Built once; one button opens the password-setting screen, and the other reopens the pay
		// dialog with the fixed amount "100".
		if (errordialog == null) {
			errordialog = new MDialog(this);
			errordialog.setCancelable(false);
			errordialog.setTitle(R.string.da_txt_title2);
			errordialog.setMessage(R.string.da_txt_title);
			errordialog.setLeftButton(R.string.da_txt_setpassword, true, new android.view.View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(FbActivity3.this, SetPasswordActivity.class));
					errordialog.dismiss();
				}
			});
			errordialog.setRightButton(R.string.da_txt_setting, true, new android.view.View.OnClickListener() {
				public void onClick(View v) {
					showAlipayDialog("100");
					errordialog.dismiss();
				}
			});
		}
		errordialog.show();

	}

	/**
	 * 
	 * 提示发布成功或者失败
	 */
	private void showFbDialog(int nameID, final int status) {
		// A new dialog every time; on failure it shows msg from the server. After a success, a
		// face-to-face entry goes straight to the release list and resets the need form, and any
		// other success opens showOKDialog with okMessage. After a failure the button only closes
		// the dialog.
		fbdialog = new MDialog(this);
		fbdialog.setCancelable(false);
		fbdialog.setTitle(R.string.da_txt_title2);
		if (status == 1) {
			fbdialog.setMessage("发布失败:" + msg);
		} else if (status == 0) {
			fbdialog.setMessage(nameID);
		}
		fbdialog.setLeftButton(R.string.sp_txt_title4, true, new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// isFace2Face is cleared here so the next entry starts without it.
				if (isFace2Face && status == 0) {// 当面交易
					startActivity(new Intent(FbActivity3.this, MyReleaseActivity.class));
					initNeed();
					isFace2Face = false;
					fbdialog.dismiss();
				} else {
					if (status == 0) {
						if (okMessage == 0) {
							// 弹出成功dialog
							showOKDialog(0);
						} else if (okMessage == 1) {
							showOKDialog(1);
						}
					}
					fbdialog.dismiss();
				}

			}
		});
		fbdialog.show();
	}

	// 发布成功dialog
	private void showOKDialog(int message) {
		// Created once, but the message is set on every call from message and showGold. Its button
		// opens MyReleaseActivity and resets the form that matches type.
		if (okdialog == null) {
			okdialog = new MDialog(this);
			okdialog.setCancelable(false);
			okdialog.setTitle(R.string.da_txt_title2);
			okdialog.setLeftButton(R.string.sp_txt_title4, true, new android.view.View.OnClickListener() {
				public void onClick(View v) {
					if (type.equals("need")) {
						startActivity(new Intent(FbActivity3.this, MyReleaseActivity.class));
						initNeed();
					} else if (type.equals("offer")) {
						startActivity(new Intent(FbActivity3.this, MyReleaseActivity.class));
						initProvide();
					}

					okdialog.dismiss();
				}
			});
		}
		if (message == 0) {
			okdialog.setMessage("您的主题已成功发布，同时平台会冻结" + showGold + "金币用于该主题信息的线上执行。");
		} else if (message == 1) {
			okdialog.setMessage("您的主题已成功发布,该主题信息会在线上执行。");
		}
		okdialog.show();
	}

	// 清空用户发布的需求信息
	private void initNeed() {
		// Reset after a need publish. It refreshes the gold label, clears images and inputs,
		// restores the fee and payment buttons to their starting state, empties every shared field
		// and marks the id list to be started over. hideImageBtn plus currentImage = 0 leave only
		// the first slot visible.
		getGold();// 查询一遍金钱
		views.iv_stylist_works1.setImageBitmap(null);
		views.iv_stylist_works2.setImageBitmap(null);
		views.iv_stylist_works3.setImageBitmap(null);
		views.iv_stylist_works4.setImageBitmap(null);
		views.iv_stylist_works5.setImageBitmap(null);
		views.iv_stylist_works6.setImageBitmap(null);

		views.btn_select.setText(R.string.pi_txt_selectbtn);// btn_select
		views.editText_01.setText("");
		views.txt_map_need.setText("");
		views.map_layout_need.setVisibility(View.GONE);

		views.layout_editText_02_need.setVisibility(View.VISIBLE);

		views.rg_fee_qingke.setEnabled(false);
		views.rg_fee_aa.setEnabled(false);
		views.rg_fee_qingke.setTextColor(Color.parseColor("#C3C5C7"));
		views.rg_fee_aa.setTextColor(Color.parseColor("#C3C5C7"));

		views.rg_alipayonline.setEnabled(true);
		views.rg_alipay.setEnabled(true);
		views.rg_alipayonline.setTextColor(Color.parseColor("#5A5A5A"));
		views.rg_alipay.setTextColor(Color.parseColor("#5A5A5A"));
		views.editText_03.setText("");
		views.rg_fee.clearCheck();
		views.rg_alipaymode.clearCheck();
		views.rg_sex.clearCheck();

		views.need_time.setText(R.string.pi_txt_timeselect);
		views.need_number.setText(R.string.pi_txt_numselect);

		views.txt_phone_need.setVisibility(View.VISIBLE);
		views.editText_04.setText("");
		views.editText_04.setVisibility(View.GONE);
		views.revise_phone_need.setVisibility(View.VISIBLE);

		views.editText_05.setText("");

		views.btn_select.setText("请选择信息分类");

		isNeedPay = false;
		item_id = "";
		item_name = "";
		name = "";
		adress = "";
		city_name = "";
		maplng = "";
		maplat = "";
		cost_type = "";
		paymente = "";
		pay_amount = "";
		serve_time = "";
		number = "";
		phone = "";
		phone_status = "";
		relname = "";
		relname_status = "";
		gender = "";
		note = "";
		attachmentid = "";
		offer_time = "";
		// The next addAttachmentId starts a new id list instead of adding to the one just
		// published.
		clearSb = true;
		hideImageBtn();
		currentImage = 0;
	}

	private void initProvide() {
		// Same reset for the offer form. The shared fields are cleared exactly as in initNeed, so
		// any values entered on the need form are lost as well.
		getGold();// 查询一遍金钱
		iv_stylist_provide_works1.setImageBitmap(null);
		views.iv_stylist_provide_works2.setImageBitmap(null);
		views.iv_stylist_provide_works3.setImageBitmap(null);
		views.iv_stylist_provide_works4.setImageBitmap(null);
		views.iv_stylist_provide_works5.setImageBitmap(null);
		views.iv_stylist_provide_works6.setImageBitmap(null);

		views.editText_06.setText("");
		views.editText_07.setText("");

		views.layout_editText_03_provide.setVisibility(View.VISIBLE);

		views.txt_map_provide.setText("");
		views.map_layout_provide.setVisibility(View.GONE);

		views.editText_09.setText("");
		views.editText_10.setText("");
		views.editText_11.setText("");
		views.txt_phone_provide.setVisibility(View.VISIBLE);
		views.editText_12.setText("");
		views.editText_12.setVisibility(View.GONE);
		views.revise_phone_provide.setVisibility(View.VISIBLE);
		views.rg_name.clearCheck();
		views.rg_phone.clearCheck();
		views.rg_sex_provide.clearCheck();
		views.editText_13.setText("");
		views.btn_select.setText("请选择信息分类");

		isNeedPay = false;
		item_id = "";
		item_name = "";
		name = "";
		adress = "";
		city_name = "";
		maplng = "";
		maplat = "";
		cost_type = "";
		paymente = "";
		pay_amount = "";
		serve_time = "";
		number = "";
		phone = "";
		phone_status = "";
		relname = "";
		relname_status = "";
		gender = "";
		note = "";
		attachmentid = "";
		offer_time = "";
		clearSb = true;
		hideImageBtn();
		currentImage = 0;
	}

	class Views {
		// 我需要
		@InjectBinder(listeners = { OnClick.class }, method = "headClick")
		Button btn_select;
		LinearLayout need, provide;
		EditText editText_01;// 输入服务名称
		TextView txt_map_need;// 选择地址
		LinearLayout map_layout_need;
		RadioGroup rg_fee, rg_alipaymode;
		RadioButton rg_fee_qingke, rg_fee_aa, rg_alipayonline, rg_alipay;
		EditText editText_03;// 输入酬金金额
		RadioGroup rg_sex;
		RadioButton rg_sex_men, rg_sex_lady, rg_sex_no;
		ImageView iv_stylist_works1, iv_stylist_works2, iv_stylist_works3, iv_stylist_works4, iv_stylist_works5,
				iv_stylist_works6;
		TextView txt_recharge_need;// 充值按钮
		LinearLayout layout_fee;// 期望酬金布局
		/**
		 * showPrevious and showNext flip between its first child (need) and its last child
		 * (offer).
		 */
		ViewFlipper mPager;
		LinearLayout layout_select_num, layout_select_time;
		TextView need_number, need_time;// 需要数量
		LinearLayout layout_editText_02_need; // 输入地址布局
		TextView txt_phone_need, revise_phone_need; // 更改电话按钮
		EditText editText_04;// 用户手机号
		EditText editText_05;// 输入详情文字
		ImageView image_need, image_provide;
		GridView image_grid_need, image_grid_provide;

		// 我提供
		EditText editText_06;// 输入服务名称
		EditText editText_07;// 输入服务时间
		LinearLayout layout_editText_03_provide; // 判断使用浏览地址布局是否可见
		TextView txt_map_provide;// 选择地址
		LinearLayout map_layout_provide;
		EditText editText_09;// 输入酬金金额
		EditText editText_10;// 输入酬金金额其他情况下
		EditText editText_11;// 输入联系人
		TextView txt_phone_provide, revise_phone_provide;// 手机号码
		EditText editText_12;
		RadioGroup rg_phone;// 是否显示手机号码
		RadioButton rg_phone_show, rg_phone_no;
		RadioGroup rg_name;// 是否显示联系人
		RadioButton rg_name_show, rg_name_no;
		RadioGroup rg_sex_provide;// 性别
		RadioButton rg_sex_provide_men, rg_sex_provide_lady, rg_sex_provide_no;
		EditText editText_13;// 输入详情文字
		/**
		 * Also serves as the balance store: getGold's reply writes it and checkInputInfo parses
		 * it.
		 */
		TextView txt_gold;

		ImageView iv_stylist_provide_works1, iv_stylist_provide_works2, iv_stylist_provide_works3,
				iv_stylist_provide_works4, iv_stylist_provide_works5, iv_stylist_provide_works6;

	}

	/**
	 * Only logs; nothing is saved when the screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("============onPause");
	}

}
