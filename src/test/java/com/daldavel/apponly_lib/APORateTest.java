package com.daldavel.apponly_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class APORateTest {

	/**
	 * JUnit builds a fresh instance per test, so each test gets a new activity and APORate.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final APORate rate = new APORate(activity);

	private String nextStartedUri() {
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	private static void click(Button button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls askForRateAfterTimes(n) the given number of times and returns the latest alert dialog,
	 * or null if none was shown.
	 */
	private AlertDialog askTimes(int calls, int n) {
		for (int i = 0; i < calls; i++)
			rate.askForRateAfterTimes(n);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rateMeShownOnCallAfterNAndRateItNowOpensStore() {
		// With n = 2, the first two calls show nothing and the third shows the dialog.
		assertNull(askTimes(2, 2));
		AlertDialog dialog = askTimes(1, 2);
		assertTrue(dialog.isShowing());
		assertEquals("Rate Me", shadowOf(dialog).getTitle().toString());
		assertFalse(rate.isRated());

		// Rate It Now marks the app rated and opens its market page.
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(rate.isRated());
		assertEquals("market://details?id=com.daldavel.ninjarun", nextStartedUri());
	}

	@Test
	public void counterStartsAgainAndRemindMeLaterCloses() {
		AlertDialog first = askTimes(2, 1);
		Button later = first.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Remind Me Later", later.getText().toString());
		click(later);
		assertFalse(first.isShowing());
		assertFalse(rate.isRated());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With n = 1 the second call showed the dialog. The count then restarts, so the next call
		// shows nothing new and the one after shows a fresh dialog.
		assertEquals(first, askTimes(1, 1));
		assertTrue(askTimes(1, 1) != first);
	}

	@Test
	@Config(qualifiers = "zh")
	public void rateMeInChineseWhereLanguageIsZh() {
		AlertDialog dialog = askTimes(2, 1);
		assertEquals("邀请评价", shadowOf(dialog).getTitle().toString());
		assertEquals("评价", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void storeLinksOpenTheStore() {
		rate.openAppView("com.daldavel.popstar");
		assertEquals("market://details?id=com.daldavel.popstar", nextStartedUri());
		rate.openAppListView();
		assertEquals("market://search?q=pub:Sample+Studio", nextStartedUri());
	}

	// no store app takes market:// links, a browser takes web pages
	static void browserWithoutStoreApp(Activity activity) {
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
	}

	@Test
	public void storeLinksFallBackToWebWithoutStoreApp() {
		browserWithoutStoreApp(activity);
		rate.openAppView("com.daldavel.popstar");
		// The single-app fallback goes to the portal's detail page with the language (en here).
		// The publisher list goes to the Play developer page.
		assertEquals("http://games-portal.example/interface/game/detail/?id=com.daldavel.popstar&sdkver=10&lang=en", nextStartedUri());
		rate.openAppListView();
		assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", nextStartedUri());
	}
}
