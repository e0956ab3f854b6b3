/*
 * Drives BasicActivity under Robolectric through a small subclass that counts appearances, and
 * checks its navigation helpers by what the shadow activity records. push starts a screen with its
 * values in the Values extra and the push-in animation, presentView starts one for a result,
 * dismissView finishes with a result code, and pop either brings a named screen forward with
 * clear-top flags or finishes this one. It also checks that BasicActivity.g_activity follows
 * whichever screen was resumed last.
 */
package com.quasavo.hxcbzs.trans.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzsxdb.XDBMainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BasicActivityTest {

	/**
	 * Counting after super.viewAppear() lets a test see how often the base class treats the screen
	 * as appearing, here on setup and again on each later resume.
	 */
	static class Screen extends BasicActivity {
		int appeared;

		@Override
		protected void viewAppear() {
			super.viewAppear();
			appeared++;
		}
	}

	@Test
	public void pushCarriesTheValuesUnchangedAndSlidesIn() {
		BasicActivity screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.push(XDBMainViewController.class, "a", "b");
		ShadowActivity shadow = shadowOf(screen);
		Intent pushed = shadow.getNextStartedActivity();
		assertEquals(XDBMainViewController.class.getName(), pushed.getComponent().getClassName());
		assertArrayEquals(new String[] { "a", "b" }, pushed.getStringArrayExtra("Values"));
		assertEquals(R.anim.navigation_push_in, shadow.getPendingTransitionEnterAnimationResourceId());

		screen.push(XDBMainViewController.class);
		// With no values given, no Values extra is put on the Intent, so it reads back as null and
		// not as an empty array.
		assertNull(shadow.getNextStartedActivity().getStringArrayExtra("Values"));
	}

	@Test
	public void presentedScreenHandsItsResultCodeBack() {
		BasicActivity screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.presentView(CBLoginViewController.class, 1000);
		ShadowActivity.IntentForResult presented = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1000, presented.requestCode);
		assertEquals(R.anim.present_show_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());

		// The modal is built from the very Intent that was presented, so dismissView acts as the
		// screen that was started for a result.
		BasicActivity modal = Robolectric.buildActivity(Screen.class, presented.intent).setup().get();
		modal.dismissView(1, null);
		assertTrue(modal.isFinishing());
		assertEquals(1, shadowOf(modal).getResultCode());
		assertEquals(R.anim.present_dismiss_in, shadowOf(modal).getPendingTransitionEnterAnimationResourceId());

		BasicActivity closed = Robolectric.buildActivity(Screen.class).setup().get();
		closed.dismissView();
		// With no code given, the result stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
	}

	@Test
	public void popToAClassClearsTheScreensAboveIt() {
		BasicActivity screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.pop(XDBMainViewController.class);
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(XDBMainViewController.class.getName(), back.getComponent().getClassName());
		// Exactly these two flags: clear-top removes the screens above the target and single-top
		// reuses its existing instance; the calling screen itself is not finished.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertFalse(screen.isFinishing());

		// without a class both fall back to closing this screen
		screen.dismissView(null);
		assertTrue(screen.isFinishing());
		BasicActivity other = Robolectric.buildActivity(Screen.class).setup().get();
		other.pop(null);
		assertTrue(other.isFinishing());
		assertEquals(R.anim.navigation_pop_in, shadowOf(other).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void everyReturnToTheForegroundIsAnAppearance() {
		ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
		assertEquals(1, first.get().appeared);
		assertSame(first.get(), BasicActivity.g_activity);
		ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).setup();
		assertSame(second.get(), BasicActivity.g_activity);
		first.pause();
		// The second screen is destroyed and the first resumed, which must point g_activity back
		// at the first and count its second appearance.
		second.pause().stop().destroy();
		first.resume();
		assertEquals(2, first.get().appeared);
		assertSame(first.get(), BasicActivity.g_activity);
	}
}
