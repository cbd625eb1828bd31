// Stand-in for the map SDK com.mapbar.android.maps: Web Mercator, 256 * 2^zoom pixels
// round the world, the map's center in the middle of the view.
package com.mapbar.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double scale() {
		return 256 * Math.pow(2, map.zoom);
	}

	private static double x(int lonE6) {
		return lonE6 / 1e6 / 360;
	}

	private static double y(int latE6) {
		double lat = Math.toRadians(latE6 / 1e6);
		return -Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = map.center;
		out.x = (int) Math.round((x(in.getLongitudeE6()) - x(c.getLongitudeE6())) * scale() + map.getWidth() / 2.0);
		out.y = (int) Math.round((y(in.getLatitudeE6()) - y(c.getLatitudeE6())) * scale() + map.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int px, int py) {
		GeoPoint c = map.center;
		double x = x(c.getLongitudeE6()) + (px - map.getWidth() / 2.0) / scale();
		double y = y(c.getLatitudeE6()) + (py - map.getHeight() / 2.0) / scale();
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(-y * 2 * Math.PI)) - Math.PI / 2);
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(x * 360 * 1e6));
	}
}
