package com.ixdetec.bqmmsdk.resourceutil;

/**
 * Sizes of the store's views, set when the store starts.
 */
public class ResourceConfig {
    /** The gap between the keyboard's cells, in pixels. */
    public static int spacing;
}
