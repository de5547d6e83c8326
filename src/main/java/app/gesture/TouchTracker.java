package app.gesture;

import android.view.MotionEvent;

/**
 * Holds state for up to two pointers. reset marks both slots empty with pointer id -1, and count
 * sets how many history entries the averages read.
 */
public class TouchTracker { 
    public boolean running;
    public int count;
    public final int[] pointerIds = new int[2];
    public final float[] xHistory = new float[2];
    public final float[] xValues = new float[2];
    public final float[] yHistory = new float[2];
    public final float[] yValues = new float[2];
    public Owner listener = null;

    public interface Owner {
    }

    /**
     * Notifies only on the change from stopped to running, so repeated calls fire onStart once.
     * onStart runs before running is set. A non-null listener must be a Smoother.
     */
    public final void start() {
        if (!running) {
            if (this.listener != null) {
                Owner owner = this.listener;
                Smoother.TrackerListener trackerListener = ((Smoother) owner).listener;
                if (trackerListener != null) {
                    trackerListener.onStart((Smoother) owner);
                }
            }
            running = true;
        }
    }

    /**
     * Marks tracking stopped; no listener is told.
     */
    public final void stop() {
        running = false;
    }

    public TouchTracker() {
        reset();
    }

    /**
     * The coordinate arrays keep their values, but count becomes 0, so averages read none of them.
     */
    public void reset() {
        running = false;
        count = 0;
        for (int i = 0; i < 2; i++) {
            pointerIds[i] = -1;
        }
    }

    /**
     * Keeps the first two pointers. A change of the pointer set stops tracking and starts again
     * with the new positions as starts; a move only updates the current values.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < count; i++) {
                    int index = event.findPointerIndex(pointerIds[i]);
                    xValues[i] = event.getX(index);
                    yValues[i] = event.getY(index);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                stop();
                reset();
                // the pointer going up is no longer tracked
                int upIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                    if (i != upIndex) {
                        pointerIds[count] = event.getPointerId(i);
                        xHistory[count] = xValues[count] = event.getX(i);
                        yHistory[count] = yValues[count] = event.getY(i);
                        count++;
                    }
                }
                if (count > 0) {
                    start();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                reset();
                break;
        }
        return true;
    }
}
