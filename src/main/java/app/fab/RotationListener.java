package app.fab;

import android.view.ViewTreeObserver;

/**
 * Before each draw, checks whether the rotation of the button's view has
 * changed and lets the button update itself if so.
 */
public class RotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final FabRotation fab;

    @Override
    public boolean onPreDraw() {
        float rotation = fab.view.getRotation();
        // Caching the rotation in fab.rotation means updateFromRotation() runs once per rotation
        // change rather than on every frame.
        if (fab.rotation != rotation) {
            fab.rotation = rotation;
            fab.updateFromRotation();
        }
        // Returning true lets the current draw go ahead.
        return true;
    }

    public RotationListener(FabRotation fab) {
        this.fab = fab;
    }
}
