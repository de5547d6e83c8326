/*
 * Restores the download button and hides its progress indicator when the wallpaper already exists.
 * If the fragment still has a context, it also shows a short toast saying so. It changes views, so
 * it must run on the UI thread.
 */
package app.wallpaper.task;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.BigFragment;

public class AlreadyDownloadedNotifier implements Runnable {

    public final BigFragment fragment;

    public AlreadyDownloadedNotifier(BigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The button comes back before the context check, so the UI is reset even after the
        // fragment has lost its context.
        fragment.downloadButton.setVisibility(View.VISIBLE);
        fragment.downloadProgress.setVisibility(View.GONE);
        Context context = fragment.getContext();
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), R.string.tos_download_wp_exist, Toast.LENGTH_SHORT).show();
        }
    }

}
