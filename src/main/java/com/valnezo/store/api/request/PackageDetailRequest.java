package com.valnezo.store.api.request;

import com.google.gson.reflect.TypeToken;
import com.valnezo.store.api.ResponseCallback;
import com.valnezo.store.api.model.PackageDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Asks the store for the details of packages, their guids joined with "$"; the callback gets a
 * List of PackageDetail.
 */
public class PackageDetailRequest extends StoreRequest {
    public void request(String guids, ResponseCallback callback) {
        try {
            post("/bqmm/package/detail", "&guids=" + URLEncoder.encode(guids, "UTF-8"), "packages",
                    new TypeToken<List<PackageDetail>>() {}.getType(), callback);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
