/*
 * Tab fragment whose readiness is one static flag shared by every instance, ignoring the id, and
 * whose reload only calls the inherited refresh.
 */
package torronia.anime.girl.activity.tab;

import torronia.anime.girl.activity.TabBaseFragment;

public class TabLatestFragment extends TabBaseFragment {
    public static TabLatestFragment instance = null;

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
        refresh();
    }
}
