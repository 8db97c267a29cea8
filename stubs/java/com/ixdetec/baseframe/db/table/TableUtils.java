/* Stand-in for the emoji SDK base frame's table naming (not served): a class's table is its full name with dots as underscores. */
package com.ixdetec.baseframe.db.table;

public class TableUtils {
    public static String getTableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }
}
