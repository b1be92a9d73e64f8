/*
 * Exercises the personal-centre tab and the screens it leads to under Robolectric against the test
 * server: album photos, profile fields, real-name verification, subscriptions, settings, feedback,
 * invitations and input refusals. meTab logs in, builds MainActivity and reaches the tab's child
 * activity through MainActivity's private LocalActivityManager. Later screens are built from the
 * intents that next() takes off the application's started-activity queue. Camera, gallery,
 * location and contact replies are faked through Robolectric shadows and the two small content
 * providers at the end of the class. Server state is read back with info() and data() to check
 * what the screens saved.
 */
package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bm.pleaseservice.activity.AboutActivity;
import com.bm.pleaseservice.activity.AdviceActivity;
import com.bm.pleaseservice.activity.AuthenticationActivity;
import com.bm.pleaseservice.activity.ContactActivity;
import com.bm.pleaseservice.activity.DpActivity;
import com.bm.pleaseservice.activity.HelpActivity;
import com.bm.pleaseservice.activity.InvitationFriendActivity;
import com.bm.pleaseservice.activity.LoginActivity;
import com.bm.pleaseservice.activity.MainActivity;
import com.bm.pleaseservice.activity.MoreActivity;
import com.bm.pleaseservice.activity.MyBlackListActivity;
import com.bm.pleaseservice.activity.MyGoldActivity;
import com.bm.pleaseservice.activity.MyOrderActivity;
import com.bm.pleaseservice.activity.MyRegisActivity;
import com.bm.pleaseservice.activity.MyReleaseActivity;
import com.bm.pleaseservice.activity.PersonCenterActivity;
import com.bm.pleaseservice.activity.PersonDetailActivity;
import com.bm.pleaseservice.activity.ProfileActivity;
import com.bm.pleaseservice.activity.RegisManagerActivity;
import com.bm.pleaseservice.activity.SignatureActivity;
import com.bm.pleaseservice.activity.ThemeDetailsActivity;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.Md5Tools;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends ServerTestCase {

	/**
	 * Shared application context for building intents, reading resource strings and finding the
	 * cache directory.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by meTab; the tests read and answer the tab's for-result intents on this activity rather
	 * than on the tab child.
	 */
	private Activity main;

	/** Logs in and opens the 我 tab of MainActivity; returns its PersonCenterActivity. */
	private PersonCenterActivity meTab(String phone, String nickname) throws Exception {
		// logIn must have started MainActivity, since that intent is taken from the application
		// queue on the next line.
		logIn(phone, nickname);
		main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
		main.findViewById(R.id.rb_wo).performClick();
		// groupActivity is a private LocalActivityManager field read by reflection; its current
		// activity is the tab just selected by the click above.
		java.lang.reflect.Field tabs = MainActivity.class.getDeclaredField("groupActivity");
		tabs.setAccessible(true);
		return (PersonCenterActivity) ((android.app.LocalActivityManager) tabs.get(main)).getCurrentActivity();
	}

	private static <T extends View> T v(Activity a, int id) {
		return a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest dialog's view showing this text, or null. */
	private static View inDialog(String text) {
		// Precondition: some dialog has been shown before, since getLatestDialog returns null when
		// none has and isShowing would then throw.
		Dialog d = ShadowDialog.getLatestDialog();
		return d.isShowing() ? withText(d.getWindow().getDecorView(), text) : null;
	}

	private static void dialogButton(String text) {
		// performClick returns true only when a click listener ran, so a button without a handler
		// fails the assertion with the button text as its message.
		assertTrue(text, inDialog(text).performClick());
	}

	private static Intent next(Class<?> cls) {
		// Reads the application's queue rather than one activity's, so it also sees starts made by
		// tab children; each call removes the intent it returns.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A blank 40x30 RGB image is enough for the screens to accept the file as a photo; parent
		// directories are created first so the write cannot fail on a missing folder.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Answers the camera intent that was started: writes the photo where it asked and returns RESULT_OK. */
	private static void takePhoto(Activity starter, Activity receiver) throws Exception {
		// Requires the next for-result start to be a camera intent carrying EXTRA_OUTPUT; the PNG
		// is written to that URI's path and RESULT_OK is delivered with no data, so the receiver
		// must load the photo from the location it chose.
		Intent camera = shadowOf(starter).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(receiver).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** A call's reply data, straight from the server. */
	private JSONObject data(String app, String cls, String... keyValues) {
		// Checked exceptions are wrapped so this can be called inside waitFor lambdas.
		try {
			return call(app, cls, keyValues).getJSONObject("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private JSONObject info(String userid) {
		// PostUserInfo returns the user's profile as stored, including photoes, avatar,
		// region_name, constellation, signature and realname.
		return data("Cas", "PostUserInfo", "userid", userid);
	}

	private static void toast(String expected) {
		// ShadowToast is not reset here, so a toast with the same text left from earlier would end
		// the wait at once.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void personalCentreAddsAndDeletesAlbumPhotosAndOpensItsRows() throws Exception {
		PersonCenterActivity me = meTab("13800000001", "小王");
		String userid = App.getLoginUser().getUserid();
		// The balance and release count load asynchronously; waiting for both means the centre's
		// replies are in before the grid is used.
		waitFor(() -> text(me, R.id.tv_bottom_gold).equals("我的金币：0.00") && text(me, R.id.btn_release).equals("0"));
		assertEquals("小王", text(me, R.id.tv_top_nickname));

		GridView grid = v(me, R.id.gv_photo_view);
		for (int n = 1; n <= 2; n++) {
			// Worked numbers: the grid ends in one add cell, so after photo n is uploaded it holds
			// n + 1 cells, 2 and then 3.
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // the add cell
			dialogButton("相册");
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			File photo = png(new File(app.getCacheDir(), "pick" + n + ".png"));
			// The gallery result goes to main, which started the pick intent on the tab's behalf.
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			final int count = n + 1;
			waitFor(() -> grid.getAdapter().getCount() == count);
		}
		// Parsed from its string form, so this is a separate snapshot of the two entries for the
		// later comparison.
		JSONArray photoes = new JSONArray(info(userid).getJSONArray("photoes").toString());
		assertEquals(2, photoes.length());
		// The first stored URL must serve bytes, showing the upload reached the server.
		try (InputStream in = new URL(photoes.getJSONObject(0).getString("url")).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}

		me.findViewById(R.id.tv_change_img).performClick();
		// After tv_change_img, clicking photo 0 offers deletion; once it is removed the server's
		// list begins with what was photo 1.
		grid.performItemClick(null, 0, 0);
		dialogButton("删除");
		toast("删除成功");
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(photoes.getJSONObject(1).toString(), info(userid).getJSONArray("photoes").getJSONObject(0).toString());

		Activity detail = Robolectric.buildActivity(PersonDetailActivity.class,
				new Intent(app, PersonDetailActivity.class).putExtra("userid", userid)).setup().get();
		GridView album = v(detail, R.id.gv_photo_view);
		waitFor(() -> album.getAdapter().getCount() == 1);
		// The detail screen's album items are strings that wrap each URL in square brackets.
		assertEquals("[" + photoes.getJSONObject(1).getString("url") + "]", album.getAdapter().getItem(0));

		int[] rows = { R.id.ll_top_view, R.id.tv_bottom_gold, R.id.ll_my_release, R.id.ll_my_regis, R.id.tv_registration_manager,
				R.id.ll_my_order, R.id.ll_my_black_list, R.id.ll_invitation_friend, R.id.ll_opinion_back, R.id.ll_more };
		Class<?>[] screens = { ProfileActivity.class, MyGoldActivity.class, MyReleaseActivity.class, MyRegisActivity.class,
				RegisManagerActivity.class, MyOrderActivity.class, MyBlackListActivity.class, InvitationFriendActivity.class,
				AdviceActivity.class, MoreActivity.class };
		// Earlier starts are dropped so that each next() below sees only the start caused by its
		// own row.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// rows and screens are parallel arrays: row i must start screens[i].
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			next(screens[i]);
		}
	}

	@Test
	public void editProfileSavesAvatarRegionStarSignAndTextFields() throws Exception {
		PersonCenterActivity me = meTab("13800000002", "小张");
		String userid = App.getLoginUser().getUserid();
		// Waits until the static DpActivity.hashMap has entries before the profile is opened.
		waitFor(() -> DpActivity.hashMap.size() > 0);
		me.findViewById(R.id.ll_top_view).performClick();
		Activity profile = Robolectric.buildActivity(ProfileActivity.class, next(ProfileActivity.class)).setup().get();

		profile.findViewById(R.id.rl_profile_1).performClick();
		dialogButton("拍照");
		takePhoto(profile, profile);
		// The camera photo becomes the avatar; the wait ends once the logged-in user's avatar is
		// an http URL, which must then equal the server's.
		waitFor(() -> App.getLoginUser().getAvatar().startsWith("http"));
		assertEquals(App.getLoginUser().getAvatar(), info(userid).getString("avatar"));
		profile.findViewById(R.id.rl_profile_1).performClick();
		dialogButton(app.getString(R.string.common_photo));
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		// Registers Documents under media.documents so the picked content URI resolves to a row
		// with a display name but no file path.
		Robolectric.buildContentProvider(Documents.class).create("media.documents");
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.documents/7")));
		// Such a pick is refused with the unsupported-format toast.
		assertEquals("您选择的文件格式不支持", ShadowToast.getTextOfLatestToast());
		assertNull(inDialog("正在上传图片请稍候")); // the last photo is not sent again

		profile.findViewById(R.id.rl_profile_8).performClick();
		ViewGroup cities = ShadowDialog.getLatestDialog().findViewById(R.id.citypicker);
		((NumberPicker) cities.getChildAt(0)).setValue(2); // 广东省, its first city 广州市
		dialogButton("确定");
		// Each picker save shows a success dialog that must be dismissed before the next row is
		// opened.
		waitFor(() -> inDialog("修改成功") != null);
		dialogButton("确定");
		assertEquals("广东省 广州市", info(userid).getString("region_name"));
		profile.findViewById(R.id.rl_profile_13).performClick();
		ViewGroup signs = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_picker);
		((NumberPicker) signs.getChildAt(0)).setValue(11);
		dialogButton("确定");
		waitFor(() -> inDialog("修改成功") != null);
		dialogButton("确定");
		assertEquals("双鱼座", info(userid).getString("constellation"));

		// rows and values are parallel: each text row opens SignatureActivity with the user's id
		// as "Userid", and the typed value is saved and the screen finishes with a toast.
		int[] rows = { R.id.rl_profile_7, R.id.rl_profile_9, R.id.rl_profile_15 };
		String[] values = { "热爱生活", "复旦大学", "175" };
		for (int i = 0; i < rows.length; i++) {
			profile.findViewById(rows[i]).performClick();
			Intent edit = next(SignatureActivity.class);
			assertEquals(userid, edit.getStringExtra("Userid"));
			Activity sign = Robolectric.buildActivity(SignatureActivity.class, edit).setup().get();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the read reply is in
			EditText field = v(sign, R.id.et_signature);
			field.setText(values[i]);
			sign.findViewById(R.id.tv_right_btn).performClick();
			waitFor(sign::isFinishing);
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		}

		Activity detail = Robolectric.buildActivity(PersonDetailActivity.class,
				new Intent(app, PersonDetailActivity.class).putExtra("userid", userid)).setup().get();
		// The detail screen loads asynchronously; once the signature is shown, the other fields
		// are checked too, with the height given a "cm" suffix, e.g. 175 as "175cm".
		waitFor(() -> text(detail, R.id.tv_signature).length() > 0);
		assertEquals("热爱生活", text(detail, R.id.tv_signature));
		assertEquals("复旦大学", text(detail, R.id.tv_school));
		assertEquals("175cm", text(detail, R.id.tv_height));
		assertEquals("广东省 广州市", text(detail, R.id.tv_area));
		assertEquals("双鱼座", text(detail, R.id.tv_constellation));
	}

	@Test
	public void realNameVerificationSendsTheUploadedIdPhoto() throws Exception {
		logIn("13800000003", "小赵");
		String userid = App.getLoginUser().getUserid();
		Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		profile.findViewById(R.id.rl_profile_3).performClick();
		// The profile starts verification for a result, which the test later delivers back to the
		// profile by hand.
		Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(AuthenticationActivity.class.getName(), started.getComponent().getClassName());
		Activity auth = Robolectric.buildActivity(AuthenticationActivity.class, started).setup().get();

		auth.findViewById(R.id.tv_right_btn).performClick();
		assertEquals(app.getString(R.string.authentication_error1), ShadowToast.getTextOfLatestToast());
		((EditText) v(auth, R.id.et_name)).setText("赵六");
		auth.findViewById(R.id.tv_right_btn).performClick();
		assertEquals(app.getString(R.string.authentication_error2), ShadowToast.getTextOfLatestToast());
		((EditText) v(auth, R.id.et_id)).setText("310101199001011234");
		auth.findViewById(R.id.tv_right_btn).performClick();
		assertEquals(app.getString(R.string.authentication_error4), ShadowToast.getTextOfLatestToast());

		auth.findViewById(R.id.iv_upload).performClick();
		dialogButton(app.getString(R.string.common_camera));
		takePhoto(auth, auth);
		// ll_img becoming visible marks that the taken photo is attached.
		waitFor(() -> v(auth, R.id.ll_img).getVisibility() == View.VISIBLE);
		auth.findViewById(R.id.tv_right_btn).performClick();
		waitFor(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals(app.getString(R.string.authentication_msg), ShadowToast.getTextOfLatestToast());
		// Delivering RESULT_OK to the profile switches its verification row to the pending text.
		shadowOf(profile).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("时间当铺在申请您的认证", text(profile, R.id.txt_authentication));

		assertEquals("赵六", info(userid).getString("realname"));
		// Cleared so the wait below sees only the start made by the log-in.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get(); // the next log-in reads it
		((EditText) v(login, R.id.et_login_mobile)).setText("13800000003");
		((EditText) v(login, R.id.et_login_pwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// peekNextStartedActivity checks without removing the intent; non-null means the log-in
		// reply came and the app moved on.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// A ProfileActivity built afterwards shows the verified text.
		assertEquals("您已是实名认证用户", text(again, R.id.txt_authentication));
	}

	@Test
	public void subscriptionsListOpenThemesOfTheChosenCategories() throws Exception {
		// A second user publishes three themes at the same place: two needs with items 1 and 2,
		// and one offer with item 103.
		String other = call("Cas", "Register", "phone", "13900000009", "password", "secret1", "nickname", "老李", "gender", "2")
				.getJSONObject("data").getString("userid");
		String[][] themes = { { "need", "1", "陪我打球" }, { "need", "2", "帮忙打扫" }, { "offer", "103", "上门摄影" } };
		for (String[] t : themes) {
			call("Theme", "Add", "user_id", other, "type", t[0], "item_id", t[1], "name", t[2], "adress", "人民广场",
					"city_name", "上海市", "maplng", "121.48", "maplat", "31.24", "gender", "0", "cost_type", "0",
					"pay_amount", "10", "number", "1", "serve_time", "2026-12-20 10:00");
		}
		server.themes.get(2).remove("maplat"); // 上门摄影 has no place on the map, so no distance
		PersonCenterActivity me = meTab("13800000004", "小钱");
		me.findViewById(R.id.ll_my_order).performClick();
		Intent intent = next(MyOrderActivity.class);
		// The user starts with no subscription, so the first category label shows the
		// empty-subscription text.
		Activity order = openMyOrder(intent, "暂无订阅");

		order.findViewById(R.id.tv_please_select_info).performClick();
		GridView needs = ShadowDialog.getLatestDialog().findViewById(R.id.nsg_need);
		needs.getAdapter().getView(2, null, needs).findViewById(R.id.tv).performClick(); // 约会, item 1
		dialogButton("确定");
		ListView list = v(order, R.id.lv_msg_list);
		// Worked numbers: subscribing need item 1 while the offers keep their default
		// 0,101,102,103,104,105 matches the item 1 need and the item 103 offer, so 2 rows.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("约会", text(order, R.id.tv_my_order_mode1));
		assertEquals("全部", text(order, R.id.tv_my_order_mode2));
		// The server stores the choice as the strings old_need and old_offer.
		JSONObject subscribed = data("Theme", "GetSubscribeByUser", "user_id", App.getLoginUser().getUserid());
		assertEquals("1", subscribed.getString("old_need"));
		assertEquals("0,101,102,103,104,105", subscribed.getString("old_offer"));
		// Row 0 has coordinates, so its distance text is filled; binding row 1 into the same view
		// must clear it, as that theme has no maplat.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_dis)).getText().length() > 0);
		list.getAdapter().getView(1, row, list); // the row reused for 上门摄影
		assertEquals("", ((TextView) row.findViewById(R.id.tv_dis)).getText().toString());

		// Row 1 is the third theme, so theme_id is "3" and TAG is "1".
		shadowOf(list).performItemClick(1);
		Intent details = next(ThemeDetailsActivity.class);
		assertEquals("3", details.getStringExtra("theme_id"));
		assertEquals("1", details.getStringExtra("TAG"));

		// Reopening keeps the saved need subscription, so the first label shows it once the
		// categories arrive.
		Activity reopened = openMyOrder(intent, "约会");
		ListView again = v(reopened, R.id.lv_msg_list);
		waitFor(() -> again.getAdapter().getCount() == 2);
		reopened.findViewById(R.id.tv_please_select_info).performClick(); // 家政 and 陪练 have no open theme
		GridView otherNeeds = ShadowDialog.getLatestDialog().findViewById(R.id.nsg_need);
		// Need cell 4 and offer cell 2 are picked; the second label shows the new need and the
		// list empties.
		otherNeeds.getAdapter().getView(4, null, otherNeeds).findViewById(R.id.tv).performClick();
		GridView offers = ShadowDialog.getLatestDialog().findViewById(R.id.nsg_offer);
		offers.getAdapter().getView(2, null, offers).findViewById(R.id.tv).performClick();
		dialogButton("确定");
		assertEquals("陪练", text(reopened, R.id.tv_my_order_mode2));
		waitFor(() -> again.getAdapter().getCount() == 0);
	}

	private Activity openMyOrder(Intent intent, String need) {
		// The controller is kept so the lifecycle can be driven by hand below.
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class, intent).setup();
		Activity order = c.get();
		order.findViewById(R.id.tv_please_select_info).performClick(); // before the categories have come
		c.pause().stop().restart().resume(); // left and came back before the first fix
		// A GPS location near the themes' coordinates (31.23, 121.47 against 31.24, 121.48) is
		// simulated so distances can be computed.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> text(order, R.id.tv_my_order_mode1).equals(need)); // GetItemAll has answered
		return order;
	}

	@Test
	public void settingsTurnPushOffShowTheVersionPagesAndLogOut() throws Exception {
		PersonCenterActivity me = meTab("13800000005", "小孙");
		String userid = App.getLoginUser().getUserid();
		me.findViewById(R.id.ll_more).performClick();
		Activity more = Robolectric.buildActivity(MoreActivity.class, next(MoreActivity.class)).setup().get();
		// The version text appears once GetMore has answered, so the checkbox then reflects the
		// server.
		waitFor(() -> text(more, R.id.tv_version).startsWith("当前版本"));
		CheckBox push = v(more, R.id.cb_push);
		assertTrue(push.isChecked());

		push.performClick();
		waitFor(() -> data("System", "GetMore", "userid", userid).optInt("push") == 1);
		more.findViewById(R.id.rl_more_update).performClick();
		Intent update = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		// The link is built on the test server's port.
		assertEquals("http://localhost:" + server.port() + "/upload/pleaseservice-1.0.apk", update.getDataString());

		more.findViewById(R.id.rl_more_about).performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
		waitFor(() -> text(about, R.id.tv_title).equals("关于我们"));
		more.findViewById(R.id.rl_more_help).performClick();
		Activity help = Robolectric.buildActivity(HelpActivity.class, next(HelpActivity.class)).setup().get();
		waitFor(() -> text(help, R.id.tv_title).equals("使用帮助"));

		more.findViewById(R.id.btn_more_logout).performClick();
		dialogButton("确定");
		next(LoginActivity.class);
		assertNull(App.getLoginUser());
	}

	@Test
	public void feedbackListsPastEntriesAndSendsNewOne() throws Exception {
		// One feedback entry is added on the server first; the screen lists it, sends a new one,
		// shows the new entry first and clears the field.
		PersonCenterActivity me = meTab("13800000006", "小李");
		call("Feedback", "AddFeedback", "user_id", App.getLoginUser().getUserid(), "content", "希望增加夜间模式");
		me.findViewById(R.id.ll_opinion_back).performClick();
		Activity advice = Robolectric.buildActivity(AdviceActivity.class, next(AdviceActivity.class)).setup().get();
		ListView list = v(advice, R.id.lv_advice);
		// The adapter may still be null until the list reply arrives, so the wait checks for it
		// before counting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		((EditText) v(advice, R.id.et_advice)).setText("地图加载有点慢");
		advice.findViewById(R.id.tv_right_btn).performClick();
		toast(app.getString(R.string.advice_msg));
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("地图加载有点慢", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("content"));
		assertEquals("", text(advice, R.id.et_advice));
	}

	@Test
	public void inviteFriendsSharesTheTextAndSendsItToAContact() throws Exception {
		PersonCenterActivity me = meTab("13800000007", "小周");
		me.findViewById(R.id.ll_invitation_friend).performClick();
		Intent intent = next(InvitationFriendActivity.class);
		Activity invite = Robolectric.buildActivity(InvitationFriendActivity.class, intent).setup().get();
		EditText content = v(invite, R.id.et_content);
		// Worked numbers: the counter shows 160 minus the text length, so the 7-character text
		// leaves 153.
		assertEquals((160 - content.length()) + "/160", text(invite, R.id.tv_word_num));
		content.setText("一起来时间当铺");
		assertEquals("153/160", text(invite, R.id.tv_word_num));

		invite.findViewById(R.id.rl_sina_blog).performClick();
		toast("微博分享成功");
		// The rl_qq_group action is checked through standard output, so System.out is swapped for
		// a UTF-8 capture until a line containing 完成 is printed; finally restores it even if the
		// wait fails.
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(printed, true, "UTF-8"));
		try {
			invite.findViewById(R.id.rl_qq_group).performClick();
			waitFor(() -> printed.toString().contains("完成"));
		} finally {
			System.setOut(out);
		}

		invite.findViewById(R.id.rl_phone_mail_list).performClick();
		Intent contacts = next(ContactActivity.class);
		assertEquals("一起来时间当铺", contacts.getStringExtra("Contact"));
		// The Contacts provider is registered under the contacts authority before ContactActivity
		// queries it, giving two rows.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		Activity contact = Robolectric.buildActivity(ContactActivity.class, contacts).setup().get();
		ListView list = v(contact, R.id.lv_contact);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second contact, so the SMS goes to its number with the invitation text as
		// sms_body.
		shadowOf(list).performItemClick(1);
		Intent sms = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13700000002", sms.getDataString());
		assertEquals("一起来时间当铺", sms.getStringExtra("sms_body"));

		// Each of the two share rows is tried on a fresh screen built from the same intent, since
		// clicking one finishes the screen.
		for (int row : new int[] { R.id.rl_wechat_contact, R.id.rl_wechat_circle }) {
			Activity share = Robolectric.buildActivity(InvitationFriendActivity.class, intent).setup().get();
			share.findViewById(row).performClick();
			assertTrue(share.isFinishing());
		}
	}

	@Test
	public void savedFieldsReadBackPushTurnsOnAgainAndEmptyTextIsRefused() throws Exception {
		String userid = logIn("13800000008", "小吴");
		// GetSign stores a signature, which the screen opened with CodeId "0" then reads back.
		call("Cas", "GetSign", "userid", userid, "signature", "今天也要加油");
		Activity sign = Robolectric.buildActivity(SignatureActivity.class,
				new Intent(app, SignatureActivity.class).putExtra("CodeId", "0").putExtra("Userid", userid)).setup().get();
		EditText field = v(sign, R.id.et_signature);
		waitFor(() -> field.getText().toString().equals("今天也要加油"));
		// Worked numbers: a blank text gets signature_error1 and 101 characters get
		// signature_error2; in both cases the server keeps the earlier signature.
		field.setText(" ");
		sign.findViewById(R.id.tv_right_btn).performClick();
		assertEquals(app.getString(R.string.signature_error1), ShadowToast.getTextOfLatestToast());
		field.setText(new String(new char[101]).replace('\0', '好'));
		sign.findViewById(R.id.tv_right_btn).performClick();
		assertEquals(app.getString(R.string.signature_error2), ShadowToast.getTextOfLatestToast());
		assertEquals("今天也要加油", info(userid).getString("signature"));
		// Direct calls with a non-numeric height, an unknown attachment id and an incomplete
		// certificate each return status 1.
		assertEquals(1, call("Cas", "GetHeight", "userid", userid, "height", "很高").getInt("status"));
		assertEquals(1, call("Cas", "DelImage", "user_id", userid, "attachmentid", "9").getInt("status"));
		assertEquals(1, call("Cas", "Certificate", "userid", userid, "realname", "吴", "idcard", "1", "idimg",
				"http://upload.example/1.png").getInt("status"));

		// Type 1 turns push off on the server, so the screen shows the box unchecked; clicking it
		// stores push 0 and checks it.
		call("System", "SetPush", "userid", userid, "type", "1");
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		CheckBox push = v(more, R.id.cb_push);
		waitFor(() -> text(more, R.id.tv_version).length() > 0);
		assertFalse(push.isChecked());
		push.performClick();
		waitFor(() -> data("System", "GetMore", "userid", userid).optInt("push") == 0);
		assertTrue(push.isChecked());

		Activity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		// Worked numbers: whitespace alone gets advice_error1 and 201 characters get
		// advice_error2; nothing reaches the server, so the feedback list stays empty.
		String[] contents = { "   ", new String(new char[201]).replace('\0', '慢') };
		int[] refusals = { R.string.advice_error1, R.string.advice_error2 };
		for (int i = 0; i < contents.length; i++) {
			((EditText) v(advice, R.id.et_advice)).setText(contents[i]);
			advice.findViewById(R.id.tv_right_btn).performClick();
			assertEquals(app.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, call("Cas", "GetFeedback", "user_id", userid).getJSONArray("data").length());

		Md5Tools.url = "http://localhost:1/api"; // GetMore fails: the update row has no link to open
		Activity offline = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The failed load shows the network-error toast.
		toast(app.getString(R.string.network_error));
		// Cleared so that a null below shows the update row started nothing.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		offline.findViewById(R.id.rl_more_update).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	/** The phone's contacts, as the contacts provider answers ContactActivity's query. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Built on the caller's projection so the column names match what was asked; values
			// are positional, name then number, so the projection must have exactly two columns in
			// that order.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "张三", "13700000001" });
			c.addRow(new Object[] { "李四", "13700000002" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A documents provider: a picked photo's row gives its name but no file path. */
	public static class Documents extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only _display_name is offered, so a reader looking for a file-path column finds
			// none.
			MatrixCursor c = new MatrixCursor(new String[] { "_display_name" });
			c.addRow(new Object[] { "IMG_0007.jpg" });
			return c;
		}
	}
}
