/*
 * Base for paged thumbnail grids: anime rows filtered by the AppConfig permit range, sorted by
 * sortColumn and sortOrder, shown nine per page in three columns. animes holds one block of up to
 * 108 rows (12 pages). refresh counts items when pageCount is unset, loads the block for pageIndex
 * on a worker thread and posts the page slice through handler. Prior and next buttons queue
 * PriorTabTask or NextTabTask unless pagingBlocked is set. previousPage and nextPage move
 * pageIndex, reload a block only at block boundaries and post a reload or refresh task.
 */
package torronia.anime.girl.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerAdController;
import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.db.AppDatabase;
import app.wallpaper.task.NextTabTask;
import app.wallpaper.task.PriorTabTask;
import app.wallpaper.task.RefreshTabTask;
import app.wallpaper.task.ReloadTabTask;
import app.wallpaper.task.TagLoadTask;
import app.gallery.ThumbAdapter;
import app.gallery.ThumbListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import torronia.anime.girl.R;
import torronia.anime.girl.gson.GSonAnime;
import torronia.anime.girl.gson.GSonSetting;

public class TabBaseFragment extends Fragment {
    public String sortColumn;
    /**
     * Appended after sortColumn in the ORDER BY clause.
     */
    public String sortOrder = "DESC";
    /**
     * Modes 3 and 4 use ThumbAdapter style 0 and all others style 1; in previousPage and nextPage,
     * mode 1 continues to the block load even when hasPage reports a page.
     */
    public int mode;

    public AppDatabase database;
    public View rootView;
    public ThumbAdapter adapter;
    public RecyclerView gridView;
    public ProgressBar progressBar;
    public ImageView priorButton;
    public ImageView nextButton;
    public BannerAdController adController;

    public ArrayList<GSonAnime> animes = new ArrayList<>();
    /**
     * Cleared by resetPaging and SearchFragment.getInstance so the next onResume triggers refresh;
     * set before refresh so later resumes do not reload.
     */
    public boolean loaded = false;
    public int totalCount = 0;
    /**
     * Zero means not yet computed, which makes refresh call countItems and derive it.
     */
    public int pageCount = 0;
    public int pageIndex = 0;
    /**
     * While true, page button clicks queue nothing; previousPage and nextPage clear it on their
     * hook path.
     */
    public boolean pagingBlocked = false;
    public int lastButtonId;
    public int selectedPosition = -1;

    public Handler handler = new Handler();
    // tasks
    public ExecutorService executor = Executors.newFixedThreadPool(1);

    public boolean adStarted = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // ads
        if (adController != null)
            adController.destroyAds();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume after creation or a reset loads data; later resumes keep the
        // current page.
        if (!loaded) {
            loaded = true;
            this.refresh();
        }

        // prepare ad
        if (!adStarted) {
            // The banner needs both a context and the inflated rootView; if either is missing,
            // adStarted stays false and the next resume tries again.
            Context context = getContext();
            if (context != null) {
                View view = rootView;
                if (view != null) {
                    adController = new BannerAdController(context, view);
                    adController.loadAds();
                    adStarted = true;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView keeps the grid, adapter and shown page across view recreation; it is
        // first removed from its old parent because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.fragment_thumb, container, false);
            gridView = rootView.findViewById(R.id.thumb_grid);
            // paging
            progressBar = rootView.findViewById(R.id.thumb_fragment_progress);
            // buttons
            priorButton = rootView.findViewById(R.id.thumb_button_prior);
            priorButton.setOnClickListener(pageClickListener);
            nextButton = rootView.findViewById(R.id.thumb_button_next);
            nextButton.setOnClickListener(pageClickListener);

            // grid binder
            if (mode == 3 || mode == 4) {
                adapter = new ThumbAdapter(TabBaseFragment.this, 0);
            } else {
                adapter = new ThumbAdapter(TabBaseFragment.this, 1);
            }
            adapter.listener = itemListener;

            // manager
            RecyclerView.LayoutManager manager = new GridLayoutManager(this.getContext(), 3);
            gridView.setLayoutManager(manager);
            gridView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Clears page position and counts, so the refresh below recounts items and loads the first
     * block.
     */
    public void resetPaging() {
        loaded = false;
        pagingBlocked = false;
        pageIndex = 0;
        totalCount = 0;
        pageCount = 0;
        selectedPosition = -1;

        refresh();
    }

    public void onPageChanged(int count, boolean isPrior) {
        // implement in sub-class for extra processing
    }

    public void setReady(boolean ready, int id) {
        // implement in sub-class for extra processing
    }

    public boolean isReady(int id) {
        // implement in sub-class for extra processing
        return false;
    }

    public void reload(int id, boolean forceUpdate) {
        // implement in sub-class for extra processing
    }

    public boolean hasPage(int pageStep) {
        // implement in sub-class for extra processing
        return false;
    }

    public void onPageMoved(boolean isPrior, int pageStep) {
        // implement in sub-class for extra processing
    }

    public static void previousPage(TabBaseFragment sender) {
        // oldIndex keeps the page being left while pageIndex now points one page back.
        int oldIndex = sender.pageIndex--;

        if (sender.hasPage(1)) {
            sender.onPageMoved(false, 0);
            sender.onPageChanged(0, true);

            // Outside mode 1, a page reported by hasPage finishes the move through the hooks
            // alone; mode 1 still goes on to the reload below.
            if (sender.mode != 1) {
                sender.pagingBlocked = false;
                return;
            }
        }

        // leaving the first page of a block: load the previous block of 108 items
        if (oldIndex * 9 % 108 == 0)
            sender.animes = sender.loadAnimes(sender.pageIndex);

        // Example: leaving page 12 (12*9 % 108 == 0) loads the block for page 11, offset 0, before
        // reloading; leaving page 5 keeps the current block.
        sender.handler.post(new ReloadTabTask(sender));
    }

    public static void nextPage(TabBaseFragment sender) {
        sender.pageIndex += 1;
        // For ratings order a TagLoadTask starts two pages before each block boundary, e.g. at
        // page 10 since (10+2)*9 = 108, on its own executor that shuts down after the task.
        if ("ratings".equals(sender.sortColumn)) {
            // lazy load for ratings
            if ((sender.pageIndex + 2) * 9 % 108 == 0) {
                ExecutorService executorLocal = Executors.newSingleThreadExecutor();
                executorLocal.execute(new TagLoadTask(sender));
                executorLocal.shutdown();
            }
        }

        // Unlike previousPage, pagingBlocked is cleared here for every mode before mode 1
        // continues to the block load.
        if (sender.hasPage(2)) {
            sender.onPageMoved(false, 2);
            sender.onPageChanged(1, false);

            sender.pagingBlocked = false;
            if (sender.mode != 1)
                return;
        }

        // Entering page 12 (12*9 % 108 == 0) loads rows from offset 108; every other page reuses
        // the block already in animes.
        if (sender.pageIndex * 9 % 108 == 0)
            sender.animes = sender.loadAnimes(sender.pageIndex);

        sender.handler.post(new RefreshTabTask(sender));
    }

    /**
     * Called from worker threads; returns an empty list when detached and a possibly partial list
     * when the query fails. The AppDatabase class lock serialises this query with the other
     * loaders.
     */
    public ArrayList<GSonAnime> loadAnimes(int pageIndex) {
        ArrayList<GSonAnime> resultList = new ArrayList<>();

        Context context = getContext();
        if (context != null) {
            database = AppDatabase.getInstance(context.getApplicationContext());

            // pages of 9 items are read in blocks of 108
            int pos = pageIndex * 9 / 108;
            // Example: page 25 gives 25*9/108 = 2 and offset 216, so LIMIT 216,108 covers pages 24
            // to 35.
            int offset = pos * 108;
            GSonSetting settings = AppConfig.settings;

            try {
                String sql = "SELECT DISTINCT name,fav FROM anime WHERE permit BETWEEN " + settings.levelPicsSketchy
                        + " AND " + settings.levelPicsSfw + " ORDER BY " + sortColumn + " " + sortOrder + " LIMIT "
                        + offset + ",108;";
                synchronized (AppDatabase.class) {
                    Cursor cursor = database.db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        GSonAnime anime = new GSonAnime();
                        anime.whs2aname = cursor.getString(0);
                        anime.whs2afavorite = cursor.getString(1);
                        resultList.add(anime);
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return resultList;
    }

    /**
     * Leaves totalCount unchanged when detached; a failed query or an empty cursor sets it to 0.
     */
    public void countItems() {
        Context context = getContext();
        if (context != null) {
            database = AppDatabase.getInstance(context.getApplicationContext());
            GSonSetting settings = AppConfig.settings;

            int count = 0;
            try {
                String sql = "SELECT COUNT(DISTINCT name) FROM anime WHERE permit BETWEEN " + settings.levelPicsSketchy
                        + " AND " + settings.levelPicsSfw + ";";
                synchronized (AppDatabase.class) {
                    Cursor cursor = database.db.rawQuery(sql, null);
                    if (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            totalCount = count;
        }

    }

    public void refresh() {
        // show progress
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // start loading
        ExecutorService executorLocal = Executors.newSingleThreadExecutor();
        executorLocal.execute(new Runnable() {
            @Override
            public void run() {
                // Computed once per reset by rounding up, e.g. 100 items gives 100/9 = 11 with
                // remainder 1, so 12 pages.
                if (pageCount <= 0) {
                    countItems();
                    int subItem = totalCount % 9;
                    int countItem = totalCount / 9;
                    pageCount = subItem != 0 ? countItem + 1 : countItem;
                }

                // Runs on the one-off executor thread; showPage then posts the slice to the main
                // thread.
                animes = loadAnimes(pageIndex);
                showPage(pageIndex);

                // close progress
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
        // shutdown lets the queued task finish and then ends the one-off thread.
        executorLocal.shutdown();
    }

    public void showPage(final int pageIndex) {
        // Position inside the loaded block: page 14 gives 14*9 % 108 = 18, so rows 18 to 26 are
        // shown.
        final int sIndex = pageIndex * 9 % 108;
        int eIndex = sIndex + 9;
        // Clipped to the block size so a short last page shows fewer items; when nothing falls in
        // range the adapter keeps its previous page.
        eIndex = Math.min(eIndex, animes.size());

        if (eIndex > sIndex) {
            // subList is a view backed by the current animes list, not a separate list.
            final List<GSonAnime> pageItems = animes.subList(sIndex, eIndex);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.animes = pageItems;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    // listeners
    public ThumbListener itemListener = new TabThumbListener(this);

    public View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.thumb_button_prior:
                    // pagingBlocked is read under the class lock, and the task goes to the
                    // single-thread executor so queued moves run one at a time.
                    synchronized (TabBaseFragment.class) {
                        if (!pagingBlocked)
                            executor.execute(new PriorTabTask(TabBaseFragment.this));
                    }
                    break;
                case R.id.thumb_button_next:
                    synchronized (TabBaseFragment.class) {
                        if (!pagingBlocked)
                            executor.execute(new NextTabTask(TabBaseFragment.this));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
