/* Stand-in for the emoji SDK's list helper (not served): inserts at an index kept within the list. */
package com.valnezo.core.util;

import java.util.List;

public class ListUtils {
    public static <T> void safeInsert(int index, List<T> list, T item) {
        list.add(Math.max(0, Math.min(index, list.size())), item);
    }
}
