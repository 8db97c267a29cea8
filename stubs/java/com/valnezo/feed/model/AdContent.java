/* Stand-in for the emoji SDK's campaign content (not served): a plain holder. */
package com.valnezo.feed.model;

public class AdContent {
    public String imageUrl;
    public String link;
}
