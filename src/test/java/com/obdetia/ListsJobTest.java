/*
 * Drives the main menu, live list, search and recordings screens under Robolectric. AcMain hosts
 * each tab as an embedded activity, so the helpers idle the main looper before reading its current
 * activity and the list it shows. Rows are read from the tvCaption of each row view the adapter
 * builds.
 */
package com.obdetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsJobTest {

	@Before
	public void allowEmbeddedActivities() {
		// Runs before every test so AcMain can start its tab activities.
		Host.allowLocalActivities();
	}

	static List<String> rows(ListView lv) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvCaption)).getText().toString());
		}
		return r;
	}

	static Activity shown(AcMain main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static ListView list(AcMain main) {
		Activity a = shown(main);
		// Search results show in a screen that is not a ListActivity, and its list is lvResult.
		return a instanceof ListActivity ? ((ListActivity) a).getListView() : (ListView) a.findViewById(R.id.lvResult);
	}

	/**
	 * performItemClick passes row as both position and id; the idle lets the resulting screen
	 * switch finish.
	 */
	static void tap(ListView lv, int row) {
		lv.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void job3_mainMenu() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AcMainCategory menu = Robolectric.buildActivity(AcMainCategory.class).setup().get();
		ListView lv = (ListView) menu.findViewById(R.id.lv);
		// Menu rows 0 to 6 in order; rows 1 and 2 both open AcMediaList.
		Class<?>[] screens = {AcMain.class, AcMediaList.class, AcMediaList.class, AcFavorite.class, AcOption.class,
				AcMainHelp.class, AcAbout.class};
		for (int i = 0; i < screens.length; i++) {
			lv.performItemClick(null, i, i);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Because the default is true, row 1 must carry the extra set to false.
			if (i == 1) assertFalse(next.getBooleanExtra("isImage", true));
		}
		menu = Robolectric.buildActivity(AcMainCategory.class).setup().get();
		menu.findViewById(R.id.btnExit).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Like the exit button, back only asks; the menu stays open while the dialog shows.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void job4_liveList() throws Exception {
		LoginJobTest.ensureLists();
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		// The count in brackets is the number of rows a group shows when opened: seven under the
		// first and four under the second.
		assertEquals(Arrays.asList("总部(7)", "仓库(4)"), rows(list(main)));
		tap(list(main), 0);
		assertEquals(Arrays.asList("一楼(2)", "大门", "前台", "停车场", "走廊", "机房", "录像回放"), rows(list(main)));
		tap(list(main), 0);
		assertEquals(Arrays.asList("电梯间", "楼梯口"), rows(list(main)));
		// btnLiveBack leaves the subgroup for the first group's seven rows, and the back key after
		// it climbs to the two top groups.
		shown(main).findViewById(R.id.btnLiveBack).performClick();
		assertEquals(7, list(main).getAdapter().getCount());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, list(main).getAdapter().getCount());
		tap(list(main), 1);
		ListView lv = list(main);
		assertEquals(Arrays.asList("仓库东", "仓库西", "仓库南(离线)", "仓库北(离线)"), rows(lv));
		// Offline cameras, row 2 here, get a suffix in their caption and the camera_offline
		// background.
		assertEquals(R.drawable.camera_offline,
				shadowOf(lv.getAdapter().getView(2, null, lv).findViewById(R.id.imgCamera).getBackground()).getCreatedFromResId());

		// Each tab id maps, in order, to the activity it must embed.
		int[] tabs = {R.id.tvVod, R.id.tvFavorite, R.id.tvMap, R.id.tvLive};
		Class<?>[] screens = {AcVodList.class, AcFavorite.class, AcBigMap.class, AcLiveList.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(screens[i], shown(main).getClass());
		}
		// back on the favourites tab asks before leaving
		main.findViewById(R.id.tvFavorite).performClick();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AcFavorite.class, shown(main).getClass());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void job5_search() throws Exception {
		LoginJobTest.ensureLists();
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		// The search arrives as an ACTION_SEARCH intent to a separately built AcLiveList, yet the
		// result shows inside AcMain's tab.
		Robolectric.buildActivity(AcLiveList.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "仓库")).create();
		assertEquals(SearchResult.class, shown(main).getClass());
		// The query matches the group and its four cameras, five rows in all; tapping the group
		// lists only its four.
		assertEquals(Arrays.asList("仓库(4)", "仓库东", "仓库西", "仓库南(离线)", "仓库北(离线)"), rows(list(main)));
		tap(list(main), 0);
		assertEquals(4, list(main).getAdapter().getCount());
		// btnLeftSearch steps back one level at a time: from the group's cameras to the results,
		// then from the results to the live list.
		shown(main).findViewById(R.id.btnLeftSearch).performClick();
		assertEquals(5, list(main).getAdapter().getCount());
		shown(main).findViewById(R.id.btnLeftSearch).performClick();
		assertEquals(AcLiveList.class, shown(main).getClass());

		Robolectric.buildActivity(AcLiveList.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz")).create();
		// A query with no match shows the not_found toast and leaves the top-level groups in
		// place.
		assertEquals(main.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("总部(7)", "仓库(4)"), rows(list(main)));
	}

	@Test
	public void job6_vodList() throws Exception {
		LoginJobTest.ensureLists();
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.tvVod).performClick();
		// Recording groups use the same bracketed counts; the first one opens its two recordings.
		assertEquals(Arrays.asList("大门录像(2)", "仓库录像(1)"), rows(list(main)));
		tap(list(main), 0);
		assertEquals(Arrays.asList("大门 08:00", "大门 12:00"), rows(list(main)));
		tap(list(main), 1);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(AcLive.class.getName(), play.getComponent().getClassName());
		// The route joins the group and recording captions with a hyphen, and TargetUrl is already
		// set to the recording's HTTP address before AcLive starts.
		assertEquals("大门录像-大门 12:00", play.getStringExtra("route"));
		assertEquals("http://127.0.0.1:18080/vod/sample.264", StreamData.TargetUrl);
		AcLive live = Robolectric.buildActivity(AcLive.class, play).setup().get();// through HttpVodSource
		final ImageView img = (ImageView) live.findViewById(R.id.imgLive);
		// Waits until decoding has put a bitmap on imgLive; the frame comes out 176 pixels wide.
		LoginJobTest.idleUntil(() -> img.getDrawable() instanceof BitmapDrawable);
		assertEquals(176, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		live.findViewById(R.id.btnBack).performClick();
		// After AcLive's back button, the back key in AcMain goes from the recordings up to the
		// two recording groups.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, list(main).getAdapter().getCount());
	}
}
