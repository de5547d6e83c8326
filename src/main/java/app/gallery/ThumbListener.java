package app.gallery;

/**
 * Declares no methods; the thumbnail click handler casts it to TabThumbListener.
 */
public interface ThumbListener {
}
