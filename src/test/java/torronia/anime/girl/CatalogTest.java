/*
 * Checks the anime table of the bundled catalog database: a start stores newer entries and server
 * ratings, insertAnime merges an entry into the row with the same name, and failed fetches leave
 * the table untouched. openCatalog readies the database without launching a screen. row and table
 * turn rows into pipe-joined strings, so a whole table state can be compared with one
 * assertEquals.
 */
package torronia.anime.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.db.AppDatabase;
import torronia.anime.girl.gson.GSonAnime;

/** The bundled maanime.db and its sync with the server. */
public class CatalogTest extends AppTestBase {

    /**
     * Initializes the database through CustomTools and returns the AppDatabase singleton, so other
     * test classes can reach the catalog without starting the app.
     */
    public static AppDatabase openCatalog() {
        Context context = RuntimeEnvironment.getApplication();
        CustomTools.getInstance().initDatabase(context, true, false);
        return AppDatabase.getInstance(context);
    }

    public static String row(AppDatabase database, String name) {
        // The result reads id|shown|ratings|permit|fav, or is null when no row has that name; an
        // empty fav leaves a trailing pipe, as in 23|Misty Lake Dawn|40|0|.
        Cursor cursor = database.db.rawQuery("SELECT id,shown,ratings,permit,fav FROM anime WHERE name=?;", new String[]{name});
        String row = cursor.moveToNext() ? cursor.getInt(0) + "|" + cursor.getString(1) + "|" + cursor.getInt(2)
                + "|" + cursor.getInt(3) + "|" + cursor.getString(4) : null;
        cursor.close();
        return row;
    }

    public static String table(AppDatabase database) {
        StringBuilder all = new StringBuilder();
        // Calls row() once per name in id order, one line each, so a single string holds the whole
        // table for a before/after comparison.
        Cursor cursor = database.db.rawQuery("SELECT name FROM anime ORDER BY id;", null);
        while (cursor.moveToNext()) all.append(row(database, cursor.getString(0))).append('\n');
        cursor.close();
        return all.toString();
    }

    @Test
    public void startStoresNewerEntriesAndServerRatings() {
        startApp();
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The ratings sync runs after the screen opens, so the test polls until girl_023 carries
        // its server rating of 40 before checking the rest.
        waitUntil("ratings sync", () -> "23|Misty Lake Dawn|40|0|".equals(row(database, "girl_023")));
        assertEquals(34, database.getNewestId());
        assertEquals("25|Firefly Meadow|36|0|", row(database, "girl_025"));
        assertEquals("Sakura Morning Walk rated 42 on the server", "1|Sakura Morning Walk|42|0|", row(database, "girl_001"));

        // a second start asks only for what is newer than id 34
        resetApp();
        startApp();
        AppDatabase again = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The count is checked together with the newest id, so a second start that stored earlier
        // entries again would show up as a count above 36.
        waitUntil("second sync", () -> again.getNewestId() == 36);
        assertEquals(36, again.countAnimes());
    }

    @Test
    public void insertAnimeUpdatesStoredNameAndInsertsNewOne() {
        AppDatabase database = openCatalog();
        GSonAnime stored = new GSonAnime();
        stored.whs2aname = "girl_002";
        stored.whs2arate = 77;
        // Given only a name and a rating, the insert updates the stored row: ratings becomes 77,
        // while id 2 and the title stay as they were.
        database.insertAnime(stored);
        assertEquals("2|Blue Ocean Breeze|77|1|", row(database, "girl_002"));

        GSonAnime fresh = new GSonAnime();
        fresh.id = 40;
        fresh.whs2aname = "girl_040";
        fresh.whs2atitle = "Paper Crane";
        fresh.whs2arate = 3;
        fresh.whs2alocked = 1;
        database.insertAnime(fresh);
        assertEquals("40|Paper Crane|3|1|", row(database, "girl_040"));
        // 25 rows, the bundled 24 plus girl_040, because the update of girl_002 added no row.
        assertEquals(25, database.countAnimes());
        // A freshly inserted entry has an empty fav, so isFavorite is false.
        assertFalse(database.isFavorite("girl_040"));

        // a name first stored from the ratings sync gets its id, title and permit from the full entry
        GSonAnime rated = new GSonAnime();
        rated.whs2aname = "girl_041";
        rated.whs2arate = 5;
        database.insertAnime(rated);
        // fresh is reused with id 41 and the same name, so the second insert reaches the row that
        // the rating-only insert created.
        fresh.id = 41;
        fresh.whs2aname = "girl_041";
        database.insertAnime(fresh);
        assertEquals("41|Paper Crane|3|1|", row(database, "girl_041"));
    }

    @Test
    public void badAnswerLeavesTableAsItWas() {
        AppDatabase database = openCatalog();
        AppConfig.settings.levelPicsSfw = 1;
        // Snapshot of every row, compared after both failing fetches.
        String before = table(database);
        // a JSON answer without wallP
        AppConfig.mirrorUrls[0] = serverUrl + "settings/setting.json?";
        CustomTools.getInstance().fetchAnimes(RuntimeEnvironment.getApplication(), "ratings", "All", 0, "tag3");
        // no answer at all
        AppConfig.mirrorUrls[0] = StartTest.CLOSED;
        CustomTools.getInstance().fetchAnimes(RuntimeEnvironment.getApplication(), "ratings", "All", 0, "tag3");
        assertEquals(before, table(database));
    }
}
