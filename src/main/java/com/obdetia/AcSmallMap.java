/*
 * Builds the overlay from Utility.LeafList with one marker drawable. The title comes from the
 * "address" extra. The panel slides in with the show animation. The back button and the Back key
 * both run Close, so leaving always plays the hide animation first.
 */
package com.obdetia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapView;

/**
 * The cameras of one live-list row (Utility.LeafList, kept by LiveAdapter's map button) on a map
 * titled with the row's name, zoomed to fit them.
 */
public class AcSmallMap extends MapActivity {
	private View llSmallMap;
	private MapView mapView;
	private IntestingLocations locationLayer;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ac_small_map);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("address"));
		mapView = (MapView) findViewById(R.id.mapView);
		Drawable drawable = getResources().getDrawable(R.drawable.marker);
		// A drawable draws nothing until its bounds are set; here they are its natural size,
		// anchored at 0,0.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		locationLayer = new IntestingLocations(this, Utility.LeafList, mapView, drawable);
		// The overlay has to be in the map's list before the zoom below reads its locations.
		mapView.getOverlays().add(locationLayer);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Close();
			}
		});
		llSmallMap = findViewById(R.id.llSmallMap);
		llSmallMap.startAnimation(AnimationUtils.loadAnimation(this, R.anim.small_map_show));
		// Posted, so it runs once the map has its size.
		mapView.post(new Runnable() {
			public void run() {
				MapUtils.ZoomToAllVisible(locationLayer.locations, mapView, 3);
			}
		});
	}

	/** Plays the hide animation, then closes. */
	private void Close() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.small_map_hide);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// finish waits for the end of the animation; calling it right away would cut the
				// slide-out short.
				finish();
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		llSmallMap.startAnimation(anim);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Close();
			// Consumed, so the default Back handling does not close the map without the animation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
