/*
 * Turns forwarded touch events into one of four swipe directions. The activity passes each
 * MotionEvent to onTouchEvent, and the internal GestureDetector calls back onFling. onFling
 * reports the dominant axis to the listener only when both distance and speed on that axis pass
 * 100.
 */
package com.dalvodex.allfacts;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touch events an activity passes in into swipes, reported to the listener as 1 up,
 * 2 down, 3 left and 4 right.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public interface SimpleGestureListener {
		void onSwipe(int direction);
	}

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		// The filter is its own gesture callback, so the detector's flings arrive in onFling
		// below.
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without the starting event no distance can be measured, so the fling is left unconsumed.
		if (e1 == null) {
			return false;
		}
		final float dx = e2.getX() - e1.getX();
		final float dy = e2.getY() - e1.getY();
		// The larger displacement picks the axis, and a tie counts as horizontal. Example: dx -300
		// and dy 0 report left (3).
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
				listener.onSwipe(dx < 0 ? 3 : 4);
				return true;
			}
		} else if (Math.abs(dy) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
			listener.onSwipe(dy < 0 ? 1 : 2);
			return true;
		}
		return false;
	}
}
