package com.obdetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.LoginServer;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/**
	 * Takes the next started intent off the shadow's queue, so each call uses one up; it throws a
	 * NullPointerException when the activity started nothing.
	 */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void job18_optionsLogOutAndBack() {
		AcOption o = Robolectric.buildActivity(AcOption.class).setup().get();
		o.findViewById(R.id.btnLogout).performClick();
		Intent login = shadowOf(o).getNextStartedActivity();
		assertEquals(AcLogin.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("logout", false));
		assertTrue(o.isFinishing());
		// A new activity is built because the first one is finishing after log-out.
		o = Robolectric.buildActivity(AcOption.class).setup().get();
		o.findViewById(R.id.btnBack).performClick();
		assertEquals(AcMainCategory.class.getName(), started(o));
	}

	/**
	 * Sends down, move and up events over 40 ms at a fixed y of 200, moving along x from 'from' to
	 * 'to'; a leftward fling has from greater than to.
	 */
	static void fling(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
	}

	@Test
	public void job19_helpFlingsThroughFourPages() {
		AcMainHelp h = Robolectric.buildActivity(AcMainHelp.class).setup().get();
		ViewFlipper f = (ViewFlipper) h.findViewById(R.id.flipper);
		ImageView ind = (ImageView) h.findViewById(R.id.imgIndicator);
		int[] circles = {R.drawable.circle_1, R.drawable.circle_2, R.drawable.circle_3, R.drawable.circle_4};
		// The four leftward flings wrap round: after the fourth, i % 4 is 0, so the flipper is
		// back on child 0 and the indicator on circle_1.
		for (int i = 1; i <= 4; i++) {
			fling(f, 400, 50);
			assertEquals(i % 4, f.getDisplayedChild());
			assertEquals(circles[i % 4], shadowOf(ind.getDrawable()).getCreatedFromResId());
		}
		// A rightward fling from page 0 wraps backwards to the last page, 3.
		fling(f, 50, 400);
		assertEquals(3, f.getDisplayedChild());
		assertEquals(R.drawable.circle_4, shadowOf(ind.getDrawable()).getCreatedFromResId());
		fling(f, 200, 150);	// too short: stays
		assertEquals(3, f.getDisplayedChild());
		// onKeyDown is called directly rather than dispatched through the window, so only the
		// activity's own back handling is exercised.
		h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AcMainCategory.class.getName(), started(h));
	}

	/** Taps the about screen's update button and waits for the check to end; returns its dialog. */
	static ProgressDialog check(AcAbout a) throws Exception {
		a.findViewById(R.id.btnUpdate).performClick();
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		List<String> end = Arrays.asList(a.getString(R.string.no_need_update), a.getString(R.string.update_fail));
		LoginJobTest.idleUntil(() -> !d.isShowing() || end.contains(String.valueOf(shadowOf(d).getMessage())));
		return d;
	}

	@Test
	public void job20_aboutUpdateCheck() throws Exception {
		StandIns.startAll();
		StreamData.ServerAddress = "127.0.0.1:18080";
		AcAbout a = Robolectric.buildActivity(AcAbout.class).setup().get();
		// The test expects an offered versionCode of 1 to count as not newer, so the check ends on
		// the no-update message.
		LoginServer.updateVersionCode = 1;
		assertEquals(a.getString(R.string.no_need_update), shadowOf(check(a)).getMessage().toString());
		// At 2, the test expects the APK to be downloaded, the dialog to close and an install view
		// intent to be started.
		LoginServer.updateVersionCode = 2;
		assertFalse(check(a).isShowing());
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertTrue(new File("/sdcard/MEyeHKS/UpdateAPK/update.apk").length() > 0);
		// The test expects nothing to be listening on local port 1, so the check must end on the
		// failure message.
		StreamData.ServerAddress = "127.0.0.1:1";
		assertEquals(a.getString(R.string.update_fail), shadowOf(check(a)).getMessage().toString());
		a.findViewById(R.id.btnBack).performClick();
		assertEquals(AcMainCategory.class.getName(), started(a));
	}
}
