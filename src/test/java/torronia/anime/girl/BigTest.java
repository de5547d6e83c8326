/*
 * End-to-end Robolectric tests of the big image screen against the stub server. They open a
 * thumbnail, drive pinch, drag and double-tap gestures with synthetic MotionEvents, and check the
 * crop rectangle that the view publishes. They also compare the wallpaper the app sets with the
 * source pixels, go through the download permission flow and a failed fetch, and toggle a favorite
 * through the database. A single BigActivity controller is kept in big and torn down before each
 * reopen, and a test-owned clock stamps every synthetic event so that gesture timing is fixed.
 */
package torronia.anime.girl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.gallery.ThumbAdapter;
import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.db.AppDatabase;
import app.wallpaper.task.WallpaperSetTask;
import torronia.anime.girl.activity.BigActivity;
import torronia.anime.girl.activity.BigFragment;
import torronia.anime.girl.activity.tab.TabLatestFragment;

/** The full image opened from a thumbnail, its zoom, and its wallpaper, download and favorite actions. */
public class BigTest extends AppTestBase {
    /**
     * Used both in the permission results and in grantPermissions.
     */
    static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Null until the first reopen in a test, so openBig launches the app only on its first call.
     */
    ActivityController<BigActivity> big;
    /**
     * Event time of the last synthetic event.
     */
    long clock;

    /** From the Latest tab, taps the first landscape (ids 4, 8, ...) or portrait thumbnail and waits for the big image. */
    BigFragment openBig(boolean landscape) {
        // Later calls in the same test reuse the running tabs and just pick another thumbnail.
        if (big == null) startApp();
        RecyclerView grid = TabLatestFragment.instance.gridView;
        // Waits until every Latest thumbnail is bound before the loop reads children.
        shownNames(TabLatestFragment.instance);
        for (int i = 0; ; i++) {
            ThumbAdapter.ThumbHolder holder = (ThumbAdapter.ThumbHolder) grid.getChildViewHolder(grid.getChildAt(i));
            String name = TabLatestFragment.instance.adapter.animes.get(holder.getAdapterPosition()).whs2aname;
            // The number after the name's first five characters decides orientation: a multiple of
            // 4 is taken as landscape, so number 8 matches when landscape is true and 7 when it is
            // false.
            if ((Integer.parseInt(name.substring(5)) % 4 == 0) == landscape) {
                holder.thumb.performClick();
                // The click only records an intent, so reopen builds the activity from it.
                return reopen(waitStarted(BigActivity.class));
            }
        }
    }

    BigFragment reopen(Intent intent) {
        // The previous BigActivity is paused, stopped and destroyed first, so only one instance
        // sets BigFragment.instance.
        if (big != null) big.pause().stop().destroy();
        big = Robolectric.buildActivity(BigActivity.class, intent).setup();
        // progress reaches 100 when the bytes are in, the image is set once decoded
        waitUntil("big image", () -> BigFragment.ready && BigFragment.instance.photoView.getHierarchy().hasImage());
        return BigFragment.instance;
    }

    /** Sends the view an event with a pointer at each x, y (ids 0, 1). */
    void touch(View view, int action, float... xy) {
        // The coordinates come in pairs, so n is the pointer count, and pointer i gets id i.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            (props[i] = new MotionEvent.PointerProperties()).id = i;
            (coords[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Each event is 50 ms after the previous one, and its down time equals its event time.
        clock += 50;
        view.dispatchTouchEvent(MotionEvent.obtain(clock, clock, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void doubleTap(View view, float x, float y) {
        // Restarting from uptime keeps the events current. Down, up, down and up 50 ms apart fall
        // well inside the double-tap window, and idle(400) lets the detector's delayed messages
        // run.
        clock = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) touch(view, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    static void assertRect(String why, RectF actual, float delta, float... ltrb) {
        // Compares left, top, right and bottom, in that order, within delta.
        assertArrayEquals(why, ltrb, new float[]{actual.left, actual.top, actual.right, actual.bottom}, delta);
    }

    @Test
    public void thumbnailOpensBigImageThatZooms() {
        BigFragment f = openBig(false);
        assertEquals("100%", f.progressText.getText().toString());
        assertEquals(View.GONE, f.photoProgress.getVisibility());
        assertRect("fitted", AppConfig.cropRect, 1, 19, 0, 301, 470);

        View view = f.photoView;
        clock = SystemClock.uptimeMillis();
        // Encodes pointer index 1 in the action, so the pointer down and up refer to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Fingers 100 apart at 110 and 210 spread to 60 and 260, 200 apart, so the scale is 2
        // about the midpoint 160,235. Left 19 becomes 160 − 2·141 = −122, right becomes 442, top
        // becomes 235 − 2·235 = −235 and bottom 705. The midpoint does not move, so there is no
        // shift.
        touch(view, MotionEvent.ACTION_DOWN, 110, 235);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, 110, 235, 210, 235);
        touch(view, MotionEvent.ACTION_MOVE, 60, 235, 260, 235);
        touch(view, MotionEvent.ACTION_POINTER_UP | second, 60, 235, 260, 235);
        touch(view, MotionEvent.ACTION_UP, 60, 235);
        idle(400);
        assertRect("twice the size", AppConfig.cropRect, 1, -122, -235, 442, 705);
        // A 300 px drag would put the left edge at 178. limit pulls it back to 0 because the 564
        // wide image is wider than the view, leaving 0..564, while the vertical span is unchanged.
        touch(view, MotionEvent.ACTION_DOWN, 160, 235);
        touch(view, MotionEvent.ACTION_MOVE, 460, 235);
        touch(view, MotionEvent.ACTION_UP, 460, 235);
        assertRect("a drag stops at the image's edge", AppConfig.cropRect, 1, 0, -235, 564, 705);

        // The view is zoomed in, so this double tap resets it instead of zooming again.
        doubleTap(view, 100, 100);
        assertTrue("double tap when zoomed in fits the image", f.photoView.zoomController.transform.isIdentity());
        assertRect("fitted again", AppConfig.cropRect, 1, 19, 0, 301, 470);

        // The back button finishes the activity.
        f.backLayout.performClick();
        assertTrue(big.get().isFinishing());
    }

    static Bitmap decode(Path file) throws Exception {
        try (var in = Files.newInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The server's rating of name, from its synchro_star.php answer. */
    static int rating(String name) {
        // Splits the answer at the name followed by its whs2arate key and keeps the digits that
        // lead what follows.
        try (java.io.InputStream in = new URL(serverUrl + "settings/synchro_star.php?sortBy=id&beginIndex=0"
                + "&getWhs2afavoritesSize=99&levelPicsSketchy=-9&levelPicsSfw=9").openStream()) {
            return Integer.parseInt(new String(in.readAllBytes()).split(name + "\",\"whs2arate\":")[1].replaceAll("\\D.*", ""));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static Bitmap wallpaper() {
        // The system wallpaper that the shadow holds last. assertWallpaper waits until this is a
        // different object.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** The wallpaper is the largest screen-ratio part of what the view shows, from its middle. */
    static void assertWallpaper(BigFragment f) throws Exception {
        Bitmap before = wallpaper();
        f.wpLayout.performClick();
        // Also waits for the progress view to hide, so the task has finished before the pixels are
        // read.
        waitUntil("wallpaper", () -> wallpaper() != before && f.wpProgress.getVisibility() == View.GONE);
        Bitmap wp = wallpaper(), src = decode(Path.of("stubs/server/data/big/" + f.imageName));
        int vw = f.photoView.getWidth(), vh = f.photoView.getHeight(), iw = src.getWidth(), ih = src.getHeight();
        RectF shown = new RectF();
        f.photoView.zoomController.transform.mapRect(shown, f.photoView.zoomController.imageBounds);
        // k is source pixels per view pixel of the image as shown, and a is the view's
        // width-to-height ratio.
        float k = iw / shown.width(), a = vw / (float) vh;
        // The part of the source inside the view: the on-screen rectangle clipped to 0..vw and
        // 0..vh, measured from the image's left and top, then scaled by k.
        RectF part = new RectF(Math.max(0, -shown.left) * k, Math.max(0, -shown.top) * k,
                (Math.min(vw, shown.right) - shown.left) * k, (Math.min(vh, shown.bottom) - shown.top) * k);
        // The largest rectangle of ratio a inside that part. A 400×900 part with a = 320/470 gives
        // w = min(400, 900·0.681) = 400 and h = 400/0.681 ≈ 588.
        float w = Math.min(part.width(), part.height() * a), h = w / a;
        // A 2% tolerance allows for rounding.
        assertEquals(w, wp.getWidth(), w * 0.02f);
        assertEquals(h, wp.getHeight(), h * 0.02f);
        // its pixels are the source's there, give or take 4
        int x = (int) (part.centerX() - w / 2), y = (int) (part.centerY() - h / 2);
        // d runs over 81 offsets, −4..4 in x (d % 9 − 4) and in y (d / 9 − 4). One offset at which
        // a 4×4 grid of wallpaper pixels, corners included, all match the source is enough.
        for (int d = 0; d < 81; d++) {
            boolean same = true;
            for (int i = 0; i < 16 && same; i++) {
                // px and py step through the first column and row, one third, two thirds and the
                // last column and row.
                int px = (i % 4) * (wp.getWidth() - 1) / 3, py = (i / 4) * (wp.getHeight() - 1) / 3;
                int sx = x + d % 9 - 4 + px, sy = y + d / 9 - 4 + py;
                // Source coordinates out of range count as a mismatch.
                same = sx >= 0 && sy >= 0 && sx < iw && sy < ih && wp.getPixel(px, py) == src.getPixel(sx, sy);
            }
            if (same) return;
        }
        throw new AssertionError("wallpaper not cut at " + x + "," + y + " of " + f.imageName);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void wallpaperIsPartOnScreenAndStarsOnce() throws Exception {
        // Portrait first and then landscape; openBig reuses the running app for the second pass.
        for (boolean landscape : new boolean[]{false, true}) {
            BigFragment f = openBig(landscape);
            int rating = rating(f.imageName);
            assertWallpaper(f);
            assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
            // A 2x zoom about 200,300 changes the visible part, and the second wallpaper must
            // match that part too.
            doubleTap(f.photoView, 200, 300);
            assertWallpaper(f);
            // Setting the wallpaper twice must raise the rating only once. idle gives any second
            // star time to arrive before the exact check.
            waitUntil("star", () -> rating(f.imageName) > rating);
            idle(300);
            assertEquals("one star per image", rating + 1, rating(f.imageName));
        }
    }

    /** Crops a half-size bitmap of an image shown at l,t,r,b (density 2); the part cut, in view pixels, is x,y,w,h. */
    static void assertCut(BigFragment f, float l, float t, float r, float b, float x, float y, float w, float h) {
        // Publishes a crop the way BigPView would: at density 2, targetWidth is the width in dp,
        // and the bitmap has one pixel per dp, half the view size in each direction.
        AppConfig.cropRect = new RectF(l, t, r, b);
        AppConfig.density = 2;
        AppConfig.targetWidth = (r - l) / 2;
        int bw = (int) (r - l) / 2, bh = (int) (b - t) / 2;
        int[] pixels = new int[bw * bh];
        // Each opaque pixel holds its column in bits 12 and up and its row in the low 12 bits.
        // This needs both below 4096, and the widest bitmap here is (1300 + 300)/2 = 800 columns.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | i % bw << 12 | i / bw;
        // Hands the bitmap straight to the task's result handler, without any fetch.
        new WallpaperSetTask(f).onNewResultImpl(Bitmap.createBitmap(pixels, bw, bh, Bitmap.Config.ARGB_8888));
        Bitmap wp = wallpaper();
        // The wallpaper's top-left pixel names the bitmap pixel where the cut starts. Doubling it
        // maps it back to view pixels, and the doubled wallpaper size gives the cut's width and
        // height, all checked within 4 px.
        int p = wp.getPixel(0, 0), px = 2 * (p >> 12 & 0xFFF), py = 2 * (p & 0xFFF);
        assertRect("cut", new RectF(px, py, px + 2 * wp.getWidth(), py + 2 * wp.getHeight()), 4, x, y, x + w, y + h);
    }

    @Test
    public void cropKeepsScreenRatioInEachBranch() {
        CatalogTest.openCatalog();
        BigFragment f = reopen(new Intent(RuntimeEnvironment.getApplication(), BigActivity.class).putExtra("name", "girl_001"));
        // A 320×470 screen gives the ratio of about 0.681 that every cut below keeps.
        AppConfig.screenWidth = 320;
        AppConfig.screenHeight = 470;
        AppConfig.aspectRatio = 320 / 470f;
        // (the wallpaper test takes the others) a tall image: taller than the screen only; its bottom edge near the middle
        assertCut(f, 20, -300, 300, 900, 0, 329.5f, 280, 411);
        // This image is larger than the screen both ways, and the screen-sized cut ends at its
        // bottom: 930 + 470 = 1400, its full height.
        assertCut(f, -100, -1000, 500, 400, 100, 930, 320, 470);
        // a wide image: larger than the screen both ways; its right edge near the middle
        assertCut(f, -300, -100, 1300, 800, 300, 100, 320, 470);
        // Here the cut ends at the image's right edge: 1280 + 320 = 1600, its full width.
        assertCut(f, -1400, -100, 200, 800, 1280, 100, 320, 470);
    }

    static Path saved(BigFragment f) {
        // The file named after the image with .jpg appended, in the public Pictures folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toPath().resolve(f.imageName + ".jpg");
    }

    @Test
    public void downloadAsksPermissionThenSavesOnce() throws Exception {
        // External storage must read as mounted before anything can be saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BigFragment f = openBig(false);
        f.downloadLayout.performClick();
        // The click must first request WRITE_EXTERNAL_STORAGE. The result −1 (PERMISSION_DENIED)
        // is then delivered by hand.
        var request = shadowOf(big.get()).getLastRequestedPermission();
        assertEquals(WRITE[0], request.requestedPermissions[0]);
        big.get().onRequestPermissionsResult(0, WRITE, new int[]{-1});
        idle(200);
        // The same request object means that no new request was made after the denial.
        assertSame("a denial is not retried", request, shadowOf(big.get()).getLastRequestedPermission());
        assertFalse(Files.exists(saved(f)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Granting and then reporting 0 (PERMISSION_GRANTED) lets the pending download go ahead.
        big.get().onRequestPermissionsResult(0, WRITE, new int[]{0});
        waitUntil("saved", () -> "Wallpaper saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(480, decode(saved(f)).getWidth());
        // A second tap finds the saved file and reports it instead of writing it again.
        f.downloadLayout.performClick();
        waitUntil("already saved", () -> "Already saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadWithoutCachedFileWritesDecodedImage() throws Exception {
        // Permission is granted up front, so the tap saves without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BigFragment f = openBig(true);
        Uri uri = Uri.parse(serverUrl + "big/" + f.imageName);
        // Waits for the image to reach the disk cache, then clears the cache so the download
        // cannot copy a cached file.
        waitUntil("cached", () -> Fresco.getImagePipeline().isInDiskCacheSync(uri));
        Fresco.getImagePipeline().clearDiskCaches();
        waitUntil("cache cleared", () -> !Fresco.getImagePipeline().isInDiskCacheSync(uri));
        // a fetch that fails leaves no file behind, so the next tap saves
        server.stop();
        // Memory caches are cleared too, so the download has to fetch from the stopped server.
        Fresco.getImagePipeline().clearMemoryCaches();
        f.downloadLayout.performClick();
        // working turning false means the download has finished handling the failure.
        waitUntil("failed", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()) && !f.working);
        assertFalse(Files.exists(saved(f)));
        assertEquals(View.VISIBLE, f.downloadButton.getVisibility());
        // Restarting on the same port makes the same address reach the server again.
        server.start(uri.getPort());
        f.downloadLayout.performClick();
        waitUntil("saved", () -> "Wallpaper saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(800, decode(saved(f)).getWidth());
    }

    @Test
    public void favoriteTogglesStoredMarkShownOnReopen() {
        BigFragment f = openBig(false);
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(f.favoriteButton.isSelected());
        // The button flips at once, and the database write is awaited separately.
        f.favoriteLayout.performClick();
        assertTrue(f.favoriteButton.isSelected());
        waitUntil("marked", () -> database.isFavorite(f.imageName));
        reopen(big.getIntent());
        waitUntil("stored mark shown", () -> f.favoriteButton.isSelected());
        // Tapping again must clear the stored mark as well.
        f.favoriteLayout.performClick();
        waitUntil("unmarked", () -> !database.isFavorite(f.imageName));
    }
}
