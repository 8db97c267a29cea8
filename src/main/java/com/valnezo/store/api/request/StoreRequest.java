/*
 * Sends a form post to the store's server on a worker thread and reads the JSON answer. Whatever
 * happens, it reports exactly one outcome to the callback, on the main thread. The form always
 * begins with the app id, and the caller's form text, which starts with "&" or is empty, is
 * appended after it.
 */
package com.valnezo.store.api.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdetec.bqmmsdk.utils.PackageSettings;
import com.ixdetec.bqmmsdk.utils.TaskExecutor;
import com.valnezo.store.api.ResponseCallback;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A form post to the store's server, whose address is the "server" setting (PackageSettings). It
 * answers {"result": 1, "msg", "data": {"timestamp", key: ...}}; data[key] is read as the type.
 */
abstract class StoreRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    void post(String path, String form, String key, Type type, ResponseCallback callback) {
        TaskExecutor.execute(() -> {
            // Stays -1 when the request fails before any HTTP status is read, so onFailure gets
            // -1.
            int code = -1;
            String msg;
            try {
                PackageSettings settings = PackageSettings.getInstance();
                HttpURLConnection connection = (HttpURLConnection) new URL(settings.getServerUrl() + path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("app_id=" + URLEncoder.encode(settings.getAppId(), "UTF-8") + form).getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                // Error statuses keep their body on the error stream, so the server's msg can
                // still be read.
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    JsonObject body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    msg = body.get("msg").getAsString();
                    // On HTTP 200 the status is replaced by the server's result code. HTTP 200
                    // with result 0 ends as onFailure(0, msg), and HTTP 500 as onFailure(500,
                    // msg).
                    if (code == 200) {
                        code = body.get("result").getAsInt();
                    }
                    // Only a 200 whose result is 1 succeeds. A missing key or timestamp throws and
                    // becomes a failure.
                    if (code == 1) {
                        JsonObject data = body.getAsJsonObject("data");
                        Object value = new Gson().fromJson(data.get(key), type);
                        long timestamp = data.get("timestamp").getAsLong();
                        MAIN.post(() -> callback.onSuccess(value, timestamp));
                        // Returning here skips the failure report below, so the callback gets only
                        // one answer.
                        return;
                    }
                }
            } catch (Exception e) {
                // A status already read is kept, so a 500 with a body that can't be parsed reports
                // 500 with the exception text.
                msg = e.toString();
            }
            // Copied into effectively final locals so the posted lambda can use them.
            int status = code;
            String message = msg;
            MAIN.post(() -> callback.onFailure(status, message));
        });
    }
}
