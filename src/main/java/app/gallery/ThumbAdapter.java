package app.gallery;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import app.wallpaper.core.data.config.AppConfig;
import torronia.anime.girl.InternetService;
import torronia.anime.girl.R;
import torronia.anime.girl.activity.BigActivity;
import torronia.anime.girl.activity.TabBaseFragment;
import torronia.anime.girl.activity.TabThumbListener;
import torronia.anime.girl.gson.GSonAnime;

/**
 * Neither animes nor listener is set by the constructor. getItemCount stays 0 while animes is
 * null, and a click needs listener to be a TabThumbListener.
 */
public class ThumbAdapter extends RecyclerView.Adapter {
    public List<GSonAnime> animes;
    public ThumbListener listener;
    public int layoutMode;
    public Fragment fragment;

    public static class ProgressDrawable extends AnimationDrawable {
        public ProgressBar bar;

        public ProgressDrawable(ProgressBar progressBar) {
            this.bar = progressBar;
        }

        /**
         * Drawable levels run from 0 to 10000. Reaching 10000 means the load has finished, so the
         * bar is hidden.
         */
        public boolean onLevelChange(int level) {
            if (level >= 10000) {
                this.bar.setVisibility(View.GONE);
            }
            return super.onLevelChange(level);
        }
    }


    public class ThumbHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumb;
        public ProgressBar progress;

        public ThumbHolder(View view) {
            super(view);
            this.thumb = view.findViewById(R.id.a_thumb_view);
            this.thumb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read at click time, so it reflects any moves since binding. It
                    // is -1 while the item is removed or the list awaits a layout pass: no item, so
                    // nothing opens.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION)
                        return;
                    GSonAnime anime = animes.get(adapterPosition);
                    TabThumbListener tabListener = (TabThumbListener) listener;
                    FragmentActivity activity = tabListener.fragment.getActivity();
                    // getActivity is null once the fragment is detached, and then nothing is
                    // launched.
                    if (activity != null) {
                        Intent intent = new Intent(tabListener.fragment.getActivity(), BigActivity.class);
                        intent.putExtra("position", adapterPosition);
                        intent.putExtra("name", anime.whs2aname);
                        intent.putExtra("requestCode", tabListener.fragment.mode);
                        TabBaseFragment tabFragment = tabListener.fragment;
                        // The tapped position is stored on the fragment before the launch call.
                        tabFragment.selectedPosition = adapterPosition;
                        ActivityCompat.startActivityForResult(activity, intent, tabFragment.mode, null);
                    }
                }
            });
            this.progress = view.findViewById(R.id.a_thumb_view_progress);
        }
    }


    public ThumbAdapter(Fragment fragment, int layoutMode) {
        this.fragment = fragment;
        this.layoutMode = layoutMode;
    }

    public int getItemCount() {
        return this.animes == null ? 0 : this.animes.size();
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_thumb, parent, false);
        SimpleDraweeView draweeView = itemView.findViewById(R.id.a_thumb_view);
        ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
        layoutParams.width = AppConfig.thumbWidth;
        layoutParams.height = AppConfig.thumbHeight;
        // Layout mode 0 uses the small thumbnail size; any other value keeps the regular size.
        if (this.layoutMode == 0) {
            layoutParams.width = AppConfig.gridWidth;
            layoutParams.height = AppConfig.gridHeight;
        }
        draweeView.setLayoutParams(layoutParams);
        return new ThumbHolder(itemView);
    }

    /**
     * Null entries are skipped, so a recycled holder keeps its previous image and progress state.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThumbHolder thumbHolder = (ThumbHolder) holder;
        GSonAnime anime = this.animes.get(position);
        if (anime != null) {
            thumbHolder.progress.setVisibility(View.VISIBLE);
            // Each bind gets a new hierarchy with its own drawable, so only this holder's current
            // load can hide its bar.
            ProgressDrawable progressBarIndicator = new ProgressDrawable(thumbHolder.progress);
            GenericDraweeHierarchy draweeHierarchy = new GenericDraweeHierarchyBuilder(this.fragment.getResources()).setProgressBarImage(progressBarIndicator).build();
            thumbHolder.thumb.setHierarchy(draweeHierarchy);
            // The path is "thumb/" followed by the entry's name.
            InternetService.getInstance().downloadThumb(fragment.getContext(),
                    thumbHolder.thumb,
                    "thumb/" + anime.whs2aname,
                    AppConfig.downloadId);
        }
    }
}
