/* Stand-in for the Umeng analytics SDK: the served 9.5.6 classes carry no stack map frames and fail the JVM verifier, so they cannot load here. Nothing is collected or sent. */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
