/*
 * Fixed Chinese texts in Text: four download states, and notices for blocked downloads and a
 * missing network.
 */
package com.ixdetec.bqmmsdk.resourceutil;

/**
 * The texts of the store's views.
 */
public class ResourceStrings {
    public static class Text {
        public static final String DOWNLOAD = "下载";
        public static final String DOWNLOADING = "下载中";
        public static final String DOWNLOADED = "已下载";
        public static final String DOWNLOAD_FINISHED = "下载完成";
        public static final String DOWNLOAD_BLOCKED = "暂不能下载表情";
        public static final String NETWORK_UNAVAILABLE = "网络不可用";
    }
}
