package app.gesture;

/**
 * Averages the tracker's history arrays. Constructing one makes it the tracker's owner, replacing
 * any earlier owner.
 */
public class Smoother implements TouchTracker.Owner {

    public interface TrackerListener {
        void onStart(Smoother smoother);

        void onStop(Smoother smoother);
    }

    public final TouchTracker tracker;
    public TrackerListener listener = null;

    public Smoother(TouchTracker touchTracker) {
        this.tracker = touchTracker;
        touchTracker.listener = this;
    }

    public float averageX() {
        return average(tracker.xHistory, tracker.count);
    }

    public float averageY() {
        return average(tracker.yHistory, tracker.count);
    }

    /**
     * Does nothing while stopped. Otherwise it stops, copies current values into history, then
     * starts again, so the listener gets onStart once more.
     */
    public void update() {
        TouchTracker touchTracker = this.tracker;
        if (touchTracker.running) {
            touchTracker.stop();
            for (int i = 0; i < 2; i++) {
                touchTracker.xHistory[i] = touchTracker.xValues[i];
                touchTracker.yHistory[i] = touchTracker.yValues[i];
            }
            touchTracker.start();
        }
    }

    /**
     * Reads the first numValues entries. Zero entries give 0 instead of NaN. Example: {3, 5} with
     * 2 gives 4.
     */
    public final float average(float[] values, int numValues) {
        float sum = 0.0f;
        for (int i = 0; i < numValues; i++) {
            sum += values[i];
        }
        return numValues > 0 ? sum / numValues : 0.0f;
    }
}
