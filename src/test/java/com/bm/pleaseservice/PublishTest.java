/*
 * Robolectric tests of publishing a theme through the 发布 tab's need and offer forms, paying from
 * gold on AlipayActivity, and managing releases on MyReleaseActivity, all against ServerTestCase's
 * server. publishTab logs in, sets gold and a pay password on the stored user, builds MainActivity
 * and returns the form's activity once the gold shows. Helpers then fill fields, turn picker
 * wheels and fake geocoder and GPS results. Started activities never launch by themselves, so each
 * is built from its captured intent and its result is handed to main through receiveResult. Tests
 * check toasts, form fields and the server's stored themes, users and gold details.
 */
package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bm.pleaseservice.activity.AlipayActivity;
import com.bm.pleaseservice.activity.GaoDeMapActivity;
import com.bm.pleaseservice.activity.MainActivity;
import com.bm.pleaseservice.activity.MyChargeActivity;
import com.bm.pleaseservice.activity.MyReleaseActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.entity.list.ItemAllEntityList;
import com.bm.pleaseservice.entity.list.ItemOfferEntityList;
import com.bm.pleaseservice.fragment.NeedFragment;
import com.bm.pleaseservice.view.DialogPickerThree;


@RunWith(RobolectricTestRunner.class)
public class PublishTest extends ServerTestCase {

	/**
	 * Source of the started-activity queue, the geocoder shadow and the location service.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by publishTab or by the release test. nextForResult, confirmMap and takePhoto all read
	 * or feed results through it.
	 */
	private Activity main;

	/** Logs in a user with the given gold and pay password "123456", opens MainActivity and its 发布 tab. */
	private Activity publishTab(String gold) throws Exception {
		logIn("13800000008", "小发");
		// The gold and pay password go on the first stored user, so the gold passed in is exactly
		// what the form must later show.
		server.users.get(0).put("gold", gold).put("pay_password", "123456");
		// Built from the intent that login left on the application's start queue.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Both static item lists must be filled before the tab opens, because the tests pick
		// categories by their shown labels.
		waitFor(() -> ItemAllEntityList.itemlist.size() > 0 && ItemOfferEntityList.itemOfferlist.size() > 0);
		main.findViewById(R.id.rb_fabu).performClick();
		ShadowLooper.idleMainLooper();
		TabHost tabs = main.findViewById(R.id.my_tabhost);
		// The form's Activity is reached as the context of btn_select in the tab's current view.
		Activity fb = (Activity) tabs.getCurrentView().findViewById(R.id.btn_select).getContext();
		// The gold label matching the exact string put on the server shows that the form has
		// loaded this user.
		waitFor(() -> gold.equals(text(fb, R.id.txt_gold)));
		return fb;
	}


	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Clicks the visible view showing this text in the latest dialog. */
	private static void press(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = find(d.getWindow().getDecorView(), label);
		// Fails with the label as its message if no visible TextView shows it or the dialog is
		// closed. Idling after the click runs work the click posted.
		assertTrue(label, v != null && d.isShowing());
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View find(View v, String label) {
		// Only visible TextViews match, so hidden views with the same text are skipped. Buttons
		// are TextViews and match too.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Turns the latest dialog's picker wheel to the value shown as label, then presses 确定. */
	private static void pick(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		NumberPicker wheel = (NumberPicker) ((ViewGroup) d.findViewById(R.id.dialog_picker)).getChildAt(0);
		// The wheel's value is the label's index among its displayed values, so the choice depends
		// on the order the dialog lists them in.
		wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(label));
		press("确定");
	}

	private IntentForResult nextForResult() {
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private void geocoder(Address... found) {
		// Every later lookup through the app's geocoder returns these addresses, whatever location
		// is asked about.
		shadowOf(LocationManagerProxy.getGeocoder(app)).setFromLocation(Arrays.asList(found));
	}

	private static Address address(String city, String line, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		a.setAdminArea(city);
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	private void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to registered listeners, and idling the looper runs what
		// they post.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the map in pick mode from the form's address row and returns it with its first fix. */
	private GaoDeMapActivity openMap(Activity fb, int row, int request) {
		return openMap(fb, row, request, address("上海市", "上海市黄浦区南京东路1号", 31.24, 121.48));
	}

	private GaoDeMapActivity openMap(Activity fb, int row, int request, Address here) {
		fb.findViewById(row).performClick();
		// Pick mode is the extra activity "1". The request code depends on the row: 2 for the need
		// address and 10 for the offer address.
		IntentForResult pick = nextForResult();
		assertEquals(request, pick.requestCode);
		assertEquals("1", pick.intent.getStringExtra("activity"));
		// The geocoder is set before the map is built, so the first fix resolves to here.
		geocoder(here);
		GaoDeMapActivity map = Robolectric.buildActivity(GaoDeMapActivity.class, pick.intent).setup().get();
		// The fix is always 31.24, 121.48. The address shown comes from the geocoder, not from
		// these coordinates.
		fix(31.24, 121.48);
		return map;
	}

	/** Presses 确定 on the map and hands its result to the form through MainActivity. */
	private void confirmMap(GaoDeMapActivity map) {
		map.findViewById(R.id.tv_ok).performClick();
		// tv_ok must finish the map. Its result code and intent are then delivered to main, which
		// fills the form's address row.
		assertTrue(map.isFinishing());
		shadowOf(main).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	/** Takes a photo for the given cell with the camera: the test writes the picture where the form asked. */
	private void takePhoto(Activity fb, int cell) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // host: the device has its SD card
		fb.findViewById(cell).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photograph).performClick();
		IntentForResult camera = nextForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The form names a file in EXTRA_OUTPUT. The test writes a 40x30 JPEG there before
		// returning RESULT_OK, so the form finds a picture to upload.
		File out = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The upload counts as done when the server holds one attachment and the toast reads 成功.
		// Each test takes one photo at most, so size 1 holds.
		waitFor(() -> server.attachments.size() == 1 && "成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The six-box pay password screen the form opened: types the digits and submits. */
	private AlipayActivity pay(IntentForResult started, String digits) {
		// The form starts the pay screen with request code 26.
		assertEquals(26, started.requestCode);
		AlipayActivity pay = Robolectric.buildActivity(AlipayActivity.class, started.intent).setup().get();
		// Focus starts on the first box. Each digit goes into whichever box holds focus, so the
		// screen must move focus on after every digit.
		pay.findViewById(R.id.editText_o1).requestFocus();
		for (char c : digits.toCharArray()) {
			// host: Robolectric's getCurrentFocus() does not follow the focus the boxes pass on
			View box = pay.getWindow().getDecorView().findFocus();
			shadowOf(pay).setCurrentFocus(box);
			((EditText) box).setText(String.valueOf(c));
		}
		// Submits the digits. The activity is returned so the caller can wait for it to finish or
		// for its toast.
		pay.findViewById(R.id.tv_right_btn).performClick();
		return pay;
	}

	/** Fills the need form with everything it checks, the address from the map's fix. */
	private void fillNeed(Activity fb, int payment, Address here) {
		// Fills the fields in the order the form checks them. The payment argument picks the gold
		// or face-to-face radio, and the address is taken from here through the map.
		fb.findViewById(R.id.btn_select).performClick();
		pick("家政");
		type(fb, R.id.editText_01, "修水管");
		confirmMap(openMap(fb, R.id.layout_editText_02_need, 2, here));
		fb.findViewById(R.id.layout_select_time).performClick();
		// Accepting the time dialog unchanged keeps its initial time.
		press("确定");
		fb.findViewById(R.id.layout_select_num).performClick();
		pick("2");
		fb.findViewById(payment).performClick();
		type(fb, R.id.editText_03, "50");
		fb.findViewById(R.id.rg_sex_no).performClick();
	}

	/** Whether an activity of this class was started since the last look. */
	private boolean started(Class<?> c) {
		boolean found = false;
		// Drains the whole start queue, so a second call only sees activities started after the
		// first.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			found |= c.getName().equals(i.getComponent().getClassName());
		}
		return found;
	}

	private void submitShows(Activity fb, String toast) {
		fb.findViewById(R.id.tv_right_btn).performClick();
		// The toast is read without waiting, because these checks answer on the click itself.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishNeedPaidFromGold() throws Exception {
		Activity fb = publishTab("200.00");
		fb.findViewById(R.id.btn_select).performClick();
		pick("家政");
		assertEquals("家政", text(fb, R.id.btn_select));
		type(fb, R.id.editText_01, "修水管");

		GaoDeMapActivity map = openMap(fb, R.id.layout_editText_02_need, 2);
		// The geocoder is replaced after the first fix, so searching 延安路 returns two Hangzhou
		// addresses. Row 1 is the one chosen.
		geocoder(address("杭州市", "杭州市西湖区湖滨路2号", 30.26, 120.16), address("杭州市", "杭州市上城区延安路3号", 30.25, 120.17));
		type(map, R.id.et_address, "延安路");
		map.findViewById(R.id.iv_ok).performClick();
		ListView rows = map.findViewById(R.id.lv_address);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// The row is built from the adapter and clicked, which copies its address line into
		// et_address.
		rows.getAdapter().getView(1, null, rows).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("杭州市上城区延安路3号", text(map, R.id.et_address));
		confirmMap(map);
		assertEquals("杭州市上城区延安路3号", text(fb, R.id.txt_map_need));

		fb.findViewById(R.id.layout_select_time).performClick();
		press("确定");
		// The shown time is kept because the server's serve_time is that time with :00 appended.
		String time = text(fb, R.id.need_time);
		fb.findViewById(R.id.layout_select_num).performClick();
		pick("3");
		fb.findViewById(R.id.rg_alipayonline).performClick();
		type(fb, R.id.editText_03, "50");
		fb.findViewById(R.id.rg_sex_men).performClick();
		fb.findViewById(R.id.revise_phone_need).performClick();
		// The contact phone is changed to 13900000001, and the theme's phone field must then hold
		// it.
		type(fb, R.id.editText_04, "13900000001");
		takePhoto(fb, R.id.iv_stylist_works1);
		// Adding one photo reveals the second photo cell.
		assertEquals(View.VISIBLE, fb.findViewById(R.id.iv_stylist_works2).getVisibility());

		fb.findViewById(R.id.tv_right_btn).performClick();
		IntentForResult started = nextForResult();
		// The amount reaches the pay screen as the gold extra, exactly as typed.
		assertEquals("50", started.intent.getStringExtra("gold"));
		AlipayActivity pay = pay(started, "123456");
		waitFor(() -> pay.isFinishing());
		JSONObject u = server.users.get(0);
		// Gold drops from 200.00 to 150.00 and a -50.00 detail is recorded, both before the form
		// receives the result.
		assertEquals("150.00", u.getString("gold"));
		assertEquals("-50.00", server.goldDetails.get(0).getString("value"));
		shadowOf(main).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		// The theme only exists after the pay result reaches main. The first 确定 closes the success
		// dialog, and the second leads to MyReleaseActivity.
		waitFor(() -> server.themes.size() == 1 && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布成功") != null);
		press("确定");
		press("确定");
		assertEquals(MyReleaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The form is cleared after publishing, and its gold label reloads to 150.00.
		assertEquals("", text(fb, R.id.editText_01));
		assertEquals("", text(fb, R.id.txt_map_need));
		waitFor(() -> "150.00".equals(text(fb, R.id.txt_gold)));

		JSONObject t = server.themes.get(0);
		assertEquals("need", t.getString("type"));
		// Picking 家政 sent item_id 3 here.
		assertEquals("3", t.getString("item_id"));
		assertEquals("修水管", t.getString("name"));
		assertEquals("杭州市", t.getString("city_name"));
		assertEquals(30.25, t.getDouble("maplat"), 1e-9);
		assertEquals(120.17, t.getDouble("maplng"), 1e-9);
		assertEquals(time + ":00", t.getString("serve_time"));
		assertEquals("3", t.getString("number"));
		// Paying from gold is stored as payment 0, and rg_sex_men is stored as gender 1.
		assertEquals("0", t.getString("payment"));
		assertEquals("50", t.getString("pay_amount"));
		assertEquals("1", t.getString("gender"));
		assertEquals("13900000001", t.getString("phone"));
		assertEquals("0", t.getString("publish_status"));
		assertEquals("小发", t.getJSONObject("user_info").getString("nickname"));
		assertTrue(t.getJSONArray("imgs").getJSONObject(0).getString("image").startsWith("http://localhost:" + server.port() + "/upload/"));
	}

	@Test
	public void publishOffer() throws Exception {
		Activity fb = publishTab("0.00");
		// provide switches to the offer form, whose fields have their own ids.
		fb.findViewById(R.id.provide).performClick();
		fb.findViewById(R.id.btn_select).performClick();
		pick("家教");
		type(fb, R.id.editText_06, "高中数学辅导");
		type(fb, R.id.editText_07, "每周末下午");
		GaoDeMapActivity map = openMap(fb, R.id.layout_editText_03_provide, 10);
		geocoder(address("上海市", "上海市徐汇区漕溪北路8号", 31.19, 121.43));
		// A map tap looks up the tapped point through the geocoder, and the wait covers that
		// lookup.
		map.onMapClick(new LatLng(31.19, 121.43));
		waitFor(() -> "上海市徐汇区漕溪北路8号".equals(text(map, R.id.et_address)));
		confirmMap(map);
		assertEquals("上海市徐汇区漕溪北路8号", text(fb, R.id.txt_map_provide));
		type(fb, R.id.editText_09, "30");
		type(fb, R.id.editText_11, "李老师");
		fb.findViewById(R.id.rg_name_show).performClick();
		fb.findViewById(R.id.rg_phone_no).performClick();
		fb.findViewById(R.id.rg_sex_provide_lady).performClick();
		takePhoto(fb, R.id.iv_stylist_provide_works1);

		fb.findViewById(R.id.tv_right_btn).performClick();
		waitFor(() -> server.themes.size() == 1 && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布成功") != null);
		press("确定");
		press("确定");
		assertEquals(MyReleaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", text(fb, R.id.editText_06));
		JSONObject t = server.themes.get(0);
		assertEquals("offer", t.getString("type"));
		// Picking 家教 on the offer form sent item_id 102.
		assertEquals("102", t.getString("item_id"));
		assertEquals("高中数学辅导", t.getString("name"));
		assertEquals("每周末下午", t.getString("offer_time"));
		assertEquals("上海市", t.getString("city_name"));
		assertEquals(31.19, t.getDouble("maplat"), 1e-9);
		assertEquals("30", t.getString("pay_amount"));
		assertEquals("李老师", t.getString("relname"));
		// rg_name_show gives relname_status 1 and rg_phone_no gives phone_status 0. No phone was
		// entered, so the login phone is sent, and rg_sex_provide_lady gives gender 2.
		assertEquals("1", t.getString("relname_status"));
		assertEquals("0", t.getString("phone_status"));
		assertEquals("13800000008", t.getString("phone"));
		assertEquals("2", t.getString("gender"));
		assertEquals(1, t.getJSONArray("imgs").length());
	}

	@Test
	public void goldBalanceOnFormLinksToRecharge() throws Exception {
		Activity fb = publishTab("88.50");
		// Tapping the recharge link beside the gold balance starts MyChargeActivity.
		fb.findViewById(R.id.txt_recharge_need).performClick();
		assertEquals(MyChargeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void needFormAddsAPhotoPickedFromTheGallery() throws Exception {
		// NeedFragment runs in a plain FragmentActivity, without MainActivity.
		// executePendingTransactions makes its view exist before findViewById is called.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NeedFragment need = new NeedFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, need).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		GridView grid = need.getView().findViewById(R.id.image_grid_need);
		// A click on cell 0 of the fresh grid starts the gallery picker.
		grid.performItemClick(null, 0, 0);
		IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = File.createTempFile("picked", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// After the picked file comes back, the grid's count rises from 1 to 2.
		assertEquals(2, grid.getAdapter().getCount());
	}

	private static View row(ListView lv, int position) {
		// Builds a detached row straight from the adapter, so off-screen positions need no
		// scrolling or layout.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void myReleasesWithNoneSaySo() throws Exception {
		logIn("13800000010", "小空");
		// Reset so that the toast waited for is this page's and not an earlier one.
		ShadowToast.reset();
		Robolectric.buildActivity(MyReleaseActivity.class).setup();
		// A GPS fix is delivered after the activity is built, and the test then waits for the
		// empty-list toast.
		fix(31.24, 121.48);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您没有发布主题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myReleasesCancelAndEditReward() throws Exception {
		String me = logIn("13800000008", "小发");
		String other = call("Cas", "Register", "phone", "13800000009", "password", "secret1", "nickname", "小王", "gender", "2")
				.getJSONObject("data").getString("userid");
		// The picker's second listed date at 10:00 is used as every theme's serve_time.
		String time = DialogPickerThree.getDates().get(1) + " 10:00";
		for (int i = 1; i <= 9; i++) {
			call("Theme", "Add", "type", "need", "item_id", "3", "user_id", me, "name", "主题" + i, "adress", "南京东路" + i + "号",
					"city_name", "上海市", "maplng", "121.48", "maplat", "31.24", "gender", "0", "payment", "0", "pay_amount", "20",
					"serve_time", time, "number", "2");
		}
		for (String lv : new String[] { "1", "2" }) {
			// Two comments on me, with com_lv 1 and 2. The header then reads 50%, one of the two
			// counting as good.
			call("Theme", "AddComment", "type", "1", "theme_id", "1", "user_id", other, "parent_id", me, "user_type", "person",
					"content", "评价", "com_lv", lv);
		}
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.rb_wo).performClick();
		ShadowLooper.idleMainLooper();
		TabHost tabs = main.findViewById(R.id.my_tabhost);
		tabs.getCurrentView().findViewById(R.id.ll_my_release).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MyReleaseActivity.class.getName(), open.getComponent().getClassName());

		MyReleaseActivity releases = Robolectric.buildActivity(MyReleaseActivity.class, open).setup().get();
		fix(31.24, 121.48);
		ListView lv = releases.findViewById(R.id.lv_release_msg_list);
		// One header row plus the first 8 themes. A footer refresh then brings in the ninth.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + 8);
		assertEquals("总体好评度   50%", ((TextView) row(lv, 0).findViewById(R.id.tv_my_regis_header)).getText().toString());
		releases.onFooterRefresh(releases.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> lv.getAdapter().getCount() == 1 + 9);

		// Cancelling row 1, the first theme, sets server theme 0's publish_status to 1. The list
		// reloads to 8 rows, and that row shows 已取消发布 with its buttons hidden.
		row(lv, 1).findViewById(R.id.tv_cancel_release).performClick();
		press("确定");
		waitFor(() -> "1".equals(server.themes.get(0).optString("publish_status")) && lv.getAdapter().getCount() == 1 + 8
				&& "已取消发布".equals(((TextView) row(lv, 1).findViewById(R.id.tv_status)).getText().toString()));
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.ll_btn).getVisibility());

		// Changing row 2's reward to 80 updates server theme 1 and the row's reward text.
		row(lv, 2).findViewById(R.id.tv_update_release).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.my_regis_editext)).setText("80");
		press("确认");
		waitFor(() -> "80".equals(server.themes.get(1).optString("pay_amount")) && lv.getAdapter().getCount() == 1 + 8
				&& "酬金: 80".equals(((TextView) row(lv, 2).findViewById(R.id.tv_gold_reward)).getText().toString()));

		// Row n holds theme id n, so row 3 opens ThemeDetailsActivity with theme_id 3 and TAG 0.
		lv.performItemClick(row(lv, 3), 3, 3);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(ThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("theme_id"));
		assertEquals("0", details.getStringExtra("TAG"));

		server.themes.clear(); // all gone elsewhere: a pull-down empties the list
		// With every theme gone, a pull-down leaves only the header row.
		releases.onHeaderRefresh(releases.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> "您没有发布主题".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void needFormChecksShowTheirMessageAndPublishNothing() throws Exception {
		Activity fb = publishTab("100");
		// Each submit shows the first failing check and publishes nothing.
		submitShows(fb, "请选择信息分类");
		fb.findViewById(R.id.btn_select).performClick();
		pick("家政");
		submitShows(fb, "请填写主题名称");
		type(fb, R.id.editText_01, "修水管");
		submitShows(fb, "请选择服务地址");

		GaoDeMapActivity map = openMap(fb, R.id.layout_editText_02_need, 2);
		MapView mapView = map.findViewById(R.id.map);
		// onMarkerClick returns false for a marker added to the map.
		assertFalse(map.onMarkerClick(mapView.getMap().addMarker(new MarkerOptions().position(new LatLng(31.24, 121.48)))));
		map.findViewById(R.id.tv_cancel).performClick();
		assertTrue(map.isFinishing());
		// The cancelled map's result leaves the address row empty, and the latest toast still
		// reads 请选择服务地址.
		shadowOf(main).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("请选择服务地址", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(fb, R.id.txt_map_need));
		confirmMap(openMap(fb, R.id.layout_editText_02_need, 2));

		submitShows(fb, "请选择付款方式");
		fb.findViewById(R.id.rg_alipayonline).performClick();
		submitShows(fb, "请填写酬金");
		type(fb, R.id.editText_03, "500");
		// 500 is more than the 100 gold set by publishTab, so the amount check fails.
		submitShows(fb, "输入酬金不能大于当前金币");
		type(fb, R.id.editText_03, "50");
		submitShows(fb, "请选择服务时间");
		fb.findViewById(R.id.layout_select_time).performClick();
		press("确定");
		submitShows(fb, "请选择人数");
		fb.findViewById(R.id.layout_select_num).performClick();
		pick("2");
		submitShows(fb, "请选择性别要求");
		fb.findViewById(R.id.revise_phone_need).performClick();
		// A five-digit phone fails the phone-number check.
		type(fb, R.id.editText_04, "12345");
		submitShows(fb, "请输入正确的手机号码");
		// No pay screen and no stored theme show that every check stopped the submit.
		assertFalse(started(AlipayActivity.class));
		assertTrue(server.themes.isEmpty());
	}

	@Test
	public void wrongPayPasswordOrTooLittleGoldShowsServerMessageAndPublishesNothing() throws Exception {
		Activity fb = publishTab("100.00");
		fillNeed(fb, R.id.rg_alipayonline, address("上海市", "上海市黄浦区南京东路1号", 31.24, 121.48));
		fb.findViewById(R.id.tv_right_btn).performClick();
		IntentForResult started = nextForResult();
		AlipayActivity pay = pay(started, "654321");
		// A wrong password brings the server's message as a toast and keeps the pay screen open.
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());

		// With gold cut to 10.00, below the 50 asked, the same started intent now fails with 金币不足.
		server.users.get(0).put("gold", "10.00");
		AlipayActivity again = pay(started, "123456");
		waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
		// Backing out hands main the pay screen's result. Gold stays at 10.00, no detail is
		// recorded and no theme is stored.
		again.onBackPressed();
		shadowOf(main).receiveResult(started.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("10.00", server.users.get(0).getString("gold"));
		assertTrue(server.goldDetails.isEmpty());
		assertTrue(server.themes.isEmpty());
	}

	@Test
	public void faceToFacePublishRefusedByServerStaysOnTheForm() throws Exception {
		Activity fb = publishTab("0.00");
		// The null city leaves city_name out of the request. Face-to-face payment skips the pay
		// screen, and the server's refusal appears in a dialog.
		fillNeed(fb, R.id.rg_alipay, address(null, "东海海域", 30.5, 123.0));
		fb.findViewById(R.id.tv_right_btn).performClick();
		waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布失败:缺少参数 city_name") != null);
		press("确定");
		assertFalse(started(MyReleaseActivity.class));
		// After the refusal, no MyReleaseActivity is started and the form keeps what was typed.
		assertEquals("修水管", text(fb, R.id.editText_01));
		assertEquals("东海海域", text(fb, R.id.txt_map_need));
		assertTrue(server.themes.isEmpty());
	}

	@Test
	public void serverChangesOnlyTheOwnersThemeAndTakesOnlyPaidGold() throws Exception {
		// The users are registered directly, without logIn, so the calls below refer to them as
		// user_id 1 and 2.
		call("Cas", "Register", "phone", "13800000008", "password", "secret1", "nickname", "小发", "gender", "1");
		call("Cas", "Register", "phone", "13800000009", "password", "secret1", "nickname", "小王", "gender", "2");
		call("Theme", "Add", "type", "need", "item_id", "3", "user_id", "1", "name", "修水管", "adress", "南京东路1号",
				"city_name", "上海市", "maplng", "121.48", "maplat", "31.24", "gender", "0", "payment", "1", "pay_amount", "20");
		// User 2 may not change user 1's theme, and a zero amount is refused. The stored theme
		// keeps publish_status 0 and pay_amount 20.
		assertEquals("只能修改自己发布的主题", call("Theme", "UpPublishStatus", "theme_id", "1", "user_id", "2", "publish_status", "1").getString("msg"));
		assertEquals("只能修改自己发布的主题", call("Theme", "UpPayAmount", "theme_id", "1", "user_id", "2", "pay_amount", "5").getString("msg"));
		assertEquals("金额必须大于零", call("Theme", "UpPayAmount", "theme_id", "1", "user_id", "1", "pay_amount", "0").getString("msg"));
		JSONObject t = server.themes.get(0);
		assertEquals("0", t.getString("publish_status"));
		assertEquals("20", t.getString("pay_amount"));

		JSONObject u = server.users.get(0).put("gold", "100.00");
		// Payment is refused while no pay password is set, and a negative amount is refused once
		// one is set. Gold stays at 100.00 and no detail is added.
		assertEquals("您还没有设置支付密码", call("Cas", "ThemePayment", "userid", "1", "pay_password", "123456", "gold", "5").getString("msg"));
		u.put("pay_password", "123456");
		assertEquals("金额必须大于零", call("Cas", "ThemePayment", "userid", "1", "pay_password", "123456", "gold", "-5").getString("msg"));
		assertEquals("100.00", u.getString("gold"));
		assertTrue(server.goldDetails.isEmpty());
	}
}
