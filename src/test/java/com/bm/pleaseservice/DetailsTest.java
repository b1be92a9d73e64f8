/*
 * Tests for the theme details screen and the screens reachable from it: chat, photos, comments,
 * collecting, reporting, sign-up and another user's profile. The server comes from
 * `ServerTestCase`. Each test starts with `publishAndLogIn`, which seeds an owner's need with two
 * photos and two comments through `call` and logs the viewer in. The screens are then built from
 * the intents they start. `waitFor` and `toast` poll until replies arrive, and assertions check
 * both the views and the server's stored rows (`server.themes`, `applies`, `reports`, and so on).
 */
package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.pleaseservice.activity.ApplyActivity;
import com.bm.pleaseservice.activity.AttendedActivity;
import com.bm.pleaseservice.activity.ChatActivity;
import com.bm.pleaseservice.activity.PersonDetailActivity;
import com.bm.pleaseservice.activity.ReleaseActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.utils.Md5Tools;


@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends ServerTestCase {

	private static final String VIEWER_PHONE = "13900000003";
	/**
	 * Filled by `publishAndLogIn`; `owner` is registered first, so it is `server.users.get(0)`,
	 * and the published theme is `server.themes.get(0)`.
	 */
	private String owner, commenter, viewer, themeId;

	/** 老王 publishes a need with two photos; 小张 and 老王 comment on it; 小李 logs in. */
	private void publishAndLogIn() throws Exception {
		owner = register("13900000001", "老王");
		themeId = publish(owner, "周末陪跑", "100", "2", photo("1"), photo("2"));
		commenter = register("13900000002", "小张");
		// Two comments: the commenter's question, then the owner's reply. The screen lists them
		// newest first.
		call("Theme", "AddComment", "type", "0", "content", "几点集合？", "user_id", commenter, "theme_id", themeId);
		call("Theme", "AddComment", "type", "0", "content", "早上九点", "user_id", owner, "theme_id", themeId);
		viewer = logIn(VIEWER_PHONE, "小李");
		// Logging in starts `MainActivity` on the application. Draining every recorded start keeps
		// later `getNextStartedActivity` calls from returning it.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drop the log-in's MainActivity
		}
	}


	private String vcode(String phone) throws Exception {
		// The server files each sent code under the phone plus the action, here `apply`. The code
		// is read from the server because the app never shows it.
		return server.vcodes.get(phone + "/apply");
	}

	private String register(String phone, String nickname) throws Exception {
		return call("Cas", "Register", "phone", phone, "password", "secret1", "nickname", nickname, "gender", "1")
				.getJSONObject("data").getString("userid");
	}

	private String photo(String id) throws Exception {
		// Serves three bytes as the image file and maps the attachment id to its path, so the
		// theme's `attachmentid` list resolves to real URLs.
		server.files.put("upload/" + id + ".jpg", new byte[] { 1, 2, 3 });
		server.attachments.put(id, "upload/" + id + ".jpg");
		return id;
	}

	private String publish(String user, String name, String pay, String number, String... photos) throws Exception {
		// The attachment ids are joined with commas; no photos gives an empty `attachmentid`.
		return call("Theme", "Add", "type", "need", "item_id", "1", "user_id", user, "name", name, "adress", "人民广场",
				"city_name", "上海市", "maplng", "121.48", "maplat", "31.23", "gender", "0", "pay_amount", pay, "payment", "0",
				"serve_time", "2027-01-10 09:00", "number", number, "attachmentid", String.join(",", photos))
				.getJSONObject("data").getString("theme_id");
	}

	private void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The details screen once the theme has arrived. */
	private ThemeDetailsActivity details(Intent intent) {
		ThemeDetailsActivity act = Robolectric.buildActivity(ThemeDetailsActivity.class, intent).setup().get();
		// The title is empty until the details reply has filled it, so a non-empty title signals
		// the theme has arrived.
		waitFor(() -> text(act, R.id.tv_top_title).length() > 0);
		return act;
	}

	/** The details screen as ReleaseActivity opens it, once its comments have arrived too. */
	private ThemeDetailsActivity detailsWithComments(Intent intent) {
		ThemeDetailsActivity act = details(intent);
		ListView comments = act.findViewById(R.id.common_list);
		// Comments load in a separate reply, after the details.
		waitFor(() -> comments.getAdapter().getCount() > 0);
		return act;
	}

	private ThemeDetailsActivity details() {
		// Opens the details screen directly, with the extras the list screens pass, and waits for
		// comments; it only suits themes that have comments.
		return detailsWithComments(new Intent(RuntimeEnvironment.getApplication(), ThemeDetailsActivity.class).putExtra("user_id", owner)
				.putExtra("theme_id", themeId).putExtra("lng", "121.48").putExtra("lat", "31.24").putExtra("TAG", "0"));
	}

	private static Intent next(Activity act, Class<?> expected) {
		Intent next = shadowOf(act).getNextStartedActivity();
		// Fails if no activity was started, because the next line dereferences a null intent.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// A fresh row with a null `convertView` reflects current adapter data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** The shown view in the dialog that reads label, or null. */
	private static TextView find(View root, String label) {
		// Only shown views match, so stale labels in hidden dialogs are skipped; the search
		// returns the first match in depth-first order.
		if (root instanceof TextView && root.isShown() && label.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private void comment(Activity act, String content) {
		act.findViewById(R.id.btn_common_comment).performClick();
		((EditText) act.findViewById(R.id.editText)).setText(content);
		act.findViewById(R.id.but_comment).performClick();
	}

	private void report(Activity act, String reason) {
		act.findViewById(R.id.relativeLayout_01).performClick();
		((EditText) dialogView().findViewById(R.id.editext_report)).setText(reason);
		find(dialogView(), "确认").performClick();
	}

	private static void toast(String expected) {
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void themeDetails() throws Exception {
		publishAndLogIn();
		Activity release = Robolectric.buildActivity(ReleaseActivity.class,
				new Intent().putExtra("userid", owner)).setup().get();
		// The fix is sent after the release list starts, and the list waits for it. From latitude
		// 31.24 to the theme's 31.23 the screen shows 2KM.
		locate(31.24, 121.48);
		ListView rows = release.findViewById(R.id.lv_release);
		waitFor(() -> rows.getAdapter() != null);
		rows.performItemClick(null, 0, 0);
		ThemeDetailsActivity act = detailsWithComments(next(release, ThemeDetailsActivity.class));

		assertEquals("周末陪跑", text(act, R.id.tv_top_title));
		assertEquals("100", text(act, R.id.txt_hopemoney));
		assertEquals("在线付", text(act, R.id.txt_hirer));
		assertEquals("2KM", text(act, R.id.txt_location));
		// Opening the details counts one view on the server.
		assertEquals("1", server.themes.get(0).getString("click_view"));
		ListView comments = act.findViewById(R.id.common_list);
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("老王", rowText(comments, 0, R.id.tv_nb_username));
		assertEquals("几点集合？", rowText(comments, 1, R.id.txt_usercommon));

		act.findViewById(R.id.image_session).performClick();
		// The chat button passes the owner's user entity, so the chat opens with the theme's
		// owner.
		assertEquals(owner, ((ThemeUserInfoEntity) next(act, ChatActivity.class).getSerializableExtra("user")).getUserid());

		AdapterView<?> photos = act.findViewById(R.id.image_photo);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 0);
		ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.view_pager_image);
		assertEquals(2, pager.getAdapter().getCount());
		// Tapping photo 1 opens the viewer on that same index over both photos.
		assertEquals(1, pager.getCurrentItem());
		ShadowDialog.getLatestDialog().dismiss();

		comment(act, "我也想去");
		waitFor(() -> comments.getAdapter().getCount() == 3);
		assertEquals("我也想去", rowText(comments, 0, R.id.txt_usercommon));
		assertEquals("小李", rowText(comments, 0, R.id.tv_nb_username));
		// The new comment goes to the top, is attributed to the logged-in viewer, and raises the
		// server count from 2 to 3.
		assertEquals("3", server.themes.get(0).getString("comment_num"));

		act.findViewById(R.id.iv_collect).performClick();
		toast("收藏添加成功");
		assertEquals(viewer, server.collects.get(0).getString("user_id"));

		report(act, "虚假信息");
		toast("举报信息成功");
		assertEquals("虚假信息", server.reports.get(0).getString("reason"));
		assertEquals(themeId, server.reports.get(0).getString("theme_id"));
	}

	@Test
	public void signUp() throws Exception {
		publishAndLogIn();
		ThemeDetailsActivity details = details();
		details.findViewById(R.id.btn_common_baoming).performClick();
		Activity apply = Robolectric.buildActivity(ApplyActivity.class, next(details, ApplyActivity.class)).setup().get();
		// The reward split per person: 100 over 2 places is 50.00.
		assertTrue(text(apply, R.id.tv_baoming_tip_top).contains("获得50.00枚金币"));

		((EditText) apply.findViewById(R.id.et_baoming_phone_number)).setText("13900000009"); // not the log-in phone
		// Clears earlier toasts so the wait below sees only the toast from sending the code.
		ShadowToast.reset();
		apply.findViewById(R.id.tv_baoming_send_yanzheng).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast()); // the code goes by SMS only
		((EditText) apply.findViewById(R.id.et_baoming_yanzhengma)).setText(vcode("13900000009"));
		apply.findViewById(R.id.tv_right_btn).performClick();
		// The apply screen finishes itself once the server accepts.
		waitFor(apply::isFinishing);

		assertEquals("提交报名成功", ShadowToast.getTextOfLatestToast());
		JSONObject a = server.applies.get(0);
		assertEquals(viewer, a.getString("user_id"));
		assertEquals("13900000009", a.getString("phone"));
		assertEquals("1", server.themes.get(0).getString("apply_num"));
		JSONObject record = server.msgRecords.get(0);
		assertEquals(owner, record.getString("user_id"));
		// Signing up leaves a type-2 message record for the owner that names the viewer as its
		// sender (`admin_id`).
		assertEquals("2", record.getString("type"));
		assertEquals(viewer, record.getString("admin_id"));
		JSONObject shown = call("Theme", "GetInfoById", "theme_id", themeId, "user_id", viewer).getJSONObject("data");
		// `is_apply` "1" marks the viewer as signed up; for one's own theme it reads "2" (see the
		// refusal test).
		assertEquals("1", shown.getString("is_apply"));
	}

	@Test
	public void anotherUsersProfile() throws Exception {
		publishAndLogIn();
		JSONObject ownerRow = server.users.get(0);
		// Gives the owner's stored row two photos, which the profile's grid should show.
		ownerRow.put("photoes", new JSONArray().put(new JSONObject().put("attachmentid", "1").put("url", Md5Tools.imageUrl + "upload/1.jpg"))
				.put(new JSONObject().put("attachmentid", "2").put("url", Md5Tools.imageUrl + "upload/2.jpg")));
		// 老王 signed up for 小张's theme and was rated there
		String other = publish(commenter, "搬家帮手", "60", "1");
		call("Cas", "GetVcode", "phone", "13900000001", "action", "apply");
		call("Theme", "Apply", "user_id", owner, "theme_id", other, "phone", "13900000001", "vcode",
				vcode("13900000001"));
		call("Theme", "AddComment", "type", "1", "content", "很准时", "user_id", commenter, "theme_id", other, "parent_id", owner,
				"user_type", "theme", "com_lv", "1");

		ThemeDetailsActivity details = details();
		ListView comments = details.findViewById(R.id.common_list);
		// Comment row 1 is the commenter's question; its avatar opens that user's profile.
		row(comments, 1).findViewById(R.id.image_user).performClick();
		assertEquals(commenter, next(details, PersonDetailActivity.class).getStringExtra("userid"));
		details.findViewById(R.id.image_user).performClick();
		Activity person = Robolectric.buildActivity(PersonDetailActivity.class, next(details, PersonDetailActivity.class))
				.setup().get();
		waitFor(() -> text(person, R.id.tv_top_nickname).length() > 0);
		assertEquals("老王", text(person, R.id.tv_top_title));
		assertEquals("1", text(person, R.id.btn_release));
		assertEquals("1", text(person, R.id.btn_reg));
		assertEquals(2, ((AdapterView<?>) person.findViewById(R.id.gv_photo_view)).getAdapter().getCount());

		person.findViewById(R.id.iv_chat).performClick();
		ThemeUserInfoEntity user = (ThemeUserInfoEntity) next(person, ChatActivity.class).getSerializableExtra("user");
		assertEquals(owner, user.getUserid());
		// The chat entity carries the phone as its user name.
		assertEquals("13900000001", user.getUsername());

		person.findViewById(R.id.ll_my_release).performClick();
		Activity release = Robolectric.buildActivity(ReleaseActivity.class, next(person, ReleaseActivity.class)).setup().get();
		locate(31.24, 121.48);
		ListView released = release.findViewById(R.id.lv_release);
		waitFor(() -> released.getAdapter() != null);
		assertEquals(1, released.getAdapter().getCount());
		assertEquals("周末陪跑", rowText(released, 0, R.id.tv_dangpu_item_title));
		// The comment count on the release row reflects the two seeded comments.
		assertEquals("2人评论", rowText(released, 0, R.id.tv_dangpu_pinglun));

		person.findViewById(R.id.ll_my_regis).performClick();
		Activity attended = Robolectric.buildActivity(AttendedActivity.class, next(person, AttendedActivity.class)).setup().get();
		ListView rows = attended.findViewById(R.id.act_att_lv);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals("100", text(attended, R.id.tv_att_data));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("老王", rowText(rows, 0, R.id.tv_att_yzz));
		assertEquals("小张", rowText(rows, 0, R.id.tv_att_nickname));
		// `com_lv` "1" is shown as 好评 on the attended row.
		assertEquals("好评", rowText(rows, 0, R.id.act_att_item_pinglun));
		assertEquals("很准时", rowText(rows, 0, R.id.act_att_item_pl_content));

		// Points every request at port 1 on localhost, where they fail. Both screens must toast
		// and close their loading dialogs.
		Md5Tools.url = "http://localhost:1/api"; // no network: the profile and its releases close their loaders
		ShadowToast.reset();
		Robolectric.buildActivity(PersonDetailActivity.class, person.getIntent()).setup();
		toast("网络连接失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		Robolectric.buildActivity(ReleaseActivity.class, release.getIntent()).setup();
		// The release screen waits for a fix before requesting, so one is sent again.
		locate(31.24, 121.48);
		toast("网络连接失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusalsOfCommentsCollectsReportsAndSignUps() throws Exception {
		publishAndLogIn();
		ThemeDetailsActivity details = details();
		// Whitespace-only text is refused locally with a toast, before any request.
		comment(details, "   ");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.iv_collect).performClick();
		toast("收藏添加成功");
		details.findViewById(R.id.iv_collect).performClick();
		toast("您已收藏该主题");
		// The second collect is refused by the server, which stores only one row.
		assertEquals(1, server.collects.size());
		report(details, "");
		toast("举报信息失败");
		// An empty report reason is refused, and nothing is stored.
		assertTrue(server.reports.isEmpty());

		assertEquals("验证码错误", call("Theme", "Apply", "user_id", viewer, "theme_id", themeId, "phone", VIEWER_PHONE, "vcode",
				"000000").getString("msg"));
		call("Cas", "GetVcode", "phone", VIEWER_PHONE, "action", "apply");
		// The same arguments are used twice to show a second sign-up is refused. Index 3 is the
		// `theme_id` value, reused below.
		String[] apply = { "user_id", viewer, "theme_id", themeId, "phone", VIEWER_PHONE, "vcode",
				vcode(VIEWER_PHONE) };
		assertEquals(0, call("Theme", "Apply", apply).getInt("status"));
		assertEquals("您已报名该主题", call("Theme", "Apply", apply).getString("msg"));
		assertEquals(1, server.applies.size());
		assertEquals("1", server.themes.get(0).getString("apply_num"));

		String mine = publish(viewer, "修水管", "30", "1");
		ThemeDetailsActivity own = details(new Intent(RuntimeEnvironment.getApplication(), ThemeDetailsActivity.class)
				.putExtra("user_id", viewer).putExtra("theme_id", mine).putExtra("TAG", "0"));
		own.findViewById(R.id.btn_common_baoming).performClick();
		// Signing up for one's own theme opens no screen, only a dialog.
		assertNull(shadowOf(own).getNextStartedActivity());
		assertTrue(find(dialogView(), "当前用户不能参与报名") != null);
		find(dialogView(), "取消").performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		apply[3] = mine;
		assertEquals("不能报名自己发布的主题", call("Theme", "Apply", apply).getString("msg"));
		assertEquals("2", call("Theme", "GetInfoById", "theme_id", mine, "user_id", viewer).getJSONObject("data")
				.getString("is_apply"));

		// opened with an empty title, its details never arriving: a tap on sign-up does nothing
		Md5Tools.url = "http://localhost:1/api";
		// With an empty title and an unreachable server the details never fill in. The sign-up tap
		// must then start nothing.
		ThemeDetailsActivity lost = Robolectric.buildActivity(ThemeDetailsActivity.class, new Intent().putExtra("title", "")
				.putExtra("user_id", owner).putExtra("theme_id", themeId).putExtra("TAG", "0")).setup().get();
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		lost.findViewById(R.id.btn_common_baoming).performClick();
		assertNull(shadowOf(lost).getNextStartedActivity());
	}
}
