/*
 * BigPView variant that uses its own class as its log tag and builds a ZoomController over a
 * smoothed touch tracker.
 */
package torronia.anime.girl.viewtool.big;

import app.view.photo.zoom.gesture.ZoomController;
import app.gesture.TouchTracker;
import app.gesture.Smoother;
import app.gesture.Scrollable;

public class BigPViewSupport extends BigPView {

    @Override
    public Class<?> getLogTag() {
        return logTag;
    }
    public static final Class<?> logTag = BigPViewSupport.class;

    /**
     * Protected, so only subclasses or same-package code can construct it.
     */
    protected BigPViewSupport() {
        super(null);
    }

    @Override
    public Scrollable buildZoomController() {
        return new ZoomController(new Smoother(new TouchTracker()));
    }
}
