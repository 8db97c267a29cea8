package com.valnezo.store.api.model;

import java.util.List;

/**
 * A category of the store ("recommend", "preloads") and its packages.
 */
public class CategoryDetail {
    private String name;
    private List<PackageDetail> packages;

    public String getName() {
        return name;
    }

    public List<PackageDetail> getPackages() {
        return packages;
    }
}
