/*
 * Does nothing on click and keeps no reference to the activity it is given.
 */
package app.wallpaper.main.ui.rate;

import android.content.DialogInterface;

import torronia.anime.girl.activity.tab.TabsMain;

/**
 * Cancel: the dialog closes by itself, nothing else happens.
 */
public class RateCancelClickListener implements DialogInterface.OnClickListener {
    public RateCancelClickListener(TabsMain activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
