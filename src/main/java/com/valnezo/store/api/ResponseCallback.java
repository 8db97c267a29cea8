package com.valnezo.store.api;

/**
 * The answer of a store request, on the main thread: the data read and the server's timestamp, or
 * the failure (the HTTP status or the server's result code, -1 when nothing came back).
 */
public abstract class ResponseCallback {
    public abstract void onSuccess(Object obj, long timestamp);

    public abstract void onFailure(int statusCode, String msg);
}
