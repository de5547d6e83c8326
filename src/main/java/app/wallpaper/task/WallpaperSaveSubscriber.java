package app.wallpaper.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import torronia.anime.girl.R;
import torronia.anime.girl.activity.BigFragment;

/**
 * Fresco subscriber that writes the decoded bitmap as a JPEG at directory/fileName. It asks the
 * media scanner to index the file and reports back through the fragment's handler.
 */
public class WallpaperSaveSubscriber extends BaseBitmapDataSubscriber {

    public final BigFragment fragment;

    public final String directory, fileName;

    public WallpaperSaveSubscriber(BigFragment fragment, String directory, String fileName) {
        this.fragment = fragment;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public void onNewResultImpl(final Bitmap bitmap) {
        if (bitmap == null) {
            // Nothing to save: the empty file that downloadImage created goes.
            new File(directory, fileName).delete();
            fragment.handler.post(new FailureNotifier(fragment));
            fragment.working = false;
            return;
        }
        // Generate new file folder
        File appDir = new File(Environment.getExternalStorageDirectory(), "BiZhi");
        // Check folder
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Create new file
        File outFile = new File(directory, fileName);
        try {
            // Write to file
            FileOutputStream outputStream = new FileOutputStream(outFile);
            // JPEG at quality 100 gives the least loss and the largest file, and any transparency
            // is dropped.
            // compress returns false when the write fails, e.g. on a full disk.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            if (!written)
                throw new IOException("JPEG not written");
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = fragment.getContext();
                    if (context != null) {
                        // The scan broadcast makes the new file visible to gallery apps. It needs
                        // a Context, so it is skipped when detached.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.fromFile(outFile));
                        context.sendBroadcast(mediaScanIntent);
                        Toast.makeText(context, R.string.tos_download_wp_success, Toast.LENGTH_SHORT).show();
                    }
                    fragment.downloadButton.setVisibility(View.VISIBLE);
                    fragment.downloadProgress.setVisibility(View.GONE);
                }
            });
            // Cleared on the loader's thread, so it can drop before the posted UI update runs.
            fragment.working = false;
        } catch (IOException e) {
            // Only IOException is caught here. It drops the partial file, restores the download
            // button and shows the generic error.
            outFile.delete();
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = fragment.getContext();
                    if (context != null) {
                        Toast.makeText(context, R.string.tos_sth_wrong, Toast.LENGTH_SHORT).show();
                    }
                    fragment.downloadButton.setVisibility(View.VISIBLE);
                    fragment.downloadProgress.setVisibility(View.GONE);
                }
            });
            fragment.working = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureImpl(DataSource initialDataSource) {
        // The fetch failed: the empty file goes, the button comes back and working is cleared.
        new File(directory, fileName).delete();
        fragment.handler.post(new FailureNotifier(fragment));
        fragment.working = false;
    }

}
