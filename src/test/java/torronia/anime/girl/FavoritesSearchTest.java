/*
 * Tests the Favorites screen and the search flow end to end. markFavorites writes fav directly in
 * SQL. toggleFirst runs a BigActivity by hand and feeds its result back to FavoritesActivity, and
 * search fills in and confirms the menu's search dialog. Each test can then check which names a
 * fragment shows and when screens open or close. Result code 11 is what the big view returns after
 * favorite presses and what FavoritesFragment.onActivityResult acts on.
 */
package torronia.anime.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.gallery.ThumbAdapter;
import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.db.AppDatabase;
import torronia.anime.girl.activity.BigActivity;
import torronia.anime.girl.activity.BigFragment;
import torronia.anime.girl.activity.FavoritesActivity;
import torronia.anime.girl.activity.FavoritesFragment;
import torronia.anime.girl.activity.SearchActivity;
import torronia.anime.girl.activity.tab.TabsMain;

/** The Favorites screen from the drawer; the search dialog and its results screen. */
public class FavoritesSearchTest extends AppTestBase {

    static void markFavorites(String... names) {
        // Each name gets the current nanoTime as its fav string, so a later mark gets a larger
        // value; the expected lists put the latest mark first, as girl_016 before girl_004.
        for (String name : names)
            AppDatabase.instance.db.execSQL("UPDATE anime SET fav=? WHERE name=?;", new Object[]{"" + System.nanoTime(), name});
    }

    /** Types words into the search dialog of the activity's menu and presses Search. */
    static void search(Activity activity, String words) {
        // Toasts are cleared first, so toast() returns only what this search produced.
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_text)).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's handler run, so a toast or an activity start is recorded before the
        // caller checks it.
        idle(100);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the first thumbnail, presses Favorite in the big view that many times and hands the result back. */
    static void toggleFirst(FavoritesActivity favorites, int presses) {
        // Position 0 must already be bound, so callers open the screen and let it load first.
        ThumbAdapter.ThumbHolder holder = (ThumbAdapter.ThumbHolder) favorites.favoritesFragment.gridView
                .findViewHolderForAdapterPosition(0);
        holder.thumb.performClick();
        Intent request = waitStarted(BigActivity.class);
        // Builds the big view from the intent the favorites screen tried to start.
        ActivityController<BigActivity> big = Robolectric.buildActivity(BigActivity.class, request).setup();
        BigFragment view = big.get().bigFragment;
        // Waits until the view is ready, idle and shows the item as a favorite, so the first press
        // turns it off.
        waitUntil("favorite shown", () -> BigFragment.ready && !view.working && view.favoriteButton.isSelected());
        for (int i = 0; i < presses; i++) {
            view.rootView.findViewById(R.id.button_favorite_layout).performClick();
            // Waiting on working keeps presses from overlapping; one press unfavorites, and two
            // favorite the item again.
            waitUntil("favorite stored", () -> !view.working);
        }
        // The result code is 11 whatever the number of presses.
        assertEquals(11, shadowOf(big.get()).getResultCode());
        view.rootView.findViewById(R.id.button_back_layout).performClick();
        big.pause().stop().destroy();
        // Delivers the big view's result by hand, matched to the intent that started it.
        shadowOf(favorites).receiveResult(request, 11, shadowOf(big.get()).getResultIntent());
        idle(200);
    }

    @Test
    public void favoritesScreenListsMarkedAndClosesWhenAllRemoved() {
        TabsMain main = startApp();
        main.favoriteLayout.performClick();
        assertEquals("No favorites yet", toast());
        // With no favorites, the click only shows a toast and starts nothing.
        assertNull(nextStarted());

        markFavorites("girl_004", "girl_016");
        main.favoriteLayout.performClick();
        FavoritesActivity favorites = open(FavoritesActivity.class, waitStarted(FavoritesActivity.class));
        assertEquals(List.of("girl_016", "girl_004"), shownNames(favorites.favoritesFragment));
        // Thumbnails take the configured grid height.
        assertEquals(AppConfig.gridHeight, favorites.favoritesFragment.gridView.getChildAt(0)
                .findViewById(R.id.a_thumb_view).getLayoutParams().height);

        toggleFirst(favorites, 1);
        // One removal reloads the list down to girl_004; removing that last one closes the screen.
        waitUntil("reload", () -> favorites.favoritesFragment.adapter.getItemCount() == 1);
        assertEquals(List.of("girl_004"), shownNames(favorites.favoritesFragment));
        toggleFirst(favorites, 1);
        assertTrue(favorites.isFinishing());
    }

    @Test
    public void unfavoriteThenFavoriteAgainKeepsTheList() {
        TabsMain main = startApp();
        markFavorites("girl_004", "girl_016");
        main.favoriteLayout.performClick();
        FavoritesActivity favorites = open(FavoritesActivity.class, waitStarted(FavoritesActivity.class));
        toggleFirst(favorites, 2);
        assertEquals(List.of("girl_016", "girl_004"), shownNames(favorites.favoritesFragment));
        // Two presses cancel each other out, so the list and totalCount 2 stay the same and the
        // screen stays open.
        assertEquals(2, favorites.favoritesFragment.totalCount);
        assertFalse(favorites.isFinishing());
    }

    @Test
    public void searchListsMatchesAndSearchesAgainFromResults() {
        TabsMain main = startApp();
        search(main, "Sakura");
        SearchActivity results = open(SearchActivity.class, waitStarted(SearchActivity.class));
        // Both Sakura matches, higher-numbered name first.
        assertEquals(List.of("girl_013", "girl_001"), shownNames(results.searchFragment));

        // A search from the results screen opens a fresh results screen.
        search(results, "Summer");
        SearchActivity again = open(SearchActivity.class, waitStarted(SearchActivity.class));
        assertEquals(List.of("girl_018", "girl_008", "girl_003"), shownNames(again.searchFragment));
    }

    /** Words of two letters or more, split on space or comma, quotes doubled, within the levels. */
    @Test
    public void keywordRuleAndSearchToasts() {
        TabsMain main = startApp();
        // "a b" has only one-letter words, "" has none, and " x,y " splits into one-letter words,
        // so each input is rejected.
        for (String input : new String[]{"a b", "", " x,y "}) {
            search(main, input);
            assertEquals(input, "Invalid input", toast());
        }
        search(main, "zebra");
        assertEquals("No results found", toast());
        search(main, "Winter"); // only in girl_005, permit 2, above the levels 0..1
        assertEquals("No results found", toast());
        assertNull(nextStarted());

        // The one-letter a is dropped and it's keeps its quote doubled for SQL, giving two LIKE
        // terms joined by OR; searchResultSize carries the match count of 2.
        search(main, "a Sakura,it's");
        Intent intent = waitStarted(SearchActivity.class);
        assertEquals("(shown LIKE '%Sakura%' OR shown LIKE '%it''s%')", intent.getStringExtra("keywordsSql"));
        assertEquals(2, intent.getIntExtra("searchResultSize", 0));
    }

    /** FavoritesFragment.onActivityResult: one removal per result 11, stepping back from a page it empties. */
    @Test
    public void removalStepsBackFromEmptiedLastPage() {
        CatalogTest.openCatalog();
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) ten[i] = String.format("girl_%03d", i + 1);
        markFavorites(ten);
        // favoritesSize 10 is passed in directly instead of opening through the main screen.
        FavoritesActivity favorites = open(FavoritesActivity.class,
                new Intent().putExtra("favoritesSize", 10));
        FavoritesFragment fragment = favorites.favoritesFragment;
        // Nine per page, so ten favorites make two pages with girl_001 alone on the second.
        assertEquals(9, shownNames(fragment).size());
        fragment.nextButton.performClick();
        waitUntil("page 2", () -> fragment.pageIndex == 1 && fragment.adapter.getItemCount() == 1);
        assertEquals(List.of("girl_001"), fragment.adapter.animes.stream().map(a -> a.whs2aname).toList());

        // With position -1, totalCount stays 10.
        favorites.onActivityResult(3, 11, new Intent().putExtra("position", -1));
        assertEquals(10, fragment.totalCount);
        AppDatabase.instance.db.execSQL("UPDATE anime SET fav='' WHERE name='girl_001';");
        // After girl_001 is unmarked, position 0 reports its removal: 10 - 1 = 9 fits one page, so
        // pageIndex steps back from 1 to 0 and pageCount drops to 1.
        favorites.onActivityResult(3, 11, new Intent().putExtra("position", 0));
        assertEquals(0, fragment.pageIndex);
        assertEquals(1, fragment.pageCount);
        // The reload shows the nine that remain, latest mark first.
        waitUntil("reload", () -> fragment.adapter.getItemCount() == 9);
        assertEquals(List.of("girl_010", "girl_009", "girl_008", "girl_007", "girl_006", "girl_005", "girl_004",
                "girl_003", "girl_002"), shownNames(fragment));
    }
}
