/*
 * Adds zooming from code to DragHandler and reports through canScroll whether the content is
 * zoomed past its fitted size. TapListener uses both of these to toggle the double-tap zoom.
 */
package app.view.photo.zoom.gesture;

import app.gesture.DragHandler;
import app.gesture.Scrollable;
import app.gesture.Smoother;

/**
 * DragHandler that can also be zoomed from code, e.g. by a double tap. Scale 1 is the fitted image.
 */
public class ZoomController extends DragHandler implements Scrollable {

    public ZoomController(Smoother smoother) {
        super(smoother);
    }

    /**
     * True while zoomed in past the fitted image.
     */
    public boolean canScroll() {
        return getScale() > 1f;
    }

    /**
     * Zooms to scale, keeping the view point x, y in place as far as the limits allow.
     */
    public void zoomTo(float scale, float x, float y) {
        if (!active) {
            return;
        }
        // Turns the target absolute scale into a factor relative to the current one. Target 2 from
        // scale 1 gives factor 2, and from 1.5 gives about 1.333. limit can then shift the image,
        // which moves x, y off its place.
        float factor = scale / getScale();
        transform.postScale(factor, factor, x, y);
        limit();
        changed();
    }

    /**
     * Back to the fitted image.
     */
    public void resetZoom() {
        // Unlike zoomTo, this resets even while inactive; changed only notifies once the
        // controller is active.
        transform.reset();
        changed();
    }
}
