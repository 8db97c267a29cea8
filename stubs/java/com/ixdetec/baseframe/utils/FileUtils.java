/* Stand-in for the emoji SDK base frame's file helper (not served): deletes a file under the app's cache folder. */
package com.ixdetec.baseframe.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static boolean deleteCacheFile(Context context, String relativePath) {
        return new File(context.getCacheDir(), relativePath).delete();
    }
}
