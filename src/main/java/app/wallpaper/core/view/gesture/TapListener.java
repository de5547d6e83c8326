/*
 * Reads the view's current zoomController on each double tap, so it follows a controller replaced
 * after construction.
 */
package app.wallpaper.core.view.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.view.photo.zoom.gesture.ZoomController;
import torronia.anime.girl.viewtool.big.BigPView;

/**
 * A double tap zooms the view in 2x about the tapped point, or back to the fitted image when it
 * is already zoomed in.
 */
public class TapListener extends GestureDetector.SimpleOnGestureListener {
    public final BigPView view;

    public TapListener(BigPView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ZoomController controller = view.zoomController;
        // canScroll is true only above scale 1, so any zoom past the fitted size is reset, and at
        // the fitted size the view zooms to 2 about the tapped point. zoomTo does nothing before
        // an image is shown.
        if (controller.canScroll()) {
            controller.resetZoom();
        } else {
            controller.zoomTo(2f, e.getX(), e.getY());
        }
        return true;
    }
}
