/*
 * Ends a successful download on the UI thread. If the fragment still has a context, it shows the
 * success toast. It always makes the download button visible again and hides its progress
 * indicator.
 */
package app.wallpaper.task;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.BigFragment;

public class DownloadSuccessNotifier implements Runnable {

    public final BigFragment fragment;

    public DownloadSuccessNotifier(BigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        if (context != null) {
            Toast.makeText(context, R.string.tos_download_wp_success, Toast.LENGTH_SHORT).show();
        }
        fragment.downloadButton.setVisibility(View.VISIBLE);
        fragment.downloadProgress.setVisibility(View.GONE);
    }

}
