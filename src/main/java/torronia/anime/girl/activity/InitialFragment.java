/*
 * Runs at startup once the activity exists. It measures the screen and stores grid and thumbnail
 * sizes for three columns and three rows in AppConfig. It then initialises the database, picks one
 * of two settings positions at random as AppConfig.imageType and resets the load flags. Finally it
 * starts one SettingsLoadTask per position on a two-thread pool, passing each task this fragment
 * and the context.
 */
package torronia.anime.girl.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.wallpaper.task.SettingsLoadTask;
import app.wallpaper.core.data.config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import torronia.anime.girl.CustomTools;
import torronia.anime.girl.R;

public class InitialFragment extends Fragment {
    public Handler handler = new Handler();
    public int selectedIndex = -1;

    public InitialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_initial, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        if (context != null) {
            if (getActivity() != null) {
                int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_h);
                int tabLayoutHeight = getResources().getDimensionPixelSize(R.dimen.tab_layout_h);
                // A margin on both sides of each of three rows; the horizontal total uses the same
                // formula for three columns.
                int verticalMargins = getResources().getDimensionPixelSize(R.dimen.a_thumb_margin) * 2 * 3;
                int horizontalMargins = getResources().getDimensionPixelSize(R.dimen.a_thumb_margin) * 2 * 3;
                int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.a_thumb_bottom_bar_h);
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                // Fallback of 25 dp in pixels, rounded: density 2.75 gives 69.25, which becomes
                // 69. It is replaced by the platform's status_bar_height when that resource
                // exists.
                int statusBarHeight = (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
                if (resourceId > 0)
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                AppConfig.screenHeight = displayMetrics.heightPixels;
                AppConfig.screenWidth = displayMetrics.widthPixels;
                // The float cast keeps the ratio from being integer division.
                AppConfig.aspectRatio = AppConfig.screenWidth / (float) AppConfig.screenHeight;

                int gridAreaHeight = AppConfig.screenHeight - (statusBarHeight + toolbarHeight + tabLayoutHeight + verticalMargins + bottomBarHeight);
                // On Android 9 and later, a status bar taller than 100 px is left out of the
                // subtraction.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && statusBarHeight > 100)
                    gridAreaHeight = AppConfig.screenHeight - (toolbarHeight + tabLayoutHeight + verticalMargins + bottomBarHeight);
                int thumbAreaHeight = tabLayoutHeight + gridAreaHeight;
                // For example, a 1080 px width with an 8 px margin gives 48 px of margins and a
                // grid width of 1032 / 3 = 344.
                AppConfig.gridWidth = (int) ((AppConfig.screenWidth - horizontalMargins) / 3f);
                AppConfig.gridHeight = (int) (gridAreaHeight / 3f);
                AppConfig.thumbWidth = AppConfig.gridWidth;
                // The thumbnail height also spreads the tab row's height across the three rows.
                AppConfig.thumbHeight = (int) (thumbAreaHeight / 3f);
            }
            CustomTools.getInstance().initDatabase(context, true, false);

            ArrayList<Integer> positions = new ArrayList<>(Arrays.asList(0, 1));
            // Positions 0 and 1 both load on a two-thread pool. The shuffle only decides which one
            // becomes imageType.
            Collections.shuffle(positions);
            Iterator<Integer> positionIterator = positions.iterator();

            AppConfig.initialized = false;
            AppConfig.imageType = positions.get(0);
            AppConfig.failCount = 0;
            ExecutorService executorService = Executors.newFixedThreadPool(2);
            while (positionIterator.hasNext()) {
                int position = positionIterator.next().intValue();
                executorService.execute(new SettingsLoadTask(this, context, position));
            }
            // shutdown lets both queued tasks run to completion and then lets the pool's threads
            // exit.
            executorService.shutdown();
        }
    }
}
