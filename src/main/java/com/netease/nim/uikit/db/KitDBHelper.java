/*
 * SQLite key/value store held in one table, kit_cache, whose key column is the primary key. put
 * overwrites any row with the same key, and get returns the stored value or null. The two delete
 * methods remove the rows with an official prefix or all rows. deleteAll also closes the helper; a
 * later getWritableDatabase or getReadableDatabase call opens the database again.
 */
package com.netease.nim.uikit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The kit's local database: values the kit caches per user (key, value). Logout empties it.
 */
public class KitDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "nim_kit.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "kit_cache";

    public KitDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and creates it again empty, so every cached value is
        // lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE turns a second put of the same key into an overwrite instead of a
        // constraint failure.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String get(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            // Because key is the primary key, at most one row can match. An absent key returns
            // null, and the finally block closes the cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the cached official messages (keys "official..."). */
    public void deleteOfficialAll() {
        // The bound pattern matches every key starting with official. SQLite's LIKE ignores case
        // for ASCII, so a key such as OFFICIAL_x is deleted too.
        getWritableDatabase().delete(TABLE, "key LIKE ?", new String[]{"official%"});
    }

    /** Deletes every cached row. */
    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
        close();
    }
}
