/*
 * Redraws the fragment's current page, then clears pagingBlocked so the prior and next tasks can
 * run again.
 */
package app.wallpaper.task;

import torronia.anime.girl.activity.TabBaseFragment;

public class RefreshTabTask implements Runnable {

    public final TabBaseFragment fragment;

    public RefreshTabTask(TabBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showPage(fragment.pageIndex);
        fragment.pagingBlocked = false;
    }

}
