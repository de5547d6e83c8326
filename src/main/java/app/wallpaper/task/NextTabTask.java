/*
 * Moves the tab to the next page, blocking paging while it works. For a sort other than RANDOM()
 * it advances when a later page exists. In random mode, a first press after the prior button
 * reloads the current page with a fresh order, and only a repeated press advances.
 */
package app.wallpaper.task;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.TabBaseFragment;

public class NextTabTask implements Runnable {

    public final TabBaseFragment fragment;

    public NextTabTask(TabBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Working
        fragment.pagingBlocked = true;
        if (!"RANDOM()".equals(fragment.sortColumn)) {
            // Load next page
            if (fragment.pageIndex < fragment.pageCount - 1) {
                TabBaseFragment.nextPage(fragment);
            }
        } else {
            if (fragment.pageIndex < fragment.pageCount - 2) {
                // done is true only when the previous press was also next, so a switch of
                // direction costs one press that reshuffles instead of advancing.
                boolean done = (fragment.lastButtonId == R.id.thumb_button_next);
                fragment.lastButtonId = R.id.thumb_button_next;
                if (done) {
                    TabBaseFragment.nextPage(fragment);
                    return;
                }
            }
            // Reset current page if needed
            if (fragment.pageIndex > fragment.pageCount - 2) {
                fragment.pageIndex = 0;
            }
            fragment.animes = fragment.loadAnimes(fragment.pageIndex);
            // showPage runs through the handler, and pagingBlocked is cleared again once it has
            // drawn.
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.showPage(fragment.pageIndex);
                    fragment.pagingBlocked = false;
                }
            });
        }
        fragment.pagingBlocked = false;
    }

}
