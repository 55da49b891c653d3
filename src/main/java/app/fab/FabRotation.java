/*
 * Keeps a view together with an angle that callers set, and each call to updateFromRotation sets
 * the view's layer type to match that angle.
 */
package app.fab;

import android.view.View;

/**
 * Holds a floating action button's view and the rotation it was last seen at; updateFromRotation()
 * updates the view after that rotation changed.
 */
public class FabRotation {
    public final View view;
    public float rotation;

    public FabRotation(View view) {
        this.view = view;
    }

    /**
     * A view turned off a right angle draws on a software layer so its edges stay smooth; at a
     * right angle it needs no layer.
     */
    public void updateFromRotation() {
        // The float remainder is zero only at whole multiples of 90, such as 180 or -90, so 45 or
        // 90.5 picks the software layer. Reading the current type first skips setLayerType calls
        // that would change nothing.
        if (rotation % 90 != 0) {
            if (view.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
            if (view.getLayerType() != View.LAYER_TYPE_NONE) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }
}
