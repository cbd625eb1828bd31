// Stand-in for the map SDK com.mapbar.android.maps: a plain background with the overlays'
// markers, child views placed at their geo points, and built-in zoom buttons.
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	int zoom = 1;
	GeoPoint center = new GeoPoint(0, 0);
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<ItemizedOverlay<?>> overlays = new ArrayList<ItemizedOverlay<?>>();
	private LinearLayout zoomControls;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<ItemizedOverlay<?>> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Zoom in and zoom out buttons at the bottom right, each one level round the centre. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new LinearLayout(getContext());
			zoomControls.addView(zoomButton("放大", 1, 0xFF1F5FAF, 0xFF6E9FE0));
			zoomControls.addView(zoomButton("缩小", -1, 0xFF505050, 0xFF959595));
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0));
		}
		if (zoomControls != null)
			zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	/** A plain button: white word on a solid colour, lighter while pressed. */
	private Button zoomButton(String word, final int step, int color, int pressed) {
		Button b = new Button(getContext());
		b.setText(word);
		b.setTextColor(Color.WHITE);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		bg.addState(new int[0], new ColorDrawable(color));
		b.setBackground(bg);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setZoom(zoom + step);
			}
		});
		return b;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			LayoutParams lp = (LayoutParams) v.getLayoutParams();
			int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
			if (v == zoomControls) {
				v.layout(r - l - w, b - t - h, r - l, b - t);
				continue;
			}
			if (lp.point != null)
				projection.toPixels(lp.point, p);
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int x = p.x - (hg == Gravity.CENTER_HORIZONTAL ? w / 2 : hg == Gravity.RIGHT ? w : 0);
			int y = p.y - (vg == Gravity.CENTER_VERTICAL ? h / 2 : vg == Gravity.BOTTOM ? h : 0);
			v.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only a flat colour is painted under the markers here; a real map view draws map tiles in
		// this place.
		canvas.drawColor(0xFFE8E4D8);
		for (ItemizedOverlay<?> o : overlays)
			o.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Drags are ignored, so the map never pans by touch in this stub, unlike a real map view.
		// Only a finger-up reaches the overlays, as a tap, and the last-added overlay is asked
		// first.
		if (e.getAction() == MotionEvent.ACTION_UP)
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(e, this))
					break;
		return true;
	}
}
