/*
 * Drives the drawer of the main screen and checks the intents it fires: store pages for rate-us
 * and the more-apps list, a launch intent for an installed app, an email chooser, the update
 * notice shown at start, and the double-back exit. Most tests start the app, click a drawer
 * layout, and then inspect the latest dialog through dialog() or the next started intent.
 * assertStore holds the shape every store intent must have. The exit test installs a
 * SecurityManager so that System.exit throws instead of ending the test JVM.
 */
package torronia.anime.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.task.MoreAppAdapter.MoreAppViewHolder;
import torronia.anime.girl.activity.MoreActivity;
import torronia.anime.girl.activity.tab.TabsMain;

/** The drawer entries (more apps, rate us, contact), the update notice and the exit. */
public class DrawerTest extends AppTestBase {
    /**
     * A package that moreAppsListsServerAppsLessThisOne installs with a launcher activity, so its
     * row offers Open instead of Download; the update notice test also uses it as updatePackage.
     */
    static final String CATS = "com.example.wallpaper.cats";

    static AlertDialog dialog() {
        // Returns whatever dialog Robolectric recorded last, cast to AlertDialog; if a click
        // opened no dialog, callers get an older dialog or null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void assertStore(String pkg, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A store intent is ACTION_VIEW carrying the market details URI of the package.
        assertEquals("market://details?id=" + pkg, intent.getDataString());
    }

    static List<MoreAppViewHolder> rows(MoreActivity more) {
        RecyclerView list = more.moreFragment.recyclerView;
        // Waits until the adapter has items and every one is laid out as a child, since a partly
        // bound list would yield fewer holders than items.
        waitUntil("more apps", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        List<MoreAppViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add((MoreAppViewHolder) list.getChildViewHolder(list.getChildAt(i)));
        return rows;
    }

    @Test
    public void moreAppsListsServerAppsLessThisOne() throws Exception {
        // Registers the cats package with a MAIN/LAUNCHER activity so the package counts as
        // installed and launchable.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo cats = new PackageInfo();
        cats.packageName = CATS;
        cats.applicationInfo = new ApplicationInfo();
        cats.applicationInfo.packageName = CATS;
        pm.installPackage(cats);
        ComponentName launcher = new ComponentName(CATS, CATS + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);

        TabsMain main = startApp();
        main.findViewById(R.id.drawerMoreAppLayout).performClick();
        MoreActivity more = open(MoreActivity.class, waitStarted(MoreActivity.class));
        List<MoreAppViewHolder> rows = rows(more);
        // Two rows remain, cats first and then cars.
        assertEquals(2, rows.size());
        MoreAppViewHolder catsRow = rows.get(0), carsRow = rows.get(1);
        assertEquals("Cat Wallpapers", catsRow.title.getText().toString());
        assertEquals("Car Wallpapers", carsRow.title.getText().toString());
        // The icon controller's string contains the icon URL, built as moreUrl + icon/ + the
        // package name.
        assertTrue(String.valueOf(catsRow.icon.getController()).contains(AppConfig.moreUrl + "icon/" + CATS));

        assertEquals("Download", carsRow.downloadText.getText().toString());
        // The cars package isn't installed, so its row reads Download and a click opens its store
        // page.
        carsRow.downloadLayout.performClick();
        assertStore("com.example.wallpaper.cars", nextStarted());

        assertEquals("Open", catsRow.downloadText.getText().toString());
        // The installed cats package reads Open, and a click starts its launcher component
        // directly.
        catsRow.downloadLayout.performClick();
        Intent open = nextStarted();
        assertEquals(launcher, open.getComponent());
    }

    @Test
    public void moreAppsListingOnlyThisAppShowsToast() throws Exception {
        // A temporary server root with the catalog and a promo list whose only entry is this app's
        // own package, so the list left after filtering is empty.
        Path data = Files.createTempDirectory("more");
        Files.copy(Path.of("stubs/server/data/catalog.tsv"), data.resolve("catalog.tsv"));
        Files.writeString(data.resolve("promo_app_list.json"),
                "{\"ok\":1,\"appUnitList\":[{\"packageName\":\"torronia.anime.girl\",\"title\":\"Me\",\"describe\":\"\"}]}");
        AppConfig.moreUrl = serve(data);
        Context app = RuntimeEnvironment.getApplication();
        MoreActivity more = open(MoreActivity.class, new Intent(app, MoreActivity.class));
        waitUntil("no-more-apps toast", () -> "No more apps".equals(ShadowToast.getTextOfLatestToast()));
        // With its only entry dropped, the screen shows a toast and the adapter stays empty.
        assertEquals(0, more.moreFragment.adapter.getItemCount());

        // back pressed before the answer comes: a server that holds it until the screen is gone
        ShadowToast.reset();
        // A loopback socket with a backlog of 1; the test accepts the request only after the
        // activity is destroyed, so the answer reaches a screen that is already gone.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConfig.moreUrl = "http://127.0.0.1:" + held.getLocalPort() + "/";
            // setup through destroy runs at once on the test thread, before accept below returns.
            Robolectric.buildActivity(MoreActivity.class, new Intent(app, MoreActivity.class)).setup().pause().stop().destroy();
            try (Socket call = held.accept()) {
                // Reads request lines up to the blank line that ends the HTTP headers, then writes
                // a bare HTTP/1.0 reply whose body is the same promo list.
                BufferedReader request = new BufferedReader(new InputStreamReader(call.getInputStream()));
                while (!request.readLine().isEmpty()) ;
                call.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + Files.readString(data.resolve("promo_app_list.json"))).getBytes());
            }
        }
        // The toast still appears, which shows the load completes after back was pressed.
        waitUntil("load ends after back", () -> "No more apps".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rateUsOpensStorePageAndCancelOnlyCloses() {
        TabsMain main = startApp();
        main.findViewById(R.id.drawerRateLayout).performClick();
        AlertDialog rate = dialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertStore("torronia.anime.girl", nextStarted());
        // The positive button opens this app's store page and closes the dialog.
        assertFalse(rate.isShowing());

        main.findViewById(R.id.drawerRateLayout).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // The negative button starts nothing and only dismisses the dialog.
        assertNull(nextStarted());
        assertFalse(dialog().isShowing());

        // no store app on the device: the failure is caught
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // which stands for a device without a store app.
        main.findViewById(R.id.drawerRateLayout).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The dialog still closes even though the start threw.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void contactStartsEmailChooserForContactEmail() {
        TabsMain main = startApp();
        main.findViewById(R.id.drawerEmailLayout).performClick();
        // The email intent comes wrapped in a chooser; the inner SENDTO carries the contact
        // address as a mailto URI.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@torronia.example", email.getDataString());
    }

    /**
     * Restarts with maxUpdateVersion 1 and a message, opens the main screen directly, checks the
     * notice text and presses its positive button; callers then check which store page opened.
     */
    void openWithNotice(String updatePackage) {
        resetApp();
        AppConfig.settings.maxUpdateVersion = 1;
        AppConfig.settings.updateMessage = "Version 2 is out";
        AppConfig.settings.updatePackage = updatePackage;
        open(TabsMain.class, new Intent(RuntimeEnvironment.getApplication(), TabsMain.class));
        AlertDialog notice = dialog();
        assertEquals("Version 2 is out", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void updateNoticeShowsWhenMaxVersionReachesInstalledOne() {
        startApp();
        assertEquals(0, AppConfig.settings.maxUpdateVersion);
        // With the server's maxUpdateVersion of 0, no dialog is shown at all.
        assertNull("no notice for maxUpdateVersion 0", ShadowDialog.getLatestDialog());

        openWithNotice(CATS);
        assertStore(CATS, nextStarted());
        // An update package of a single space falls back to this app's own store page.
        openWithNotice(" ");
        assertStore("torronia.anime.girl", nextStarted());
    }

    /**
     * Thrown from checkExit so that System.exit unwinds to the test as an exception; it extends
     * SecurityException, the exception checkExit is declared to throw.
     */
    static class ExitCalled extends SecurityException {
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        TabsMain main = startApp();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press is consumed and shows the exit toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // the app reads the wall clock, which runs in real time here
        long first = System.currentTimeMillis();
        // Waits past two seconds with 100 ms of margin, so the next back counts as a new first
        // press: it toasts again and the activity keeps running.
        waitUntil("2 s after the first back", () -> System.currentTimeMillis() - first > 2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // checkPermission does nothing because System.setSecurityManager asks the installed
        // manager for permission, and without the override the restore in finally could be denied;
        // only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        boolean exited = false;
        try {
            // This press comes within two seconds of the previous one, so it finishes the activity
            // and reaches System.exit.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (ExitCalled e) {
            exited = true;
        } finally {
            // Restored in finally so that the exit hook doesn't outlive this test even when an
            // assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue("System.exit reached", exited);
        assertTrue(main.isFinishing());
        // Still two toasts: the press that exits shows none.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
