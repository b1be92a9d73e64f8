/*
 * Robolectric tests of the 消息 tab, the chat screen and the blacklist page, run against the server
 * that ServerTestCase provides. Each test seeds users, themes and sign-ups through call(), opens
 * MainActivity, then drives views with clicks, drags and dialog presses. It checks both the screen
 * and the server's stored lists. openMessages must run before contacts(), row() or drag() are used
 * on its views, and it sets main and mainController, which later steps read. Replies arrive
 * asynchronously, so each assertion after a click first waits on a visible change.
 */
package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.pleaseservice.activity.AboutActivity;
import com.bm.pleaseservice.activity.ChatActivity;
import com.bm.pleaseservice.activity.LoginActivity;
import com.bm.pleaseservice.activity.MainActivity;
import com.bm.pleaseservice.activity.MsgActivity;
import com.bm.pleaseservice.activity.MyBlackListActivity;
import com.bm.pleaseservice.activity.PersonCenterActivity;
import com.bm.pleaseservice.activity.PersonDetailActivity;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.Md5Tools;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;


@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTestCase {

	/**
	 * Set by every openMessages call, so after a second call it is the newest MainActivity. Tests
	 * read its started intents, feed it results and click its tab buttons.
	 */
	private Activity main;
	/**
	 * Kept so the last test can destroy MainActivity and then check what stays registered.
	 */
	private ActivityController<MainActivity> mainController;

	/**
	 * Registers with password secret1 and gender 1 and returns data.userid from the reply.
	 * getJSONObject and getString throw JSONException when either key is missing, which fails the
	 * test during setup.
	 */
	private String register(String phone, String nickname) throws Exception {
		return call("Cas", "Register", "phone", phone, "password", "secret1", "nickname", nickname, "gender", "1")
				.getJSONObject("data").getString("userid");
	}

	/**
	 * Creates a need theme owned by owner and returns its theme_id. The record text asserted in
	 * messageRecordsOpenAndDelete quotes this theme name, 一起看电影.
	 */
	private String theme(String owner) throws Exception {
		return call("Theme", "Add", "user_id", owner, "type", "need", "item_id", "1", "name", "一起看电影", "adress", "人民广场",
				"city_name", "上海市", "maplng", "121.47", "maplat", "31.23", "gender", "0").getJSONObject("data").getString("theme_id");
	}

	/** The applicant signs up (a record for the theme's owner) and, if accept, is accepted (contacts both ways). */
	private void signUp(String themeId, String applicant, String phone, boolean accept) throws Exception {
		// A fresh apply code is fetched for this phone and passed unchanged to Apply.
		String vcode = call("Cas", "GetVcode", "phone", phone, "action", "apply").getJSONObject("data").getString("vcode");
		call("Theme", "Apply", "user_id", applicant, "theme_id", themeId, "phone", phone, "vcode", vcode, "gender", "1");
		if (accept) {
			// Status 1 accepts the applicant. The tests that pass accept=true then expect each
			// side to list the other on the contacts page.
			call("Theme", "UpApplyStatus", "user_id", applicant, "theme_id", themeId, "status", "1");
		}
	}

	/** Opens MainActivity and its 消息 tab. */
	private MsgActivity openMessages() throws Exception {
		// setup() runs create, start and resume, so the tab buttons are laid out and clickable.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		main.findViewById(R.id.rb_xiaoxi).performClick();
		// The tab's LocalActivityManager sits in a private MainActivity field. Reflection is the
		// test's only path to the hosted MsgActivity, so renaming that field breaks every test
		// here.
		Field f = MainActivity.class.getDeclaredField("groupActivity");
		f.setAccessible(true);
		return (MsgActivity) ((LocalActivityManager) f.get(main)).getCurrentActivity();
	}

	/** Sends a text through the chat stand-in as another user, then signs the stand-in back in as me. */
	private static void chatAs(String from, String to, String text, String me) {
		// The callbacks ignore every outcome. Success is judged afterwards through the UI and
		// EMChatManager.
		EMCallBack none = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		// Logging in as from makes from the sender. The final login as me restores the viewer, so
		// later unread checks look at me's conversations.
		EMChatManager.getInstance().login(from, "secret1", none);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		// The recipient is the username, which is the phone number given at registration.
		m.setReceipt(to);
		EMChatManager.getInstance().sendMessage(m, none);
		EMChatManager.getInstance().login(me, "secret1", none);
	}

	/** Clicks the view showing label in the latest dialog. */
	private static void press(String label) {
		ArrayList<View> found = new ArrayList<View>();
		// found.get(0) throws when no view in the latest dialog shows label, so a missing button
		// fails the test right here.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Depth-first search that returns the first view of type, v itself included, or null when
	 * there is none. menu() uses it to reach the ListView inside the chat menu dialog.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The instanceof check is part of the loop condition, so a leaf view ends the loop before
		// any cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The contacts page of the 消息 tab, once it shows rows rows. */
	private ListView contacts(MsgActivity msg, int rows) {
		// lv_msg may only exist after the contacts page is chosen, which is why there are two
		// waits.
		msg.findViewById(R.id.lixi).performClick();
		waitFor(() -> msg.findViewById(R.id.lv_msg) != null);
		ListView list = msg.findViewById(R.id.lv_msg);
		// Waiting on both the adapter count and the laid-out children ensures getChildAt(0) is
		// non-null for callers.
		waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0);
		return list;
	}

	/** A finger dragged dy pixels down (up if negative) over the view. */
	private static void drag(View v, int dy) {
		// dy=600 gives the positions 400, 550 and 1000. Math.min clamps index 3 to 2, so the
		// events are DOWN at 400, MOVE at 550, MOVE at 1000 and UP at 1000.
		int[] ys = { 400, 400 + dy / 4, 400 + dy };
		for (int i = 0; i < 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// x stays at 100 throughout, so the gesture is purely vertical.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, ys[Math.min(i, 2)], 0));
		}
	}

	/** The row of a list's position, scrolled into view. */
	private static View row(ListView list, int position) {
		// Idling the looper lets the ListView lay out after setSelection. Only then does position
		// minus the first visible position give the child index.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void messageRecordsOpenAndDelete() throws Exception {
		String a = logIn("13900000001", "小张");
		String b = register("13900000002", "小王"), c = register("13900000003", "小李");
		String t = theme(a);
		// Neither sign-up is accepted, so both show up as message records for a.
		signUp(t, b, "13900000002", false);
		signUp(t, c, "13900000003", false);

		MsgActivity msg = openMessages();
		waitFor(() -> msg.findViewById(R.id.list_xiaoxi) != null);
		ListView list = msg.findViewById(R.id.list_xiaoxi);
		// The two rows are 小王 first and 小李 second, in sign-up order.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("小王", text(list.getChildAt(0), R.id.tv_list_item_nickname));
		assertEquals("小李报名了您的主题“一起看电影”", text(list.getChildAt(1), R.id.tv_list_item_info));

		// Clicking a record opens PersonDetailActivity, carrying the sender's userid as the userid
		// extra.
		list.getChildAt(1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(c, next.getStringExtra("userid"));

		// item_right deletes this row's record. The toast 成功 signals the server's reply.
		list.getChildAt(0).findViewById(R.id.item_right).performClick();
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		// Server record 0 has lost its user_id while record 1 still belongs to a, which shows that
		// only the clicked record was changed.
		assertFalse(server.msgRecords.get(0).has("user_id"));
		assertEquals(a, server.msgRecords.get(1).getString("user_id"));
	}

	@Test
	public void contactsRemarkDeleteUnreadAndReturnFromChat() throws Exception {
		String a = logIn("13900000011", "小张");
		String b = register("13900000012", "小王"), c = register("13900000013", "小李");
		String t = theme(a);
		// Accepted sign-ups put the two users on each other's contacts page.
		signUp(t, b, "13900000012", true);
		signUp(t, c, "13900000013", true);

		MsgActivity msg = openMessages();
		ListView list = contacts(msg, 2);
		assertEquals("小王", text(list.getChildAt(0), R.id.tv_list_item_nickname));
		assertEquals("小李", text(list.getChildAt(1), R.id.tv_list_item_nickname));
		// The unread mark starts hidden and becomes visible once 小王 sends 在吗 to 小张.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_unread).getVisibility());
		chatAs("13900000012", "13900000011", "在吗", "13900000011");
		waitFor(() -> list.getChildAt(0).findViewById(R.id.iv_unread).getVisibility() == View.VISIBLE);

		// tv_list_item_ready opens the remark dialog. Submitting 王哥 must both rename the row and
		// store remark_name on server contact 0.
		list.getChildAt(0).findViewById(R.id.tv_list_item_ready).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_mark_name)).setText("王哥");
		press("提交");
		waitFor(() -> list.getChildCount() == 2 && "王哥".equals(text(list.getChildAt(0), R.id.tv_list_item_nickname)));
		assertEquals("王哥", server.contacts.get(0).getString("remark_name"));

		list.getChildAt(1).findViewById(R.id.item_right).performClick();
		// The wait watches the server's third contact entry lose self_id. That marks the delete of
		// 小李 as done before the row count is checked.
		waitFor(() -> !server.contacts.get(2).has("self_id"));
		assertEquals(1, list.getAdapter().getCount());

		list.getChildAt(0).findViewById(R.id.iv_head_msg).performClick();
		// A head click starts ChatActivity for result with request code 101. It passes a User
		// extra whose username is the contact's phone.
		ShadowActivity.IntentForResult chat = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(101, chat.requestCode);
		assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
		User u = (User) chat.intent.getSerializableExtra("user");
		assertEquals("13900000012", u.getUsername());
		Robolectric.buildActivity(ChatActivity.class, chat.intent).setup();
		// Returning RESULT_OK to main with the chat's intent must hide the unread mark again.
		shadowOf(main).receiveResult(chat.intent, Activity.RESULT_OK, null);
		waitFor(() -> list.getChildAt(0).findViewById(R.id.iv_unread).getVisibility() == View.GONE);

		// choosing the tab again reloads the list from page 1
		String d = register("13900000014", "小赵");
		signUp(t, d, "13900000014", true);
		// Choosing 我 and then 消息 reloads the list. It holds 2 rows with 小赵 second, because 小李 was
		// deleted earlier.
		main.findViewById(R.id.rb_wo).performClick();
		main.findViewById(R.id.rb_xiaoxi).performClick();
		waitFor(() -> list.getChildCount() == 2 && "小赵".equals(text(list.getChildAt(1), R.id.tv_list_item_nickname)));
	}

	@Test
	public void chatSendsTextThatThePeerSeesUnread() throws Exception {
		String a = logIn("13900000021", "小张");
		String b = register("13900000022", "小王");
		signUp(theme(a), b, "13900000022", true);

		MsgActivity msg = openMessages();
		contacts(msg, 1).getChildAt(0).findViewById(R.id.iv_head_msg).performClick();
		// Robolectric does not launch started activities, so the captured intent is built into a
		// ChatActivity by hand.
		Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("小王", ((TextView) chat.findViewById(R.id.tv_top_title)).getText().toString());
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("今晚七点见");
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView history = chat.findViewById(R.id.lv_chat);
		waitFor(() -> history.getChildCount() == 1);
		assertEquals("今晚七点见", text(history.getChildAt(0), R.id.tv_content));
		// After sending, the text is the only history row and the input box is empty.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_content)).getText().toString());

		// 小王 logs in: 小张 is marked unread among his contacts, and his chat shows the text received
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_mobile)).setText("13900000022");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// Login is complete once LoginActivity has queued its next activity.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// openMessages builds a fresh MainActivity and replaces main. The later
		// getNextStartedActivity call therefore reads 小王's session.
		ListView list = contacts(openMessages(), 1);
		assertEquals("小张", text(list.getChildAt(0), R.id.tv_list_item_nickname));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_unread).getVisibility());
		list.getChildAt(0).findViewById(R.id.iv_head_msg).performClick();
		Activity peer = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView received = peer.findViewById(R.id.lv_chat);
		waitFor(() -> received.getChildCount() == 1);
		assertEquals("今晚七点见", text(received.getChildAt(0), R.id.tv_content));
		// Opening the chat marks 小张's conversation as read on 小王's side.
		assertEquals(0, EMChatManager.getInstance().getConversation("13900000021").getUnreadMsgCount());
	}

	@Test
	public void chatMenuClearsBlacklistsAndComplains() throws Exception {
		String a = logIn("13900000031", "小张");
		String b = register("13900000032", "小王");
		// ThemeDetailsActivity hands ChatActivity the theme's user_info
		ThemeUserInfoEntity owner = new ThemeUserInfoEntity();
		owner.setUserid(b);
		owner.setUsername("13900000032");
		owner.setNickname("小王");
		// The chat is opened directly from an intent holding a ThemeUserInfoEntity, without the
		// contacts page.
		Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("user", owner)).setup().get();
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("你好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView history = chat.findViewById(R.id.lv_chat);

		// Menu item 0 clears the history. The conversation with 小王 then has no messages and a
		// toast confirms it.
		menu(chat, 0);
		waitFor(() -> history.getChildCount() == 0);
		assertEquals(0, EMChatManager.getInstance().getConversation("13900000032").getMsgCount());
		assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());

		menu(chat, 1);
		waitFor(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(b, server.blacklist.get(0).getString("black_id"));
		// A second blacklist attempt is refused with its own toast and adds no entry, so the list
		// size stays 1.
		menu(chat, 1);
		waitFor(() -> "该用户已在黑名单中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.blacklist.size());

		menu(chat, 2);
		// With an empty reason, the toast appears at once and the dialog stays up for the next
		// press.
		press("确认");
		assertEquals("投诉原因不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.my_regis_editext)).setText("骚扰信息");
		press("确认");
		waitFor(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject complaint = server.complaints.get(0);
		// Joining self_id, user_id and reason with slashes lets one assertion check all three
		// fields.
		assertEquals(a + "/" + b + "/骚扰信息",
				complaint.getString("self_id") + "/" + complaint.getString("user_id") + "/" + complaint.getString("reason"));
	}

	/**
	 * Opens the menu dialog and idles the looper so its rows are laid out before getChildAt(item).
	 * Item 0 clears the chat, 1 blacklists the peer and 2 complains.
	 */
	private static void menu(Activity chat, int item) {
		chat.findViewById(R.id.iv_right_btn).performClick();
		ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		ShadowLooper.idleMainLooper();
		menu.performItemClick(menu.getChildAt(item), item, item);
	}

	@Test
	public void blacklistShowsTheUsersBlacklisted() throws Exception {
		String a = logIn("13900000041", "小张");
		String b = register("13900000042", "小王"), c = register("13900000043", "小李");
		call("Cas", "AddBlacklist", "user_id", a, "black_id", b);
		call("Cas", "AddBlacklist", "user_id", a, "black_id", c);
		// Gives the second stored user a relative avatar path. The grid's User must hold it
		// prefixed with Md5Tools.imageUrl.
		server.users.get(1).put("avatar", "upload/1.jpg");

		Activity center = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		center.findViewById(R.id.ll_my_black_list).performClick();
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(MyBlackListActivity.class.getName(), next.getComponent().getClassName());
		Activity black = Robolectric.buildActivity(MyBlackListActivity.class, next).setup().get();
		GridView grid = black.findViewById(R.id.my_black_list_grid);
		// The adapter is checked for null first, because it is only set after the reply arrives.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
		assertEquals("小王", text(grid.getChildAt(0), R.id.tv_black_nickname));
		assertEquals("小李", text(grid.getChildAt(1), R.id.tv_black_nickname));
		assertEquals(Md5Tools.imageUrl + "upload/1.jpg", ((User) grid.getAdapter().getItem(0)).getAvatar());
	}

	@Test
	public void recordsComeEightAPageAndSystemOnesOpenAbout() throws Exception {
		String a = logIn("13900000051", "小张");
		MsgActivity msg = openMessages();
		// Waits for the list to exist and for the loading dialog to close, so the count of 0 is
		// final.
		waitFor(() -> msg.findViewById(R.id.list_xiaoxi) != null && !ShadowDialog.getLatestDialog().isShowing());
		ListView list = msg.findViewById(R.id.list_xiaoxi);
		assertEquals(0, list.getAdapter().getCount());

		// A record from userid 0 is shown as 系统 and opens AboutActivity when clicked.
		JSONObject admin = new JSONObject().put("userid", "0").put("nickname", "admin").put("avatar", "");
		for (int i = 1; i <= 9; i++) {
			// Nine records make one full page of 8 plus a second page holding 1.
			server.record(a, "1", admin, "系统通知" + i);
		}
		View pull = msg.findViewById(R.id.xiaoxi_pull_refresh_view);
		drag(pull, 600);
		waitFor(() -> list.getAdapter().getCount() == 8 && list.getChildCount() > 0);
		assertEquals("系统", text(list.getChildAt(0), R.id.tv_list_item_nickname));
		// Scrolling to row 7 makes the upward drag a load-more. It fails once, and the retry still
		// asks for page 2, which brings the count to 9.
		row(list, 7);
		failedLoadMore(pull);
		drag(pull, -600);
		waitFor(() -> list.getAdapter().getCount() == 9);
		assertEquals("系统通知9", text(row(list, 8), R.id.tv_list_item_info));

		// The clicked row is a 系统 record, so AboutActivity is started.
		row(list, 0).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		drag(pull, 600); // pulled down, then scrolled before the reply
		list.scrollListBy(150);
		// The refresh whose reply lands after the scroll must still reset the list to page 1's 8
		// rows.
		waitFor(() -> list.getAdapter().getCount() == 8);
	}

	@Test
	public void tenthContactDeletesAndTheTabReloadsFromPageOne() throws Exception {
		String a = logIn("13900000061", "小张");
		String t = theme(a);
		for (int i = 0; i < 10; i++) {
			// Ten users, 用户0 to 用户9, with phones 13900000070 to 13900000079, all accepted.
			signUp(t, register("1390000007" + i, "用户" + i), "1390000007" + i, true);
		}
		MsgActivity msg = openMessages();
		ListView list = contacts(msg, 8);
		View pull = msg.findViewById(R.id.lixi_pull_refresh_view);
		// Row 7 is the last row of the first page, so the next upward drag asks for page 2.
		row(list, 7);
		failedLoadMore(pull);
		drag(pull, -600);
		waitFor(() -> list.getAdapter().getCount() == 10);

		View tenth = row(list, 9);
		assertEquals("用户9", text(tenth, R.id.tv_list_item_nickname));
		tenth.findViewById(R.id.item_right).performClick();
		// The wait watches the server's nineteenth contact entry lose self_id after the tenth row
		// is deleted.
		waitFor(() -> !server.contacts.get(18).has("self_id"));
		assertEquals(9, list.getAdapter().getCount());

		main.findViewById(R.id.rb_wo).performClick();
		main.findViewById(R.id.rb_xiaoxi).performClick();
		// Reselecting the tab drops page 2 and reloads 8 rows with 用户0 first.
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals("用户0", text(row(list, 0), R.id.tv_list_item_nickname));

		// a remark made with page 2 shown reloads from page 1; so does a pull down, scrolled before the reply
		row(list, 7);
		drag(pull, -600);
		waitFor(() -> list.getAdapter().getCount() == 9);
		row(list, 0).findViewById(R.id.tv_list_item_ready).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_mark_name)).setText("老大");
		press("提交");
		// Submitting a remark while page 2 is shown reloads the list to 8 rows, with 老大 on top.
		waitFor(() -> list.getAdapter().getCount() == 8 && "老大".equals(text(row(list, 0), R.id.tv_list_item_nickname)));
		drag(pull, 600);
		list.scrollListBy(150);
		waitFor(() -> list.getAdapter().getCount() == 8);

		// once the app is closed, new messages and the 消息 tab of a new start no longer reach its contacts page
		mainController.destroy();
		Intent newMessage = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// No receiver for the new-message action remains registered once MainActivity is
		// destroyed.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(newMessage).size());
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rb_xiaoxi).performClick();
		// The old list object still has 8 rows, so the new start's 消息 tab did not reload it.
		assertEquals(8, list.getAdapter().getCount());
	}

	/** A load-more that fails to reach the server; the next one asks for the same page. */
	private void failedLoadMore(View pull) {
		// Nothing listens on localhost port 1, so the load-more request fails. The wait ends when
		// the footer text 正在加载... is hidden again.
		Md5Tools.url = "http://localhost:1/api";
		drag(pull, -600);
		waitFor(() -> withText(pull, "正在加载...").getVisibility() == View.GONE);
		// Restores the server's real port. Without this, every later request in the test would
		// fail.
		Md5Tools.url = "http://localhost:" + server.port() + "/api";
	}
}
