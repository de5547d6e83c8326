/*
 * Tab fragment whose readiness is a single static flag that ignores the id. Reload asks
 * CustomTools to fetch with the tab's sortColumn, then resets paging state and refreshes the list.
 */
package torronia.anime.girl.activity.tab;

import torronia.anime.girl.CustomTools;
import torronia.anime.girl.activity.TabBaseFragment;

public class TabTopFragment extends TabBaseFragment {
    public static TabTopFragment instance = null;

    public static boolean ready=false;

    @Override
    public void setReady(boolean _ready, int _id){
        ready=_ready;
    }
    @Override
    public boolean isReady(int _id){
        return ready;
    }

    @Override
    public void reload(int _id, boolean forceUpdate){
        // The fetch uses this tab's current sortColumn, which TabsMain sets on every onCreate.
        CustomTools.getInstance().fetchAnimes(
                TabTopFragment.this.getContext(),
                TabTopFragment.this.sortColumn,
                "All",
                0,
                "mtg");

        // Paging state is cleared before refresh, so the list restarts at page 0 with
        // pagingBlocked off and selectedPosition at -1.
        pagingBlocked = false;
        pageIndex = 0;
        pageCount = 0;
        selectedPosition = -1;
        TabTopFragment.this.refresh();
    }
}
