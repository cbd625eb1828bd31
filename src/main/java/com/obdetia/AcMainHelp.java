/*
 * Shows help pages in a ViewFlipper that the user swipes horizontally, with an indicator image
 * tracking the current page. Touches on the flipper go to a GestureDetector, whose onFling picks
 * the direction and steps both the flipper and the current index. The back button and the Back key
 * both start AcMainCategory and finish this screen.
 */
package com.obdetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class AcMainHelp extends Activity {
	private GestureDetector gd;
	private ViewFlipper flipper;
	private ImageView imgIndicator;
	private Button btnBack;
	/**
	 * current wraps over 0 to MAX_HELP-1, and SetIndicator has an image for each of those four
	 * indices.
	 */
	private final int MAX_HELP = 4;
	private int current = 0;
	/**
	 * Thresholds for a swipe: horizontal travel in pixels and x velocity in pixels per second.
	 */
	private static final int FLING_MIN_DISTANCE = 100,
			FLING_MIN_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main_help);
		InitView();

	}

	public void InitView() {
		gd = new GestureDetector(new OnGesture());
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.setOnTouchListener(new OnTouch());
		// Because onDown returns false, the touch listener does not consume ACTION_DOWN. Being
		// long-clickable makes the flipper's own handler consume it, so the later move and up
		// events still reach the detector and flings register.
		flipper.setLongClickable(true);
		imgIndicator = (ImageView) findViewById(R.id.imgIndicator);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
	}

	public class OnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gd.onTouchEvent(event);
		}

	}

	public void SetIndicator(int index) {
		switch (index) {
		case 0:
			imgIndicator.setImageResource(R.drawable.circle_1);
			break;
		case 1:
			imgIndicator.setImageResource(R.drawable.circle_2);
			break;
		case 2:
			imgIndicator.setImageResource(R.drawable.circle_3);
			break;
		case 3:
			imgIndicator.setImageResource(R.drawable.circle_4);
			break;

		default:
			break;
		}
	}

	public class OnGesture implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A leftward swipe (start x more than 100 beyond end x, |vx| over 200) shows the next
			// page. Example: current 3 becomes (3+1+4)%4 = 0, wrapping to the first page.
			if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

				flipper.setInAnimation(MyAnimations.inFromRightAnimation());
				flipper.setOutAnimation(MyAnimations.outToLeftAnimation());
				flipper.showNext();
				current = (current + 1 + MAX_HELP) % MAX_HELP;
				SetIndicator(current);

			} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

				flipper.setInAnimation(MyAnimations.inFromLeftAnimation());
				flipper.setOutAnimation(MyAnimations.outToRightAnimation());
				flipper.showPrevious();
				// Adding MAX_HELP keeps the result non-negative, since Java's % can return
				// negatives. Example: 0 becomes (0-1+4)%4 = 3.
				current = (current - 1 + MAX_HELP) % MAX_HELP;
				SetIndicator(current);

			}

			// Returns false even after a page change.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same as the Back key: starts a fresh AcMainCategory and finishes this screen.
			Intent intent = new Intent(AcMainHelp.this, AcMainCategory.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AcMainCategory.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
