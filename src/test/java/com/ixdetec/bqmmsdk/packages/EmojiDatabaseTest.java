/*
 * Writes a schema version 1 emoji database file by hand, using the table names the current beans
 * map to. It then starts the emoji store and checks, through the store's API and a second
 * read-only connection, that the old rows survived, the version reads 5, and the columns added
 * since hold the values the upgrade gives them. Last, it saves 102 web GIF records and checks how
 * removeOldWebGifs trims them.
 */
package com.ixdetec.bqmmsdk.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.baseframe.db.table.TableUtils;
import com.ixdetec.bqmmsdk.StoreHarness;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.List;

/**
 * A database of schema version 1 left by an older app is moved to version 5 when the store
 * starts, its packages and emojis kept; web GIF records keep the newest 100.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmojiDatabaseTest {
    /**
     * Table names come from TableUtils, so the hand-made tables are the ones the store opens
     * rather than copies under other names.
     */
    private static final String PACKAGES = TableUtils.getTableName(EmojiPackage.class);
    private static final String EMOJIS = TableUtils.getTableName(Emoji.class);

    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Reads column 0 of the first row. The query must return a row, since getInt on a cursor with
     * none throws; try-with-resources closes the cursor.
     */
    private static int firstInt(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Every record goes under websticker_main_package, the same package folder the chat GIF cache
     * uses in the manager test.
     */
    private static WebGifInfo gif(String id) {
        WebGifInfo gif = new WebGifInfo();
        gif.setGifGuid(id);
        gif.setPackageGuid("websticker_main_package");
        return gif;
    }

    @Test
    public void olderDatabaseUpgradedAndWebGifsTrimmed() throws Exception {
        Application app = AppHarness.startApp();
        File file = app.getDatabasePath("bqmm.db");
        // A freshly started test app may not have its databases folder yet.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE " + PACKAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, name TEXT, recommend_pic TEXT,"
                + " downstate TEXT, downloadpro REAL, isDefaultPackage TEXT)");
        old.execSQL("INSERT INTO " + PACKAGES + " (guid, name, downstate, isDefaultPackage) VALUES ('old_pack', '旧表情', '1', '0')");
        old.execSQL("CREATE TABLE " + EMOJIS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, emoCode TEXT, emoText TEXT,"
                + " thumbail TEXT, mainImage TEXT, packageId TEXT, isDefaultEmoji TEXT)");
        old.execSQL("INSERT INTO " + EMOJIS + " (guid, emoCode, packageId, isDefaultEmoji) VALUES ('old_1', 'old_code', 'old_pack', '1')");
        // The file is marked as version 1 and closed, so the store's own open finds an older
        // version and the file is no longer held here.
        old.setVersion(1);
        old.close();

        StoreHarness.start();
        EmojiDatabase database = EmojiDatabase.getInstance();
        // The old package stays first in the stored and active lists even after the synced bq_base
        // is added, and its emoji is still found by its code.
        assertEquals("old_pack", database.getAllPackages().get(0).getGuid());
        assertEquals("old_pack", database.findEmojisByCode("old_code").get(0).getPackageId());
        assertEquals("old_pack", PackageManager2.getInstance().getActivePackages().get(0).getGuid());
        // A separate read-only connection reads the raw version and columns that the store's API
        // does not expose.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(5, db.getVersion());
        // The upgrade leaves is_emoji at 1 on the old package and isEmoji at 0 on the old emoji.
        assertEquals(1, firstInt(db, "SELECT is_emoji FROM " + PACKAGES + " WHERE guid = 'old_pack'"));
        assertEquals(0, firstInt(db, "SELECT isEmoji FROM " + EMOJIS + " WHERE guid = 'old_1'"));
        // COUNT skips nulls, so 0 means both new columns exist and are null in every package row;
        // a missing column would make the query fail.
        assertEquals(0, firstInt(db, "SELECT COUNT(preload) + COUNT(authorGUID) FROM " + PACKAGES));
        db.close();

        // The 1 ms pause keeps each save's moment apart from the one before it. With 102 saves,
        // trimming to 100 drops 2, and g0, the first one saved, comes back first.
        for (int i = 0; i < 102; i++) {
            database.saveWebGif(gif("g" + i));
            Thread.sleep(1);
        }
        List<WebGifInfo> dropped = database.removeOldWebGifs();
        assertEquals(2, dropped.size());
        assertEquals("g0", dropped.get(0).getGifGuid());
        // g2 survived the trim, so saving it again does not add a 101st record, and the next trim
        // drops nothing.
        database.saveWebGif(gif("g2"));
        assertTrue(database.removeOldWebGifs().isEmpty());
        assertEquals(100, database.getAllWebGifs().size());
        assertTrue(database.getAllWebGifs().isEmpty());
    }
}
