package com.ixdetec.bqmmsdk.packages.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.baseframe.db.table.TableUtils;

/**
 * Adds columns to a class's table during an upgrade; a column the table has, or a table not made
 * yet (it is made with every column on first use), is left alone.
 */
public class TableUpgrader {
    public static void addColumns(SQLiteDatabase db, Class<?> type, String[] columns) {
        for (String column : columns) {
            addColumn(db, type, column);
        }
    }

    public static void addColumn(SQLiteDatabase db, Class<?> type, String column) {
        String table = TableUtils.getTableName(type);
        boolean tableExists = false;
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                tableExists = true;
                if (column.equals(c.getString(c.getColumnIndex("name")))) {
                    return;
                }
            }
        }
        if (tableExists) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
        }
    }
}
