/*
 * Robolectric tests for APOGames' promotion dialog. They check which game is offered given the
 * installed packages, what each button starts or closes, and how the window is sized against the
 * screen. show() gets the dialog, and click() runs the main looper so the dialog's posted work
 * finishes before the asserts.
 */
package com.daldavel.apponly_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class APOGamesTest {

	/**
	 * Order matters: the tests expect the first package here that is not installed to be offered.
	 * So install(1) leads to flappyfish2, and installing nothing leads to radicalfish.
	 */
	private static final String[] GAMES = {"com.daldavel.radicalfish", "com.daldavel.flappyfish2", "com.daldavel.goldminer",
			"com.daldavel.linkdots", "com.daldavel.popstar", "com.daldavel.yesorno"};

	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * A count above GAMES.length throws ArrayIndexOutOfBoundsException.
	 */
	private void install(int count) {
		for (int i = 0; i < count; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = GAMES[i];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = GAMES[i];
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
	}

	/**
	 * Fails the test if showApponlyApp returns false. Otherwise it returns the latest dialog
	 * Robolectric saw, which is the one just shown.
	 */
	private Dialog show() {
		assertTrue(new APOGames(activity).showApponlyApp());
		return ShadowDialog.getLatestDialog();
	}

	private void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsFirstGameNotInstalledAndPlayOpensItsStorePage() {
		install(1);
		Dialog dialog = show();
		assertTrue(dialog.isShowing());
		ImageView image = dialog.findViewById(R.id.adimage);
		assertEquals(R.drawable.flappyfish2, shadowOf(image.getDrawable()).getCreatedFromResId());
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		assertEquals(320, lp.width);
		// The default screen is narrower than the 480-wide image, so the width becomes 320 and the
		// height 320*320/480 = 213 after integer division.
		assertEquals(320 * 320 / 480, lp.height);

		click(dialog, R.id.button_play);
		assertEquals("market://details?id=com.daldavel.flappyfish2", shadowOf(activity).getNextStartedActivity().getData().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void showsNothingWhenAllGamesInstalled() {
		install(6);
		assertFalse(new APOGames(activity).showApponlyApp());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void yesOpensWebPageWithoutStoreAppAndNoAndBackClose() {
		// Without a market handler, Yes falls back to the web store page.
		APORateTest.browserWithoutStoreApp(activity);
		Dialog dialog = show();
		click(dialog, R.id.button_yes);
		assertEquals("https://play.google.com/store/apps/details?id=com.daldavel.radicalfish",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		assertFalse(dialog.isShowing());

		dialog = show();
		click(dialog, R.id.button_no);
		assertFalse(dialog.isShowing());

		dialog = show();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Null shows that neither No nor Back started an activity, since the Yes intent was
		// already taken above.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * The activity is rebuilt after the qualifiers are set so it picks up the new screen size.
	 */
	private int[] windowFor(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		WindowManager.LayoutParams lp = show().getWindow().getAttributes();
		return new int[] {lp.width, lp.height};
	}

	@Test
	public void windowSizedToImageOrScaledToScreen() {
		// the images are 480x320
		assertEquals("480x320", toString(windowFor("w600dp-h400dp")));
		// The 3:2 ratio is kept, the tighter bound wins, and the image is never enlarged. Height
		// 200 gives 200/320 of 480 = 300, width 240 gives 240x160, and height 100 gives 150x100.
		assertEquals("300x200", toString(windowFor("w600dp-h200dp")));
		assertEquals("240x160", toString(windowFor("w240dp-h200dp")));
		assertEquals("150x100", toString(windowFor("w300dp-h100dp")));
	}

	private static String toString(int[] size) {
		return size[0] + "x" + size[1];
	}
}
