/*
 * Opens AcLive for five cameras, each through a different source type, using the same steps a
 * live-list row takes. For each caption it finds the row in AcLiveList.Uitem, lets assginAddress
 * set the target, and starts AcLive with the row's route. It then waits for a 176×144 picture and
 * the playing state. For rows given a PTZ log, it presses and releases the up button and checks
 * the exact commands sent. Back finishes each activity before its lifecycle is ended and the next
 * camera is tried.
 */
package com.obdetia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveSourcesJobTest {

	/**
	 * Builds one MotionEvent at (0, 0) with down time and event time 0. Only the action differs
	 * between a press and a release.
	 */
	static void press(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Job 7 through RTSP, Rmcar, Zsxw (its login answer in two reads), DVR and HTTP VOD as a live-list row opens them; job 10 at the PTZ devices. */
	@Test
	public void job7_liveThroughEachSource() throws Exception {
		LoginJobTest.ensureLists();
		// Set before any AcLive connects, so every Zsxw session in the loop sees it.
		stubs.ZsxwDevice.splitLogin = true;
		// Each entry holds the caption, the PTZ log of the stub device (or null to skip the PTZ
		// check), and the channel label expected in the log.
		Object[][] cameras = {{"前台", null}, {"停车场", stubs.RmcarDevice.ptzLog, "ch1"},
				{"走廊", stubs.ZsxwDevice.ptzLog, "ch1"}, {"机房", stubs.DvrDevice.ptzLog, "ch0"}, {"录像回放", null}};
		for (Object[] camera : cameras) {
			UnitItem row = null;
			// The last row with that caption wins. A missing caption leaves row null and the next
			// line fails with a NullPointerException.
			for (UnitItem u : AcLiveList.Uitem)
				if (u.Titem != null && u.Titem.caption.equals(camera[0])) row = u;
			AcLiveList.assginAddress(row.Titem); // as a live-list row does
			ActivityController<AcLive> c = Robolectric.buildActivity(AcLive.class,
					new Intent(RuntimeEnvironment.getApplication(), AcLive.class).putExtra("route", row.route)).setup();
			final AcLive live = c.get();
			final ImageView img = (ImageView) live.findViewById(R.id.imgLive);
			final TextView state = (TextView) live.findViewById(R.id.tvState);
			final String playing = live.getString(R.string.playing);
			// idleUntil gives up after about 10 s without failing, so the asserts below are what
			// report a timeout.
			LoginJobTest.idleUntil(() -> img.getDrawable() instanceof BitmapDrawable && state.getText().toString().equals(playing));
			assertEquals(camera[0] + " state", playing, state.getText().toString());
			Bitmap picture = ((BitmapDrawable) img.getDrawable()).getBitmap();
			assertEquals(176, picture.getWidth());
			assertEquals(144, picture.getHeight());
			if (camera[1] != null) {
				@SuppressWarnings("unchecked")
				final List<String> log = (List<String>) camera[1];
				log.clear();
				press(live.findViewById(R.id.btnUp), MotionEvent.ACTION_DOWN);
				press(live.findViewById(R.id.btnUp), MotionEvent.ACTION_UP);
				LoginJobTest.idleUntil(() -> log.size() >= 2);
				// Exactly two entries: move up, then stop, both for the camera's channel.
				assertEquals(Arrays.asList("up " + camera[2], "stop " + camera[2]), log);
			}
			live.findViewById(R.id.btnBack).performClick();
			// Nothing is recording here, so back finishes the activity at once.
			assertTrue(live.isFinishing());
			Thread.sleep(300);
			c.pause().stop().destroy();
		}
	}
}
