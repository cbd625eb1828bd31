// Stand-in for the map SDK com.mapbar.android.maps: a layer of markers drawn at their
// projected points; a tap on a marker focuses it and tells the listener.
package com.mapbar.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();
	private OnFocusChangeListener listener;

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		listener = l;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected int getIndexToDraw(int drawingOrder) {
		return drawingOrder;
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (int i = 0; i < items.size(); i++) {
			mapView.getProjection().toPixels(items.get(getIndexToDraw(i)).getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/** A tap (finger up) inside a marker's bounds, taken from its point, focuses that item. */
	boolean onTap(MotionEvent e, MapView mapView) {
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			if (marker.getBounds().contains((int) e.getX() - p.x, (int) e.getY() - p.y)) {
				if (listener != null)
					listener.onFocusChanged(this, items.get(i));
				return true;
			}
		}
		return false;
	}
}
