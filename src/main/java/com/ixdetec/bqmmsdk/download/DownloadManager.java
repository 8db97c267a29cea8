/*
 * startDownload registers a task under the package guid and asks the store for the package detail.
 * On success, the first parsed package goes to a background thread that fetches each emoji's
 * picture and thumbnail into the cache, replaces their addresses with file paths, and saves the
 * package. Every state change goes through update, which posts to the main thread, records the
 * state and progress, frees the guid once the task ends, and tells each listener. running and
 * listeners have no lock; update changes them only on the main thread.
 */
package com.ixdetec.bqmmsdk.download;

import android.os.Handler;
import android.os.Looper;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.packages.EmojiDatabase;
import com.ixdetec.bqmmsdk.packages.EmojiManager;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmsdk.utils.PackageParser;
import com.ixdetec.bqmmsdk.utils.TaskExecutor;
import com.valnezo.store.api.ResponseCallback;
import com.valnezo.store.api.request.PackageDetailRequest;
import com.valnezo.store.api.model.PackageDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads packages: their detail from the store, then each emoji's images into the cache. A
 * finished package is saved in the emoji database with its files, and announced with the
 * "packagechange_action_add" broadcast that PackageManager2 receives.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Maps a guid to its task from startDownload until update reports DONE or FAIL; while the
     * entry is there, a second start is ignored.
     */
    private final Map<String, DownloadTask> running = new HashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** A package already downloading is not started twice. */
    public void startDownload(EmojiPackage pack) {
        if (running.containsKey(pack.getGuid())) {
            return;
        }
        DownloadTask task = new DownloadTask(pack);
        // Registered before the request, so a second start during the detail request is ignored as
        // well.
        running.put(pack.getGuid(), task);
        new PackageDetailRequest().request(pack.getGuid(), new ResponseCallback() {
            @Override
            public void onSuccess(Object obj, long timestamp) {
                // An empty result fails the task at once; otherwise only the first parsed package
                // is downloaded.
                List<EmojiPackage> details = PackageParser.parsePackages(EmojiManager.getInstance().getContext(),
                        (List<PackageDetail>) obj, false);
                if (details.isEmpty()) {
                    update(task, DownloadTask.State.FAIL, 0, 0);
                } else {
                    // The image fetches block on network I/O, so they run on the TaskExecutor.
                    TaskExecutor.execute(() -> download(task, details.get(0)));
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                update(task, DownloadTask.State.FAIL, 0, 0);
            }
        });
    }

    private void download(DownloadTask task, EmojiPackage pack) {
        List<Emoji> emojis = pack.getEmojis();
        // Two files per emoji: 12 emojis give a total of 24, and done rises by one after each
        // file.
        long total = emojis.size() * 2L;
        long done = 0;
        try {
            for (Emoji emoji : emojis) {
                // The address is replaced by the cache file's path, so the saved emoji points at
                // the local file; ImageLoader.file reuses a file it already has a record of.
                emoji.setMainImage(ImageLoader.file(emoji.getMainImage()).getPath());
                update(task, DownloadTask.State.DOWNLOADING, ++done, total);
                emoji.setThumbail(ImageLoader.file(emoji.getThumbail()).getPath());
                update(task, DownloadTask.State.DOWNLOADING, ++done, total);
            }
            // Saved only after every image is in. Any exception skips the save and reports FAIL
            // with the count of files done so far.
            EmojiDatabase.getInstance().savePackageWithEmojis(pack);
        } catch (Exception e) {
            update(task, DownloadTask.State.FAIL, done, total);
            return;
        }
        update(task, DownloadTask.State.DONE, done, total);
        // The add broadcast is sent only after a successful save, on the main thread.
        MAIN.post(() -> EmojiManager.getInstance().sendPackageChangeBroadcast("packagechange_action_add", pack));
    }

    private void update(DownloadTask task, DownloadTask.State state, long done, long total) {
        // Updates posted from one thread run in order, so listeners see each progress step in turn
        // and the final state last.
        MAIN.post(() -> {
            task.state = state;
            task.setProgress(done, total);
            // Only a final state frees the guid, so the same package can be started again after it
            // ends.
            if (state != DownloadTask.State.DOWNLOADING) {
                running.remove(task.getEmojiPackage().getGuid());
            }
            // Iterates over a copy so a listener can remove itself, or add another, inside
            // onStateChanged without a ConcurrentModificationException.
            for (DownloadListener listener : new ArrayList<>(listeners)) {
                listener.onStateChanged(task);
            }
        });
    }
}
