/*
 * Checks the launcher and the main screen. The splash hands over to XDBMainViewController after a
 * delay and finishes. The main screen shows its tiles, each tile opens its own first screen and
 * back returns to the main screen, and the left title button opens settings. It also checks that
 * start-up left the native layer's log and prefs files, and that a second back press ends the
 * process with status 0.
 */
package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWaitCardVC;
import com.quasavo.hxcbzs.trans.pboc.CBPbocWaitCardVC;
import com.quasavo.hxcbzsxdb.gd.CBGDQueryVC;
import com.quasavo.hxcbzsxdb.settings.CBSettingsViewController;
import com.quasavo.hxcbzsxdb.zst.CBZSTWaitCardVC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void launcherShowsSplashThenTheMainScreenWithItsTiles() throws Exception {
		Screens app = new Screens(tmp.getRoot());
		// The splash is built directly by Robolectric; the Screens instance is only started later,
		// for the main screen.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(Screens.class.getName(), splash.findViewById(android.R.id.content) != null);
		// Nothing has started after 1000 ms, and the main controller has started after 2000 ms in
		// total, so the handover comes after more than one second and no later than two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(XDBMainViewController.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		app.start();
		String texts = app.texts();
		// The texts put each view's text in brackets, so matching "[" + label + "]" finds whole
		// labels only.
		for (String shown : new String[] { "小店宝", "生活服务", "金融服务", "燃气充值", "广电充值", "中山通充值", "银行卡查询" }) {
			assertTrue(shown + " in " + texts, texts.contains("[" + shown + "]"));
		}
		// the application set up the native layer's log and preferences in its files
		assertTrue(new File(Environment.getExternalStorageDirectory(), "output2.log").exists());
		HXCBCommonJNI.share().prefsSetString("k", "v");
		assertTrue(new File(app.top().getExternalFilesDir(null), "prefs.data").exists());

		// first[i] is the screen that tiles[i] must open; the two arrays stay aligned by index.
		Class<?>[] first = { CBGHGasWaitCardVC.class, CBGDQueryVC.class, CBZSTWaitCardVC.class, CBPbocWaitCardVC.class };
		String[] tiles = { "燃气充值", "广电充值", "中山通充值", "银行卡查询" };
		for (int i = 0; i < tiles.length; i++) {
			app.click(tiles[i]);
			assertEquals(first[i], app.top().getClass());
			app.back();
			assertEquals(XDBMainViewController.class, app.top().getClass());
		}
		// Clicked on the view itself, outside the helper's click, so settle is needed before the
		// top screen is read.
		app.top().findViewById(R.id.left_button).performClick();
		app.settle();
		assertEquals(CBSettingsViewController.class, app.top().getClass());
	}

	@Test
	public void secondBackWithinTwoSecondsEndsTheApp() throws Exception {
		Screens app = new Screens(tmp.getRoot()).start();
		app.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// A SecurityManager that traps System.exit lets the test see the exit request without the
		// JVM ending.
		SecurityManager before = System.getSecurityManager();
		final int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Records the status and throws, so the exit never happens and the throw ends the
				// back press.
				exit[0] = status;
				throw new SecurityException("exit");
			}

			// Allows every other permission, so installing this manager does not break the rest of
			// the run.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			app.back();
		} catch (SecurityException e) {
			// the app asked to end the process
		} finally {
			// The previous manager is restored even if the back press fails in some other way.
			System.setSecurityManager(before);
		}
		// -1 stays only if exit was never requested, so this proves that exit was called with 0.
		assertEquals(0, exit[0]);
	}
}
