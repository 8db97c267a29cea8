package com.zenroro.club.sv.util;

import android.content.Context;

import java.io.File;

/**
 * The file a camera app writes a taken picture into. Each manager names one file, so the path
 * handed to the camera and the path read back afterwards are the same. The directory is
 * "capture" under the app's external cache (the internal cache when there is none); the app's
 * FileProvider shares both (res/xml/file_paths.xml).
 */
public class CaptureFileManager {
    private final File file;

    public CaptureFileManager(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "capture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }
}
