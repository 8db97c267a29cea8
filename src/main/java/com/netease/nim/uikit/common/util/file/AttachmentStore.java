package com.netease.nim.uikit.common.util.file;

import android.text.TextUtils;

import java.io.File;

/** The files of message attachments on the device. */
public class AttachmentStore {
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
