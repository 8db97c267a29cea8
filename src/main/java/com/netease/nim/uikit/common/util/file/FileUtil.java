/*
 * Turns a byte count into a short size text, using the largest unit among B, KB, MB and GB whose
 * threshold the size reaches.
 */
package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

public class FileUtil {
    /** 512 -> "512B", 2048 -> "2.00KB", 3145728 -> "3.00MB" */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US keeps the decimal separator a dot whatever the device locale; 1536 -> 1536
            // / 1024f = 1.5 -> "1.50KB".
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
