/*
 * Robolectric tests that drive AcLive the way the live list opens it. open() loads the lists
 * through a login when they are empty and sets the user directories. It then clicks the group row
 * and the camera row of a real AcLiveList and builds AcLive from the intent that list started. The
 * UI updates come from stream work running off the main thread, so until() and idle() keep
 * draining the main looper while they wait. The ctl and live fields are shared by the helpers and
 * by close(), which runs after each test, restarts the stub device and tears the activity down.
 */
package com.obdetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp4.maker.MP4ChunkTest;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.DsliveDevice;

/** Jobs 7-13: AcLive opened from the live list on the Dslive camera 大门 (and two others). */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
	/**
	 * The controller is kept so close() can run the lifecycle to its end; a null live field tells
	 * close() there is nothing to tear down.
	 */
	ActivityController<AcLive> ctl;
	AcLive live;

	/**
	 * Polls up to seconds × 20 times, idling the main looper and sleeping 50 ms each time. For
	 * example, 5 seconds gives 100 tries, about 5 s of sleep. The final assert checks the
	 * condition once more and fails the test if it is still false.
	 */
	static void until(Callable<Boolean> done, int seconds) throws Exception {
		for (int i = 0; i < seconds * 20 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/** Logs in, opens the group and taps the camera's row, opens AcLive as the list asks. */
	AcLive open(String group, String caption) throws Exception {
		// Storage is reported mounted before any activity starts. MediaJobsTest shows the menu
		// refusing media lists when it is removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginJobTest.ensureLists();
		// The per-account directories depend on the same three values; job8 and job9 look for
		// files under them.
		Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName, StreamData.Password);
		// The root list: pid "0", level 1 and an empty key.
		AcLiveList list = Robolectric.buildActivity(AcLiveList.class,
				new Intent().putExtra("pid", "0").putExtra("level", 1).putExtra("key", "")).setup().get();
		// The first pass clicks the group row and the second looks for the camera. The second pass
		// rescans indexs from the start, so it sees the rows that the group click left in the
		// list.
		for (String name : new String[] { group, caption }) {
			for (int i = 0; i < AcLiveList.indexs.size(); i++) {
				// indexs maps a list position to an entry of Uitem. Directory rows match on the
				// group name and camera rows match on the caption.
				UnitItem u = AcLiveList.Uitem.get(AcLiveList.indexs.get(i));
				if (name.equals(u.isDir ? u.Gitem.name : u.Titem.caption)) {
					// The click uses the list position i, not the Uitem index.
					list.getListView().performItemClick(null, i, 0);
					// Only the first row with a matching name is clicked.
					break;
				}
			}
		}
		ctl = Robolectric.buildActivity(AcLive.class, shadowOf(list).getNextStartedActivity()).setup();
		return live = ctl.get();
	}

	AcLive play() throws Exception {
		open("总部", "大门");
		// play() waits up to 10 s for the state text to read the playing string.
		until(() -> playing(), 10);
		return live;
	}

	boolean playing() {
		return text(R.id.tvState).equals(live.getString(R.string.playing));
	}

	String text(int id) {
		// Pending main-thread posts run before the text is read, so it reflects the latest state.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	void click(int id) {
		live.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void stop() throws Exception {
		click(R.id.btnStop);
		// Waits up to 5 s for the state text to read the stop string.
		until(() -> text(R.id.tvState).equals(live.getString(R.string.stop)), 5);
	}

	int visible(int id) {
		return live.findViewById(id).getVisibility();
	}

	/**
	 * Arrays.sort orders Files by pathname, so "newest" means last by name, not by modification
	 * time. It returns null when the directory is missing or has no file with that ending.
	 */
	static File newest(String dir, String ext) {
		File[] f = new File(dir).listFiles((d, n) -> n.endsWith(ext));
		// listFiles gives null for a missing directory, in which case an empty array is sorted and
		// nothing happens.
		Arrays.sort(f == null ? new File[0] : f);
		return f == null || f.length == 0 ? null : f[f.length - 1];
	}

	/** The picture shown: the sample's size, opaque, more than one colour. */
	boolean pictureShown() {
		if (!(shown() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) shown()).getBitmap();
		int c = b.getPixel(10, 10);
		// c >>> 24 is the alpha byte, 0 to 255, so 0xff means opaque. Comparing the pixels at
		// (10,10) and (170,10) rejects a frame of one flat colour.
		return b.getWidth() == 176 && b.getHeight() == 144 && c >>> 24 == 0xff && c != b.getPixel(170, 10);
	}

	Object shown() {
		return ((ImageView) live.findViewById(R.id.imgLive)).getDrawable();
	}

	/** Pictures keep coming: one shown, then another. */
	void picturesFlow() throws Exception {
		until(() -> pictureShown(), 10);
		Object d = shown();
		// Drawables are compared by identity: a different object showing a valid picture means a
		// new frame arrived.
		until(() -> shown() != d && pictureShown(), 5);
	}

	@After
	public void close() throws Exception {
		// The device is restarted first because job7 stops it. close() also runs in the middle of
		// job10, and since it sets live to null, the @After call then only restarts the device.
		DsliveDevice.start();
		if (live != null) {
			live.Stop();
			ctl.pause().stop().destroy();
			live = null;
		}
	}

	@Test
	public void job7_liveView() throws Exception {
		play();
		until(() -> pictureShown(), 5);
		// Both numbers must be positive integers with no leading zero, separated by two spaces,
		// for example "25fps  96kbps".
		until(() -> text(R.id.tvInfo).matches("[1-9][0-9]*fps  [1-9][0-9]*kbps"), 5);
		stop();
		// Stopping clears the info line.
		assertEquals("", text(R.id.tvInfo));
		assertEquals(View.VISIBLE, visible(R.id.btnPlay));
		click(R.id.btnPlay);
		until(() -> playing(), 10);
		// the device goes away (~9 s without data: no_data), comes back: reconnected
		DsliveDevice.stop();
		until(() -> !playing(), 20);
		DsliveDevice.start();
		until(() -> playing(), 20);
		picturesFlow();
	}

	@Test
	public void job8_snapshot() throws Exception {
		play();
		// The image directory is looked up by the route extra that the list put on the intent.
		String dir = live.getCurrentImageDir(live.getIntent().getStringExtra("route"));
		File before = newest(dir, ".jpeg");
		click(R.id.btnSnap);
		// File.equals compares paths, so this waits for a jpeg whose name differs from the newest
		// one before the tap.
		until(() -> newest(dir, ".jpeg") != null && !newest(dir, ".jpeg").equals(before), 5);
		// Leaves time for the snapshot file to be completely written before ImageIO reads it.
		Thread.sleep(500);
		// The host JVM's ImageIO decodes the JPEG on its own, apart from the Android bitmap code.
		java.awt.image.BufferedImage img = ImageIO.read(newest(dir, ".jpeg"));
		assertEquals(176, img.getWidth());
		assertEquals(144, img.getHeight());
		stop();
		// Once stopped, a snapshot is refused with a toast.
		click(R.id.btnSnap);
		assertEquals(live.getString(R.string.only_play_snap), LoginJobTest.toast());
	}

	@Test
	public void job9_record() throws Exception {
		play();
		String dir = live.getCurrentVideoDir(live.getIntent().getStringExtra("route"));
		click(R.id.btnRecord);
		assertEquals(live.getString(R.string.start_record), LoginJobTest.toast());
		// Leaving while recording is refused, and the activity stays open.
		live.findViewById(R.id.btnBack).performClick();
		assertEquals(live.getString(R.string.stop_record_first), LoginJobTest.toast());
		assertFalse(live.isFinishing());
		// Records for about 3.5 s of wall time while the looper keeps running.
		idle(3500);
		click(R.id.btnRecord);
		// The second tap ends the recording, and the newest mp4 by name is probed.
		File mp4 = newest(dir, ".mp4");
		// probe returns comma-separated fields. The first three must read codec h264, 176 wide and
		// 144 high.
		String[] p = MP4ChunkTest.probe(mp4).split(",");
		assertEquals("h264,176,144", p[0] + "," + p[1] + "," + p[2]);
		// Fields 3 and 4 must be equal, and field 3 must be at least 50.
		assertEquals(p[3], p[4]);
		assertTrue(Integer.parseInt(p[3]) >= 50);
		stop();
		click(R.id.btnRecord);
		// Once stopped, recording is refused with a toast.
		assertEquals(live.getString(R.string.only_play_record), LoginJobTest.toast());
	}

	/**
	 * Unlike until(), this waits a fixed wall-clock time with no condition, idling the looper
	 * every 50 ms.
	 */
	static void idle(long ms) throws Exception {
		for (long t = System.currentTimeMillis() + ms; System.currentTimeMillis() < t; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void touch(int id, int action) {
		LiveSourcesJobTest.press(live.findViewById(id), action);
	}

	@Test
	public void job10_ptz() throws Exception {
		play();
		// The log is cleared so it holds only the commands from the presses below.
		DsliveDevice.ptzLog.clear();
		touch(R.id.btnUp, MotionEvent.ACTION_DOWN);
		touch(R.id.btnUp, MotionEvent.ACTION_UP);
		touch(R.id.btnZoomIn, MotionEvent.ACTION_DOWN);
		touch(R.id.btnZoomIn, MotionEvent.ACTION_UP);
		// Each press and release gives a move and then a stop, so two buttons give four entries.
		until(() -> DsliveDevice.ptzLog.size() >= 4, 5);
		assertEquals("[up ch1, stop ch1, zoom+ ch1, stop ch1]", DsliveDevice.ptzLog.toString());
		// Tears the playing activity down before another camera is opened into the same fields.
		close();
		// isptz 0: no panel, no toggle; yt 0: the panel's buttons disabled
		open("总部", "录像回放");
		assertEquals(View.GONE, visible(R.id.rlCloudPanel));
		assertEquals(View.INVISIBLE, visible(R.id.btnFull));
		close();
		open("仓库", "仓库东");
		assertEquals(View.VISIBLE, visible(R.id.rlCloudPanel));
		assertFalse(live.findViewById(R.id.btnUp).isEnabled());
	}

	/**
	 * Sends down, move at the midpoint, and up, 20 ms apart in event time, then advances the
	 * looper by 1 s. For example, fling(300, 50) moves 250 px to the left within 40 ms.
	 */
	void fling(float from, float to) {
		View v = live.findViewById(R.id.imgLive);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, to, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void job11_channelSwitch() throws Exception {
		play();
		fling(300, 50);// left: the next camera of the list
		assertEquals("前台", text(R.id.tvTitle));
		// Switching cameras puts the new camera's address in StreamData.TargetUrl.
		assertEquals("rtsp://127.0.0.1:18554/live", StreamData.TargetUrl);
		picturesFlow();
		until(() -> playing(), 5);
		fling(50, 300);// right: back to the previous one
		assertEquals("大门", text(R.id.tvTitle));
		picturesFlow();
		assertEquals("rtsp://127.0.0.1:18101:1001:0:0:1", StreamData.TargetUrl);
	}

	@Test
	public void job12_fullScreen() throws Exception {
		play();
		// A copy of the current configuration is changed, so only the orientation differs.
		Configuration c = new Configuration(live.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// In landscape the title, state, PTZ and control bars are all hidden and only the picture
		// stays. Back in portrait they all show again.
		ctl.configurationChange(c);
		for (int id : new int[] { R.id.rlTitle, R.id.rlState, R.id.rlCloudPanel, R.id.llControlPanel }) {
			assertEquals(View.GONE, visible(id));
		}
		assertEquals(View.VISIBLE, visible(R.id.imgLive));
		c.orientation = Configuration.ORIENTATION_PORTRAIT;
		ctl.configurationChange(c);
		for (int id : new int[] { R.id.rlTitle, R.id.rlState, R.id.rlCloudPanel, R.id.llControlPanel }) {
			assertEquals(View.VISIBLE, visible(id));
		}
	}

	@Test
	public void job13_favourite() throws Exception {
		// The favourite is added without waiting for playback.
		open("总部", "大门");
		click(R.id.btnFavorite);
		assertEquals(live.getString(R.string.add_favorite), LoginJobTest.toast());
		// The favourites file is named from the account's server, user and password. The key is
		// the route with "-" turned into "/".
		String file = Utility.ToFileName(StreamData.ServerAddress, StreamData.UserName, StreamData.Password);
		String key = live.getIntent().getStringExtra("route").replace("-", "/");
		// The stored value is the camera address followed by "#1#1".
		assertEquals("rtsp://127.0.0.1:18101:1001:0:0:1#1#1", Utility.ReadLocal(live, file, key));
	}
}
