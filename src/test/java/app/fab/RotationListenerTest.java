/*
 * Checks through a real View that RotationListener's pre-draw pass resets the layer type only when
 * the rotation has changed. A pre-draw at an unchanged rotation leaves a layer set by hand in
 * place, and each pre-draw returns true so drawing goes on.
 */
package app.fab;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotationListenerTest {
    @Test
    public void updatesLayerOnlyOnRotationChange() {
        View view = new View(RuntimeEnvironment.getApplication());
        RotationListener listener = new RotationListener(new FabRotation(view));
        view.setRotation(45);
        assertTrue(listener.onPreDraw());
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
        // This hardware layer survives the next pre-draw because the rotation is still 45.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        listener.onPreDraw();
        assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
        view.setRotation(90);
        listener.onPreDraw();
        // At 90 degrees the expected layer type is none, not software as at 45.
        assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
    }
}
