package app.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the banner ad service, which is not rebuilt here: it loads and shows nothing.
 */
public class BannerAdController {
    public BannerAdController(Context context, View view) {
    }

    public void loadAds() {
    }

    public void destroyAds() {
    }
}
