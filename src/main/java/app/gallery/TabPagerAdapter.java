package app.gallery;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.TabBaseFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles by tab position. getPageTitle indexes this array, so positions above 2 throw.
     */
    public static final int[] TITLES = new int[]{R.string.fragment_latest, R.string.fragment_top, R.string.fragment_shuffle};
    public Context context;
    public ArrayList<TabBaseFragment> fragments;

    public TabPagerAdapter(Context context, ArrayList<TabBaseFragment> fragments, FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null fragment list counts as zero pages.
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.context.getResources().getString(TITLES[position]);
    }
}
