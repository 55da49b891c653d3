package app.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

/**
 * Before each draw, checks whether the rotation of the button's view has
 * changed and lets the button update itself if so.
 */
public class RotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final d_2 fab;

    @Override
    public boolean onPreDraw() {
        d_2 fab = this.fab;
        float rotation = fab.y_3.getRotation();
        // Caching the rotation in r means u() runs once per rotation change rather than on every
        // frame.
        if (fab.r != rotation) {
            fab.r = rotation;
            fab.u();
        }
        // Returning true lets the current draw go ahead.
        return true;
    }

    public RotationListener(d_2 fab) {
        this.fab = fab;
    }
}
