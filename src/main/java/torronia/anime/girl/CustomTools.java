package torronia.anime.girl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import app.wallpaper.core.data.config.AppConfig;
import app.wallpaper.core.data.settings.PrefsHelper;
import app.wallpaper.core.data.db.AppDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

import torronia.anime.girl.activity.SearchActivity;
import torronia.anime.girl.gson.GSonAnime;

public class CustomTools {
    public static CustomTools instance = null;

    /**
     * Copies the bundled maanime.db asset into the app database path. The prefs flag skips later
     * runs unless cloudMode forces another copy.
     */
    public void initDatabase(Context context, boolean calledByWeb, boolean cloudMode) {
        PrefsHelper.getInstance(context);
        try {
            if (PrefsHelper.prefs.getBoolean("is_initial_database", false) && !cloudMode) {
                return;
            }

            InputStream my_input = context.getAssets().open("maanime.db");
            File dbFile = context.getDatabasePath("maanime.db");
            File file = new File(dbFile.getParent());
            if (!file.exists()) {
                file.mkdirs();
            }
            // createNewFile keeps an existing file, but FileOutputStream truncates it, so the copy
            // replaces the old content.
            dbFile.createNewFile();
            FileOutputStream my_output = new FileOutputStream(dbFile);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = my_input.read(buffer)) != -1) {
                my_output.write(buffer, 0, length);
            }
            // The flag is set before the streams close. If closing throws, the catch clears the
            // flag again.
            PrefsHelper.prefs.edit().putBoolean("is_initial_database", true).apply();
            my_input.close();
            my_output.close();
        } catch (Exception e) {
            // Clearing the flag makes the next call retry. With calledByWeb it retries once at
            // once, passing false so the recursion stops after one level.
            PrefsHelper.prefs.edit().putBoolean("is_initial_database", false).apply();
            if (calledByWeb) {
                initDatabase(context, false, cloudMode);
            }
            e.printStackTrace();
        }
    }

    /**
     * Fetches a page of entries from the server and inserts each into the local database. Errors
     * are printed and swallowed, and rows inserted before the error stay.
     */
    public void fetchAnimes(Context con, String sortBy, String category, int beginIndex, String tag) {
        JSONObject json;
        try {
            String response;
            AppDatabase db = AppDatabase.getInstance(con);
            int size = db.countAnimes();
            // newestID carries the local row count. With 500 rows the path ends in
            // "&newestID=500".
            String path = "settings/synchro_star.php?sortBy=" + sortBy + "&category=" + category +
                    "&beginIndex=" + beginIndex + "&levelPicsSketchy=" + AppConfig.settings.levelPicsSketchy +
                    "&levelPicsSfw=" + AppConfig.settings.levelPicsSfw + "&getWhs2afavoritesSize=108&newestID=" + size;
            try {
                response = InternetService.getInstance().linkServerConfig(con, path, AppConfig.downloadId);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            // A null response, after a failed call, leaves the database untouched.
            if (response != null) {
                json = new JSONObject(response);
                if (json.getString("ok").equals("1")) {
                    JSONArray array = new JSONObject(response).getJSONArray("wallP");
                    GSonAnime gson;
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject o = array.getJSONObject(j);
                        gson = new GSonAnime();
                        // Each element needs whs2aname and whs2arate. A missing field throws and
                        // ends the loop, keeping earlier inserts.
                        gson.whs2aname = o.getString("whs2aname");
                        gson.whs2arate = o.getInt("whs2arate");
                        db.insertAnime(gson);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries filter on permit between levelPicsSketchy and levelPicsSfw, so these defaults give
     * the range -3 to 2.
     */
    public void resetLevels() {
        AppConfig.settings.levelCategory = 2;
        AppConfig.settings.levelPicsSfw = 2;
        AppConfig.settings.levelPicsSketchy = -3;
        AppConfig.settings.levelADBn = 2;
    }

    /**
     * Created once on first call and shared afterwards.
     */
    public static CustomTools getInstance() {
        if (instance == null) {
            synchronized (CustomTools.class) {
                if (instance == null) {
                    instance = new CustomTools();
                }
            }
        }
        return instance;
    }

    /**
     * Line breaks are dropped, not replaced: "a\nb" gives "ab". A read error returns null. The
     * stream is left open for the caller.
     */
    public static String convertInputStream2String(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The server response is ignored, and errors are only printed.
     */
    public void addStar(Context c, String name) {
        try {
            String path = "settings/add_star.php?name=" + name;
            InternetService.getInstance().linkServerConfig(c, path, AppConfig.downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSearchDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_search_dialog, null);
        final TextInputEditText search_text = view.findViewById(R.id.search_text);
        builder.setView(view).setPositiveButton("Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A null text field closes the dialog without a message.
                if (search_text.getText() != null) {
                    String inputValue = search_text.getText().toString().trim();
                    if (inputValue.length() > 0) {
                        // Splits on a single space or comma. Runs of separators give empty parts,
                        // which the length check below drops.
                        String[] parts = inputValue.split(" |,");
                        String keywordsSql = "";
                        for (int i = 0; i < parts.length; i++) {
                            String part = parts[i];
                            // Parts of one character are ignored. For example, "a cat,dog" gives
                            // (shown LIKE '%cat%' OR shown LIKE '%dog%'.
                            if (part.length() > 1) {
                                // quotes are doubled so a keyword cannot end the SQL string literal
                                keywordsSql = new StringBuilder().append(keywordsSql).append(keywordsSql.length() == 0 ? "(shown LIKE '%" : " OR shown LIKE '%").append(part.replace("'", "''")).append("%'").toString();
                            }
                        }
                        // Still empty when every part had one character, so the input is rejected.
                        if (keywordsSql.length() <= 1) {
                            Toast.makeText(context, R.string.tos_wrong_input, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Closes the parenthesis opened before the first keyword.
                        keywordsSql = keywordsSql + ")";
                        AppDatabase db = AppDatabase.getInstance(context);
                        int size = 0;
                        try {
                            // The count runs under the AppDatabase class lock, so it waits for any
                            // other code that holds that lock.
                            synchronized (AppDatabase.class) {
                                // With the default levels this reads "permit BETWEEN -3 AND 2".
                                String query = "SELECT COUNT(DISTINCT name) FROM anime WHERE " + keywordsSql
                                        + " AND permit BETWEEN " + AppConfig.settings.levelPicsSketchy
                                        + " AND " + AppConfig.settings.levelPicsSfw + ";";
                                Cursor cursor = db.db.rawQuery(query, null);
                                if (cursor.moveToNext()) {
                                    size = cursor.getInt(0);
                                } else {
                                    size = 0;
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            // A failed query leaves size at 0, which leads to the no-result toast.
                            e.printStackTrace();
                        }
                        if (size > 0) {
                            Intent intent = new Intent(context, SearchActivity.class);
                            intent.putExtra("keywordsSql", keywordsSql);
                            intent.putExtra("searchResultSize", size);
                            ContextCompat.startActivity(context, intent, null);
                            return;
                        }
                        Toast.makeText(context, R.string.tos_search_no_result, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, R.string.tos_wrong_input, Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            // Only dismisses the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }
}
