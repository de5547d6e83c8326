/*
 * Shows one full-size image and lets the user go back, download it, set it as wallpaper or mark it
 * as a favorite. BigActivity fills in imageName and clears the flags on a single shared instance.
 * onCreateView builds or reuses the views, and onActivityCreated starts the image load. The load's
 * progress drawable sets the static ready flag at 100%. The three actions run under the class lock
 * and share the working flag, so only one runs at a time and none starts before the image has
 * loaded. Longer work goes to tasks and Fresco subscribers that receive this fragment.
 */
package torronia.anime.girl.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import app.ads.BannerAdController;
import app.wallpaper.core.view.gesture.TapListener;

import app.wallpaper.task.AlreadyDownloadedNotifier;
import app.wallpaper.task.DownloadErrorNotifier;
import app.wallpaper.task.DownloadSuccessNotifier;
import app.wallpaper.task.ErrorNotifier;
import app.wallpaper.task.FailureNotifier;
import app.wallpaper.task.FavoriteUpdateTask;
import app.wallpaper.task.WallpaperSaveSubscriber;
import app.wallpaper.task.WallpaperSetTask;
import app.wallpaper.task.WallpaperStateTask;

import app.wallpaper.core.data.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;

import torronia.anime.girl.CustomTools;
import torronia.anime.girl.InternetService;
import torronia.anime.girl.R;
import torronia.anime.girl.viewtool.big.BigPView;

public class BigFragment extends Fragment {

    /**
     * BigActivity creates this shared instance with double-checked locking, and volatile makes the
     * fully built object visible to other threads once it is assigned.
     */
    public static volatile BigFragment instance;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult retries the download
     * only for code 0.
     */
    public static int permissionRequestCode;
    /**
     * Static, so it is not tied to one view tree. ProgressDrawable sets it at 100%, BigActivity
     * clears it on each launch, and every action checks it first.
     */
    public static boolean ready = false;
    public int position;
    public String imageName;
    public int requestCode;
    public BigPView photoView;
    public FrameLayout backLayout;
    public FrameLayout wpLayout;
    public FrameLayout downloadLayout;
    public FrameLayout favoriteLayout;
    public ImageView wpButton;
    public ImageView downloadButton;
    public ImageView favoriteButton;
    public ProgressBar downloadProgress;
    public ProgressBar wpProgress;
    public ProgressBar photoProgress;
    public TextView progressText;
    public SimpleDraweeView bottomBackground;
    public BannerAdController adController;
    public boolean favorite = false;
    /**
     * Guard held while an action runs. downloadImage and loadWallpaper can return with it still
     * set while their asynchronous work is pending.
     */
    public boolean working = false;
    /**
     * Makes the addStar call happen once per image, because BigActivity clears it on each launch.
     */
    public boolean wpStarted = false;
    public View rootView;
    public boolean adStarted = false;
    /**
     * Bound to the looper of the thread that builds the fragment; progress updates and notifier
     * runnables are posted through it.
     */
    public Handler handler = new Handler();

    /**
     * Handles the four bottom-bar areas; each action goes through a static helper that calls the
     * guarded instance method.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_back_layout: {
                    Activity activity = getActivity();
                    if (activity != null)
                        activity.finish();
                    break;
                }
                case R.id.button_favorite_layout:
                    favoriteClick(BigFragment.this, "bfav", true);
                    break;
                case R.id.button_download_layout:
                    downloadClick(BigFragment.this, true, false);
                    break;
                case R.id.button_wp_layout: {
                    wallpaperClick(BigFragment.this, "sed", true);
                    // The star is added on the first tap even if wallpaperClick did nothing
                    // because the image was not ready or another action was busy.
                    if (!wpStarted) {
                        wpStarted = true;
                        final Context context = getContext();
                        if (context != null) {
                            Executors.newSingleThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    CustomTools.getInstance().addStar(context, imageName);
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Progress bar image for the drawee hierarchy; Fresco reports load progress by setting its
     * level from 0 to 10000.
     */
    public class ProgressDrawable extends AnimationDrawable {
        public ProgressDrawable() {
        }

        @Override
        public boolean onLevelChange(final int level) {
            // Converts the level to a percentage: level 4567 gives 45.67, which truncates to 45.
            final int progress = (int) (level / 100f);
            // Posted so the text and visibility changes run on the handler's thread, whichever
            // thread changed the level.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(progress + "%");
                    // At 100%, hide the indicators, switch the bottom bar background and allow the
                    // actions. onCreateView restores big_bottom for the next image.
                    if (progress >= 100) {
                        ready = true;
                        progressText.setVisibility(View.GONE);
                        photoProgress.setVisibility(View.GONE);
                        bottomBackground.setBackgroundResource(R.drawable.big_bottom_tm);
                    }
                }
            });
            return super.onLevelChange(level);
        }
    }

    /**
     * Delegates to loadWallpaper, which does its own ready and working checks.
     */
    public static void wallpaperClick(BigFragment fragment, String action, boolean show_ads) {
        fragment.loadWallpaper();
    }

    public static void downloadClick(BigFragment fragment, boolean show_ads, boolean wait) {
        fragment.downloadImage();
    }

    public static void favoriteClick(BigFragment fragment, String action, boolean show_ads) {
        fragment.toggleFavorite(show_ads);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each activity creation builds a new hierarchy with a new ProgressDrawable, so the
        // counter restarts for the new image. photoView was already set by onCreateView.
        ProgressDrawable progressDrawable = new ProgressDrawable();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(progressDrawable).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).build();
        photoView.setHierarchy(hierarchy);
        // Loads the image at "big/" plus imageName for the current AppConfig.imageType into
        // photoView.
        InternetService.getInstance().downloadBig(getContext(), photoView, "big/" + imageName, AppConfig.imageType);
        Executors.newSingleThreadExecutor().execute(new WallpaperStateTask(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives each activity because the fragment instance is shared.
        if (rootView != null) {
            // reuse the view kept from the previous image and reset its state
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view that still has a parent cannot be added to a new container, so it is first
            // detached from the previous activity's layout.
            if (parent != null)
                parent.removeView(rootView);
            progressText.setText("0%");
            progressText.setVisibility(View.VISIBLE);
            photoProgress.setVisibility(View.VISIBLE);
            favoriteButton.setSelected(false);
            wpButton.setVisibility(View.VISIBLE);
            wpProgress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            bottomBackground.setBackgroundResource(R.drawable.big_bottom);
        } else {
            // On first use the layout is inflated and the four click areas are wired to
            // clickListener. The other lookups are kept for the reset branch and for the actions.
            rootView = inflater.inflate(R.layout.fragment_big, container, false);
            photoView = rootView.findViewById(R.id.bigPhoto);
            photoView.setTapListener(new TapListener(photoView));

            backLayout = rootView.findViewById(R.id.button_back_layout);
            backLayout.setOnClickListener(clickListener);

            wpLayout = rootView.findViewById(R.id.button_wp_layout);
            wpLayout.setOnClickListener(clickListener);

            downloadLayout = rootView.findViewById(R.id.button_download_layout);
            downloadLayout.setOnClickListener(clickListener);

            favoriteLayout = rootView.findViewById(R.id.button_favorite_layout);
            favoriteLayout.setOnClickListener(clickListener);

            favoriteButton = rootView.findViewById(R.id.button_add_fav);
            downloadButton = rootView.findViewById(R.id.button_download);
            downloadProgress = rootView.findViewById(R.id.button_download_progressbar);
            wpButton = rootView.findViewById(R.id.button_wp);
            wpProgress = rootView.findViewById(R.id.button_wp_progressbar);
            photoProgress = rootView.findViewById(R.id.bigPhoto_progress);
            progressText = rootView.findViewById(R.id.bigPhoto_progress_txt);
            bottomBackground = rootView.findViewById(R.id.big_bottom_layout);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending progress updates and notifiers so none of them run after the fragment is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (adController != null)
            adController.destroyAds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the code downloadImage requests with. On a grant the download restarts from
        // the top, so ready and working are checked again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 0) {
            downloadImage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad controller is created once per image, since BigActivity clears adStarted. It
        // needs rootView, so it waits until the view exists.
        if (!adStarted) {
            Context context = getContext();
            if (context != null && rootView != null) {
                adController = new BannerAdController(context, rootView);
                adController.loadAds();
                adStarted = true;
            }
        }
    }

    /**
     * Copies the loaded image into the public Pictures directory as imageName.jpg, asking for
     * write permission first if it is missing. If Fresco's main disk cache holds the encoded
     * bytes, they are copied directly and the media scanner is notified. Otherwise a decoded fetch
     * is handed to WallpaperSaveSubscriber with the path and file name.
     */
    public final void downloadImage() {
        synchronized (BigFragment.class) {
            if (ready && !working) {
                File dstFile = null;
                try {
                    working = true;
                    // If external storage is not mounted, only DownloadErrorNotifier is posted,
                    // and working is cleared below.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissionRequestCode = 0;
                            // No copy is made while the grant is pending; working is cleared below
                            // so the retry after the grant can pass the check.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        } else {
                            downloadButton.setVisibility(View.GONE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                            String fileName = imageName + ".jpg";
                            File directory = new File(filePath);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            dstFile = new File(filePath, fileName);
                            // An existing file counts as already saved. This early return skips
                            // the reset after the branch, so working is cleared here.
                            if (dstFile.exists()) {
                                handler.post(new AlreadyDownloadedNotifier(this));
                                working = false;
                                return;
                            }
                            // The empty destination is created before copying, and the catch
                            // deletes it if anything later throws.
                            dstFile.createNewFile();
                            ImageRequest imageRequest = InternetService.getInstance().getImageRequest(getContext(), "big/" + imageName, AppConfig.imageType);
                            // Key for this request's encoded bytes in Fresco's main disk cache; a
                            // hit lets the file be copied without a new fetch.
                            CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, this);
                            File srcFile = null;
                            if (key != null&&ImagePipelineFactory.getInstance().getMainFileCache().hasKey(key)) {
                                // The resource is cast to a file-backed one so its underlying file
                                // can be copied.
                                FileBinaryResource res = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
                                srcFile = res.getFile();
                            }
                            if (srcFile != null) {
                                FileInputStream inputStream = new FileInputStream(srcFile);
                                FileOutputStream outputStream = new FileOutputStream(dstFile);
                                byte[] buff = new byte[1024];
                                int length;
                                while ((length = inputStream.read(buff)) > 0) {
                                    outputStream.write(buff, 0, length);
                                }
                                inputStream.close();
                                outputStream.close();
                                Activity activity = getActivity();
                                if (activity != null) {
                                    // Asks the media scanner to index the new file so gallery apps
                                    // can see it.
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(dstFile));
                                    activity.sendBroadcast(intent);
                                }
                                handler.post(new DownloadSuccessNotifier(this));
                                working = false;
                            } else {
                                // DOWNLOAD IMAGE USING FRESCO
                                DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
                                WallpaperSaveSubscriber dataSubscriber = new WallpaperSaveSubscriber(this, filePath, fileName);
                                // CallerThreadExecutor runs the subscriber's callbacks on
                                // whichever thread delivers the result.
                                dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
                                // working stays set until the subscriber has saved or failed.
                                return;
                            }
                        }
                    } else {
                        handler.post(new DownloadErrorNotifier(this));
                    }
                    working = false;
                } catch (Exception e) {
                    // Clears working on any failure so later taps are not blocked, and drops the file
                    // this call created, which would else read as already saved.
                    working = false;
                    if (dstFile != null)
                        dstFile.delete();
                    handler.post(new FailureNotifier(this));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Swaps the wallpaper button for its spinner, then fetches the decoded image through Fresco
     * and hands it to WallpaperSetTask. working stays set after a successful subscribe; this
     * method clears it only when setting up the fetch throws.
     */
    public final void loadWallpaper() {
        synchronized (BigFragment.class) {
            if (ready && !working) {
                DataSource<CloseableReference<CloseableImage>> dataSource;
                try {
                    working = true;
                    wpButton.setVisibility(View.GONE);
                    wpProgress.setVisibility(View.VISIBLE);
                    ImageRequest imageRequest = InternetService.getInstance().getImageRequest(getContext(), "big/" + imageName, AppConfig.imageType);
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
                    dataSource.subscribe(new WallpaperSetTask(this), CallerThreadExecutor.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new ErrorNotifier(this));
                    working = false;
                }
            }
        }
    }

    /**
     * Flips the star right away and passes its state from before the flip, with the click flag, to
     * FavoriteUpdateTask on a new one-thread executor. working is set here and is not cleared in
     * this method.
     */
    public final void toggleFavorite(boolean click) {
        synchronized (BigFragment.class) {
            if (ready && !working) {
                working = true;
                boolean selected = favoriteButton.isSelected();
                favoriteButton.setSelected(!selected);
                Executors.newSingleThreadExecutor().execute(new FavoriteUpdateTask(this, selected, click));
            }
        }
    }
}
