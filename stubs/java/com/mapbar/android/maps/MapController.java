// Stand-in for the map SDK com.mapbar.android.maps: moves and zooms its MapView.
package com.mapbar.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setZoom(int zoom) {
		map.zoom = zoom;
		map.requestLayout();
		map.invalidate();
	}

	public void setCenter(GeoPoint center) {
		map.center = center;
		map.requestLayout();
		map.invalidate();
	}
}
