package torronia.anime.girl.activity;

import app.gallery.ThumbListener;

/**
 * The thumbnail listener of a tab fragment; ThumbAdapter's click reads the fragment from it.
 */
public class TabThumbListener implements ThumbListener {
    public final TabBaseFragment this$0;

    public TabThumbListener(TabBaseFragment fragment) {
        this.this$0 = fragment;
    }
}
