/*
 * Robolectric tests for APOUpdate against a local HTTPS update server run as a separate process
 * for the whole class. A newer version gives a dialog whose Update button opens the download link.
 * A current version shows a dialog only when asked to always show the result. A failed check shows
 * the no-update message and leaves the last update time at 0.
 */
package com.daldavel.apponly_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import java.io.File;
import java.net.Socket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Runs against stubs/UpdatePortal.java on 127.0.0.1:443 over HTTPS, started as README starts it
@RunWith(RobolectricTestRunner.class)
public class APOUpdateTest {

	/**
	 * Static so the class-level start and stop share it; one test also stops and restarts it.
	 */
	private static Process portal;

	@BeforeClass
	public static void startPortal() throws Exception {
		// Runs the server source with this JVM's launcher; the relative path needs the project
		// root as the working directory.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		portal = new ProcessBuilder(java, "stubs/UpdatePortal.java").inheritIO().start();
		// Tries to connect every 100 ms, at most 301 times (about 30 s). It rethrows the connect
		// error once those attempts run out or the process has exited.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception e) {
				if (i == 300 || !portal.isAlive())
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopPortal() throws InterruptedException {
		portal.destroy();
		// Waiting for exit keeps a restart from connecting to the old server while it is still
		// shutting down.
		portal.waitFor();
	}

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	// the check answers through the main looper from its own thread
	private static void awaitAnswer() throws InterruptedException {
		for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionShowsUpdateDialogWhoseUpdateOpensDownload() throws Exception {
		APOUpdate update = new APOUpdate(activity);
		update.runUpdate(false);
		awaitAnswer();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is available:\nFaster runs and three new levels.", shadowOf(dialog).getMessage().toString());
		assertTrue(update.getLastUpdateTime() > 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://games-portal.example/download/ninjarun-2.apk",
				shadowOf(activity).getNextStartedActivity().getData().toString());
	}

	@Test
	public void currentVersionShowsNoUpdateOnlyWhenAlwaysShowResult() throws Exception {
		// Setting the installed versionCode to 2 makes the server report no newer version.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		APOUpdate update = new APOUpdate(activity);
		update.runUpdate();
		awaitAnswer();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		update.runUpdate(true);
		awaitAnswer();
		assertEquals("You have the latest version.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void failedCheckShowsNoUpdateAndKeepsLastUpdateTime() throws Exception {
		stopPortal();
		try {
			APOUpdate update = new APOUpdate(activity);
			update.runUpdate(true);
			awaitAnswer();
			assertEquals("You have the latest version.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals(0, update.getLastUpdateTime());
		} finally {
			startPortal();
		}
	}
}
