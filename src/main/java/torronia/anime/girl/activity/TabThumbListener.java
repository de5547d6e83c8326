/*
 * Holds the tab fragment a thumbnail grid belongs to. It adds no methods or behaviour of its own.
 */
package torronia.anime.girl.activity;

import app.gallery.ThumbListener;

/**
 * The thumbnail listener of a tab fragment; ThumbAdapter's click reads the fragment from it.
 */
public class TabThumbListener implements ThumbListener {
    public final TabBaseFragment fragment;

    public TabThumbListener(TabBaseFragment fragment) {
        this.fragment = fragment;
    }
}
