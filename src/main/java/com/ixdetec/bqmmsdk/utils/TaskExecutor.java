package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.packages.EmojiManager;

/**
 * Runs store work (requests, database writes, downloads) on EmojiManager's shared threads.
 */
public class TaskExecutor {
    public static void execute(Runnable task) {
        EmojiManager.getInstance().getExecutor().execute(task);
    }
}
