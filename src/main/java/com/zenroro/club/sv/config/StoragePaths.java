/*
 * Fixed file paths under a love_club folder on external storage, with a video subfolder that holds
 * the trimmed and transcoded output files; all are computed once when the class loads.
 */
package com.zenroro.club.sv.config;

import android.os.Environment;

import java.io.File;

// 定义存储路径
public class StoragePaths {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "love_club" + File.separator;
    public static final String VIDEO_DIR = ROOT_DIR + "video" + File.separator;
    public static final String TRIMMED_VIDEO_PATH  =  VIDEO_DIR + "trimmed.mp4";
    public static final String TRANSCODED_VIDEO_PATH  = VIDEO_DIR + "transcoded.mp4";
}
