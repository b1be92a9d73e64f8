/*
 * Robolectric tests of theme sign-ups from both sides, run against StubServer. Helpers seed state
 * with signed calls (register users, publish need themes, apply with a freshly fetched vcode, set
 * an application's status) and read the server's applies, themes, comments and complaints lists.
 * The tests then open my sign-ups or the registration manager from the personal centre and work
 * rows, dialogs and follow-up activities. Each reply comes on a background thread, so checks after
 * a click wait through waitFor or waitToast, and row views are rebuilt from the adapter rather
 * than kept.
 */
package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.pleaseservice.activity.AgreeDialogActivity;
import com.bm.pleaseservice.activity.ChatActivity;
import com.bm.pleaseservice.activity.CompDialogActivity;
import com.bm.pleaseservice.activity.ComplaintDialogActivity;
import com.bm.pleaseservice.activity.ComplaintDialogFirstActivity;
import com.bm.pleaseservice.activity.MyRegisActivity;
import com.bm.pleaseservice.activity.PersonCenterActivity;
import com.bm.pleaseservice.activity.PersonDetailActivity;
import com.bm.pleaseservice.activity.PjDialogActivity;
import com.bm.pleaseservice.activity.RegisManagerActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.view.PullToRefreshView;


@RunWith(RobolectricTestRunner.class)
public class SignupsTest extends ServerTestCase {

	private String register(String phone, String nickname) throws Exception {
		return call("Cas", "Register", "phone", phone, "password", "secret1", "nickname", nickname, "gender", "1")
				.getJSONObject("data").getString("userid");
	}

	/** A need theme as FbActivity3 publishes it. */
	private String theme(String owner, String name, String number) throws Exception {
		// Every theme gets the same address, coordinates 121.48/31.23, pay_amount 20 and a
		// serve_time in 2030, so it is still open; number is how many people it needs, which the
		// tests use to make a theme full.
		return call("Theme", "Add", "type", "need", "item_id", "2", "user_id", owner, "name", name, "adress", "人民广场",
				"city_name", "上海市", "maplng", "121.48", "maplat", "31.23", "gender", "0", "pay_amount", "20",
				"cost_type", "0", "payment", "0", "serve_time", "2030-01-01 10:00", "number", number)
				.getJSONObject("data").getString("theme_id");
	}

	private void apply(String user, String phone, String theme) throws Exception {
		// The vcode is fetched for this phone just before Apply, and a non-zero status fails the
		// test with the whole reply as its message.
		String vcode = call("Cas", "GetVcode", "phone", phone, "action", "apply").getJSONObject("data").getString("vcode");
		JSONObject r = call("Theme", "Apply", "user_id", user, "theme_id", theme, "phone", phone, "gender", "1", "vcode", vcode);
		assertEquals(r.toString(), 0, r.getInt("status"));
	}

	private JSONObject status(String user, String theme, String status) throws Exception {
		return call("Theme", "UpApplyStatus", "user_id", user, "theme_id", theme, "status", status);
	}

	/**
	 * Returns the first record in server.applies for this user and theme, or -1 when there is
	 * none; the tests read 1 as accepted, 2 done, 3 confirmed, 4 cancelled and 5 after a pay
	 * complaint.
	 */
	private int applyStatus(String user, String theme) throws Exception {
		for (JSONObject a : server.applies) {
			if (a.getString("user_id").equals(user) && a.getString("theme_id").equals(theme)) {
				return a.getInt("status");
			}
		}
		return -1;
	}

	/** Opens a row of the personal centre and builds the screen it starts. */
	private <T extends Activity> T fromPersonCenter(int row, Class<T> screen) {
		// A new PersonCenterActivity is built on every call; getNextStartedActivity consumes the
		// intent the row click started, and a click that starts nothing leaves null, so the check
		// below throws NullPointerException.
		Activity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		center.findViewById(row).performClick();
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		// Same depth-first search as withText, but only Buttons match, so a TextView in the dialog
		// with the same label is passed over.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static void clickInDialog(String text) {
		// Acts on the newest dialog only; a missing button makes button() return null and the
		// click throw NullPointerException.
		Dialog d = ShadowDialog.getLatestDialog();
		button(d.getWindow().getDecorView(), text).performClick();
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting after the match lets a later wait for the same text be met only by a new
		// toast.
		ShadowToast.reset();
	}

	/** A fresh view of my sign-up row for the theme (position 0 is the header). */
	private static View regisRow(ListView lv, String name) {
		// Each row is built anew with no convertView, so its texts follow the adapter's current
		// data; callers fetch the row again after every change instead of keeping an old view.
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (name.equals(text(row, R.id.tv_title_content))) {
				return row;
			}
		}
		return null;
	}

	private static String rowStatus(ListView lv, String name) {
		View row = regisRow(lv, name);
		return row == null ? null : text(row, R.id.tv_status);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The applicant grid of the first theme row, with its item views. */
	private static View applicant(ListView lv, int position) {
		// Position 0 of the manager list holds the newest theme; its grid comes from a freshly
		// built row, so every call reflects the current data.
		GridView grid = lv.getAdapter().getView(0, null, lv).findViewById(R.id.gv_users);
		return grid.getAdapter().getView(position, null, grid);
	}

	/** My sign-ups, opened from the personal centre and given a location fix. */
	private MyRegisActivity myRegis() {
		MyRegisActivity act = fromPersonCenter(R.id.ll_my_regis, MyRegisActivity.class);
		// The fix lies 0.01 degree of longitude west of where theme() puts every theme, at the
		// same latitude; the first test expects that gap shown as 951M.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		return act;
	}

	@Test
	public void mySignUpsMarkDoneCancelRateAndChat() throws Exception {
		String owner = register("13800000010", "老王");
		String run = theme(owner, "陪我跑步", "2"), pipe = theme(owner, "修水管", "1");
		String me = logIn("13800000011", "小李");
		apply(me, "13800000011", run);
		apply(me, "13800000011", pipe);
		// Accepted before its time is moved into the past, because the server refuses to accept a
		// sign-up on an expired theme, as the rules test checks.
		status(me, run, "1");
		// Theme ids are positions in server.themes counted from 1, so the id minus 1 is its index.
		server.themes.get(Integer.parseInt(run) - 1).put("serve_time", "2020-01-01 10:00"); // its time has passed

		MyRegisActivity act = myRegis();
		ListView lv = act.findViewById(R.id.lv_msg_list);
		// Three entries: the header plus one row per sign-up.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View row = regisRow(lv, "修水管");
		assertEquals("待同意", text(row, R.id.tv_status));
		assertEquals("老王", text(row, R.id.tv_nickname));
		assertEquals("酬金: 20  我请客", text(row, R.id.tv_gold_reward));
		assertEquals("951M", text(row, R.id.tv_dis));

		row.findViewById(R.id.tv_cancel_regis).performClick();
		clickInDialog("确定");
		// The row view clicked is now stale; rowStatus rebuilds it each round until the cancelled
		// label shows.
		waitFor(() -> "已取消报名".equals(rowStatus(lv, "修水管")));
		assertEquals(4, applyStatus(me, pipe));

		row = regisRow(lv, "陪我跑步");
		assertEquals("已同意", text(row, R.id.tv_status));
		row.findViewById(R.id.tv_complete_regis).performClick();
		clickInDialog("确定");
		waitFor(() -> "已完成".equals(rowStatus(lv, "陪我跑步")));
		assertEquals(2, applyStatus(me, run));

		// Confirmation and the owner's level-1 rating of me are made straight on the server, and
		// the header refresh then reloads the list to show them.
		assertEquals(0, status(me, run, "3").getInt("status"));
		call("Theme", "AddComment", "type", "1", "theme_id", run, "user_id", owner, "parent_id", me, "user_type", "theme",
				"content", "很准时", "com_lv", "1");
		act.onHeaderRefresh(act.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> "已结束".equals(rowStatus(lv, "陪我跑步")));
		View header = lv.getAdapter().getView(0, null, lv);
		// One comment, of level 1, gives 100%; the rules test shows one level 1 and one level 3
		// together give 50.
		assertEquals("总体好评度   100%", text(header, R.id.tv_my_regis_header));
		row = regisRow(lv, "陪我跑步");
		assertEquals(1, ((ListView) row.findViewById(R.id.lv_comment)).getAdapter().getCount());
		// Cleared first so the wait below is met only by the toast this post raises.
		ShadowToast.reset();
		row.findViewById(R.id.tv_post_comm).performClick();
		clickInDialog("确认"); // no text: the server refuses, the screen shows why
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNotEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.comments.size());
		row.findViewById(R.id.tv_post_comm).performClick();
		View top = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Clicking the tv1 label checks the rb1 radio button, and the comment below is stored with
		// com_lv 1.
		top.findViewById(R.id.tv1).performClick();
		assertTrue(((RadioButton) top.findViewById(R.id.rb1)).isChecked());
		((EditText) top.findViewById(R.id.my_regis_editext)).setText("  老板很好 ");
		clickInDialog("确认");
		waitToast("评价成功");
		JSONObject c = server.comments.get(server.comments.size() - 1);
		// The spaces typed around the text are gone from the stored content, and the comment goes
		// from me to the owner with user_type person and type 1.
		assertEquals(me + "/" + owner + "/person/1/1/老板很好", c.getString("user_id") + "/" + c.getString("parent_id") + "/"
				+ c.getString("user_type") + "/" + c.getString("com_lv") + "/" + c.getString("type") + "/" + c.getString("content"));
		// The row is rebuilt each round until its comment box, ll_comm, is hidden; the rebuilt row
		// then lists both comments.
		waitFor(() -> regisRow(lv, "陪我跑步") != null && regisRow(lv, "陪我跑步").findViewById(R.id.ll_comm).getVisibility() == View.GONE);
		row = regisRow(lv, "陪我跑步");
		assertEquals(2, ((ListView) row.findViewById(R.id.lv_comment)).getAdapter().getCount());

		row.findViewById(R.id.tv_chat).performClick();
		Intent chat = shadowOf(act).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(owner, ((ThemeUserInfoEntity) chat.getSerializableExtra("user")).getUserid());
		row.findViewById(R.id.ll_slide_item).performClick();
		Intent details = shadowOf(act).getNextStartedActivity();
		assertEquals(ThemeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(run + "/" + owner + "/0", details.getStringExtra("theme_id") + "/" + details.getStringExtra("user_id") + "/"
				+ details.getStringExtra("TAG"));
	}

	@Test
	public void signUpsOnMyThemesAcceptConfirmRateAndComplain() throws Exception {
		// Here the logged-in user owns the themes: pipe is created first and gets no sign-ups, run
		// second and gets both.
		String owner = logIn("13800000020", "老王");
		String a = register("13800000021", "小张"), b = register("13800000022", "小赵");
		theme(owner, "修水管", "1");
		String run = theme(owner, "陪我跑步", "2");
		apply(a, "13800000021", run);
		apply(b, "13800000022", run);

		RegisManagerActivity act = fromPersonCenter(R.id.tv_registration_manager, RegisManagerActivity.class);
		// its dialogs' broadcasts reach it only from holders of the app's own signature permission
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(w -> w.intentFilter
				.hasAction("com.bm.regis.brocastReciver") && "com.bm.pleaseservice.permission.REGIS".equals(w.broadcastPermission)).count());
		ListView lv = act.findViewById(R.id.lv_list);
		// One row per theme, newest first: row 0 is run with its need of 2, row 1 is the older
		// theme with nobody signed up.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("暂无报名", text(lv.getAdapter().getView(1, null, lv), R.id.tv_bmrs));
		assertEquals("需要人数：2", text(lv.getAdapter().getView(0, null, lv), R.id.tv_num));
		assertEquals("小张", text(applicant(lv, 0), R.id.regis_manager_nick_name));

		GridView grid = lv.getAdapter().getView(0, null, lv).findViewById(R.id.gv_users);
		// The second grid item is b's, and b's application was the second one made, so its
		// apply_id is 2.
		grid.performItemClick(applicant(lv, 1), 1, 1);
		Intent person = shadowOf(act).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(b + "/2", person.getStringExtra("userid") + "/" + person.getStringExtra("apply_id"));

		// Each round accepts one applicant through AgreeDialogActivity and waits for its own
		// toast, which waitToast clears for the next round.
		for (int i = 0; i < 2; i++) {
			applicant(lv, i).findViewById(R.id.regis_manager_isagree).performClick();
			next(act, AgreeDialogActivity.class).findViewById(R.id.btn_btn_l).performClick();
			waitToast("已同意");
		}
		// the list's reload after the second accept, before the statuses change under it
		waitFor(() -> applicant(lv, 1).findViewById(R.id.regis_manager_isagree) == null);
		// Both records exist, so a product of 1 means both are at status 1.
		assertEquals(1, applyStatus(a, run) * applyStatus(b, run));
		assertEquals(2, server.msgRecords.stream().filter(r -> r.optString("content").contains("同意了您对“陪我跑步”的报名")).count());
		assertEquals(4, server.contacts.size());

		// Done is set straight on the server; the refresh then brings the confirm-completion
		// button into a's item.
		status(a, run, "2");
		status(b, run, "2");
		act.onHeaderRefresh(act.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> applicant(lv, 0).findViewById(R.id.vrm_qrywc) != null);
		applicant(lv, 0).findViewById(R.id.vrm_qrywc).performClick();
		next(act, CompDialogActivity.class).findViewById(R.id.btn_btn_l).performClick();
		waitToast("确认完成任务");
		assertEquals(3, applyStatus(a, run));
		// With pay_amount 20 and a need of 2, a's gold is expected at 10.00 once the owner
		// confirms.
		assertEquals("10.00", call("Gold", "GoldDetail", "user_id", a).getJSONObject("data").getString("gold"));

		waitFor(() -> applicant(lv, 0).findViewById(R.id.vrm_pj) != null);
		applicant(lv, 0).findViewById(R.id.vrm_pj).performClick();
		PjDialogActivity pj = next(act, PjDialogActivity.class);
		((RadioButton) pj.findViewById(R.id.rb_3)).setChecked(true);
		((EditText) pj.findViewById(R.id.tv_message)).setText("迟到了");
		pj.findViewById(R.id.btn_btn_l).performClick();
		waitToast("评价成功");
		JSONObject c = server.comments.get(0);
		assertEquals(owner + "/" + a + "/theme/3/迟到了", c.getString("user_id") + "/" + c.getString("parent_id") + "/"
				+ c.getString("user_type") + "/" + c.getString("com_lv") + "/" + c.getString("content"));
		// Level 3 does not count as good, so a's only comment gives a good rate of 0.
		assertEquals("0", call("Theme", "GetListByUser", "user_id", a).getJSONObject("data").getString("good_comment"));
		waitFor(() -> applicant(lv, 0).findViewById(R.id.vrm_pj).getVisibility() == View.GONE);

		// b is at status 2, done, which the rules test shows a pay complaint needs; this one goes
		// through two dialog activities and moves b to 5.
		applicant(lv, 1).findViewById(R.id.vrm_tsgyh).performClick();
		clickInDialog("对酬金投诉");
		ComplaintDialogFirstActivity first = next(act, ComplaintDialogFirstActivity.class);
		first.findViewById(R.id.btn_btn_l).performClick();
		ComplaintDialogActivity second = next(first, ComplaintDialogActivity.class);
		((EditText) second.findViewById(R.id.tv_message)).setText("没有做完");
		second.findViewById(R.id.btn_btn_l).performClick();
		waitToast("投诉成功");
		assertEquals(5, applyStatus(b, run));
		// After that the confirm button is gone from b's item, and a second, plain complaint uses
		// the text box of a dialog.
		waitFor(() -> applicant(lv, 1).findViewById(R.id.vrm_qrywc) == null);
		applicant(lv, 1).findViewById(R.id.vrm_tsgyh).performClick();
		clickInDialog("投诉该用户");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.my_regis_editext)).setText("态度差");
		clickInDialog("确认");
		waitToast("投诉成功");
		// Both complaints, the pay one included, land in server.complaints with the owner as
		// self_id and b as user_id.
		assertEquals(owner + "/" + b + "/没有做完|" + owner + "/" + b + "/态度差", complaint(0) + "|" + complaint(1));
	}

	private String complaint(int i) throws Exception {
		JSONObject c = server.complaints.get(i);
		return c.getString("self_id") + "/" + c.getString("user_id") + "/" + c.getString("reason");
	}

	@Test
	public void mySignUpsComeEightAPageAndReloadFromTheFirstAfterAnAction() throws Exception {
		String owner = register("13800000050", "老王");
		String me = logIn("13800000051", "小李");
		// Nine themes, each with one sign-up by me; ids rise with creation, and the list shows the
		// newest first.
		for (int i = 1; i <= 9; i++) {
			apply(me, "13800000051", theme(owner, "主题" + i, "2"));
		}
		MyRegisActivity act = myRegis();
		ListView lv = act.findViewById(R.id.lv_msg_list);
		PullToRefreshView pull = act.findViewById(R.id.main_pull_refresh_view);
		// The header plus a first page of 8 rows.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 9);
		assertEquals("主题9", text(lv.getAdapter().getView(1, null, lv), R.id.tv_title_content));
		act.onFooterRefresh(pull);
		// The footer refresh adds the ninth and last row, 主题1, at position 9.
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals("主题1", text(lv.getAdapter().getView(9, null, lv), R.id.tv_title_content));
		ShadowToast.reset();
		act.onFooterRefresh(pull);
		// A third page is empty, so only the toast changes.
		waitToast("已无更多主题");

		regisRow(lv, "主题1").findViewById(R.id.tv_cancel_regis).performClick();
		clickInDialog("确定");
		// After the cancel the list reloads from page one: header plus 8 rows gives 9 again, not
		// 10, and 主题9 leads.
		waitFor(() -> lv.getAdapter().getCount() == 9);
		assertEquals("主题9", text(lv.getAdapter().getView(1, null, lv), R.id.tv_title_content));

		// Other keys leave the screen open; only back finishes it here.
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}

	/**
	 * The whole reply is the assertion message, and any non-zero status counts as a refusal.
	 */
	private static void fails(String msg, JSONObject reply) throws Exception {
		assertEquals(reply.toString(), msg, reply.getString("msg"));
		assertNotEquals(0, reply.getInt("status"));
	}

	private JSONObject goldComplain(String user, String theme, String applicant, String type) throws Exception {
		// parent_id names the applicant complained about and type carries the complaint; user_id
		// must own the theme.
		return call("Gold", "GoldComplain", "user_id", user, "theme_id", theme, "parent_id", applicant, "type", type);
	}

	@Test
	public void statusChangesComplaintsAndGoodCommentFollowTheRules() throws Exception {
		String owner = register("13800000030", "老王");
		String a = register("13800000031", "小张"), b = register("13800000032", "小赵");
		String one = theme(owner, "修水管", "1"), past = theme(owner, "搬家", "2");
		apply(a, "13800000031", one);
		apply(b, "13800000032", one);
		apply(b, "13800000032", past);
		// The past theme is expired, so even a pending sign-up on it cannot be accepted.
		server.themes.get(Integer.parseInt(past) - 1).put("serve_time", "2020-01-01 10:00");
		fails("该主题已失效", status(b, past, "1"));
		fails("报名状态不允许此操作", status(a, one, "2")); // done before accepted
		fails("报名状态不允许此操作", status(a, one, "3")); // confirmed before done
		fails("报名不存在", status(owner, one, "1"));
		// The server keeps the order 1 accepted, 2 done, 3 confirmed, and refuses 4, cancel, once
		// a sign-up is done, as the calls around this one check.
		assertEquals(0, status(a, one, "1").getInt("status"));
		// one needs a single person and a now holds that place.
		fails("报名人数已达上限", status(b, one, "1"));
		fails("报名状态不允许此操作", goldComplain(owner, one, a, "没做完")); // not done yet
		assertEquals(0, status(a, one, "2").getInt("status"));
		fails("报名状态不允许此操作", status(a, one, "4")); // too late to cancel
		assertEquals(0, status(b, one, "4").getInt("status"));
		fails("只能投诉自己主题的报名", goldComplain(b, one, a, "没做完"));
		fails("缺少参数 type", goldComplain(owner, one, a, ""));
		// The refused calls changed nothing: a is still done.
		assertEquals(2, applyStatus(a, one));
		fails("不能投诉自己", call("Cas", "Complaint", "self_id", a, "user_id", a, "reason", "测试"));
		assertEquals(0, server.complaints.size());

		assertEquals("0", call("Theme", "GetListByUser", "user_id", a).getJSONObject("data").getString("good_comment"));
		call("Theme", "AddComment", "type", "1", "theme_id", one, "user_id", owner, "parent_id", a, "user_type", "theme",
				"content", "好", "com_lv", "1");
		call("Theme", "AddComment", "type", "1", "theme_id", past, "user_id", b, "parent_id", a, "user_type", "person",
				"content", "差", "com_lv", "3");
		// One level 1 and one level 3 comment give 1 good in 2, so 50; the theme and user_type of
		// each comment do not change the count.
		assertEquals("50", call("Theme", "GetListByUser", "user_id", a).getJSONObject("data").getString("good_comment"));
	}

	@Test
	public void managerScreenRefusesAFullThemeAndAnEmptyComplaintAndShowsANetworkFailure() throws Exception {
		String owner = logIn("13800000040", "老王");
		String a = register("13800000041", "小张"), b = register("13800000042", "小赵");
		String one = theme(owner, "修水管", "1");
		apply(a, "13800000041", one);
		apply(b, "13800000042", one);
		status(a, one, "1");
		status(a, one, "2");
		// a is done and holds the only place; b is still pending.
		RegisManagerActivity act = fromPersonCenter(R.id.tv_registration_manager, RegisManagerActivity.class);
		ListView lv = act.findViewById(R.id.lv_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);

		// Drains every queued start, so the null check further down sees only starts caused by the
		// clicks that follow.
		while (shadowOf(act).getNextStartedActivity() != null) {
		}
		applicant(lv, 1).findViewById(R.id.regis_manager_isagree).performClick();
		// The toast is read without waiting, so the refusal must show at once on the click.
		assertEquals("报名人数已达上限", ShadowToast.getTextOfLatestToast());
		applicant(lv, 0).findViewById(R.id.vrm_tsgyh).performClick();
		clickInDialog("投诉该用户");
		clickInDialog("确认");
		assertEquals("投诉原因不能为空", ShadowToast.getTextOfLatestToast());
		// An empty reason keeps the dialog open and records nothing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		assertEquals(0, server.complaints.size());

		// a new theme without sign-ups takes the first row: its grid shows nobody
		theme(owner, "搬家", "1");
		act.onHeaderRefresh(act.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> "搬家".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_name)));
		assertEquals("暂无报名", text(lv.getAdapter().getView(0, null, lv), R.id.tv_bmrs));
		// A theme with no sign-ups gets no grid adapter at all, not an empty one.
		assertEquals(null, ((GridView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.gv_users)).getAdapter());

		// Port 1 on localhost, where the test expects the connection to fail; startServer sets the
		// URL afresh before the next test.
		Md5Tools.url = "http://localhost:1/api";
		act.onHeaderRefresh(act.findViewById(R.id.main_pull_refresh_view));
		waitToast("网络连接失败");
	}
}
