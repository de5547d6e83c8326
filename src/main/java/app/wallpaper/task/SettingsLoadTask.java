/*
 * Loads the server settings file for one position and parses it with Gson. A response with ok
 * above 0 counts as a success. Work on the shared AppConfig is serialized on
 * InitialActivity.class, so only the first success initializes it and starts TabsMain through the
 * fragment's handler. Each failed attempt bumps AppConfig.failCount. From two failures on, default
 * settings are installed and TabsMain is started directly.
 */
package app.wallpaper.task;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ads.UnlockTask;
import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.settings.PrefsHelper;
import torronia.anime.girl.CustomTools;
import torronia.anime.girl.InternetService;
import torronia.anime.girl.activity.InitialActivity;
import torronia.anime.girl.activity.InitialFragment;
import torronia.anime.girl.activity.tab.TabsMain;
import torronia.anime.girl.gson.GSonSetting;

public class SettingsLoadTask implements Runnable {

    public final InitialFragment fragment;

    public final Context context;

    public final int position;

    public SettingsLoadTask(InitialFragment fragment, Context context, int position) {
        this.fragment = fragment;
        this.context = context;
        this.position = position;
    }

    @Override
    public void run() {
        GSonSetting settings = null;
        boolean pass = false;
        InternetService internetService = InternetService.getInstance();
        try {
            // Any network or parse exception leaves pass false, which makes the attempt a failure.
            String cfg = internetService.linkServerConfig(context, "settings/setting.json", position);
            Gson gson = new Gson();
            settings = gson.fromJson(cfg, GSonSetting.class);
            if ((settings != null) && (settings.ok > 0)) {
                pass = true;
                // Only the first successful position is recorded. A later success leaves
                // selectedIndex as it is.
                if (fragment.selectedIndex < 0) {
                    fragment.selectedIndex = position;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Serializes the check and set of AppConfig when more than one instance runs, so
        // initialization and the launch happen once.
        synchronized (InitialActivity.class) {
            if (pass) {
                // A later success finds initialized already true and changes nothing but the
                // failCount check.
                if (!AppConfig.initialized) {
                    AppConfig.initialized = true;
                    AppConfig.settings = settings;
                    AppConfig.downloadId = fragment.selectedIndex;
                    // Get preferences
                    PrefsHelper.getInstance(context);
                    // Get local tools instance
                    CustomTools customTools = CustomTools.getInstance();
                    // Apply the server's unlock setting
                    if (AppConfig.settings.ioUnlock > 0) {
                        // If the server enables unlocking and the user isn't already unlocked,
                        // UnlockTask runs on its own thread. An already unlocked user gets
                        // resetLevels.
                        if (!PrefsHelper.prefs.getBoolean("is_unlocked_all", false)) {
                            UnlockTask unlockTask = new UnlockTask(customTools, context);
                            ExecutorService unlockExecutor = Executors.newSingleThreadExecutor();
                            unlockExecutor.execute(unlockTask);
                            // shutdown lets the submitted task finish and then ends the executor's
                            // thread.
                            unlockExecutor.shutdown();
                        } else {
                            customTools.resetLevels();
                        }
                    } else {
                        // When the server disables unlocking, a previously unlocked user still
                        // gets resetLevels.
                        if (PrefsHelper.prefs.getBoolean("is_unlocked_all", false)) {
                            customTools.resetLevels();
                        }
                    }
                    // Launched through the handler. NEW_TASK is needed because context may not be
                    // an activity, and CLEAR_TASK drops the initial screen.
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, TabsMain.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            ContextCompat.startActivity(context, intent, null);
                        }
                    });
                }
            } else {
                AppConfig.failCount++;
            }
            // With failCount at 2 or more, an empty GSonSetting becomes the settings and TabsMain
            // starts. For example, two failed positions trigger this on the second failure.
            if (AppConfig.failCount >= 2) {
                AppConfig.settings = new GSonSetting();
                Intent intent = new Intent(context, TabsMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ContextCompat.startActivity(context, intent, null);
            }
        }
    }

}
