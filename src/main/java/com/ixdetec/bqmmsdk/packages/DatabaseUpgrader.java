/*
 * Upgrades the emoji database schema to version 5 by running each EmojiDatabase migration whose
 * target version is above the stored version, in ascending order.
 */
package com.ixdetec.bqmmsdk.packages;

import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.baseframe.db.DbHelper;

final class DatabaseUpgrader implements DbHelper.UpgradeListener {
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are independent ifs, not else-if, so steps accumulate: upgrading from version
        // 2 runs the steps for 3, 4 and 5.
        if (oldVersion < 2) {
            EmojiDatabase.migrateEmojiColumns(db);
        }

        if (oldVersion < 3) {
            EmojiDatabase.migratePreload(db);
        }

        if (oldVersion < 4) {
            EmojiDatabase.migrateAuthorColumns(db);
        }

        if (oldVersion < 5) {
            EmojiDatabase.migrateOpenId(db);
        }
    }
}
