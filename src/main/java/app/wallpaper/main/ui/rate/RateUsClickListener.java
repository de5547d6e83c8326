/*
 * Starts a view intent for the store page of the running package, named by getPackageName.
 */
package app.wallpaper.main.ui.rate;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import torronia.anime.girl.activity.tab.TabsMain;

/**
 * Rate Us: opens this app's store page.
 */
public class RateUsClickListener implements DialogInterface.OnClickListener {
    public final TabsMain activity;

    public RateUsClickListener(TabsMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
