package app.wallpaper.task;

import torronia.anime.girl.CustomTools;
import torronia.anime.girl.activity.TabBaseFragment;

/**
 * Fetches items for the fragment's tab from the server, beginning two pages past the current one.
 */
public class TagLoadTask implements Runnable {

    public final TabBaseFragment fragment;

    public TagLoadTask(TabBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int newPageCount = fragment.pageIndex + 2;
        // At 9 per page, page 0 fetches from item 18 on and page 3 from item 45 on.
        int beginIndex = newPageCount * 9;
        CustomTools.getInstance().fetchAnimes(fragment.getContext(), fragment.sortColumn, "All", beginIndex, "tag1");
    }

}
