/*
 * Base for Robolectric tests that run the app against a real HTTP stub over loopback. Before each
 * test it starts a stub server on a free port, unless an external one is named, points the app's
 * addresses at it, and clears the app's static singletons and fragment instances so that no state
 * carries between tests. After each test it gives background threads time to finish and then stops
 * every server. The idle and wait helpers advance the main looper's clock in small steps and sleep
 * real time in between, so the app's own threads keep up.
 */
package torronia.anime.girl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.gallery.ThumbAdapter;
import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.db.AppDatabase;
import server.StubServer;
import torronia.anime.girl.activity.BigFragment;
import torronia.anime.girl.activity.FavoritesFragment;
import torronia.anime.girl.activity.InitialActivity;
import torronia.anime.girl.activity.SearchFragment;
import torronia.anime.girl.activity.TabBaseFragment;
import torronia.anime.girl.activity.tab.TabLatestFragment;
import torronia.anime.girl.activity.tab.TabShuffleFragment;
import torronia.anime.girl.activity.tab.TabTopFragment;
import torronia.anime.girl.activity.tab.TabsMain;
import torronia.anime.girl.gson.GSonSetting;

/**
 * The host's side of a run: the stub server (in-process, unless -Dmaanime.server names one), the
 * app's static state reset per test, and waits that let the main looper and the app's threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * When -Dmaanime.server is given, no stub server is started and every test uses that address.
     */
    public static final String EXTERNAL_SERVER = System.getProperty("maanime.server");
    public static StubServer server;
    public static String serverUrl = EXTERNAL_SERVER;
    public static List<StubServer> otherServers = new ArrayList<>();

    @Before
    public void resetApp() {
        // drainThreads sets server back to null, so a fresh stub server on a new port starts for
        // every test; start(0) returns the port it bound.
        if (server == null && EXTERNAL_SERVER == null) {
            server = new StubServer(Path.of("stubs/server/data"));
            serverUrl = "http://127.0.0.1:" + server.start(0) + "/";
        }
        // Both mirrors and the more address point at the test server; baseUrl keeps whatever
        // AppConfig set.
        AppConfig.mirrorUrls = new String[]{serverUrl, serverUrl};
        AppConfig.moreUrl = serverUrl;
        AppConfig.settings = new GSonSetting();
        AppConfig.initialized = false;
        AppConfig.failCount = 0;
        AppConfig.downloadId = 0;
        // The connection is closed before the singleton is dropped, so the next getInstance opens
        // a new one.
        if (AppDatabase.instance != null) AppDatabase.instance.db.close();
        AppDatabase.instance = null;
        // Cleared so that waits reading these statics cannot pick up a fragment left over from an
        // earlier test.
        TabLatestFragment.instance = null;
        TabTopFragment.instance = null;
        TabShuffleFragment.instance = null;
        BigFragment.instance = null;
        FavoritesFragment.instance = null;
        SearchFragment.sharedInstance = null;
    }

    @After
    public void drainThreads() {
        // 300 ms of looper time, about 150 ms in real time, lets requests still in flight finish
        // before their server stops.
        idle(300);
        if (server != null) server.stop();
        server = null;
        // Servers started by serve live only for the test that started them.
        otherServers.forEach(StubServer::stop);
        otherServers.clear();
    }

    /** The address of another stub server over the data folder data, stopped after the test. */
    public static String serve(Path data) {
        // Port 0 lets the stub pick a free port, which start returns for the address.
        StubServer other = new StubServer(data);
        otherServers.add(other);
        return "http://127.0.0.1:" + other.start(0) + "/";
    }

    /** Runs the main looper for ms of its clock while the app's threads work in real time. */
    public static void idle(long ms) {
        // Each 10 ms step of looper time is paired with 5 ms of real sleep, so idle(400) runs 40
        // steps and takes about 200 ms of real time.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(5);
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // Each round checks the condition, then advances 10 ms of looper time and sleeps 10 ms.
        // After 1000 rounds, at least 10 s in real time, it fails with what in the message.
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so the test fails instead of going on early.
            throw new RuntimeException(e);
        }
    }

    public static Intent nextStarted() {
        // Pops the next recorded start, so each intent is seen only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the next activity the app starts, waiting for it. */
    public static Intent waitStarted(Class<?> activity) {
        // A one-element array lets the lambda hand back the match. Intents for other activities
        // are popped and dropped while waiting.
        Intent[] found = new Intent[1];
        waitUntil(activity.getSimpleName() + " start", () -> {
            Intent intent = nextStarted();
            if (intent != null && intent.getComponent().getClassName().equals(activity.getName())) found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** Launches InitialActivity and, once it starts TabsMain, TabsMain with the tabs loaded. */
    public static TabsMain startApp() {
        // Robolectric only records the intent that InitialActivity starts, so TabsMain is built
        // here from that intent.
        Robolectric.buildActivity(InitialActivity.class).setup();
        return open(TabsMain.class, waitStarted(TabsMain.class));
    }

    public static <T extends android.app.Activity> T open(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        // Gives the new activity's posted work and first loads 200 ms of looper time.
        idle(200);
        return controller.get();
    }

    /** The names a tab's grid shows, once its thumbnails are bound. */
    public static List<String> shownNames(TabBaseFragment tab) {
        // Since getChildCount counts only attached views, the condition holds only when every item
        // has a bound view, which needs a list that fits the grid.
        waitUntil("thumbnails of " + tab, () -> tab.adapter != null && tab.adapter.animes != null
                && tab.gridView.getChildCount() == tab.adapter.getItemCount());
        List<String> names = new ArrayList<>();
        RecyclerView grid = tab.gridView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each child is mapped to its name through its adapter position rather than its child
            // index.
            ThumbAdapter.ThumbHolder holder = (ThumbAdapter.ThumbHolder) grid.getChildViewHolder(grid.getChildAt(i));
            names.add(tab.adapter.animes.get(holder.getAdapterPosition()).whs2aname);
        }
        return names;
    }
}
