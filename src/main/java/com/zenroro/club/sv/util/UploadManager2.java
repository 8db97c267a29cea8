package com.zenroro.club.sv.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.utils.LogUtil2;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 上传文件到应用服务器（multipart 表单：参数 + 文件字段），经应用的 http 客户端（HttpRequestHelper.client）发送。
 * 全应用共用一个实例；上传前设置的 UploadListener 随这次上传带走，实例不再持有它。回调都在主线程：
 * onUploadProgress 已发送的字节数，成功（200）时 onUploadStatus 状态码，最后 onUploadResult
 * 状态码和服务器返回的内容（失败时为错误信息）。
 */
public class UploadManager2 {
    public static final String DEFAULT_MIME = "application/octet-stream";
    /** The status passed to onUploadResult when nothing could be sent (no data, no file, a bad URL). */
    private static final int INVALID_ARGUMENT = -4;

    public interface UploadListener {
        void onUploadResult(int statusCode, String response);

        void onUploadStatus(int statusCode);

        void onUploadProgress(int bytesWritten);
    }

    private static UploadManager2 instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UploadListener uploadListener;
    private long startTime;
    private long elapsedTime;

    private UploadManager2() {
    }

    public static synchronized UploadManager2 getInstance() {
        if (instance == null) {
            instance = new UploadManager2();
        }
        return instance;
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    /**
     * 最近一次上传用的毫秒数（进行中时为已用时间）
     */
    public long getElapsedTime() {
        if (startTime != 0 && elapsedTime == 0) {
            return SystemClock.elapsedRealtime() - startTime;
        }
        return elapsedTime;
    }

    public void upload(byte[] data, String fileName, String field, String url, Map<String, String> params) {
        upload(data, fileName, field, url, params, DEFAULT_MIME, 0);
    }

    public void upload(byte[] data, String fileName, String field, String url, Map<String, String> params,
                       String mime, int delayMs) {
        UploadListener listener = takeListener();
        if (data == null) {
            fail(listener, "no data");
            return;
        }
        start(listener, new ByteArrayInputStream(data), fileName, field, url, params, mime, delayMs);
    }

    public void upload(File file, String fileName, String field, String url, Map<String, String> params,
                       String mime, int delayMs) {
        UploadListener listener = takeListener();
        try {
            start(listener, new FileInputStream(file), fileName, field, url, params, mime, delayMs);
        } catch (FileNotFoundException | NullPointerException e) {
            fail(listener, "no file: " + file);
        }
    }

    private UploadListener takeListener() {
        UploadListener listener = uploadListener;
        uploadListener = null;
        return listener;
    }

    private void start(final UploadListener listener, final InputStream file, final String fileName, final String field, final String url,
                       final Map<String, String> params, final String mime, int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(listener, file, fileName, field, url, params, mime == null || mime.isEmpty() ? DEFAULT_MIME : mime);
            }
        }, Math.max(0, delayMs));
    }

    private void send(final UploadListener listener, InputStream file, String fileName, String field, String url, Map<String, String> params, String mime) {
        RequestParams form = new RequestParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.put(entry.getKey(), entry.getValue());
                }
            }
        }
        form.put(field, file, fileName, mime);
        startTime = SystemClock.elapsedRealtime();
        elapsedTime = 0;
        try {
            HttpRequestHelper.client.post(url, form, new AsyncHttpResponseHandler() {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    if (listener != null) {
                        listener.onUploadProgress((int) bytesWritten);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    String content = body == null ? "" : new String(body, StandardCharsets.UTF_8);
                    finished(listener, statusCode, content);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                    String content = body != null ? new String(body, StandardCharsets.UTF_8) : String.valueOf(error);
                    finished(listener, statusCode, content);
                }
            });
        } catch (RuntimeException e) {
            fail(listener, "bad url: " + url);
        }
    }

    private void finished(UploadListener listener, int statusCode, String content) {
        elapsedTime = Math.max(1, SystemClock.elapsedRealtime() - startTime);
        LogUtil2.getInstance().debug("UploadManager2", "upload " + statusCode + " in " + elapsedTime + "ms: " + content);
        if (listener == null) {
            return;
        }
        if (statusCode == 200) {
            listener.onUploadStatus(statusCode);
        }
        listener.onUploadResult(statusCode, content);
    }

    private void fail(final UploadListener listener, final String error) {
        LogUtil2.getInstance().error("UploadManager2", error);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUploadResult(INVALID_ARGUMENT, error);
                }
            }
        });
    }
}
