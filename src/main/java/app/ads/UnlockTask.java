/*
 * Sleeps for settings.unlockTime milliseconds on whatever thread runs it, then stores
 * is_unlocked_all as true in the app preferences and calls resetLevels on the given CustomTools.
 * An interrupt during the sleep ends the run with nothing stored and nothing reset.
 */
package app.ads;

import android.content.Context;

import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.settings.PrefsHelper;
import torronia.anime.girl.CustomTools;

/**
 * Started when the server turns unlock on: after settings.unlockTime ms it records the unlock in
 * the prefs and widens the levels.
 */
public class UnlockTask implements Runnable {
    public final CustomTools customTools;
    public final Context context;

    public UnlockTask(CustomTools customTools, Context context) {
        this.customTools = customTools;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(AppConfig.settings.unlockTime);
        } catch (InterruptedException e) {
            return;
        }
        // Called here only so that it binds the static prefs that the next line uses.
        PrefsHelper.getInstance(context);
        PrefsHelper.prefs.edit().putBoolean("is_unlocked_all", true).apply();
        customTools.resetLevels();
    }
}
