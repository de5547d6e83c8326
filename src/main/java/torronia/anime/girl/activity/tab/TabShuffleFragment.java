/*
 * Tab fragment adding only a static instance slot, reused by TabsMain.
 */
package torronia.anime.girl.activity.tab;

import torronia.anime.girl.activity.TabBaseFragment;

public class TabShuffleFragment extends TabBaseFragment {
    public static TabShuffleFragment instance = null;

}
