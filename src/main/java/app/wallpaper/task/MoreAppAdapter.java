/*
 * Fills a RecyclerView with app entries from items: icon, title, description, and a button that
 * reads Download or Open. On each bind it asks the PackageManager whether the package is
 * installed. The answer goes into the holder's installed flag and the button look, and a fresh
 * MoreAppClickListener reads that flag on click. items may be null until it is assigned, and then
 * the list is shown empty.
 */
package app.wallpaper.task;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import torronia.anime.girl.InternetService;
import torronia.anime.girl.R;
import torronia.anime.girl.gson.GSonMore;

public class MoreAppAdapter extends RecyclerView.Adapter {

    public List<GSonMore> items;

    public Fragment fragment;

    public MoreAppAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoreAppViewHolder viewHolder = (MoreAppViewHolder) holder;
        GSonMore more = items.get(position);
        InternetService.getInstance().downloadMoreIcon(fragment.getContext(), viewHolder.icon, more.packageName);
        viewHolder.title.setText(more.title);
        viewHolder.describe.setText(more.describe);
        PackageManager packageManager = fragment.getContext().getPackageManager();
        PackageInfo packageInfo = null;
        // getPackageInfo throws NameNotFoundException for a package that isn't installed, so
        // packageInfo stays null and the Download branch runs.
        try {
            packageInfo = packageManager.getPackageInfo(more.packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (packageInfo == null) {
            viewHolder.downloadButton.setImageResource(R.drawable.button_more_down);
            viewHolder.downloadText.setText("Download");
            viewHolder.installed = false;
        } else {
            viewHolder.downloadButton.setImageResource(R.drawable.button_more_open);
            viewHolder.downloadText.setText("Open");
            viewHolder.installed = true;
        }
        // The listener is replaced on every bind because holders are recycled, so it always
        // carries the current item and holder.
        viewHolder.downloadLayout.setOnClickListener(new MoreAppClickListener(this, viewHolder, packageManager, more));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_more, parent, false);
        return new MoreAppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before items is set.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Caches the row's views once per inflation so each bind only assigns values.
     */
    public static class MoreAppViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind and read by MoreAppClickListener, so a click acts on the state found
         * at the last bind.
         */
        public boolean installed = false;

        public SimpleDraweeView icon;

        public TextView title;

        public TextView describe;

        public LinearLayout downloadLayout;

        public ImageView downloadButton;

        public TextView downloadText;

        public MoreAppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            title = itemView.findViewById(R.id.more_title);
            describe = itemView.findViewById(R.id.more_describe);
            downloadLayout = itemView.findViewById(R.id.app_download_layout);
            downloadButton = itemView.findViewById(R.id.app_download_button);
            downloadText = itemView.findViewById(R.id.app_download_txt);
        }
    }

}
