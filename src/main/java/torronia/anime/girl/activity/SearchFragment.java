/*
 * Narrows the tab grid to search results. All paging and display come from TabBaseFragment, but
 * the page query inserts the keywords string as an extra WHERE condition ahead of the permit
 * range. getInstance keeps one static fragment: it creates it on first use and otherwise resets
 * its paging state, so a new search starts at page 0. countItems does nothing, so totalCount comes
 * only from what the caller assigns, and refresh derives the page count from it.
 */
package torronia.anime.girl.activity;

import android.content.Context;
import android.database.Cursor;

import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.db.AppDatabase;

import java.util.ArrayList;

import torronia.anime.girl.gson.GSonAnime;
import torronia.anime.girl.gson.GSonSetting;

public class SearchFragment extends TabBaseFragment {
    public static SearchFragment sharedInstance;
    public String keywords;

    /**
     * sortBy becomes the ORDER BY column and tabMode selects the adapter style in onCreateView;
     * callers must set totalCount after this call, since the reuse branch zeroes it.
     */
    public static SearchFragment getInstance(String sortBy, int tabMode) {
        if (sharedInstance == null) {
            synchronized (SearchFragment.class) {
                sharedInstance = new SearchFragment();
                sharedInstance.sortColumn = sortBy;
                sharedInstance.mode = tabMode;
            }
        } else {
            sharedInstance.sortColumn = sortBy;
            sharedInstance.mode = tabMode;

            // reset for paging re-calculate
            sharedInstance.loaded = false;
            sharedInstance.pagingBlocked = false;
            sharedInstance.pageIndex = 0;
            sharedInstance.totalCount = 0;
            sharedInstance.pageCount = 0;
            sharedInstance.selectedPosition = -1;
        }

        return sharedInstance;
    }

    @Override
    public ArrayList<GSonAnime> loadAnimes(int pageIndex) {
        ArrayList<GSonAnime> resultList = new ArrayList<>();

        Context context = getContext();
        if (context != null) {
            database = AppDatabase.getInstance(context.getApplicationContext());

            // pages of 9 items are read in blocks of 108
            int pos = pageIndex * 9 / 108;
            // For example page 13 gives 13*9/108 = 1, so offset 108 reads rows 108 to 215; pages 0
            // to 11 all read from offset 0.
            int offset = pos * 108;
            GSonSetting settings = AppConfig.settings;

            try {
                synchronized (AppDatabase.class) {
                    // keywords is placed as-is into the WHERE clause, so it must be a complete
                    // boolean expression; the permit bounds come from the current AppConfig
                    // settings.
                    String sql = "SELECT DISTINCT name,fav FROM anime WHERE " + keywords + " AND permit BETWEEN "
                            + settings.levelPicsSketchy + " AND " + settings.levelPicsSfw + " ORDER BY " + sortColumn
                            + " " + sortOrder + " LIMIT " + offset + ",108;";
                    Cursor cursor = database.db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        GSonAnime anime = new GSonAnime();
                        anime.whs2aname = cursor.getString(0);
                        anime.whs2afavorite = cursor.getString(1);
                        resultList.add(anime);
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
                // A failed query is only logged, and the method returns whatever rows were read
                // before it.
                ex.printStackTrace();
            }
        }

        return resultList;
    }

    /**
     * Left empty so refresh keeps the totalCount assigned by SearchActivity instead of counting
     * the whole table.
     */
    @Override
    public void countItems() {
        // do nothing
    }
}
