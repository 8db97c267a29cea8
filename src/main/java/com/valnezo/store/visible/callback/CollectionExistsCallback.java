package com.valnezo.store.visible.callback;

/**
 * Whether an item is in the collection, or why that could not be told.
 */
public interface CollectionExistsCallback {
    void onSuccess(boolean exists);

    void onFailure(int code, String message);
}
