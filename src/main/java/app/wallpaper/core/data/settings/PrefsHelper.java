/*
 * Rebinds the static prefs to the application's private maanime preferences on every getInstance
 * call, so code that reads PrefsHelper.prefs must call getInstance first. The returned instance
 * itself holds no state.
 */
package app.wallpaper.core.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, reached through the static prefs once getInstance has run.
 */
public class PrefsHelper {
    public static PrefsHelper instance;
    public static SharedPreferences prefs;

    public static synchronized PrefsHelper getInstance(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("maanime", Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }
}
