/*
 * Lists favorite images from the local database in pages of nine, read in blocks of 108 rows.
 * newInstance keeps one shared fragment and resets its sort settings and paging state on each
 * call. When a detail screen returns result 11 with a position, the count drops by one. The screen
 * closes when the last favorite is gone; otherwise the list is refreshed.
 */
package torronia.anime.girl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.wallpaper.core.data.db.AppDatabase;

import java.util.ArrayList;

import torronia.anime.girl.gson.GSonAnime;

public class FavoritesFragment extends TabBaseFragment {

    public static FavoritesFragment instance;

    /**
     * Both branches set sortColumn and mode. Only an existing instance has its loaded and paging
     * flags cleared, its counters zeroed and selectedPosition set to -1.
     */
    public static FavoritesFragment newInstance(String column, int mode) {
        if (instance == null) {
            synchronized (FavoritesFragment.class) {
                instance = new FavoritesFragment();
                instance.sortColumn = column;
                instance.mode = mode;
            }
        } else {
            instance.sortColumn = column;
            instance.mode = mode;
            instance.loaded = instance.pagingBlocked = false;
            instance.pageIndex = instance.totalCount = instance.pageCount = 0;
            instance.selectedPosition = -1;
        }
        return instance;
    }

    @Override
    public ArrayList<GSonAnime> loadAnimes(int page) {
        ArrayList<GSonAnime> results = new ArrayList<>();
        Context context = getContext();
        if (context != null) {
            database = AppDatabase.getInstance(context.getApplicationContext());
            // Rounds the row offset down to a multiple of 108. For example, page 13 gives 117 /
            // 108 = 1, so the offset is 108; pages 0 to 11 all read from row 0.
            int limit = ((page * 9) / 108) * 108;
            results = new ArrayList<>();
            try {
                synchronized (AppDatabase.class) {
                    // Runs under the AppDatabase class lock, skips rows with an empty fav, and
                    // gives each row's name and fav value.
                    String query = "SELECT DISTINCT name,fav FROM anime WHERE  LENGTH(fav) > 0 ORDER BY " + sortColumn + " " + sortOrder
                            + " LIMIT " + limit + ",108;";
                    Cursor cursor = database.db.rawQuery(query, null);
                    while (cursor.moveToNext()) {
                        GSonAnime anime = new GSonAnime();
                        anime.whs2aname = cursor.getString(0);
                        anime.whs2afavorite = cursor.getString(1);
                        results.add(anime);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // On a query error, the rows read so far are still returned.
                e.printStackTrace();
            }
        }
        return results;
    }

    @Override
    public void countItems() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 11 && requestCode == 3) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                // one favorite was removed: close when none are left, otherwise step back a page if needed and reload
                if (--totalCount == 0) {
                    Activity activity = getActivity();
                    if (activity != null)
                        activity.finish();
                    return;
                } else if (totalCount % 9 == 0 &&
                    --pageCount == pageIndex && position == 0) {
                    pageIndex--;
                }
                refresh();
            }
        }
    }
}
