package app.wallpaper.task;

import android.content.Context;
import android.content.Intent;

import app.wallpaper.core.data.db.AppDatabase;
import torronia.anime.girl.activity.BigFragment;

/**
 * Flips the favorite mark of the fragment's image. A timestamp in fav marks it and an empty string
 * clears it.
 */
public class FavoriteUpdateTask implements Runnable {

    public final BigFragment fragment;

    public final boolean isFavorite, isAdd;

    public FavoriteUpdateTask(BigFragment fragment, boolean isFavorite, boolean isAdd) {
        this.fragment = fragment;
        this.isFavorite = isFavorite;
        this.isAdd = isAdd;
    }

    @Override
    public void run() {
        // isFavorite is the current state, so the stored value is its inverse: milliseconds when
        // adding, empty when removing.
        String fav = "";
        if (!isFavorite) {
            fav = Long.toString(System.currentTimeMillis());
        }
        // Update database
        Context ctx = fragment.getContext();
        if (ctx != null) {
            // Get database
            AppDatabase database = AppDatabase.getInstance(ctx.getApplicationContext());
            String imageName = fragment.imageName;
            try {
                // Serializes writes with other code that locks AppDatabase.class.
                synchronized (AppDatabase.class) {
                    database.db.execSQL("UPDATE anime SET fav=? WHERE name=?;", new Object[]{fav, imageName});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result goes back for requestCode 3 with an attached activity on every update. Its
            // position is -1 when the new state is the one read at opening, kept in favorite.
            if (fragment.requestCode == 3) {
                // Check if activity is running and update result
                if (fragment.getActivity() != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("name", fragment.imageName);
                    resultIntent.putExtra("position", (fragment.favorite ^ !isFavorite) ? fragment.position : -1);
                    resultIntent.putExtra("fav", fav);
                    fragment.getActivity().setResult(11, resultIntent);
                }
            }
        }
        // Cleared even when detached or when the update threw.
        fragment.working = false;
    }

}
