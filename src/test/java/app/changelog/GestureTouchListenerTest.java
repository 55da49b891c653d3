/*
 * Checks that GestureTouchListener reports horizontal flings through onHorizontalSwipe with their
 * direction and ignores a mostly vertical one. fling feeds a down, a move and an up event to
 * onTouch, starting at (200, 200).
 */
package app.changelog;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureTouchListenerTest {
    private final List<Boolean> swipes = new ArrayList<>();

    private void fling(GestureTouchListener listener, float dx, float dy) {
        View view = new View(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The move lands halfway, so motion is seen before the up. The whole fling takes 20 ms;
        // for example, dx 150 moves 150 px in x over that time.
        listener.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void reportsLeftAndRightFlings() {
        GestureTouchListener listener = new GestureTouchListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onHorizontalSwipe(boolean toRight) {
                swipes.add(toRight);
            }
        };
        fling(listener, 150, 10);
        fling(listener, -150, -10);
        fling(listener, 10, 150);
        // Right, then left; the third fling (dx 10, dy 150) is vertical and adds nothing.
        assertEquals(List.of(true, false), swipes);
    }
}
