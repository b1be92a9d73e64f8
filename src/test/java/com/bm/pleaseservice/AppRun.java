/*
 * Drives the real app screen by screen under Robolectric and prints the visible text of each one,
 * to be run by hand against a live server. `run` builds the splash activity and advances the main
 * looper. It then follows each started intent through `open`, which builds whatever activity class
 * the intent names. `show` walks the view tree with `texts` and prints it. The login step only
 * happens when the `phone` system property is set.
 */
package com.bm.pleaseservice;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.pleaseservice.activity.SplashActivity;

/**
 * Starts the app as a person does: its launcher activity under Robolectric, against the server
 * that Md5Tools.url names (start it first), printing each screen it opens. With -Dphone and
 * -Dpassword it logs in. Run: mvn test -Dtest=AppRun [-Dphone=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		// Advances the main looper's clock by seven seconds, so work the splash screen posted with
		// a delay runs and its next activity gets recorded. Without this, `getNextStartedActivity`
		// can return null and `open` fails on `getComponent`.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		screen = show(open(shadowOf(screen).getNextStartedActivity()));
		// The paging screen is optional: only when the opened screen holds `vp_pager` does the run
		// page through it to reach the next screen.
		if (screen.findViewById(R.id.vp_pager) != null) {
			ViewPager pager = screen.findViewById(R.id.vp_pager);
			// Jumps straight to the last page without smooth scrolling. The idle that follows lets
			// the pager lay that page out, and its last child is expected to hold `rl_start`.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			ShadowLooper.idleMainLooper();
			pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.rl_start).performClick();
			screen = show(open(shadowOf(screen).getNextStartedActivity()));
		}
		String phone = System.getProperty("phone");
		if (phone != null) {
			((EditText) screen.findViewById(R.id.et_login_mobile)).setText(phone);
			((EditText) screen.findViewById(R.id.et_login_pwd)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.btn_login).performClick();
			final Activity login = screen;
			// Login ends either with a started activity (success) or a toast (refusal), so the
			// wait accepts whichever comes first.
			ServerTestCase.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			} else {
				screen = open(shadowOf(screen).getNextStartedActivity());
				// Gives the newly opened screen two seconds of looper time to finish its own
				// loading before its text is printed.
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
				show(screen);
			}
		}
	}

	/**
	 * The intent must carry an explicit component; `activityClass` resolves it by name, and
	 * `setup` runs the activity through create, start and resume.
	 */
	private static Activity open(Intent intent) {
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) {
		try {
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity show(Activity screen) {
		StringBuilder text = new StringBuilder();
		texts(screen.getWindow().getDecorView(), text);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + text);
		return screen;
	}

	private static void texts(View v, StringBuilder out) {
		// Only shown, non-empty text views are printed, so hidden views and blank labels add
		// nothing to the line.
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
