/*
 * Turns touch gestures into a Matrix that the owning view draws its content through. onTouchEvent
 * passes each event to the smoother's tracker, and on every move onMove rebuilds transform from
 * startTransform, which onStart copies each time the smoother reports that a gesture is starting.
 * Each rebuilt matrix is clamped by limit against viewBounds and imageBounds, which the owner must
 * set first, and is then announced through changed. Nothing moves while active is false.
 */
package app.gesture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import torronia.anime.girl.viewtool.big.BigPViewScrollListener;

/**
 * Turns the tracked pointers into a zoom and pan transform of the view's content: two fingers
 * pinch about their midpoint, one finger drags. The transform never shrinks the image below its
 * fitted size, and the image covers the view, or is centred on an axis where it is smaller.
 */
public class DragHandler implements Smoother.TrackerListener {
    public Scrollable.ScrollListener scrollListener = null;
    /**
     * Gestures apply and the listener is told of changes only while this is set. The view sets it
     * once its image is shown.
     */
    public boolean active = false;
    public final Smoother smoother;
    /**
     * Identity shows the fitted image as it is laid out. The gestures here only ever add equal x
     * and y scales and a shift.
     */
    public final Matrix transform = new Matrix();
    // the transform when the current gesture (re)started; each move is applied to it afresh
    public final Matrix startTransform = new Matrix();
    public final RectF viewBounds = new RectF();
    // the fitted image in view pixels, before the transform
    public final RectF imageBounds = new RectF();

    public DragHandler(Smoother smoother) {
        this.smoother = smoother;
        // Registering for the tracker callbacks makes onStart run whenever a gesture begins.
        smoother.listener = this;
    }

    public void setViewBounds(RectF bounds) {
        viewBounds.set(bounds);
    }

    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
    }

    public void onStart(Smoother smoother) {
        startTransform.set(transform);
    }

    public void onStop(Smoother smoother) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every action goes to the tracker so it can follow pointers going down and up, but only
        // moves change the transform. Returning true keeps the rest of the gesture coming to this
        // view.
        smoother.tracker.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onMove();
        }
        return true;
    }

    /**
     * Scales by the change of the finger distance about the start midpoint, then moves that point
     * to the current midpoint.
     */
    public void onMove() {
        TouchTracker t = smoother.tracker;
        // Moves are ignored before an image is shown and while no gesture is in progress.
        if (!active || !t.running) {
            return;
        }
        float startX = smoother.averageX();
        float startY = smoother.averageY();
        float scale = 1f;
        // The first two pointers set the scale: their current distance divided by their distance
        // in the history. Fingers 100 apart that spread to 200 apart give scale 2. A starting
        // distance of zero leaves the scale at 1.
        if (t.count > 1) {
            float startDistance = (float) Math.hypot(t.xHistory[1] - t.xHistory[0], t.yHistory[1] - t.yHistory[0]);
            float distance = (float) Math.hypot(t.xValues[1] - t.xValues[0], t.yValues[1] - t.yValues[0]);
            if (startDistance > 0) {
                scale = distance / startDistance;
            }
        }
        // Rebuilding from the gesture's start each time stops moves from compounding, so a second
        // move event does not scale an already scaled matrix again.
        transform.set(startTransform);
        transform.postScale(scale, scale, startX, startY);
        // The shift is how far the pointers' mean has moved from the start midpoint, so a
        // one-finger drag of 300 px moves the image 300 px before limit runs.
        transform.postTranslate(smoother.average(t.xValues, t.count) - startX, smoother.average(t.yValues, t.count) - startY);
        limit();
        changed();
    }

    public float getScale() {
        float[] values = new float[9];
        transform.getValues(values);
        // Reading only the x scale is enough, because the scales applied here are always equal on
        // both axes.
        return values[Matrix.MSCALE_X];
    }

    // the image's rectangle on screen
    public RectF mapImageBounds() {
        RectF rect = new RectF();
        transform.mapRect(rect, imageBounds);
        return rect;
    }

    /**
     * At scale 1 or below the fitted image is shown as it is. Above it, the image is moved back
     * to cover the view, or to the centre on an axis where it is smaller than the view.
     */
    public void limit() {
        if (getScale() <= 1f) {
            // The reset also drops any pan, so a pinch below the fitted size snaps straight back.
            transform.reset();
            return;
        }
        RectF rect = mapImageBounds();
        transform.postTranslate(offset(rect.left, rect.right, viewBounds.left, viewBounds.right),
                offset(rect.top, rect.bottom, viewBounds.top, viewBounds.bottom));
    }

    /**
     * Returns the shift that brings the span start..end inside min..max. A span no longer than the
     * range is centred: 10..110 in 0..200 gets 40 and becomes 50..150. A longer span that leaves a
     * gap at the start moves back by that gap, one that leaves a gap at the end moves forward by
     * it, and one that covers the whole range gets 0.
     */
    public static float offset(float start, float end, float min, float max) {
        if (end - start <= max - min) {
            return (min + max - start - end) / 2f;
        }
        if (start > min) {
            return min - start;
        }
        if (end < max) {
            return max - end;
        }
        return 0f;
    }

    /**
     * Tells the scroll listener, which must be a BigPViewScrollListener, that the transform changed.
     */
    public void changed() {
        // Nothing is announced while inactive, so no crop values are published before an image is
        // shown.
        if (scrollListener != null && active) {
            ((BigPViewScrollListener) scrollListener).onScrollChanged();
        }
    }
}
