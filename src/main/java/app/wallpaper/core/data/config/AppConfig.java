/*
 * Global mutable state held in public static fields with no synchronization: the server settings,
 * counters, screen and grid sizes, and the crop values that BigPView publishes. The tests reassign
 * most of these fields before each run.
 */
package app.wallpaper.core.data.config;

import android.graphics.RectF;

import torronia.anime.girl.gson.GSonSetting;

/**
 * State shared by the screens and tasks: the server settings, the mirror that answered, the screen
 * and thumbnail sizes, and the part of the big image on screen.
 */
public class AppConfig {
    public static GSonSetting settings = new GSonSetting();
    public static boolean initialized = false;
    public static int failCount = 0;
    public static int downloadId = 0;
    public static int imageType = 0;

    public static int screenWidth, screenHeight;
    public static float aspectRatio = 1f;
    public static int gridWidth, gridHeight, thumbWidth, thumbHeight;

    /**
     * BigPView replaces this with a new rectangle on each publish, so a reader that holds an
     * earlier one sees it unchanged.
     */
    public static RectF cropRect = new RectF();
    public static float density = 1f;
    public static float targetWidth = 1f;

    /**
     * Server addresses: mirrors 0 and 1 and the more-apps address, read by libmaanime. They default
     * to this machine; -Dmaanime.server, -Dmaanime.mirror0, -Dmaanime.mirror1 and -Dmaanime.more
     * change them.
     */
    public static String baseUrl = System.getProperty("maanime.server", "http://127.0.0.1:8765/");
    /**
     * Each mirror and the more address fall back to baseUrl when its own property is unset, so
     * setting only maanime.server moves all three.
     */
    public static String[] mirrorUrls = {System.getProperty("maanime.mirror0", baseUrl), System.getProperty("maanime.mirror1", baseUrl)};
    public static String moreUrl = System.getProperty("maanime.more", baseUrl);
}
