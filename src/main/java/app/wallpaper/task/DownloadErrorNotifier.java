/*
 * Ends a failed download on the UI thread. If the fragment still has a context, it shows the
 * generic error toast. In every case it makes the download button visible again and hides its
 * progress indicator.
 */
package app.wallpaper.task;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.BigFragment;

public class DownloadErrorNotifier implements Runnable {

    public final BigFragment fragment;

    public DownloadErrorNotifier(BigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        if (context != null) {
            Toast.makeText(context, R.string.tos_sth_wrong, Toast.LENGTH_SHORT).show();
        }
        fragment.downloadButton.setVisibility(View.VISIBLE);
        fragment.downloadProgress.setVisibility(View.GONE);
    }

}
