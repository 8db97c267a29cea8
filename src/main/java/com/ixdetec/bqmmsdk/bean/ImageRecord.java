package com.ixdetec.bqmmsdk.bean;

/**
 * A downloaded image: the hash of its address, the address and the cache file that holds it.
 */
public class ImageRecord {
    private int id;
    private int urlHash;
    private String url;
    private String path;

    public ImageRecord() {
    }

    public ImageRecord(String url, String path) {
        this.urlHash = url.hashCode();
        this.url = url;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUrlHash() {
        return urlHash;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
