package torronia.anime.girl;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import torronia.anime.girl.viewtool.big.BigPView;

/**
 * All network and image work is native. The library loads when the class initialises, and if it is
 * missing that step throws UnsatisfiedLinkError.
 */
public class InternetService {
    public static volatile InternetService instance;

    /**
     * Created on first call and reused afterwards.
     */
    public static InternetService getInstance() {
        if (instance == null) {
            synchronized (InternetService.class) {
                if (instance == null)
                    instance = new InternetService();
            }
        }
        return instance;
    }

    static {
        System.loadLibrary("maanime");
    }

    public native String downloadMoreIcon(Context context, SimpleDraweeView imgView, String url);

    public native String linkMoreConfig(Context context, String url);

    public native String downloadThumb(Context context, SimpleDraweeView imgView, String url, int requestCode);

    public native String downloadBig(Context context, BigPView imgView, String url, int requestCode);

    public native ImageRequest getImageRequest(Context context, String url, int requestCode);

    public native String linkServerConfig(Context context, String url, int requestCode);
}
