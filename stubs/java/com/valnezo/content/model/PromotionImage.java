/* Stand-in for the emoji SDK's promotion image (not served): a plain holder. */
package com.valnezo.content.model;

public class PromotionImage {
    public String imageUrl;
}
