package app.gallery;

import android.content.Context;

import b.l.a.g;
import b.l.a.n;

import java.util.ArrayList;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.TabBaseFragment;

public class TabPagerAdapter extends n {
    /**
     * Titles by tab position. d indexes this array, so positions above 2 throw.
     */
    public static final int[] TITLES = new int[]{R.string.fragment_latest, R.string.fragment_top, R.string.fragment_shuffle};
    public Context context;
    public ArrayList<TabBaseFragment> fragments;

    public TabPagerAdapter(Context context, ArrayList<TabBaseFragment> fragments, g fragmentManager, int behavior) {
        super(fragmentManager, behavior);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public int c() {
        // A null fragment list counts as zero pages.
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @Override
    public CharSequence d(int position) {
        return this.context.getResources().getString(TITLES[position]);
    }
}
