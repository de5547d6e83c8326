/*
 * Wraps one read-write SQLiteDatabase on the app's maanime.db, opened lazily by getInstance, and
 * runs the catalog's count, newest-id, upsert and favorite queries on it. Every query holds the
 * AppDatabase class monitor, the same lock that the static synchronized getInstance takes, so
 * these statements never interleave with each other or with the first open.
 */
package app.wallpaper.core.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import torronia.anime.girl.gson.GSonAnime;

/**
 * The local catalog: the table anime in the maanime.db that CustomTools.initDatabase copies out of
 * the assets.
 */
public class AppDatabase {
    public static AppDatabase instance;
    public SQLiteDatabase db;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase();
            // OPEN_READWRITE without the create flag means the file must already exist. Once
            // instance.db is closed, instance must be set back to null so that the next call opens
            // a new connection.
            instance.db = SQLiteDatabase.openDatabase(context.getDatabasePath("maanime.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return instance;
    }

    public int countAnimes() {
        return queryInt("SELECT COUNT(*) FROM anime;");
    }

    public int getNewestId() {
        // MAX still returns one row on an empty table, so queryInt finds a row here.
        return queryInt("SELECT MAX(id) FROM anime;");
    }

    /**
     * A stored name gets the new rating, and from a full entry (one with a title) also its id,
     * title and permit; an unknown one is inserted as a new entry.
     */
    public void insertAnime(GSonAnime anime) {
        synchronized (AppDatabase.class) {
            // Entries are matched by name, so name is the key, while an update can change the id.
            Cursor cursor = db.rawQuery("SELECT id FROM anime WHERE name=?;", new String[]{anime.whs2aname});
            boolean stored = cursor.moveToNext();
            cursor.close();
            // An empty title marks a rating-only entry: only ratings changes, and id, shown and
            // permit keep their stored values. An unknown name is inserted whatever its title.
            if (stored && !anime.whs2atitle.isEmpty()) {
                db.execSQL("UPDATE anime SET id=?,shown=?,ratings=?,permit=? WHERE name=?;",
                        new Object[]{anime.id, anime.whs2atitle, anime.whs2arate, anime.whs2alocked, anime.whs2aname});
            } else if (stored) {
                db.execSQL("UPDATE anime SET ratings=? WHERE name=?;", new Object[]{anime.whs2arate, anime.whs2aname});
            } else {
                // New rows start with fav as an empty string, which isFavorite reads as not a
                // favorite.
                db.execSQL("INSERT INTO anime (id,name,shown,ratings,permit,fav) VALUES (?,?,?,?,?,'');",
                        new Object[]{anime.id, anime.whs2aname, anime.whs2atitle, anime.whs2arate, anime.whs2alocked});
            }
        }
    }

    public boolean isFavorite(String name) {
        synchronized (AppDatabase.class) {
            // Any non-empty fav counts as a favorite, and a name with no row gives false.
            Cursor cursor = db.rawQuery("SELECT fav FROM anime WHERE name=? AND LENGTH(fav) > 0;", new String[]{name});
            boolean favorite = cursor.moveToNext();
            cursor.close();
            return favorite;
        }
    }

    public int queryInt(String sql) {
        synchronized (AppDatabase.class) {
            Cursor cursor = db.rawQuery(sql, null);
            // No row gives 0. The cursor is closed before the lock is released.
            int value = cursor.moveToNext() ? cursor.getInt(0) : 0;
            cursor.close();
            return value;
        }
    }
}
