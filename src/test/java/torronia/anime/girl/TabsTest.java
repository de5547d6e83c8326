package torronia.anime.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.gallery.ThumbAdapter.ThumbHolder;
import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.db.AppDatabase;
import torronia.anime.girl.activity.BigActivity;
import torronia.anime.girl.activity.TabBaseFragment;
import torronia.anime.girl.activity.tab.TabsMain;
import torronia.anime.girl.gson.GSonAnime;

/** The tabs Latest / Top / Shuffle, their paging, and a tap into BigActivity. */
public class TabsTest extends AppTestBase {
    static final Path CATALOG = Path.of("stubs/server/data/catalog.tsv");
    static final int NEXT = R.id.thumb_button_next, PRIOR = R.id.thumb_button_prior;

    static List<String> girls(int... ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids) names.add(String.format("girl_%03d", id));
        return names;
    }

    /** The server's catalog plus ids 37..150, visible rows named extra_ID, rated rate. */
    static List<String> withExtras(int rate) throws Exception {
        List<String> rows = new ArrayList<>(Files.readAllLines(CATALOG));
        for (int id = 37; id <= 150; id++) rows.add(id + "\textra_" + id + "\tExtra\t" + rate + "\t0");
        return rows;
    }

    /** The bundled database holding these catalog rows, as an earlier start's sync leaves it. */
    static AppDatabase seed(List<String> rows) {
        AppDatabase database = CatalogTest.openCatalog();
        for (String row : rows) {
            String[] f = row.split("\t");
            GSonAnime anime = new GSonAnime();
            anime.id = Integer.parseInt(f[0]);
            anime.whs2aname = f[1];
            anime.whs2atitle = f[2];
            anime.whs2arate = Integer.parseInt(f[3]);
            anime.whs2alocked = Integer.parseInt(f[4]);
            database.insertAnime(anime);
        }
        return database;
    }

    /** Clicks a paging button and returns the page drawn once its task and redraw have run. */
    static List<String> press(TabBaseFragment tab, int button) {
        tab.rootView.findViewById(button).performClick();
        Future<?> done = tab.executor.submit(() -> { });
        waitUntil("paging task", done::isDone);
        idle(50);
        return shownNames(tab);
    }

    static List<String> selectTab(TabsMain main, int i) {
        main.viewPager.setCurrentItem(i);
        return shownNames(((app.gallery.TabPagerAdapter) main.viewPager.getAdapter()).fragments.get(i));
    }

    @Test
    public void tabsShowServerThumbnailsPageAndOpenBigImage() throws Exception {
        seed(Files.readAllLines(CATALOG));
        TabsMain main = startApp();
        TabBaseFragment latest = main.latestTab, top = main.topTab, shuffle = main.shuffleTab;
        List<String> first = girls(35, 34, 32, 31, 30, 28, 26, 25, 24);
        assertEquals(first, selectTab(main, 0));
        assertEquals(girls(8, 32, 1, 23, 13, 25, 3, 18, 10), selectTab(main, 1));
        List<String> drawn = selectTab(main, 2);
        assertEquals(9, new HashSet<>(drawn).size());
        for (TabBaseFragment tab : new TabBaseFragment[]{latest, top, shuffle}) {
            waitUntil("thumbnails from the server", () -> {
                for (int i = 0; i < tab.gridView.getChildCount(); i++) {
                    ThumbHolder holder = (ThumbHolder) tab.gridView.getChildViewHolder(tab.gridView.getChildAt(i));
                    if (holder.progress.getVisibility() != View.GONE || !holder.thumb.getHierarchy().hasImage()) return false;
                }
                return true;
            });
        }
        assertNotEquals("a first press draws again", drawn, press(shuffle, NEXT));
        assertEquals(0, shuffle.pageIndex);

        List<String> second = girls(23, 22, 21, 19, 18, 16, 14, 13, 12), last = girls(10, 8, 7, 6, 4, 3, 2, 1);
        selectTab(main, 0);
        assertEquals(first, press(latest, PRIOR));
        assertEquals(second, press(latest, NEXT));
        assertEquals(last, press(latest, NEXT));
        assertEquals(last, press(latest, NEXT));
        assertEquals(2, latest.pageIndex);
        assertEquals(second, press(latest, PRIOR));

        selectTab(main, 1);
        ThumbHolder tapped = (ThumbHolder) top.gridView.findViewHolderForAdapterPosition(4);
        shadowOf(main).clearNextStartedActivities();
        top.adapter.notifyDataSetChanged();
        tapped.thumb.performClick(); // before the layout pass its position is -1: nothing opens
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        idle(50);
        ((ThumbHolder) top.gridView.findViewHolderForAdapterPosition(4)).thumb.performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BigActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("girl_013", started.intent.getStringExtra("name"));
        assertEquals(4, started.intent.getIntExtra("position", -1));
        assertEquals(1, started.intent.getIntExtra("requestCode", -1));
        assertEquals(1, started.requestCode);
    }

    @Test
    public void pagesAreReadInBlocksOf108Rows() throws Exception {
        seed(withExtras(-1));
        TabsMain main = startApp();
        TabBaseFragment latest = main.latestTab;
        selectTab(main, 0);
        for (int page = 1; page <= 10; page++) press(latest, NEXT);
        List<String> blockEnd = new ArrayList<>(), nextBlock = new ArrayList<>();
        for (int id = 51; id >= 43; id--) blockEnd.add("extra_" + id);
        for (int id = 42; id >= 37; id--) nextBlock.add("extra_" + id);
        nextBlock.addAll(girls(35, 34, 32));
        assertEquals(blockEnd, press(latest, NEXT));
        assertEquals(nextBlock, press(latest, NEXT));
        assertEquals("rows 108..139", 32, latest.animes.size());
        assertEquals(blockEnd, press(latest, PRIOR));
        assertEquals(108, latest.animes.size());
    }

    @Test
    public void shuffleRedrawsOnFirstPressAndMovesOnSecond() throws Exception {
        seed(Files.readAllLines(CATALOG));
        TabsMain main = startApp();
        TabBaseFragment shuffle = main.shuffleTab;
        selectTab(main, 2);
        List<String> drawn = press(shuffle, NEXT);
        List<String> moved = press(shuffle, NEXT);
        assertEquals(1, shuffle.pageIndex);
        assertTrue("page 1 of the same draw", Collections.disjoint(drawn, moved));
        press(shuffle, NEXT);
        assertEquals("pageCount 3: no move past page 1", 1, shuffle.pageIndex);
        drawn = press(shuffle, PRIOR);
        assertEquals(1, shuffle.pageIndex);
        assertTrue("page 0 of the same draw", Collections.disjoint(drawn, press(shuffle, PRIOR)));
        assertEquals(0, shuffle.pageIndex);
        press(shuffle, PRIOR);
        assertEquals(0, shuffle.pageIndex);
    }

    @Test
    public void topTabAsksForMoreRatingsOnPage10() throws Exception {
        AppDatabase database = seed(withExtras(-1));
        Path data = Files.createTempDirectory("ratings");
        Files.write(data.resolve("catalog.tsv"), withExtras(0));
        Files.createDirectories(data.resolve("settings"));
        Files.copy(Path.of("stubs/server/data/settings/setting.json"), data.resolve("settings/setting.json"));
        String url = serve(data);
        AppConfig.mirrorUrls = new String[]{url, url};
        TabsMain main = startApp();
        // server ranks: 26 catalog entries, then extra_150 down to extra_37; the start reads ranks 0..107
        waitUntil("start's ratings", () -> "69|Extra|0|0|".equals(CatalogTest.row(database, "extra_69")));
        selectTab(main, 1);
        for (int page = 1; page <= 9; page++) press(main.topTab, NEXT);
        idle(300);
        assertEquals("68|Extra|-1|0|", CatalogTest.row(database, "extra_68"));
        press(main.topTab, NEXT);
        waitUntil("ranks from (10 + 2) * 9", () -> "37|Extra|0|0|".equals(CatalogTest.row(database, "extra_37"))
                && "68|Extra|0|0|".equals(CatalogTest.row(database, "extra_68")));
    }
}
