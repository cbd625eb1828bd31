package com.obdetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 21 (big map) and 22 (small map from a live-list row). */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The live list as AcLogin fills it from the login server's list data. */
	@Before
	public void loadList() throws Exception {
		Host.allowLocalActivities();
		AcLiveList.Uitem.clear();
		AcLiveList.Gvector.clear();
		AcLiveList.Lvector.clear();
		AcLiveList.temp.clear();
		new OperateXML(AcLiveList.Gvector, AcLiveList.Lvector).read(Files.readAllBytes(stubs.Sample.file("live.xml").toPath()), 1);
		AcLiveList.disptchDirection();
	}

	private static UnitItem row(String caption) {
		for (UnitItem u : AcLiveList.Uitem)
			if (!u.isDir && u.Titem.caption.equals(caption))
				return u;
		return null;
	}

	/** The live-list row shown with that caption. */
	private static View rowView(ListView lv, String caption) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (((TextView) lv.getChildAt(i).findViewById(R.id.tvCaption)).getText().toString().startsWith(caption))
				return lv.getChildAt(i);
		return null;
	}

	/** Taps the row's map button and opens the AcSmallMap it asks for. */
	private static AcSmallMap smallMap(AcMain main, View row, String address) {
		row.findViewById(R.id.btnMap).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(address, intent.getStringExtra("address"));
		AcSmallMap sm = Robolectric.buildActivity(AcSmallMap.class, intent).setup().get();
		idle(0);
		assertEquals(address, ((TextView) sm.findViewById(R.id.tvTitle)).getText().toString());
		return sm;
	}

	/** Every marker lies where the camera's lat/lon say (when given) and inside the map. */
	private static void assertMarkers(MapView mv, List<OverlayItem> items) {
		Point p = new Point();
		for (OverlayItem o : items) {
			MyTreeItem t = row(o.getTitle()).Titem;
			if (t.hasLat && t.hasLon) {
				assertEquals((int) t.lat, o.getPoint().getLatitudeE6());
				assertEquals((int) t.lon, o.getPoint().getLongitudeE6());
			}
			mv.getProjection().toPixels(o.getPoint(), p);
			assertTrue(o.getTitle() + " " + p, p.x >= 0 && p.y >= 0 && p.x <= mv.getWidth() && p.y <= mv.getHeight());
		}
	}

	@Test
	public void bigMapMarksEveryCameraAndGoPlaysTheTappedOne() throws Exception {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.tvMap).performClick();
		idle(0);
		MapView mv = (MapView) main.getLocalActivityManager().getActivity("AcBigMap").findViewById(R.id.mapView);
		for (int i = 0; i < 100 && mv.getZoomLevel() == 8; i++) {
			Thread.sleep(10);
			idle(100);
		}
		assertTrue(mv.getWidth() > 0);
		List<OverlayItem> items = ((IntestingLocations) mv.getOverlays().get(0)).locations;
		assertEquals(AcLiveList.Lvector.size(), items.size());
		assertMarkers(mv, items);

		// 大门 and 前台 lie 200 m apart: one marker covers the other at the fitted zoom.
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
		OverlayItem gate = null, desk = null;
		for (OverlayItem o : items)
			if (o.getTitle().equals("大门"))
				gate = o;
			else if (o.getTitle().equals("前台"))
				desk = o;
		int size = mv.getResources().getDrawable(R.drawable.marker).getIntrinsicWidth();
		assertFalse(apart(mv, gate, desk, size));
		// Tapping the cluster centres the map on it; zoom in steps one level until they part.
		for (int i = 0; i < 30 && !apart(mv, gate, desk, size); i++) {
			tapMarker(mv, gate);
			int zoom = mv.getZoomLevel();
			tap(mv, zoomButton(mv, "放大"));
			assertEquals(zoom + 1, mv.getZoomLevel());
		}
		assertTrue(apart(mv, gate, desk, size));
		tap(mv, zoomButton(mv, "缩小"));
		assertFalse(apart(mv, gate, desk, size));
		tap(mv, zoomButton(mv, "放大"));
		assertMarkers(mv, Arrays.asList(gate, desk));

		// Each marker shows its own pop-up; Go plays the camera shown.
		View pop = mv.getChildAt(0);
		UnitItem cam = null;
		for (OverlayItem o : Arrays.asList(desk, gate)) {
			tapMarker(mv, o);
			cam = row(o.getTitle());
			assertEquals(View.VISIBLE, pop.getVisibility());
			assertEquals(cam.Titem.caption, ((TextView) pop.findViewById(R.id.tvTitle)).getText().toString());
			assertEquals(cam.route, ((TextView) pop.findViewById(R.id.tvContent)).getText().toString());
		}
		pop.findViewById(R.id.btnGo).performClick();
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(AcLive.class.getName(), live.getComponent().getClassName());
		assertEquals(cam.route, live.getStringExtra("route"));
		assertEquals(cam.Titem.address, StreamData.TargetUrl);
	}

	/** Neither marker's bounds (a size-pixel square) touch the other's. */
	private static boolean apart(MapView mv, OverlayItem a, OverlayItem b, int size) {
		Point p = mv.getProjection().toPixels(a.getPoint(), null), q = mv.getProjection().toPixels(b.getPoint(), null);
		return Math.max(Math.abs(p.x - q.x), Math.abs(p.y - q.y)) > size;
	}

	/** A finger down and up at (x, y) of the map. */
	private static void tap(MapView mv, Point at) {
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		idle(0);
	}

	/** Taps the middle of the marker, which stands above its point. */
	private static void tapMarker(MapView mv, OverlayItem o) {
		Point p = mv.getProjection().toPixels(o.getPoint(), null);
		p.y -= 12;
		tap(mv, p);
	}

	/** The middle of the map's zoom button with that word. */
	private static Point zoomButton(MapView mv, String word) {
		ArrayList<View> found = new ArrayList<View>();
		mv.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		Rect r = new Rect();
		found.get(0).getDrawingRect(r);
		mv.offsetDescendantRectToMyCoords(found.get(0), r);
		return new Point(r.centerX(), r.centerY());
	}

	@Test
	public void rowMapButtonShowsThatRowsCameras() {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		idle(0);
		ListView lv = ((AcLiveList) main.getLocalActivityManager().getActivity("SearchLive")).getListView();
		AcSmallMap sm = smallMap(main, rowView(lv, "仓库("), "仓库");
		MapView mv = (MapView) sm.findViewById(R.id.mapView);
		List<OverlayItem> items = ((IntestingLocations) mv.getOverlays().get(0)).locations;
		assertEquals(4, items.size());
		for (OverlayItem o : items)
			assertEquals("2", row(o.getTitle()).Titem.parentid);
		assertMarkers(mv, items);
		// the map centres on the middle of the markers' bounds, the east one being the northmost too
		List<OverlayItem> three = Arrays.asList(new OverlayItem(new GeoPoint(23140000, 113270000), "", ""),
				new OverlayItem(new GeoPoint(23130000, 113250000), "", ""), new OverlayItem(new GeoPoint(23120000, 113260000), "", ""));
		mv.getController().setCenter(three.get(1).getPoint());
		MapUtils.ZoomToAllVisible(three, mv, 3);
		Point ne = mv.getProjection().toPixels(three.get(0).getPoint(), null), sw = mv.getProjection().toPixels(new GeoPoint(23120000, 113250000), null);
		assertEquals(mv.getWidth() / 2, (ne.x + sw.x) / 2, 1);
		assertEquals(mv.getHeight() / 2, (ne.y + sw.y) / 2, 1);

		sm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(500);
		assertTrue(sm.isFinishing());
	}

	/** A camera row's map button shows that one camera, centred at zoom 15. */
	@Test
	public void cameraRowMapButtonCentresItsCamera() {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		idle(0);
		ListView lv = ((AcLiveList) main.getLocalActivityManager().getActivity("SearchLive")).getListView();
		lv.performItemClick(null, lv.indexOfChild(rowView(lv, "仓库(")), 0);
		idle(0);
		MapView mv = (MapView) smallMap(main, rowView(lv, "仓库东"), "仓库东").findViewById(R.id.mapView);
		List<OverlayItem> items = ((IntestingLocations) mv.getOverlays().get(0)).locations;
		assertEquals(1, items.size());
		assertEquals(15, mv.getZoomLevel());
		Point p = mv.getProjection().toPixels(items.get(0).getPoint(), null);
		assertEquals(mv.getWidth() / 2, p.x, 1);
		assertEquals(mv.getHeight() / 2, p.y, 1);
	}
}
