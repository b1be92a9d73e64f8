package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bm.pleaseservice.activity.MainActivity;
import com.bm.pleaseservice.activity.MsgActivity;
import com.bm.pleaseservice.activity.PersonDetailActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTestCase {

	private Activity main;

	private String register(String phone, String nickname) throws Exception {
		return call("Cas", "Register", "phone", phone, "password", "secret1", "nickname", nickname, "gender", "1")
				.getJSONObject("data").getString("userid");
	}

	/** owner's theme; each applicant signs up (a record for the owner) and, if accept, is accepted (contacts both ways). */
	private String theme(String owner) throws Exception {
		return call("Theme", "Add", "user_id", owner, "type", "need", "item_id", "1", "name", "一起看电影", "adress", "人民广场",
				"city_name", "上海市", "maplng", "121.47", "maplat", "31.23", "gender", "0").getJSONObject("data").getString("theme_id");
	}

	private void signUp(String themeId, String applicant, String phone, boolean accept) throws Exception {
		String vcode = call("Cas", "GetVcode", "phone", phone, "action", "apply").getJSONObject("data").getString("vcode");
		call("Theme", "Apply", "user_id", applicant, "theme_id", themeId, "phone", phone, "vcode", vcode, "gender", "1");
		if (accept) {
			call("Theme", "UpApplyStatus", "user_id", applicant, "theme_id", themeId, "status", "1");
		}
	}

	/** Opens MainActivity and its 消息 tab. */
	private MsgActivity openMessages() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_xiaoxi).performClick();
		Field f = MainActivity.class.getDeclaredField("groupActivity");
		f.setAccessible(true);
		return (MsgActivity) ((LocalActivityManager) f.get(main)).getCurrentActivity();
	}

	/** One of the server's state lists (package-private in StubServer). */
	@SuppressWarnings("unchecked")
	private List<JSONObject> held(String field) throws Exception {
		Field f = StubServer.class.getDeclaredField(field);
		f.setAccessible(true);
		return (List<JSONObject>) f.get(server);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void messageRecordsOpenAndDelete() throws Exception {
		String a = logIn("13900000001", "小张");
		String b = register("13900000002", "小王"), c = register("13900000003", "小李");
		String t = theme(a);
		signUp(t, b, "13900000002", false);
		signUp(t, c, "13900000003", false);

		MsgActivity msg = openMessages();
		waitFor(() -> msg.findViewById(R.id.list_xiaoxi) != null);
		ListView list = msg.findViewById(R.id.list_xiaoxi);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("小王", text(list.getChildAt(0), R.id.tv_list_item_nickname));
		assertEquals("小李报名了您的主题“一起看电影”", text(list.getChildAt(1), R.id.tv_list_item_info));

		list.getChildAt(1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(c, next.getStringExtra("userid"));

		list.getChildAt(0).findViewById(R.id.item_right).performClick();
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(held("msgRecords").get(0).has("user_id"));
		assertEquals(a, held("msgRecords").get(1).getString("user_id"));
	}
}
