package app.wallpaper.task;

import android.content.Context;

import app.wallpaper.core.data.db.AppDatabase;
import torronia.anime.girl.activity.BigFragment;

/**
 * Runs off the main thread: reads whether the current image is a favorite into favorite and
 * shows it on the favorite button.
 */
public class WallpaperStateTask implements Runnable {

    public final BigFragment fragment;

    public WallpaperStateTask(BigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The class lock serializes this with other code locking BigFragment.class, and working
        // stays true only inside it.
        synchronized (BigFragment.class) {
            // Change work status
            fragment.working = true;
            Context ctx = fragment.getContext();
            if (ctx != null) {
                // Get database
                AppDatabase database = AppDatabase.getInstance(ctx.getApplicationContext());
                fragment.favorite = database.isFavorite(fragment.imageName);
                // The view is touched only on the main thread, so the update is posted to the
                // fragment's handler.
                fragment.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.favoriteButton.setSelected(fragment.favorite);
                    }
                });
            }
            fragment.working = false;
        }
    }

}
