/*
 * Robolectric tests of the start flow: a first start runs SplashActivity on a simulated GPS fix
 * and geocoder address, then the ChannelActivity pager, then LoginActivity, while a start with a
 * stored version name and city goes straight to login. Logins with a wrong and a right password
 * use an account set up through call, and the right one opens MainActivity, whose tabs and
 * lifecycle are exercised. Each test reads the Intent an activity started and builds the next
 * activity from it, awaiting asynchronous steps with waitFor or by idling the main looper.
 */
package com.bm.pleaseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TabHost;

import com.amap.api.location.LocationManagerProxy;
import com.bm.pleaseservice.activity.ChannelActivity;
import com.bm.pleaseservice.activity.LoginActivity;
import com.bm.pleaseservice.activity.MainActivity;
import com.bm.pleaseservice.activity.SplashActivity;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.SaveCityUtil;
import com.bm.pleaseservice.utils.Tools;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestCase {

	/**
	 * LocationManagerProxy.getGeocoder keeps one Geocoder per application context, so the shadow
	 * primed through this context is the one the location stub later asks.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartLocatesThenShowsWelcomePagesWhoseLastOpensLogin() {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("上海");
		address.setLocality("上海市");
		// The address must be primed before the fix, because the stub reverse-geocodes each fix
		// and takes the first address's locality as the city: here 上海市, which is then expected as
		// the saved city.
		shadowOf(LocationManagerProxy.getGeocoder(app)).setFromLocation(Arrays.asList(address));
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Geocoding and the stub's delivery are posted asynchronously, so the test polls until the
		// splash finishes.
		waitFor(() -> splash.isFinishing());

		assertEquals("上海市", SaveCityUtil.get(app));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// With no stored versionName or city the splash leads to the welcome pager; with both
		// stored, as in the next test, LoginActivity comes instead.
		assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());

		Activity channel = Robolectric.buildActivity(ChannelActivity.class, next).setup().get();
		ViewPager pager = channel.findViewById(R.id.vp_pager);
		// Jumps to page index 3 without animation; idling the looper lets the pager lay that page
		// out before its button is clicked.
		pager.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.rl_start).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartWithSavedCityOpensLogin() {
		// The current version name under versionName, together with a saved city, is what makes
		// this a later start rather than a first one.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("versionName", Tools.getVerName(app)).commit();
		SaveCityUtil.save(app, "北京市");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs main-looper work posted up to two seconds of simulated time ahead, so a delayed
		// start of the next activity happens.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * Sets up phone 13800000001 with password secret1 through call, fills the login form with that
	 * phone and the given password, and clicks; it does not wait, so callers await the outcome.
	 */
	private Activity login(String password) throws Exception {
		call("Cas", "Register", "phone", "13800000001", "password", "secret1", "nickname", "小李", "gender", "1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_mobile)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginWithWrongPasswordShowsServerMessageAndStays() throws Exception {
		Activity login = login("wrong1");
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(App.getLoginUser());
	}

	@Test
	public void loginOpensMainWithFiveTabs() throws Exception {
		Activity login = login("secret1");
		// Peeking leaves the Intent queued, so getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小李", App.getLoginUser().getNickname());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		Activity main = controller.get();
		TabHost tabs = main.findViewById(R.id.my_tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals("tab_dp", tabs.getCurrentTabTag());
		// Parallel arrays: clicking buttons[i] must show the tab tagged tags[i]; tab_dp is the tab
		// shown before any click.
		int[] buttons = { R.id.rb_fujin, R.id.rb_fabu, R.id.rb_xiaoxi, R.id.rb_wo };
		String[] tags = { "tab_fj", "tab_fb", "tab_xx", "tab_wo" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			assertNotNull(tabs.getCurrentView());
			assertTrue(tags[i], shownTab(main).isResumed());
		}
		// Pausing MainActivity must pause the shown tab's activity as well, and stop, restart and
		// resume must resume it again.
		controller.pause();
		assertFalse(shownTab(main).isResumed());
		controller.stop().restart().resume();
		assertTrue(shownTab(main).isResumed());
	}

	/** The tab activity that MainActivity's tab host shows. */
	private static Activity shownTab(Activity main) throws Exception {
		// Reads a private MainActivity field by reflection; if it is renamed, getDeclaredField
		// throws NoSuchFieldException.
		java.lang.reflect.Field tabs = MainActivity.class.getDeclaredField("groupActivity");
		tabs.setAccessible(true);
		return ((LocalActivityManager) tabs.get(main)).getCurrentActivity();
	}
}
