/*
 * Shows a list of other apps to promote. onCreateView inflates the layout once and keeps it in
 * rootView, so a recreated view reuses the same RecyclerView and MoreAppAdapter after detaching
 * them from the old parent. onActivityCreated starts a background thread that fetches
 * promo_app_list.json through InternetService and parses it with Gson into a GSonMoreList. That
 * thread then drops entries whose packageName matches this app and posts each view change to the
 * main thread through handler. The adapter gets the list when entries remain; otherwise a toast
 * says there are no more apps.
 */
package torronia.anime.girl.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import app.wallpaper.task.MoreAppAdapter;

import torronia.anime.girl.InternetService;
import torronia.anime.girl.R;
import torronia.anime.girl.gson.GSonMore;
import torronia.anime.girl.gson.GSonMoreList;

public class MoreFragment extends Fragment {
    public View rootView;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public MoreAppAdapter adapter;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the fragment,
     * normally the main thread; the worker thread posts every view change through it because views
     * may only be touched on that thread.
     */
    public Handler handler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured while attached: after back, getContext and getActivity return null.
        final Context context = getContext();

        Runnable mTask = new Runnable() {
            @Override
            public void run() {
                InternetService internetService = InternetService.getInstance();
                // Stays null when the fetch throws, which skips all parsing below; only the
                // progress bar is then hidden and no toast appears.
                String json = null;
                try {
                    json = internetService.linkMoreConfig(context, "promo_app_list.json");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Posted before parsing, so the spinner goes away whether the fetch succeeded,
                // failed or produced an empty list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                if (json != null) {
                    final GSonMoreList moreList = new Gson().fromJson(json, GSonMoreList.class);

                    // Only a value above zero counts as a usable list; zero or less falls through
                    // to the no-more-apps toast.
                    if (moreList.ok > 0) {
                        // remove this app from its own promotion list
                        for (int i = 0; i < moreList.appUnitList.size(); i++) {
                            GSonMore itemApp = moreList.appUnitList.get(i);
                            if (itemApp != null) {
                                if (context.getPackageName().equals(itemApp.packageName)) {
                                    moreList.appUnitList.remove(itemApp);
                                }
                            }
                        }

                        // Checked after the self-removal, so a list that held only this app also
                        // ends in the toast rather than an empty adapter.
                        if (moreList.appUnitList != null && moreList.appUnitList.size() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter takes the parsed list object itself and redraws
                                    // every row.
                                    adapter.items = moreList.appUnitList;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context.getApplicationContext(), R.string.tos_no_more_app, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context.getApplicationContext(), R.string.tos_no_more_app, Toast.LENGTH_SHORT).show();
                            }
                        });
                }
            }
        };
        // A new plain thread is started on each onActivityCreated call, so every recreation of the
        // hosting activity fetches the config again.
        Thread emitter = new Thread(mTask);
        emitter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_more, container, false);
            progressBar = rootView.findViewById(R.id.more_app_progress_bar);
            // recycler view
            recyclerView = rootView.findViewById(R.id.more_app_list);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(this.getContext());
            recyclerView.setLayoutManager(manager);
            adapter = new MoreAppAdapter(MoreFragment.this);
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }
}
