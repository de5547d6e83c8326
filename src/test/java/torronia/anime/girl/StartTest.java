/*
 * Checks the start sequence. Settings are fetched from AppConfig.mirrorUrls in order, a refused
 * mirror is counted and skipped, and two failures leave the default settings. An ioUnlock of 1
 * widens the picture levels some time after the start. CLOSED is the refusing mirror that the
 * other test classes reuse; serveUnlock hosts a copy of the stub data whose settings differ only
 * in ioUnlock.
 */
package torronia.anime.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.gallery.TabPagerAdapter;
import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.settings.PrefsHelper;
import torronia.anime.girl.activity.TabBaseFragment;
import torronia.anime.girl.activity.tab.TabsMain;

/** InitialActivity loads the settings from the mirrors and opens TabsMain. */
public class StartTest extends AppTestBase {
    /**
     * A loopback port that the tests expect to refuse connections, so a fetch through it fails.
     */
    public static final String CLOSED = "http://127.0.0.1:1/";

    /** The README's start: prints the tab titles and the names on the first page of each tab. */
    @Test
    public void startOpensMainScreenWithServerSettings() {
        TabsMain main = startApp();
        assertEquals(1, AppConfig.settings.ok);
        assertEquals("contact@torronia.example", AppConfig.settings.contactEmail);
        TabPagerAdapter pager = (TabPagerAdapter) main.viewPager.getAdapter();
        for (int i = 0; i < pager.getCount(); i++) {
            main.viewPager.setCurrentItem(i);
            TabBaseFragment tab = (TabBaseFragment) pager.getItem(i);
            System.out.println(pager.getPageTitle(i) + ": " + String.join(" ", shownNames(tab)));
            // Every tab's first page holds nine names.
            assertEquals(9, shownNames(tab).size());
        }
    }

    @Test
    public void firstMirrorThatAnswersIsKept() {
        // The first mirror refuses and the second answers; downloadId and failCount both end at 1.
        AppConfig.mirrorUrls[0] = CLOSED;
        startApp();
        assertEquals(1, AppConfig.settings.ok);
        assertEquals(1, AppConfig.downloadId);
        assertEquals(1, AppConfig.failCount);
        // The main screen is started only once.
        assertNull("one start only", nextStarted());
    }

    @Test
    public void twoFailuresOpenWithDefaultSettings() {
        // Both mirrors refuse: ok stays 0 and ioUnlock keeps its default of -1, yet the main
        // screen still opens.
        AppConfig.mirrorUrls = new String[]{CLOSED, CLOSED};
        startApp();
        assertEquals(0, AppConfig.settings.ok);
        assertEquals(2, AppConfig.failCount);
        assertEquals(-1, AppConfig.settings.ioUnlock);
    }

    /** Both mirrors over a stub server whose settings have ioUnlock 1. */
    public static void serveUnlock() throws Exception {
        // Copies the catalog and the stock settings with ioUnlock rewritten to 1, serves the
        // folder, and points both mirrors at it.
        Path data = Files.createTempDirectory("unlock");
        Files.copy(Path.of("stubs/server/data/catalog.tsv"), data.resolve("catalog.tsv"));
        Files.createDirectories(data.resolve("settings"));
        Files.writeString(data.resolve("settings/setting.json"), Files.readString(Path.of("stubs/server/data/settings/setting.json"))
                .replace("\"ioUnlock\":0", "\"ioUnlock\":1"));
        String url = serve(data);
        AppConfig.mirrorUrls = new String[]{url, url};
    }

    @Test
    public void unlockWidensLevelsAfterUnlockTime() throws Exception {
        serveUnlock();
        startApp();
        assertEquals(0, AppConfig.settings.levelPicsSketchy);
        // The levels start at 0 and widen later, to sketchy -3 and sfw 2, with the unlock recorded
        // in prefs.
        waitUntil("unlock", () -> AppConfig.settings.levelPicsSketchy == -3);
        assertEquals(2, AppConfig.settings.levelPicsSfw);
        assertTrue(PrefsHelper.prefs.getBoolean("is_unlocked_all", false));
    }

    /** The second mirror's answer doesn't replace the settings that the first chose and widened. */
    @Test
    public void recordedUnlockKeepsWideLevelsWithBothMirrorsUp() throws Exception {
        serveUnlock();
        // getInstance runs first so that PrefsHelper.prefs exists; commit writes synchronously,
        // before the start reads the flag.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        PrefsHelper.prefs.edit().putBoolean("is_unlocked_all", true).commit();
        startApp();
        // Half a second gives the second mirror's answer time to arrive; the levels must still be
        // the widened ones.
        idle(500);
        assertEquals(-3, AppConfig.settings.levelPicsSketchy);
        assertEquals(2, AppConfig.settings.levelPicsSfw);
    }
}
