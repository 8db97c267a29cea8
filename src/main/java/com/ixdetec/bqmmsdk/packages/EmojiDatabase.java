/*
 * Singleton data-access layer over DbHelper for emoji packages, emojis, web gif records, image
 * records and queued analytics events. The static migrate methods run inside DatabaseUpgrader,
 * which initDatabase registers with schema version 5. The constructor reads EmojiManager's
 * context, which initWithPackage sets before the database is opened. saveEmoji, savePackage and
 * saveWebGif look up rows by key and either update them under the found id or insert a new row;
 * saveImageRecord instead replaces rows that have the same urlHash. Every string placed into a
 * where clause goes through SqlUtils.escape inside single quotes.
 */
package com.ixdetec.bqmmsdk.packages;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixdetec.baseframe.db.DbHelper;
import com.ixdetec.baseframe.db.table.TableUtils;
import com.ixdetec.baseframe.utils.SqlUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.packages.storage.TableUpgrader;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.util.ArrayList;
import java.util.List;

public class EmojiDatabase {
    /**
     * Opened once, when the singleton is built.
     */
    private DbHelper dbHelper;

    private static EmojiDatabase instance;

    private EmojiDatabase() {
        dbHelper = DbHelper.create(EmojiManager.getInstance().getContext());
    }

    /**
     * Version 2 step: adds four package columns and one emoji column, then backfills the new flags
     * as the inverse of the default markers. A marker of '1' becomes 0 and '0' becomes 1; rows
     * with any other marker keep whatever addColumn left.
     */
    static void migrateEmojiColumns(SQLiteDatabase db) {
        String[] columns = new String[] {"tab_type", "promotion", "is_emoji", "recommend_pic"};
        TableUpgrader.addColumns(db, EmojiPackage.class, columns);

        TableUpgrader.addColumn(db, Emoji.class, "isEmoji");

        String packageQuery0 = "UPDATE " + TableUtils.getTableName(EmojiPackage.class) + " SET is_emoji= 0 WHERE isDefaultPackage = '1'";
        String packageQuery1 = "UPDATE " + TableUtils.getTableName(EmojiPackage.class) + " SET is_emoji= 1 WHERE isDefaultPackage = '0'";
        db.execSQL(packageQuery0);
        db.execSQL(packageQuery1);

        String emojiQuery0 = "UPDATE " + TableUtils.getTableName(Emoji.class) + " SET isEmoji= 0 WHERE isDefaultEmoji = '1'";
        String emojiQuery1 = "UPDATE " + TableUtils.getTableName(Emoji.class) + " SET isEmoji= 1 WHERE isDefaultEmoji = '0'";
        db.execSQL(emojiQuery0);
        db.execSQL(emojiQuery1);
    }

    /**
     * Version 3 step; the next two methods are the version 4 and 5 steps, matching the thresholds
     * in DatabaseUpgrader.
     */
    static void migratePreload(SQLiteDatabase db) {
        TableUpgrader.addColumn(db, EmojiPackage.class, "preload");
    }

    static void migrateAuthorColumns(SQLiteDatabase db) {
        String[] columns = new String[] {"authorGUID", "authorName", "authorIcon", "authorDescription"};
        TableUpgrader.addColumns(db, EmojiPackage.class, columns);
    }

    static void migrateOpenId(SQLiteDatabase db) {
        TableUpgrader.addColumn(db, BQMMEvent.class, "open_id");
    }

    /**
     * Built lazily under the class lock, so concurrent first calls, such as from the gif cleanup
     * thread, share one instance.
     */
    public static synchronized EmojiDatabase getInstance() {
        return instance == null
            ? instance = new EmojiDatabase()
            : instance;
    }

    /**
     * Deletes every stored web gif and returns the deleted entries.
     */
    public List<WebGifInfo> getAllWebGifs() {
        // Reads every row first, then deletes them one by one; the returned objects survive the
        // delete, so the caller can still remove their cached files.
        List<WebGifInfo> gifs = dbHelper.findAll(WebGifInfo.class);
        for (int i = 0; i < gifs.size(); i++) {
            dbHelper.delete(gifs.get(i));
        }

        return gifs;
    }

    /**
     * Keeps the 100 most recently visited web gifs and returns the deleted ones.
     */
    public List<WebGifInfo> removeOldWebGifs() {
        List<WebGifInfo> gifs = dbHelper.findAllOrderBy(WebGifInfo.class, "lastVisitTime");
        List<WebGifInfo> deletedItems = new ArrayList<>();

        int gifCount = gifs.size();
        // With 130 rows, gifCount - 100 = 30, so entries 0 to 29 of the list ordered by
        // lastVisitTime are deleted and returned; with 100 rows or fewer, nothing is deleted and
        // the list is empty.
        if (gifCount > 100) {
            for (int i = 0; i < gifCount - 100; i++) {
                dbHelper.delete(gifs.get(i));
                deletedItems.add(gifs.get(i));
            }
        }

        return deletedItems;
    }

    /**
     * Removes only the emoji rows; the package row is removed separately by deletePackage.
     */
    public void deleteEmojisByPackage(String packageGuid) {
        packageGuid = SqlUtils.escape(packageGuid);
        String condition = "packageId='" + packageGuid + "'";
        dbHelper.deleteByWhere(Emoji.class, condition);
    }

    public void deletePackage(String packageGuid) {
        packageGuid = SqlUtils.escape(packageGuid);
        String condition = "guid='" + packageGuid + "'";
        dbHelper.deleteByWhere(EmojiPackage.class, condition);
    }

    public List<EmojiPackage> getAllPackages() {
        return dbHelper.findAll(EmojiPackage.class);
    }

    /**
     * The match is exact, not a pattern: the word is compared with the mainImage and thumbail
     * columns.
     */
    public List<Emoji> searchEmojis(String word) {
        String encoded = "'" + SqlUtils.escape(word) + "'";
        String query = "mainImage=" + encoded + " or thumbail=" + encoded;
        return dbHelper.findAllByWhere(Emoji.class, query);
    }

    /**
     * Stored databases older than version 5 are passed to DatabaseUpgrader.onUpgrade.
     */
    public static void initDatabase(Context context) {
        DatabaseUpgrader upgrader = new DatabaseUpgrader();
        DbHelper.init(context, 5, upgrader);
    }

    /**
     * urlHash is an int, so it goes into the where clause without quotes.
     */
    public List<ImageRecord> findImageRecords(int urlHash) {
        return dbHelper.findAllByWhere(ImageRecord.class, "urlHash=" + urlHash);
    }

    public List<Emoji> getEmojisByPackage(String packageId) {
        packageId = SqlUtils.escape(packageId);
        String condition = "packageId='" + packageId + "'";
        return dbHelper.findAllByWhere(Emoji.class, condition);
    }

    /**
     * Each existing row with the same urlHash lends its id to record before record is passed to
     * delete; the record is then saved and still holds the last matched id.
     */
    public void saveImageRecord(ImageRecord record) {
        List<ImageRecord> records = dbHelper.findAllByWhere(ImageRecord.class, "urlHash=" + record.getUrlHash());
        if (records != null && records.size() > 0) {
            for (ImageRecord r : records) {
                record.setId(r.getId());
                dbHelper.delete(record);
            }
        }

        dbHelper.save(record);
    }

    /**
     * Reads the first count events, then removes the same number of rows; reading must come first
     * or the events would be lost, and afterwards the returned list is their only copy.
     */
    public List<BQMMEvent> pollEvents(int count) {
        List<BQMMEvent> events = dbHelper.findTop(BQMMEvent.class, count);
        dbHelper.deleteTop(BQMMEvent.class, count);
        return events;
    }

    public List<EmojiPackage> findPackagesByGuid(String guid) {
        guid = SqlUtils.escape(guid);
        String condition = "guid='" + guid + "'";
        return dbHelper.findAllByWhere(EmojiPackage.class, condition);
    }

    public long countEvents() {
        return dbHelper.count(BQMMEvent.class);
    }

    /**
     * Stamps the visit time that removeOldWebGifs orders by, so saving a gif again refreshes its
     * place in that order. A row matches only when both gifGuid and packageGuid agree, and each
     * match is overwritten with this gif under that row's id.
     */
    public void saveWebGif(WebGifInfo gif) {
        gif.setLastVisitTime(System.currentTimeMillis());
        String gifGuid = SqlUtils.escape(gif.getGifGuid());
        String packageId = SqlUtils.escape(gif.getPackageGuid());

        String condition = "gifGuid='" + gifGuid + "' AND packageGuid='" + packageId + "'";
        List<WebGifInfo> gifs = dbHelper.findAllByWhere(WebGifInfo.class, condition);
        if (gifs != null && gifs.size() > 0) {
            for (int i = 0; i < gifs.size(); i++) {
                WebGifInfo tempGif = gifs.get(i);
                gif.setId(tempGif.getId());
                dbHelper.update(gif);
            }
        } else {
            dbHelper.save(gif);
        }
    }

    /**
     * Matches by guid; each matching row is overwritten with this emoji under its own id, and the
     * emoji ends up holding the last match's id.
     */
    public void saveEmoji(Emoji emoji) {
        String emojiGuid = SqlUtils.escape(emoji.getGuid());
        List<Emoji> exists = dbHelper.findAllByWhere(Emoji.class, "guid='" + emojiGuid + "'");
        if (exists != null && exists.size() > 0) {
            for (int i = 0; i < exists.size(); i++) {
                Emoji tempEmoji = exists.get(i);
                emoji.setId(tempEmoji.getId());
                dbHelper.update(emoji);
            }
        } else {
            dbHelper.save(emoji);
        }
    }

    /** Saves the package, then each of its emojis; getEmojis() must be non-null. */
    public void savePackageWithEmojis(EmojiPackage emojiPackage) {
        savePackage(emojiPackage);
        // Each emoji is matched by its own guid, not by the package.
        for (Emoji emoji : emojiPackage.getEmojis()) {
            saveEmoji(emoji);
        }
    }

    public List<Emoji> findEmojisByCode(String emojiCode) {
        // A null or empty code returns a fresh empty list without querying the database.
        if (TextUtils.isEmpty(emojiCode)) {
            return new ArrayList<>();
        }
        emojiCode = SqlUtils.escape(emojiCode);
        String condition = "emoCode='" + emojiCode + "'";
        return dbHelper.findAllByWhere(Emoji.class, condition);
    }

    /**
     * Only the first row with this guid is updated, taking its id; when there is no match, a new
     * row is inserted.
     */
    public void savePackage(EmojiPackage emojiPackage) {
        String guid = SqlUtils.escape(emojiPackage.getGuid());
        List<EmojiPackage> packages = dbHelper.findAllByWhere(EmojiPackage.class, "guid='" + guid + "'");

        if (packages != null && packages.size() > 0) {
            for (int i = 0; i < 1; i++) {
                EmojiPackage tempPackage = packages.get(i);
                emojiPackage.setId(tempPackage.getId());
                dbHelper.update(emojiPackage);
            }
        } else {
            dbHelper.save(emojiPackage);
        }
    }

    public void saveEvent(BQMMEvent event) {
        dbHelper.save(event);
    }

    public void saveEvents(List<BQMMEvent> events) {
        dbHelper.save(events);
    }
}
