/*
 * Receives a decoded bitmap from the image pipeline and crops it to the part shown in the
 * on-screen crop rectangle. It sets that crop as the system wallpaper, using AppConfig's crop
 * rect, screen size, aspectRatio, density and targetWidth. The UI feedback goes through the
 * fragment's handler: a success toast, or the generic error through ErrorNotifier or an inline
 * runnable. Each path that reaches the crop or the failure callback clears working.
 */
package app.wallpaper.task;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import app.wallpaper.core.data.config.AppConfig;
import torronia.anime.girl.R;
import torronia.anime.girl.activity.BigFragment;

public class WallpaperSetTask extends BaseBitmapDataSubscriber {

    public final BigFragment fragment;

    public WallpaperSetTask(BigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNewResultImpl(final Bitmap bitmap) {
        // A null bitmap gives nothing to crop, so the error is shown and working is cleared at
        // once.
        if (bitmap == null) {
            fragment.handler.post(new ErrorNotifier(fragment));
            fragment.working = false;
            return;
        }
        try {
            if (fragment.getContext() == null) {
                return;
            }
            WallpaperManager manager = WallpaperManager.getInstance(fragment.getContext().getApplicationContext());
            int cropWidth, cropHeight, cropX, cropY;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int fullWidth = bitmap.getWidth();
            // factor maps the displayed width to the bitmap's pixels. For example, a 3240 pixel
            // wide bitmap with targetWidth 1080 gives factor 3.
            float factor = fullWidth / AppConfig.targetWidth;
            // True when the image is wider than aspectRatio allows, so the crop height is fixed
            // first and the width follows. Otherwise the width is fixed first.
            if (height * AppConfig.aspectRatio < width) {
                if (AppConfig.cropRect.width() > AppConfig.screenWidth) {
                    // For example, with a 1080x1920 screen, aspectRatio 0.5 and a 2000x1600 rect,
                    // the height 1600 fits the screen. So cropHeight is 1599, cropWidth is 799
                    // minus 1, which is 798, and cropY is 0.
                    if (AppConfig.cropRect.height() > AppConfig.screenHeight) {
                        cropHeight = AppConfig.screenHeight - 1;
                        cropWidth = (int) (cropHeight * AppConfig.aspectRatio) - 1;
                        cropY = (int) Math.abs(AppConfig.cropRect.top);
                    } else {
                        cropHeight = (int) AppConfig.cropRect.height() - 1;
                        cropWidth = (int) (cropHeight * AppConfig.aspectRatio) - 1;
                        cropY = 0;
                    }
                    float off = Math.abs(AppConfig.cropRect.right) - (AppConfig.screenWidth / 2.0F);
                    // off is how far the rect's right edge lies past the screen centre. Below half
                    // a crop width, the crop is placed from the right edge. Otherwise it is
                    // centred on the screen: with left -500 and cropWidth 798, cropX is 500 - (798
                    // - 1080) / 2, which is 641.
                    if (off < cropWidth / 2.0F) {
                        cropX = (int) (Math.abs(AppConfig.cropRect.left) - (cropWidth - Math.abs(AppConfig.cropRect.right))) - 1;
                    } else {
                        cropX = (int) (Math.abs(AppConfig.cropRect.left) - ((cropWidth - AppConfig.screenWidth) / 2.0F));
                    }
                } else {
                    cropHeight = (int) AppConfig.cropRect.height() - 1;
                    cropWidth = (int) (cropHeight * AppConfig.aspectRatio) - 1;
                    cropX = (int) ((AppConfig.cropRect.width() - cropWidth) / 2.0F);
                    cropY = 0;
                }
                // The placement formulas can go negative, so cropX is held at the image's left
                // edge.
                if (cropX < 0) {
                    cropX = 0;
                }
            } else {
                // This is the portrait case of the same logic, with width and height swapped: the
                // width is fixed from the screen or rect, and cropY is placed from the bottom edge
                // or centred.
                if (AppConfig.cropRect.height() > AppConfig.screenHeight) {
                    if (AppConfig.cropRect.width() > AppConfig.screenWidth) {
                        cropWidth = AppConfig.screenWidth - 1;
                        cropHeight = (int) (cropWidth / AppConfig.aspectRatio) - 1;
                        cropX = (int) Math.abs(AppConfig.cropRect.left);
                    } else {
                        cropWidth = (int) AppConfig.cropRect.width() - 1;
                        cropHeight = (int) (cropWidth / AppConfig.aspectRatio) - 1;
                        cropX = 0;
                    }
                    float off = Math.abs(AppConfig.cropRect.bottom) - (AppConfig.screenHeight / 2.0F);
                    if (off < cropHeight / 2.0F) {
                        cropY = (int) (Math.abs(AppConfig.cropRect.top) - (cropHeight - Math.abs(AppConfig.cropRect.bottom))) - 1;
                    } else {
                        cropY = (int) (Math.abs(AppConfig.cropRect.top) - ((cropHeight - AppConfig.screenHeight) / 2.0F));
                    }
                } else {
                    cropWidth = (int) AppConfig.cropRect.width() - 1;
                    cropHeight = (int) (cropWidth / AppConfig.aspectRatio) - 1;
                    cropY = (int) ((AppConfig.cropRect.height() - cropHeight) / 2.0F);
                    cropX = 0;
                }
                // The same guard as for cropX keeps the crop from starting above the image.
                if (cropY < 0) {
                    cropY = 0;
                }
            }
            // The crop values are in screen pixels, and dividing by density then multiplying by
            // factor turns them into bitmap pixels. For example, 798 / 2 × 3 gives a finWidth of
            // 1197.
            int finHeight = (int) (((cropHeight / AppConfig.density) * factor));
            int finWidth = (int) (((cropWidth / AppConfig.density) * factor));
            int finX = (int) (((cropX / AppConfig.density) * factor));
            int finY = (int) (((cropY / AppConfig.density) * factor));
            // createBitmap throws when the rectangle runs past the bitmap. The catch below turns
            // that into the error toast.
            Bitmap fin = Bitmap.createBitmap(bitmap, finX, finY, finWidth, finHeight, null, false);
            // setBitmap can throw an IOException, which the same catch handles.
            manager.setBitmap(fin);
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = fragment.getContext();
                    if (context != null) {
                        Toast.makeText(context, R.string.tos_set_wp_success, Toast.LENGTH_SHORT).show();
                    }
                    fragment.wpButton.setVisibility(View.VISIBLE);
                    fragment.wpProgress.setVisibility(View.GONE);
                }
            });
            fragment.working = false;
        } catch (Exception e) {
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = fragment.getContext();
                    if (context != null) {
                        Toast.makeText(context, R.string.tos_sth_wrong, Toast.LENGTH_SHORT).show();
                    }
                    fragment.wpButton.setVisibility(View.VISIBLE);
                    fragment.wpProgress.setVisibility(View.GONE);
                }
            });
            fragment.working = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureImpl(DataSource initialDataSource) {
        // The fetch failed: the button comes back and working is cleared.
        fragment.handler.post(new ErrorNotifier(fragment));
        fragment.working = false;
    }

}
