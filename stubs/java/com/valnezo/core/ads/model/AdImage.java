/* Stand-in for the emoji SDK's ad image (not served): a plain holder. */
package com.valnezo.core.ads.model;

public class AdImage {
    public String url;
    public int width;
    public int height;
}
