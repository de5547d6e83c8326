package app.wallpaper.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import torronia.anime.girl.gson.GSonMore;

public class MoreAppClickListener implements View.OnClickListener {

    public final MoreAppAdapter adapter;

    public final MoreAppAdapter.MoreAppViewHolder holder;

    public final PackageManager packageManager;

    public final GSonMore more;

    public MoreAppClickListener(MoreAppAdapter adapter, MoreAppAdapter.MoreAppViewHolder holder, PackageManager packageManager, GSonMore more) {
        this.adapter = adapter;
        this.holder = holder;
        this.packageManager = packageManager;
        this.more = more;
    }

    @Override
    public void onClick(View v) {
        if (holder.installed) {
            // Try to open
            Intent openIntent = packageManager.getLaunchIntentForPackage(more.packageName);
            // getLaunchIntentForPackage returns null for a package with no launchable activity,
            // and then the tap does nothing.
            if (openIntent != null) {
                adapter.fragment.getContext().startActivity(openIntent);
            }
        } else {
            // Open the store page
            try {
                adapter.fragment.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + more.packageName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
