/* Stand-in for the emoji SDK base frame's SQL helper (not served): a value made safe to quote in SQL. */
package com.ixdetec.baseframe.utils;

public class SqlUtils {
    public static String escape(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
}
