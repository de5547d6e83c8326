/*
 * Main screen: a toolbar with a drawer toggle, a three-page ViewPager of tab fragments shown as
 * icon tabs, and a side drawer of actions. onCreate wires the views and reuses the static fragment
 * singletons, rewriting their sortColumn and mode. It then starts a one-off background sync that
 * stores server records in AppDatabase before asking CustomTools to fetch. It also shows an update
 * dialog when the configured version threshold reaches the installed version. All drawer rows
 * share one click listener that branches on view id, and back must be pressed twice within two
 * seconds to exit.
 */
package torronia.anime.girl.activity.tab;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.db.AppDatabase;
import app.wallpaper.main.ui.rate.RateCancelClickListener;
import app.wallpaper.main.ui.rate.RateUsClickListener;
import app.gallery.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import torronia.anime.girl.CustomTools;
import torronia.anime.girl.InternetService;
import torronia.anime.girl.R;
import torronia.anime.girl.activity.FavoritesActivity;
import torronia.anime.girl.activity.MoreActivity;
import torronia.anime.girl.activity.TabBaseFragment;
import torronia.anime.girl.gson.GSonAnime;
import torronia.anime.girl.gson.GSonAnimeList;

public class TabsMain extends AppCompatActivity {
    /**
     * Indexed by tab position in onCreate, so it needs one drawable per tab, in the same order the
     * fragments are added.
     */
    public final int[] tabIcons = {
            R.drawable.xml_tab_latest,
            R.drawable.xml_tab_top,
            R.drawable.xml_tab_random
    };

    public ActionBar actionBar;
    public Toolbar toolbar;

    public ViewPager viewPager;
    public TabLayout tabLayout;

    public TabLatestFragment latestTab;
    public TabTopFragment topTab;
    public TabShuffleFragment shuffleTab;

    public DrawerLayout drawer;

    public ConstraintLayout contentLayout;
    public LinearLayout emailLayout,rateLayout,moreAppLayout, favoriteLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.view_pager);

        favoriteLayout = findViewById(R.id.drawerFavoriteLayout);
        // Every drawer row, including the content area, goes to drawerClickListener, which decides
        // what to do from the clicked view's id.
        favoriteLayout.setOnClickListener(drawerClickListener);

        moreAppLayout = findViewById(R.id.drawerMoreAppLayout);
        moreAppLayout.setOnClickListener(drawerClickListener);

        rateLayout = findViewById(R.id.drawerRateLayout);
        rateLayout.setOnClickListener(drawerClickListener);

        emailLayout = findViewById(R.id.drawerEmailLayout);
        emailLayout.setOnClickListener(drawerClickListener);

        contentLayout = findViewById(R.id.drawerContentLayout);
        contentLayout.setOnClickListener(drawerClickListener);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The toggle is only built when the toolbar became the action bar; syncState makes the
        // toggle icon match the drawer's current open or closed state.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.app_name);

            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawer,
                    toolbar,
                    R.string.drawer_open,
                    R.string.drawer_close
            );

            drawerToggle.syncState();

            // Register the toggle as a drawer listener
            drawer.addDrawerListener(drawerToggle);
        }


        // Add order decides tab position and must agree with mode and tabIcons.
        ArrayList<TabBaseFragment> listFragments = new ArrayList<>();


        // With a negative ioPub setting, both the latest and top tabs use RANDOM() like the
        // shuffle tab; otherwise latest uses id and top uses ratings.
        String sortColumn = "id";
        if (AppConfig.settings.ioPub<0) sortColumn = "RANDOM()";
        // The fragment is a static singleton that outlives this activity, so sortColumn and
        // mode are overwritten on each onCreate.
        synchronized (TabLatestFragment.class) {
            // Locking on the class means only one caller can create the instance, and later calls
            // reuse it.
            if(TabLatestFragment.instance==null){
                TabLatestFragment.instance = new TabLatestFragment();
            }
            latestTab = TabLatestFragment.instance;
            latestTab.sortColumn = sortColumn;
            latestTab.mode = 0;

            listFragments.add(latestTab);
        }


        sortColumn = "ratings";
        if (AppConfig.settings.ioPub<0) sortColumn = "RANDOM()";
        synchronized (TabTopFragment.class) {
            if(TabTopFragment.instance==null){
                TabTopFragment.instance = new TabTopFragment();
            }
            topTab = TabTopFragment.instance;
            topTab.sortColumn = sortColumn;
            topTab.mode = 1;

            listFragments.add(topTab);
        }


        sortColumn = "RANDOM()";
        synchronized (TabShuffleFragment.class) {
            if(TabShuffleFragment.instance==null){
                TabShuffleFragment.instance = new TabShuffleFragment();
            }
            shuffleTab = TabShuffleFragment.instance;
            shuffleTab.sortColumn = sortColumn;
            shuffleTab.mode = 2;

            listFragments.add(shuffleTab);
        }


        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED; the
        // other pages stop at STARTED.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(
                this,
                listFragments,
                getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps two pages on each side alive, so with three tabs no page is destroyed
        // while swiping between them.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager has already created one tab per adapter page, so this loop can
        // replace each tab's view with the inflated icon layout.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_icon, null);
            ImageView img = tabView.findViewById(R.id.tab_icon);
            img.setImageResource(tabIcons[i]);
            tab.setCustomView(tabView);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Toggling the ImageView's selected state lets its drawable show the selected
                // look; a tab without a custom view is skipped.
                View view = tab.getCustomView();
                if (view!=null) {
                    ImageView img = view.findViewById(R.id.tab_icon);
                    img.setSelected(true);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view =  tab.getCustomView();
                if (view!=null) {
                    ImageView img = view.findViewById(R.id.tab_icon);
                    img.setSelected(false);
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });










        // The sync runs on its own single thread, keeping network and database work off the main
        // thread; shutdown only refuses new tasks and lets this one finish.
        ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
        syncExecutor.execute(new Runnable(){
            public void run(){
                CustomTools tools = CustomTools.getInstance();
                String response = null;
                try {
                    AppDatabase database = AppDatabase.getInstance(TabsMain.this);
                    // The request carries the newest id already stored in the database and a size
                    // of 10.
                    String path = "settings/get_newest.php?newestID=" + database.getNewestId() + "&getSize=10";
                    InternetService service = InternetService.getInstance();
                    try {
                        response = service.linkServerConfig(TabsMain.this, path, AppConfig.downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed request leaves response null and skips parsing. Rows are inserted
                    // only when the reply's ok field is positive, and a parse or insert error is
                    // caught by the outer handler.
                    if (response != null) {
                        GSonAnimeList animeList = new Gson().fromJson(response, GSonAnimeList.class);
                        if (animeList.ok > 0) {
                            for (GSonAnime anime : animeList.wallPsList) {
                                database.insertAnime(anime);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This call sits outside the try, so the fetch still runs when the sync failed or
                // returned nothing.
                tools.fetchAnimes(TabsMain.this,"ratings", "All",0,"tag3");
            }
        });
        syncExecutor.shutdown();


        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            // The dialog appears when the installed versionCode is at or below maxUpdateVersion.
            // For example, a threshold of 12 shows it for version 10 or 12 but not for 13.
            if(AppConfig.settings.maxUpdateVersion>=version){

                new AlertDialog.Builder(this)
                        .setTitle("Notice")
                        .setMessage(AppConfig.settings.updateMessage)
                        .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String packageName = AppConfig.settings.updatePackage;
                                // A null value, or one made only of spaces, falls back to this
                                // app's own package id.
                                if (packageName==null || packageName.replaceAll(" ","").equals("")){
                                    packageName = getPackageName();
                                }
                                try {
                                    // Starting the market intent throws when no app can handle it;
                                    // catching it leaves the click without effect instead of
                                    // crashing.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Empty, because the dialog already closes itself when a button is
                            // pressed.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    //Function for menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Search is the only item handled here; every other item, including the toggle's home
        // button, is passed to the superclass.
        if (id == R.id.menu_search) {
            CustomTools.getInstance().showSearchDialog(this);
        }


        return super.onOptionsItemSelected(item);
    }




    /**
     * Time of the back press that opened the two-second exit window; starting at 0 means the first
     * press always opens a window.
     */
    public long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Pressing back twice within two seconds exits the app
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction()==KeyEvent.ACTION_DOWN) {

            // Example: a press at t=5000 ms gives 5000 > 2000, so it records 5000 and shows the
            // toast. A press at t=6500 gives 1500, so the activity finishes and the process exits.
            // A gap of exactly 2000 also exits.
            if((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), R.string.tos_exit_app, Toast.LENGTH_SHORT).show();
            }else{
                finish();
                System.exit(0);
            }
            // Returning true consumes the key, so the default back handling never runs on top of
            // this.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }






    //=======================================Drawer============================================
    public View.OnClickListener drawerClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            switch (view.getId()){
                case R.id.drawerMoreAppLayout:
                    drawer.closeDrawers();
                    ContextCompat.startActivity(TabsMain.this, new Intent(TabsMain.this, MoreActivity.class), null);
                    break;
                case R.id.drawerFavoriteLayout:
                    drawer.closeDrawers();
                    AppDatabase database = AppDatabase.getInstance(TabsMain.this.getApplicationContext());
                    int favSize = 0;
                    try {
                        synchronized (AppDatabase.class) {
                            // Counts distinct names whose fav value is non-empty. Locking
                            // AppDatabase.class serialises this query with any other code that
                            // takes the same lock.
                            Cursor cursor = database.db.rawQuery("SELECT COUNT(DISTINCT name) FROM anime WHERE LENGTH(fav) > 0;", null);
                            if (cursor.moveToNext()) {
                                favSize = cursor.getInt(0);
                            } else {
                                // An empty cursor gives zero. If the query throws, favSize also
                                // stays 0, so the user sees the no-favorites toast instead of an
                                // empty screen.
                                favSize = 0;
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (favSize>0) {
                        Intent intent = new Intent(TabsMain.this, FavoritesActivity.class);
                        // The count is passed to FavoritesActivity as the favoritesSize extra.
                        intent.putExtra("favoritesSize",favSize);
                        ContextCompat.startActivity(TabsMain.this, intent, null);
                    }else{
                        Toast.makeText(TabsMain.this,R.string.tos_no_favorites,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.drawerRateLayout:
                    drawer.closeDrawers();
                    rateUs(TabsMain.this);
                    break;
                case R.id.drawerEmailLayout:
                    drawer.closeDrawers();
                    composeEmail(AppConfig.settings.contactEmail);
                    break;
                case R.id.drawerContentLayout:
                    // Tapping the content area only closes the drawer.
                    drawer.closeDrawers();
                    break;
            }
        }
    };
    //Email
    void composeEmail(String address) {
        // The address goes into the mailto URI and also into the CC extra. Subject and body start
        // empty, and the chooser lets the user pick the mail app.
        Uri uri = Uri.parse("mailto:"+address);
        String[] addresses = new String[]{address};
        Intent intent = new Intent(Intent.ACTION_SENDTO,uri);

        intent.putExtra(Intent.EXTRA_CC, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        TabsMain.this.startActivity(Intent.createChooser(intent, "Choose an email app"));
    }
    //RateUs
    void rateUs(TabsMain activity){
        // The button behaviour comes from RateUsClickListener and RateCancelClickListener, each
        // given this activity.
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Give us a review on the google play store")
                .setPositiveButton("Rate Us", new RateUsClickListener(activity))
                .setNegativeButton("Cancel", new RateCancelClickListener(activity))
                .show();
    }
}
