/*
 * Bridges the zoom controller to its view: each notification invalidates the view so that onDraw
 * applies the new transform, then publishes the new crop values to AppConfig.
 */
package torronia.anime.girl.viewtool.big;

import app.gesture.Scrollable;

/**
 * How the zoom controller tells its BigPView that the transform changed.
 */
public class BigPViewScrollListener implements Scrollable.ScrollListener {
    public final BigPView view;

    public BigPViewScrollListener(BigPView view) {
        this.view = view;
    }

    /**
     * Redraws the view and publishes the new crop values.
     */
    public void onScrollChanged() {
        view.invalidate();
        view.updateCropRect();
    }
}
