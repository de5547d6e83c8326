package app.gesture;

public interface Scrollable {

    /**
     * Declares no methods; it is used only as a type for listeners.
     */
    public interface ScrollListener {
    }

    boolean canScroll();
}
