/*
 * Turns touch input into left or right swipe callbacks: onTouch hands each event to a
 * GestureDetector, whose listener checks each fling and calls onHorizontalSwipe, an empty hook
 * that a subclass can override.
 */
package app.changelog;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {

	public final GestureDetector detector;
	
	public GestureTouchListener(Context ctx) {
		detector = new GestureDetector(ctx,new SwipeGestureListener());
	}

	// Called on a horizontal fling; true when the finger moved to the right
	public void onHorizontalSwipe(boolean toRight) {
	}
	
	public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent start, MotionEvent to, float velocityX,
				float velocityY) {

			boolean result = true;

			try {
				float diffY = to.getY() - start.getY();
				float diffX = to.getX() - start.getX();
				// Only mostly horizontal flings count: dx 120 with dy 30 reports a right swipe,
				// while dx -40 with dy 90 is ignored.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > 1 && Math.abs(velocityX) > 1) {
						if (diffX > 0) {
							onHorizontalSwipe(true);
						} else {
							onHorizontalSwipe(false);
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				result = false;
			}

			return result;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
