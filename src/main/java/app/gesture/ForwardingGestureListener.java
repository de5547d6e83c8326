package app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Every gesture callback is handed to delegate and its result returned unchanged. Replacing
 * delegate swaps behaviour without registering a new listener with the GestureDetector.
 */
public class ForwardingGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Starts as a plain SimpleOnGestureListener, so until it is replaced every callback gets the
     * default result.
     */
    public GestureDetector.SimpleOnGestureListener delegate = new GestureDetector.SimpleOnGestureListener();

    public boolean onDoubleTap(MotionEvent e) {
        return delegate.onDoubleTap(e);
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return delegate.onDoubleTapEvent(e);
    }

    public boolean onDown(MotionEvent e) {
        return delegate.onDown(e);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        return delegate.onFling(e1, e2, vX, vY);
    }

    public void onLongPress(MotionEvent e) {
        delegate.onLongPress(e);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return delegate.onScroll(e1, e2, distanceX, distanceY);
    }

    public void onShowPress(MotionEvent e) {
        delegate.onShowPress(e);
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return delegate.onSingleTapConfirmed(e);
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return delegate.onSingleTapUp(e);
    }
}
