package com.valnezo.store.api.request;

import com.google.gson.reflect.TypeToken;
import com.valnezo.store.api.ResponseCallback;
import com.valnezo.store.api.model.CategoryDetail;

import java.util.List;

/**
 * Asks the store for its categories with their packages; the callback gets a List of CategoryDetail.
 */
public class CategoryDetailRequest extends StoreRequest {
    public void request(ResponseCallback callback) {
        post("/bqmm/category/detail", "", "categories", new TypeToken<List<CategoryDetail>>() {}.getType(), callback);
    }
}
