package app.wallpaper.task;

import app.wallpaper.core.data.config.AppConfig;
import torronia.anime.girl.CustomTools;
import torronia.anime.girl.activity.TabBaseFragment;

/**
 * Fetches items for the fragment's tab, sized to reach one page past the current one.
 */
public class TagLoadTask implements Runnable {

    public final TabBaseFragment fragment;

    public TagLoadTask(TabBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int newPageCount = fragment.pageIndex + 2;
        // At 9 per page, page 0 requests 18 items and page 3 requests 45.
        int pageCount = newPageCount * 9;
        String tag = AppConfig.tag;
        CustomTools.getInstance().fetchAnimes(fragment.getContext(), fragment.sortColumn, "All", pageCount, "tag1");
    }

}
