/*
 * End-to-end browsing tests for the need and offer lists, search and the map, run against the
 * server that `ServerTestCase` provides. Each test calls `start` first: it seeds users and themes
 * through `call`, opens `MainActivity` and feeds it a location fix. The test then reads whichever
 * activity is hosted in the current tab, through `pager` and `list`. The helpers `sort`, `city`
 * and `pick` drive dialogs the way a finger would. `assertTitles` and `waitFor` poll until
 * asynchronous replies have reached the adapters. Theme ids come from the server in creation
 * order, so the seeding order in `start` fixes the ids 1 to 7 that the tests assert.
 */
package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bm.pleaseservice.activity.GaoDeMapActivity;
import com.bm.pleaseservice.activity.MainActivity;
import com.bm.pleaseservice.activity.NoResultActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.adapter.TabPageIndicatorAdapter;
import com.bm.pleaseservice.entity.MessageEntity;
import com.bm.pleaseservice.fragment.AllFragment;
import com.bm.pleaseservice.fragment.OfferAllFragment;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.SaveCityUtil;
import com.bm.pleaseservice.view.PullToRefreshView;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ServerTestCase {

	/**
	 * Shared by the geocoder shadow, the location service and the preferences that `start` and the
	 * assertions read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by `start`; the theme owner `other` never matches the logged-in user `me`, which is what
	 * lets only `me`'s row show the reward editor.
	 */
	private String me, other;
	private Activity main;

	/**
	 * Posts `Theme/Add` with a fixed gender, cost type and payment. The address is the city name
	 * plus a fixed street, and the method returns the server's `theme_id`. Offers pass empty time
	 * and number strings.
	 */
	private String theme(String user, String type, String item, String name, String city, double lng, double lat,
			String pay, String time, String number) throws Exception {
		return call("Theme", "Add", "type", type, "item_id", item, "user_id", user, "name", name, "adress", city + "中山路1号",
				"city_name", city, "maplng", "" + lng, "maplat", "" + lat, "gender", "0", "pay_amount", pay, "cost_type", "0",
				"payment", "0", "serve_time", time, "number", number).getJSONObject("data").getString("theme_id");
	}

	/**
	 * Logs in; themes in two categories and two cities, mine among them; opens MainActivity, whose
	 * fix (121.47, 31.23 in 上海市) comes after the first list has been asked for.
	 */
	private TabHost start() throws Exception {
		// Pre-stores the city the splash screen would have saved, because the header's city and
		// the first requests rely on it.
		SaveCityUtil.save(app, "上海市"); // as the splash screen leaves it
		me = logIn("13800000001", "小王");
		other = call("Cas", "Register", "phone", "13800000002", "password", "secret1", "nickname", "小张", "gender", "2")
				.getJSONObject("data").getString("userid");
		// Seeding order fixes the ids: 1 看电影, 2 打网球, 3 我的聚餐, 4 北京吃烤鸭, 5 数学家教, 6 陪练羽毛球, 7 北京陪练. The
		// detail intents below assert these ids.
		theme(other, "need", "1", "陪我看电影", "上海市", 121.48, 31.23, "50", "2026-12-18 10:00", "2");
		theme(other, "need", "2", "一起打网球", "上海市", 121.60, 31.23, "80", "2026-12-19 10:00", "5");
		theme(me, "need", "1", "我的聚餐", "上海市", 121.51, 31.23, "20", "2026-12-20 10:00", "3");
		theme(other, "need", "1", "北京吃烤鸭", "北京市", 116.40, 39.90, "60", "2026-12-21 10:00", "1");
		theme(other, "offer", "102", "数学家教", "上海市", 121.50, 31.30, "100", "", "");
		theme(other, "offer", "101", "陪练羽毛球", "上海市", 121.47, 31.24, "30", "", "");
		theme(other, "offer", "101", "北京陪练", "北京市", 116.41, 39.91, "40", "", "");
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("上海");
		address.setLocality("上海市");
		// The shadow geocoder answers any reverse lookup with this Shanghai address, so the coming
		// fix resolves to the city already saved.
		shadowOf(LocationManagerProxy.getGeocoder(app)).setFromLocation(Arrays.asList(address));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the first list before sending the fix, so the first request is made without a
		// location, as the doc comment describes.
		waitFor(() -> list(pager((TabHost) main.findViewById(R.id.my_tabhost))) != null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The app stores the fix as a string in the `SysApplication` preferences. Waiting for
		// "31.23" guarantees later distance sorts use this fix.
		waitFor(() -> "31.23".equals(app.getSharedPreferences("SysApplication", Context.MODE_PRIVATE).getString("Latitude", "")));
		return main.findViewById(R.id.my_tabhost);
	}

	private static ViewPager pager(TabHost tabs) {
		// The tab host shows one hosted activity at a time; its `pager` view belongs to whichever
		// tab is current.
		return tabs.getCurrentView().findViewById(R.id.pager);
	}

	/** The list of the pager's current category page, once it is there. */
	private static ListView list(ViewPager pager) {
		if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
			return null;
		}
		// `FragmentPagerAdapter.getItem` is asked for the current page's fragment. Its view is
		// null until the fragment has been created, so callers poll until the list appears.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return page == null ? null : (ListView) page.findViewById(R.id.lv_dangpu);
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// A null adapter yields an empty list rather than an exception, so a poll can keep
		// retrying before data arrives.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(R.id.txt_title_name)).getText().toString());
		}
		return out;
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row with a null `convertView`, so the row reflects the adapter's current
		// data and not a recycled view.
		return list.getAdapter().getView(i, null, list);
	}

	private static void assertTitles(ListView list, String... expected) {
		try {
			// Polls until the titles match. If `waitFor` gives up with an `AssertionError`, the
			// exact comparison reruns to report expected against actual titles.
			waitFor(() -> titles(list).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), titles(list));
		}
	}

	/** Turns a picker's wheel to the value as a finger does. */
	private static void pick(NumberPicker picker, String value) {
		// The value is the index in the displayed values, which assumes the picker's minimum is 0.
		// A label that is missing gives index -1.
		int old = picker.getValue(), i = Arrays.asList(picker.getDisplayedValues()).indexOf(value);
		picker.setValue(i);
		// `NumberPicker.setValue` does not notify the listener, so the listener is called by hand,
		// with the old and new index as a user's scroll would deliver them.
		if (shadowOf(picker).getOnValueChangeListener() != null) {
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, i);
		}
	}

	private static boolean click(View v, String text) {
		// Clicks the first visible text view, in depth-first order, whose text matches exactly; it
		// returns false when no such view exists.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the header's sort icon, turns the picker to the label and confirms. */
	private static NumberPicker sort(Activity tab, String label) {
		tab.findViewById(R.id.iv_screen).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's `dialog_picker` holds the `NumberPicker` as its first child.
		NumberPicker picker = (NumberPicker) ((ViewGroup) dialog.findViewById(R.id.dialog_picker)).getChildAt(0);
		pick(picker, label);
		click(dialog.getWindow().getDecorView(), "确定");
		return picker;
	}

	/** Taps the header's city, picks the province and city and confirms. */
	private static void city(Activity tab, String province, String city) {
		tab.findViewById(R.id.tv_left_title).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup picker = dialog.findViewById(R.id.citypicker);
		// Province goes first, because turning it changes which cities the second wheel offers.
		pick((NumberPicker) picker.getChildAt(0), province);
		pick((NumberPicker) picker.getChildAt(1), city);
		click(dialog.getWindow().getDecorView(), "确定");
	}

	private Intent opened(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// A tab's activity may have its start request recorded on its parent `TabHost` activity,
		// so the parent is checked when the child has none.
		if (next == null && from.getParent() != null) {
			next = shadowOf(from.getParent()).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	@Test
	public void needThemesByCategoryCityAndSort() throws Exception {
		TabHost tabs = start();
		ViewPager pager = pager(tabs);
		Activity dp = (Activity) pager.getContext();
		assertEquals("上海市", ((TextView) dp.findViewById(R.id.tv_left_title)).getText().toString());
		// With no sort picked, the Shanghai needs come newest first (ids 3, 2, 1), and the Beijing
		// theme is filtered out by city.
		assertTitles(list(pager), "我的聚餐", "一起打网球", "陪我看电影");
		dp.findViewById(R.id.imageView).performClick();
		// The map icon hands over every listed theme, here 3, as the `msg` extra.
		assertEquals(3, opened(dp).getParcelableArrayListExtra("msg").size());
		NumberPicker sorts = sort(dp, "距离");
		// Distance from the fix at 121.47: 看电影 is 0.01° away, 我的聚餐 0.04° and 打网球 0.13°.
		assertTitles(list(pager), "陪我看电影", "我的聚餐", "一起打网球");
		assertEquals(Arrays.asList("距离", "酬金", "时间", "报名人数"), Arrays.asList(sorts.getDisplayedValues()));
		// 0.01° of longitude at latitude 31.23 is roughly 950 m, shown as 951M.
		assertEquals("951M", ((TextView) row(list(pager), 0).findViewById(R.id.txt_location)).getText().toString());
		sort(dp, "酬金");
		// By reward, highest first: 80, 50, 20.
		assertTitles(list(pager), "一起打网球", "陪我看电影", "我的聚餐");
		sort(dp, "报名人数");
		// By head count, highest first: 5, 3, 2.
		assertTitles(list(pager), "一起打网球", "我的聚餐", "陪我看电影");

		pager.setCurrentItem(1); // 约会
		waitFor(() -> list(pager) != null);
		// Page 1 holds item 1 only, so the tennis theme (item 2) drops out.
		assertTitles(list(pager), "我的聚餐", "陪我看电影");
		city(dp, "北京", "北京市");
		assertTitles(list(pager), "北京吃烤鸭");
		assertEquals("北京市", ((TextView) dp.findViewById(R.id.tv_left_title)).getText().toString());
		// The chosen city is also saved, so other tabs and later launches start from it.
		assertEquals("北京市", SaveCityUtil.get(app));

		list(pager).performItemClick(null, 0, 0);
		Intent details = opened(dp);
		assertEquals(ThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The Beijing theme was the fourth created. `TAG` "0" marks a need, while offers below
		// carry "1".
		assertEquals("4", details.getStringExtra("theme_id"));
		assertEquals("0", details.getStringExtra("TAG"));
	}

	@Test
	public void myOwnNeedRowChangesItsReward() throws Exception {
		TabHost tabs = start();
		ListView list = list(pager(tabs));
		assertTitles(list, "我的聚餐", "一起打网球", "陪我看电影");
		// The reward editor is visible only on the user's own row; the row at position 1 belongs
		// to the other user.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.image_commission).getVisibility());
		row(list, 0).findViewById(R.id.image_commission).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editext_report)).setText("九十九");
		click(dialog.getWindow().getDecorView(), "确定修改");
		// Non-numeric text is refused locally with a toast, before any request is sent.
		assertEquals("金额必须大于零", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.editext_report)).setText("99");
		click(dialog.getWindow().getDecorView(), "确定修改");
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("酬金: 99  我请客", ((TextView) row(list, 0).findViewById(R.id.txt_cost_type)).getText().toString());
		// Confirms the server itself stored the new amount, not only the row text.
		assertEquals("99", call("Theme", "GetListByWhere", "user_id", me).getJSONObject("data").getJSONObject("content")
				.getJSONArray("data").getJSONObject(0).getString("pay_amount"));
	}

	@Test
	public void offerThemesByCategoryCityAndSort() throws Exception {
		TabHost tabs = start();
		theme(other, "offer", "102", "北京家教", "北京市", 116.42, 39.92, "90", "", "");
		// The city is picked on the needs tab; the offers tab is expected to start from that city
		// too.
		city((Activity) pager(tabs).getContext(), "北京", "北京市"); // picked on 当铺
		main.findViewById(R.id.rb_fujin).performClick();
		waitFor(() -> list(pager(tabs)) != null);
		ViewPager pager = pager(tabs);
		Activity nearBy = (Activity) pager.getContext();
		assertEquals("北京市", ((TextView) nearBy.findViewById(R.id.tv_left_title)).getText().toString());
		// Beijing offers, ids 7 then 8; this test adds 8 as 北京家教.
		assertTitles(list(pager), "北京陪练", "北京家教");
		sort(nearBy, "酬金");
		// By reward: 90 before 40.
		assertTitles(list(pager), "北京家教", "北京陪练");
		city(nearBy, "上海", "上海市");
		assertTitles(list(pager), "数学家教", "陪练羽毛球");
		sort(nearBy, "距离");
		// 陪练羽毛球 sits 0.01° north of the fix, which is nearer than 数学家教 at 0.03°/0.07°.
		assertTitles(list(pager), "陪练羽毛球", "数学家教");

		pager.setCurrentItem(1); // 陪练
		waitFor(() -> list(pager) != null);
		assertTitles(list(pager), "陪练羽毛球");
		city(nearBy, "北京", "北京市");
		assertTitles(list(pager), "北京陪练");

		list(pager).performItemClick(null, 0, 0);
		Intent details = opened(nearBy);
		assertEquals(ThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("7", details.getStringExtra("theme_id"));
		assertEquals("1", details.getStringExtra("TAG"));

		// Thirty more item-101 Beijing offers make 31 in all, one more than a page holds.
		for (int i = 1; i <= 30; i++) {
			theme(other, "offer", "101", "北京陪练" + i, "北京市", 116.41, 39.91, "40", "", "");
		}
		ListView training = list(pager);
		PullToRefreshView pull = (PullToRefreshView) training.getParent();
		OfferAllFragment page = (OfferAllFragment) ((TabPageIndicatorAdapter<?>) pager.getAdapter()).getItem(1);
		page.onHeaderRefresh(pull);
		// A header refresh reloads the first page, 30 rows; the footer refresh then adds the 31st.
		waitFor(() -> training.getAdapter().getCount() == 30);
		page.onFooterRefresh(pull);
		waitFor(() -> training.getAdapter().getCount() == 31);
		pager.setCurrentItem(0);
		// Leaving and returning to the page resets it to page 1, so the next footer pull asks for
		// page 2 again.
		pager.setCurrentItem(1); // back on 陪练: its first page again
		waitFor(() -> training.getAdapter().getCount() == 30);
		page.onFooterRefresh(pull);
		waitFor(() -> training.getAdapter().getCount() == 31);
		city(nearBy, "上海", "上海市"); // another city starts at its first page
		// Changing city likewise restarts at page 1; Shanghai has one item-101 offer.
		assertTitles(training, "陪练羽毛球");
	}

	@Test
	public void searchByKeywordAndCategory() throws Exception {
		TabHost tabs = start();
		Activity dp = (Activity) pager(tabs).getContext();
		dp.findViewById(R.id.iv_search).performClick();
		Intent intent = opened(dp);
		assertEquals(NoResultActivity.class.getName(), intent.getComponent().getClassName());
		Activity search = Robolectric.buildActivity(NoResultActivity.class, intent).setup().get();
		ListView results = search.findViewById(R.id.list_search);
		((EditText) search.findViewById(R.id.iv_search_edit)).setText("陪");
		search.findViewById(R.id.iv_search_bg).performClick();
		// Keyword search spans both kinds and all cities, in creation order: ids 1, 6, 7.
		assertTitles(results, "陪我看电影", "陪练羽毛球", "北京陪练");
		search.findViewById(R.id.imageView).performClick();
		List<String> tags = new ArrayList<String>();
		for (MessageEntity m : opened(search).<MessageEntity>getParcelableArrayListExtra("msg")) {
			// Content plus `TAG` pairs each result with its kind: 0 for a need, 1 for an offer.
			tags.add(m.getContent() + m.getTAG());
		}
		assertEquals(Arrays.asList("陪我看电影0", "陪练羽毛球1", "北京陪练1"), tags);
		results.performItemClick(null, 1, 0);
		Intent details = opened(search);
		assertEquals("6", details.getStringExtra("theme_id"));
		assertEquals("1", details.getStringExtra("TAG"));

		search.findViewById(R.id.tv_left_title).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup picker = dialog.findViewById(R.id.dialog_picker_two);
		pick((NumberPicker) picker.getChildAt(0), "需要");
		pick((NumberPicker) picker.getChildAt(1), "运动");
		click(dialog.getWindow().getDecorView(), "确定");
		// The two-wheel picker filters by kind and category; the only item-2 need is the tennis
		// theme.
		assertTitles(results, "一起打网球");
		((EditText) search.findViewById(R.id.iv_search_edit)).setText("潜水");
		search.findViewById(R.id.iv_search_bg).performClick();
		waitFor(() -> "搜索不到该类信息".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no hits empties the list and echoes the keyword in the no-result view.
		assertEquals(0, results.getAdapter().getCount());
		assertEquals("潜水", ((TextView) search.findViewById(R.id.tv_no_result_search_content)).getText().toString());

		// A fresh search screen from the same intent, so the category grid starts without the
		// earlier filter.
		search = Robolectric.buildActivity(NoResultActivity.class, intent).setup().get();
		((GridView) search.findViewById(R.id.grid_need)).performItemClick(null, 0, 0); // 约会
		assertTitles((ListView) search.findViewById(R.id.list_search), "陪我看电影", "我的聚餐", "北京吃烤鸭");
	}

	@Test
	public void mapShowsOneMarkerPerListedThemeAndOpensItsDetails() throws Exception {
		TabHost tabs = start();
		main.findViewById(R.id.rb_fujin).performClick();
		waitFor(() -> list(pager(tabs)) != null);
		assertTitles(list(pager(tabs)), "数学家教", "陪练羽毛球");
		Activity nearBy = (Activity) pager(tabs).getContext();
		nearBy.findViewById(R.id.imageView).performClick();
		Intent intent = opened(nearBy);
		assertEquals(GaoDeMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("0", intent.getStringExtra("activity"));
		GaoDeMapActivity map = Robolectric.buildActivity(GaoDeMapActivity.class, intent).setup().get();
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Zooming out to level 4 brings every marker onto the screen, so `getMapScreenMarkers`
		// returns them all.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(4)); // zoomed out, as with two fingers
		List<String> snippets = new ArrayList<String>();
		Marker badminton = null;
		for (Marker m : aMap.getMapScreenMarkers()) {
			snippets.add(m.getSnippet());
			badminton = "陪练羽毛球".equals(m.getSnippet()) ? m : badminton;
		}
		// Drops the user's own-position marker, whose snippet is "me" or null, so only theme
		// markers remain.
		snippets.removeAll(Arrays.asList("me", null)); // the user's own position
		assertEquals(Arrays.asList("数学家教", "陪练羽毛球"), snippets);
		map.onMarkerClick(badminton);
		Intent details = opened(map);
		assertEquals(ThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("6", details.getStringExtra("theme_id"));
		assertEquals("1", details.getStringExtra("TAG"));
		// A marker that matches no theme, placed at the user's own spot, is not consumed by the
		// click handler.
		assertFalse(map.onMarkerClick(aMap.addMarker(new MarkerOptions().position(new LatLng(31.23, 121.47))))); // own position
	}

	@Test
	public void listsPageEmptyResultsSaySoAndAFailedFirstReplyIsReported() throws Exception {
		TabHost tabs = start();
		for (int i = 1; i <= 31; i++) {
			// Item-3 needs, each with a serve time that grows with i. There are 31 of them, so
			// page 2 holds exactly one row.
			theme(other, "need", "3", "家政服务" + i, "上海市", 121.47, 31.23, "10", "2026-12-" + (10 + i / 10) + " 1" + i % 10 + ":00", "1");
		}
		ViewPager pager = pager(tabs);
		pager.setCurrentItem(3); // 家政
		waitFor(() -> list(pager) != null);
		ListView list = list(pager);
		waitFor(() -> list.getAdapter().getCount() == 30);
		AllFragment housework = (AllFragment) ((TabPageIndicatorAdapter<?>) pager.getAdapter()).getItem(3);
		String url = Md5Tools.url;
		// Rewriting the path to `/down` makes the next request fail. The original URL is kept and
		// put back right after the failure toast, since `Md5Tools.url` is static and shared.
		Md5Tools.url = url.replace("/api", "/down");
		housework.onFooterRefresh((PullToRefreshView) list.getParent()); // fails: the next pull asks for page 2 again
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		Md5Tools.url = url;
		housework.onFooterRefresh((PullToRefreshView) list.getParent());
		waitFor(() -> list.getAdapter().getCount() == 31);
		// The one row on page 2 is the first one created.
		assertEquals("家政服务1", titles(list).get(30));
		housework.onFooterRefresh((PullToRefreshView) list.getParent());
		// A pull past the last page toasts and leaves the 31 rows as they were.
		waitFor(() -> "已经到底了,亲......".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(31, list.getAdapter().getCount());
		pager.setCurrentItem(2);
		pager.setCurrentItem(3);
		waitFor(() -> list.getAdapter().getCount() == 30);
		// After the tab round trip, page 1 is reloaded, not appended; the 30 distinct titles prove
		// no duplicates.
		assertEquals(30, new java.util.HashSet<String>(titles(list)).size());
		housework.onFooterRefresh((PullToRefreshView) list.getParent());
		waitFor(() -> list.getAdapter().getCount() == 31);
		Activity dp = (Activity) pager.getContext();
		sort(dp, "酬金"); // another order starts at the first page
		waitFor(() -> list.getAdapter().getCount() == 30);

		pager.setCurrentItem(4); // 维修: nothing
		waitFor(() -> "搜索不到该类信息".equals(ShadowToast.getTextOfLatestToast()));
		// Category 4 has no themes; the empty reply toasts and leaves an empty adapter.
		assertEquals(0, list(pager).getAdapter().getCount());

		theme(other, "need", "5", "帮我取快递", "上海市", 121.47, 31.23, "5", "2026-12-30 10:00", "1");
		Md5Tools.url = url.replace("/api", "/down");
		// The server is unreachable only for the first request of page 5. The header refresh after
		// the URL is restored must still load it.
		pager.setCurrentItem(5); // 跑腿, its first reply fails
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		Md5Tools.url = url;
		((AllFragment) ((TabPageIndicatorAdapter<?>) pager.getAdapter()).getItem(5))
				.onHeaderRefresh((PullToRefreshView) list(pager).getParent());
		assertTitles(list(pager), "帮我取快递");

		dp.findViewById(R.id.iv_search).performClick();
		Activity search = Robolectric.buildActivity(NoResultActivity.class, opened(dp)).setup().get();
		ListView results = search.findViewById(R.id.list_search);
		((EditText) search.findViewById(R.id.iv_search_edit)).setText("家政");
		search.findViewById(R.id.iv_search_bg).performClick();
		// Search pages hold 8 rows, so 31 matches arrive 8 at a time.
		waitFor(() -> results.getAdapter().getCount() == 8);
		((PullToRefreshView.OnFooterRefreshListener) search).onFooterRefresh((PullToRefreshView) results.getParent());
		waitFor(() -> results.getAdapter().getCount() == 16);
		// Search results run in creation order, so index 8 is the ninth theme created.
		assertEquals("家政服务9", titles(results).get(8));
		((EditText) search.findViewById(R.id.iv_search_edit)).setText("快递");
		search.findViewById(R.id.iv_search_bg).performClick();
		// A new keyword replaces the 16 paged rows rather than appending to them.
		assertTitles(results, "帮我取快递");
	}
}
