package com.ixdetec.bqmmsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.cache.ResourceCache;
import com.ixdetec.bqmmsdk.packages.EmojiDatabase;
import com.ixdetec.bqmmsdk.packages.EmojiManager;
import com.valnezo.sdk.visible.DTOutcomeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a picture (an address or a file path) into an ImageView off the main thread. Pictures from
 * an address are downloaded once into the cache folder "bqmm_images" and recorded (ImageRecord).
 */
public class ImageLoader {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    private final ImageView view;
    private Drawable error;
    private DTOutcomeListener listener;

    private ImageLoader(ImageView view) {
        this.view = view;
    }

    public static ImageLoader with(ImageView view) {
        return new ImageLoader(view);
    }

    public ImageLoader error(Drawable drawable) {
        error = drawable;
        return this;
    }

    public ImageLoader listener(DTOutcomeListener listener) {
        this.listener = listener;
        return this;
    }

    /** A later load into the same view wins over one still running. */
    public void load(Object source) {
        String src = source == null ? "" : source.toString();
        synchronized (pending) {
            pending.put(view, src);
        }
        TaskExecutor.execute(() -> {
            Bitmap bitmap = bitmap(src);
            MAIN.post(() -> {
                synchronized (pending) {
                    if (!src.equals(pending.get(view))) {
                        return;
                    }
                    pending.remove(view);
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable(error);
                }
                if (listener != null) {
                    if (bitmap != null) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(-1, "no image at " + src);
                    }
                }
            });
        });
    }

    /** The picture decoded, or null; call it off the main thread. */
    public static Bitmap bitmap(String src) {
        if (src == null || src.isEmpty()) {
            return null;
        }
        Bitmap bitmap = ResourceCache.getInstance().get(src);
        if (bitmap == null) {
            try {
                File file = src.startsWith("http") ? file(src) : new File(src);
                bitmap = BitmapFactory.decodeFile(file.getPath());
            } catch (IOException e) {
                return null;
            }
            if (bitmap != null) {
                ResourceCache.getInstance().put(src, bitmap);
            }
        }
        return bitmap;
    }

    /** The cache file of an address, downloaded when no record of it points at a file. */
    public static File file(String url) throws IOException {
        EmojiDatabase database = EmojiDatabase.getInstance();
        List<ImageRecord> records = database.findImageRecords(url.hashCode());
        for (ImageRecord record : records) {
            if (url.equals(record.getUrl()) && new File(record.getPath()).isFile()) {
                return new File(record.getPath());
            }
        }
        File dir = new File(EmojiManager.getInstance().getContext().getCacheDir(), "bqmm_images");
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + System.nanoTime());
        download(url, file);
        database.saveImageRecord(new ImageRecord(url, file.getPath()));
        return file;
    }

    /**
     * Writes what the address serves into target, making its folder; target is left as it was when
     * the download fails.
     */
    public static void download(String url, File target) throws IOException {
        byte[] bytes = fetch(url);
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
        }
    }

    /** The bytes the address serves; anything but 200 is an error. */
    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
