/*
 * Jobs for favourites, the live help screen, and the image and video lists and detail screens.
 * Before each test, external storage is reported mounted and the demo account's statics and user
 * directories are set. file() writes a tiny JPEG to any path, including .mp4 and .txt names, to
 * stand in for captured files. menu() taps a main-menu row and returns the intent it starts. The
 * tests build each next activity from the intent the previous one started, so they follow the same
 * route a user takes.
 */
package com.obdetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

	@Before
	public void account() {
		// Set again before each test, because job15_noFilesAndNoCard reports it removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StreamData.ServerAddress = "127.0.0.1:18080";
		StreamData.UserName = "demo";
		StreamData.Password = "demo123";
		Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName, StreamData.Password);
	}

	/**
	 * The directory and relative path are joined as plain strings, so dir is used only as a
	 * prefix. The file always holds an 8×8 JPEG, whatever its extension, and parent folders are
	 * created first.
	 */
	static String file(String dir, String rel) throws Exception {
		File f = new File(dir + rel);
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
		return f.getPath();
	}

	/** Taps a row of the main menu and returns what it starts. */
	static Intent menu(int row) {
		AcMainCategory m = Robolectric.buildActivity(AcMainCategory.class).setup().get();
		((ListView) m.findViewById(R.id.lv)).performItemClick(null, row, row);
		return shadowOf(m).getNextStartedActivity();
	}

	static String info(Activity a) {
		return ((TextView) a.findViewById(R.id.tvInfo)).getText().toString();
	}

	@Test
	public void job13_favouriteKeptListedPlayedDeleted() {
		// The target and caption are set directly, as the live list would set them.
		StreamData.TargetUrl = "rtsp://127.0.0.1:18101:1001:0:0:1";
		StreamData.Caption = "大门";
		ActivityController<AcLive> c = Robolectric.buildActivity(AcLive.class, new Intent().putExtra("route", "总部-大门")).setup();
		c.get().findViewById(R.id.btnFavorite).performClick();
		c.get().findViewById(R.id.btnBack).performClick();
		c.pause().stop().destroy();
		// Cleared so the assert below proves that tapping the favourite sets the address again.
		StreamData.TargetUrl = "";
		AcFavorite fav = Robolectric.buildActivity(AcFavorite.class, menu(3)).setup().get();
		ListView list = (ListView) fav.findViewById(R.id.list);
		// The adapter builds row 0 directly, without any layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("总部/大门", ((TextView) row.findViewById(R.id.tvRoute)).getText().toString());
		// The delete button stays hidden until edit mode is on.
		assertEquals(View.GONE, row.findViewById(R.id.btnDelete).getVisibility());
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(fav).getNextStartedActivity();
		assertEquals(AcLive.class.getName(), play.getComponent().getClassName());
		assertEquals("总部-大门", play.getStringExtra("route"));
		assertEquals("rtsp://127.0.0.1:18101:1001:0:0:1", StreamData.TargetUrl);

		// A fresh AcFavorite reads the stored favourite again.
		fav = Robolectric.buildActivity(AcFavorite.class).setup().get();
		list = (ListView) fav.findViewById(R.id.list);
		fav.findViewById(R.id.btnEdit).performClick();
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDelete).getVisibility());
		row.findViewById(R.id.btnDelete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// A new activity reads the stored data and finds none, so the delete was saved.
		assertEquals(0, Robolectric.buildActivity(AcFavorite.class).setup().get().GetData().size());
	}

	@Test
	public void job14_liveHelpOpensAndClosesAfterAnimation() {
		StreamData.TargetUrl = "rtsp://127.0.0.1:18101:1001:0:0:1";
		ActivityController<AcLive> c = Robolectric.buildActivity(AcLive.class, new Intent().putExtra("route", "总部-大门")).setup();
		c.get().findViewById(R.id.btnHelp).performClick();
		Intent help = shadowOf(c.get()).getNextStartedActivity();
		c.get().findViewById(R.id.btnBack).performClick();
		c.pause().stop().destroy();
		assertEquals(AcLiveHelp.class.getName(), help.getComponent().getClassName());
		AcLiveHelp h = Robolectric.buildActivity(AcLiveHelp.class, help).setup().get();
		// Back is handled, with true returned, but the screen only finishes after the close
		// animation, within 3 s.
		assertTrue(h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(h.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(h.isFinishing());
	}

	@Test
	public void job15_imageListEditDeleteOpensDetailAtSameFile() throws Exception {
		// note.txt is not listed, so the three jpegs give three rows, with a.jpeg in row 0.
		String a = file(Config.UserImageDir, "总部/A/a.jpeg");
		file(Config.UserImageDir, "总部/B/b.jpeg");
		file(Config.UserImageDir, "总部/B/c.jpeg");
		file(Config.UserImageDir, "总部/B/note.txt");
		AcMediaList ac = Robolectric.buildActivity(AcMediaList.class, menu(2)).setup().get();
		ListView list = (ListView) ac.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		ac.findViewById(R.id.btnEdit).performClick();
		// Deleting row 0 removes a.jpeg from disk.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		assertFalse(new File(a).exists());
		assertEquals(2, list.getAdapter().getCount());
		// the list and the detail read the same order: row 1 opens c.jpeg
		assertEquals("c.jpeg", ((MediaListItem) list.getAdapter().getItem(1)).fileName);
		// Row 1 is now c.jpeg, and the detail screen must open on that same file.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(ac).getNextStartedActivity();
		assertEquals(AcImageDetail.class.getName(), next.getComponent().getClassName());
		assertTrue(info(Robolectric.buildActivity(AcImageDetail.class, next).setup().get()).contains("c.jpeg"));
	}

	@Test
	public void job15_noFilesAndNoCard() {
		// The video row sends isImage false. With no videos present, the list toasts none_files.
		Intent videos = menu(1);
		assertFalse(videos.getBooleanExtra("isImage", true));
		AcMediaList ac = Robolectric.buildActivity(AcMediaList.class, videos).setup().get();
		assertEquals(ac.getString(R.string.none_files), ShadowToast.getTextOfLatestToast());
		// With storage removed, the image row starts nothing and a toast explains why.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(menu(2));
		assertEquals(ac.getString(R.string.sdcard_unavaible), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job16_imageDetailDeleteMovesToNextWrapsThenEmpty() throws Exception {
		String a = file(Config.UserImageDir, "总部/大门/a.jpeg");
		String b = file(Config.UserImageDir, "总部/大门/b.jpeg");
		String c = file(Config.UserImageDir, "总部/大门/c.jpeg");
		// Files sort a, b, c, so index 1 opens b.jpeg.
		AcImageDetail d = Robolectric.buildActivity(AcImageDetail.class, new Intent().putExtra("index", 1)).setup().get();
		assertEquals(3, ((Gallery) d.findViewById(R.id.gaThumb)).getAdapter().getCount());
		assertTrue(info(d).contains("总部/大门/b.jpeg"));
		// After a delete the next file is shown: b goes to c, c wraps to a, and deleting the last
		// one hides the gallery and the delete button.
		d.findViewById(R.id.btnDelete).performClick();
		assertFalse(new File(b).exists());
		assertTrue(info(d).contains("c.jpeg"));
		d.findViewById(R.id.btnDelete).performClick();
		assertTrue(info(d).contains("a.jpeg"));
		d.findViewById(R.id.btnDelete).performClick();
		assertFalse(new File(a).exists() || new File(c).exists());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.gaThumb).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.btnDelete).getVisibility());
	}

	@Test
	public void job17_videoDetailPlaysDeletesAndGoesBack() throws Exception {
		String a = file(Config.UserVideoDir, "总部/大门/a.mp4");
		String b = file(Config.UserVideoDir, "总部/大门/b.mp4");
		AcMediaList ac = Robolectric.buildActivity(AcMediaList.class, menu(1)).setup().get();
		ListView list = (ListView) ac.findViewById(R.id.list);
		// Row 1 is b.mp4, the second file by name.
		list.performItemClick(null, 1, 1);
		AcVideoDetail d = Robolectric.buildActivity(AcVideoDetail.class, shadowOf(ac).getNextStartedActivity()).setup().get();
		VideoView vv = (VideoView) d.findViewById(R.id.vvRecord);
		assertEquals(b, shadowOf(vv).getVideoPath());
		assertTrue(info(d).contains("b.mp4"));
		// Deleting b plays a, the one file left.
		d.findViewById(R.id.btnDelete).performClick();
		assertFalse(new File(b).exists());
		assertEquals(a, shadowOf(vv).getVideoPath());
		// Back starts the video list again, with isImage false.
		d.findViewById(R.id.btnBack).performClick();
		Intent back = shadowOf(d).getNextStartedActivity();
		assertEquals(AcMediaList.class.getName(), back.getComponent().getClassName());
		assertFalse(back.getBooleanExtra("isImage", true));
	}
}
