package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;
import com.bm.pleaseservice.activity.AlipayActivity;
import com.bm.pleaseservice.activity.GaoDeMapActivity;
import com.bm.pleaseservice.activity.MainActivity;
import com.bm.pleaseservice.activity.MyChargeActivity;
import com.bm.pleaseservice.activity.MyReleaseActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.entity.list.ItemAllEntityList;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublishTest extends ServerTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity main;

	/** Logs in a user with the given gold and pay password "123456", opens MainActivity and its 发布 tab. */
	private Activity publishTab(String gold) throws Exception {
		logIn("13800000008", "小发");
		list("users").get(0).put("gold", gold).put("pay_password", "123456");
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		waitFor(() -> ItemAllEntityList.itemlist.size() > 0);
		main.findViewById(R.id.rb_fabu).performClick();
		ShadowLooper.idleMainLooper();
		TabHost tabs = main.findViewById(R.id.my_tabhost);
		Activity fb = (Activity) tabs.getCurrentView().findViewById(R.id.btn_select).getContext();
		// host set-up: Robolectric's getParent() ignores the parent LocalActivityManager gave the tab
		shadowOf(fb).setParent(main);
		waitFor(() -> gold.equals(text(fb, R.id.txt_gold)));
		return fb;
	}

	/** The server's state, as the stand-in holds it (its fields are package-private). */
	@SuppressWarnings("unchecked")
	private List<JSONObject> list(String field) {
		return (List<JSONObject>) held(field);
	}

	private int attachments() {
		return ((Map<?, ?>) held("attachments")).size();
	}

	private Object held(String field) {
		try {
			Field f = StubServer.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(server);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
		assertTrue(label, v != null && d.isShowing());
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View find(View v, String label) {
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
		wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(label));
		press("确定");
	}

	private IntentForResult nextForResult() {
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private void geocoder(Address... found) {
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
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the map in pick mode from the form's address row and returns it with its first fix. */
	private GaoDeMapActivity openMap(Activity fb, int row, int request) {
		fb.findViewById(row).performClick();
		IntentForResult pick = nextForResult();
		assertEquals(request, pick.requestCode);
		assertEquals("1", pick.intent.getStringExtra("activity"));
		geocoder(address("上海市", "上海市黄浦区南京东路1号", 31.24, 121.48));
		GaoDeMapActivity map = Robolectric.buildActivity(GaoDeMapActivity.class, pick.intent).setup().get();
		fix(31.24, 121.48);
		return map;
	}

	/** Presses 确定 on the map and hands its result to the form through MainActivity. */
	private void confirmMap(GaoDeMapActivity map) {
		map.findViewById(R.id.tv_ok).performClick();
		assertTrue(map.isFinishing());
		shadowOf(main).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	/** Takes a photo for the given cell with the camera: the test writes the picture where the form asked. */
	private void takePhoto(Activity fb, int cell, int uploadsBefore) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		fb.findViewById(cell).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photograph).performClick();
		IntentForResult camera = nextForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File out = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(() -> attachments() > uploadsBefore && "成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The six-box pay password screen the form opened: types the digits and submits. */
	private AlipayActivity pay(IntentForResult started, String digits) {
		assertEquals(26, started.requestCode);
		AlipayActivity pay = Robolectric.buildActivity(AlipayActivity.class, started.intent).setup().get();
		pay.findViewById(R.id.editText_o1).requestFocus();
		for (char c : digits.toCharArray()) {
			// host: Robolectric's getCurrentFocus() does not follow the focus the boxes pass on
			View box = pay.getWindow().getDecorView().findFocus();
			shadowOf(pay).setCurrentFocus(box);
			((EditText) box).setText(String.valueOf(c));
		}
		pay.findViewById(R.id.tv_right_btn).performClick();
		return pay;
	}

	@Test
	public void publishNeedPaidFromGold() throws Exception {
		Activity fb = publishTab("200.00");
		fb.findViewById(R.id.btn_select).performClick();
		pick("家政");
		assertEquals("家政", text(fb, R.id.btn_select));
		type(fb, R.id.editText_01, "修水管");

		GaoDeMapActivity map = openMap(fb, R.id.layout_editText_02_need, 2);
		geocoder(address("杭州市", "杭州市西湖区湖滨路2号", 30.26, 120.16), address("杭州市", "杭州市上城区延安路3号", 30.25, 120.17));
		type(map, R.id.et_address, "延安路");
		map.findViewById(R.id.iv_ok).performClick();
		ListView rows = map.findViewById(R.id.lv_address);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		rows.getAdapter().getView(1, null, rows).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("杭州市上城区延安路3号", text(map, R.id.et_address));
		confirmMap(map);
		assertEquals("杭州市上城区延安路3号", text(fb, R.id.txt_map_need));

		fb.findViewById(R.id.layout_select_time).performClick();
		press("确定");
		String time = text(fb, R.id.need_time);
		fb.findViewById(R.id.layout_select_num).performClick();
		pick("3");
		fb.findViewById(R.id.rg_alipayonline).performClick();
		type(fb, R.id.editText_03, "50");
		fb.findViewById(R.id.rg_sex_men).performClick();
		fb.findViewById(R.id.revise_phone_need).performClick();
		type(fb, R.id.editText_04, "13900000001");
		takePhoto(fb, R.id.iv_stylist_works1, 0);
		assertEquals(View.VISIBLE, fb.findViewById(R.id.iv_stylist_works2).getVisibility());

		fb.findViewById(R.id.tv_right_btn).performClick();
		IntentForResult started = nextForResult();
		assertEquals("50", started.intent.getStringExtra("gold"));
		AlipayActivity pay = pay(started, "123456");
		waitFor(() -> pay.isFinishing());
		JSONObject u = list("users").get(0);
		assertEquals("150.00", u.getString("gold"));
		assertEquals("-50.00", list("goldDetails").get(0).getString("value"));
		shadowOf(main).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		waitFor(() -> list("themes").size() == 1 && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布成功") != null);
		press("确定");
		press("确定");
		assertEquals(MyReleaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", text(fb, R.id.editText_01));
		assertEquals("", text(fb, R.id.txt_map_need));

		JSONObject t = list("themes").get(0);
		assertEquals("need", t.getString("type"));
		assertEquals("3", t.getString("item_id"));
		assertEquals("修水管", t.getString("name"));
		assertEquals("杭州市", t.getString("city_name"));
		assertEquals(30.25, t.getDouble("maplat"), 1e-9);
		assertEquals(120.17, t.getDouble("maplng"), 1e-9);
		assertEquals(time + ":00", t.getString("serve_time"));
		assertEquals("3", t.getString("number"));
		assertEquals("0", t.getString("payment"));
		assertEquals("50", t.getString("pay_amount"));
		assertEquals("1", t.getString("gender"));
		assertEquals("13900000001", t.getString("phone"));
		assertEquals("0", t.getString("publish_status"));
		assertEquals("小发", t.getJSONObject("user_info").getString("nickname"));
		assertTrue(t.getJSONArray("imgs").getJSONObject(0).getString("image").startsWith("http://localhost:" + server.port() + "/upload/"));
	}
}
