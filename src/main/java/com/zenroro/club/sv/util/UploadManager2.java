package com.zenroro.club.sv.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenroro.club.sv.common.utils.LogUtil2;
import com.qiniu.android.collect.Config;
import com.qiniu.android.http.Client;
import com.qiniu.android.http.CompletionHandler;
import com.qiniu.android.http.CountingRequestBody;
import com.qiniu.android.http.ProgressHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpToken;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 上传文件到应用服务器（multipart 表单：参数 + 文件字段），经七牛 SDK 的 http 客户端发送。
 * 全应用共用一个实例，同一时间只有一个 UploadListener，回调都在主线程：
 * onUploadProgress 已发送的字节数，成功（200）时 onUploadStatus 状态码，最后 onUploadResult
 * 状态码和服务器返回的内容（失败时为错误信息）。
 */
public class UploadManager2 {
    public static final String DEFAULT_MIME = "application/octet-stream";

    public interface UploadListener {
        void onUploadResult(int statusCode, String response);

        void onUploadStatus(int statusCode);

        void onUploadProgress(int bytesWritten);
    }

    private static UploadManager2 instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Client client;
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
        if (data == null) {
            fail("no data");
            return;
        }
        start(RequestBody.create(MediaType.parse(mimeOrDefault(mime)), data), fileName, field, url, params, delayMs);
    }

    public void upload(File file, String fileName, String field, String url, Map<String, String> params,
                       String mime, int delayMs) {
        if (file == null || !file.isFile()) {
            fail("no file: " + file);
            return;
        }
        start(RequestBody.create(MediaType.parse(mimeOrDefault(mime)), file), fileName, field, url, params, delayMs);
    }

    private static String mimeOrDefault(String mime) {
        return mime == null || mime.isEmpty() ? DEFAULT_MIME : mime;
    }

    private void start(final RequestBody file, final String fileName, final String field, final String url,
                       final Map<String, String> params, int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(file, fileName, field, url, params);
            }
        }, Math.max(0, delayMs));
    }

    private void send(RequestBody file, String fileName, String field, String url, Map<String, String> params) {
        final UploadListener listener = uploadListener;
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        form.addFormDataPart(field, fileName, file);
        RequestBody body = new CountingRequestBody(form.build(), new ProgressHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (listener != null) {
                    listener.onUploadProgress(bytesWritten);
                }
            }
        }, null);
        Request.Builder request;
        try {
            request = new Request.Builder().url(url).post(body);
        } catch (RuntimeException e) {
            fail("bad url: " + url);
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        elapsedTime = 0;
        getClient().asyncSend(request, null, UpToken.NULL, new CompletionHandler() {
            @Override
            public void complete(ResponseInfo info, JSONObject response) {
                elapsedTime = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                String content = response != null ? response.toString() : info.error;
                LogUtil2.getInstance().debug("UploadManager2", "upload " + info.statusCode + " in " + elapsedTime + "ms: " + content);
                if (listener == null) {
                    return;
                }
                if (info.statusCode == 200) {
                    listener.onUploadStatus(info.statusCode);
                }
                listener.onUploadResult(info.statusCode, content);
            }
        });
    }

    private synchronized Client getClient() {
        if (client == null) {
            // 上传到自己的服务器，不记录、不上报七牛的上传统计
            Config.isRecord = false;
            Config.isUpload = false;
            client = new Client();
        }
        return client;
    }

    private void fail(final String error) {
        final UploadListener listener = uploadListener;
        LogUtil2.getInstance().error("UploadManager2", error);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUploadResult(ResponseInfo.InvalidArgument, error);
                }
            }
        });
    }
}
