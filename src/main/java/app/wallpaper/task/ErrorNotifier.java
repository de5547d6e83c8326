/*
 * Ends a failed set-wallpaper attempt on the UI thread. It shows the generic error toast when a
 * context exists, then restores the wpButton and wpProgress pair, which is the same pair
 * WallpaperSetTask resets.
 */
package app.wallpaper.task;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.BigFragment;

public class ErrorNotifier implements Runnable {

    public final BigFragment fragment;

    public ErrorNotifier(BigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        if (context != null) {
            Toast.makeText(context, R.string.tos_sth_wrong, Toast.LENGTH_SHORT).show();
        }
        fragment.wpButton.setVisibility(View.VISIBLE);
        fragment.wpProgress.setVisibility(View.GONE);
    }

}
