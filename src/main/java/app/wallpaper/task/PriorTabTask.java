/*
 * Moves the tab to the previous page, mirroring NextTabTask. For a sort other than RANDOM() it
 * steps back when pageIndex is above 0. In random mode, a first press after the next button
 * reloads the current page, and only a second prior press steps back.
 */
package app.wallpaper.task;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.TabBaseFragment;

public class PriorTabTask implements Runnable {

    public final TabBaseFragment fragment;

    public PriorTabTask(TabBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Working
        fragment.pagingBlocked = true;
        if (!"RANDOM()".equals(fragment.sortColumn)) {
            // Load prior page
            if (fragment.pageIndex > 0) {
                TabBaseFragment.previousPage(fragment);
            }
        } else {
            if (fragment.pageIndex > 0) {
                // done is true only when the last press was prior too, so changing direction first
                // reshuffles the page instead of moving.
                boolean done = (fragment.lastButtonId == R.id.thumb_button_prior);
                fragment.lastButtonId = R.id.thumb_button_prior;
                // Last button is prior
                if (done) {
                    TabBaseFragment.previousPage(fragment);
                    return;
                }
            }
            // Reset current page if needed
            if (fragment.pageIndex <= 0) {
                fragment.pageIndex = 0;
            }
            // Fetch page data
            fragment.animes = fragment.loadAnimes(fragment.pageIndex);
            // The page is drawn through the handler, and the posted runnable clears pagingBlocked
            // after showPage.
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
