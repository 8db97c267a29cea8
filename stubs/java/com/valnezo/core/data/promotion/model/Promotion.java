/* Stand-in for the emoji SDK's promotion (not served): a plain holder. */
package com.valnezo.core.data.promotion.model;

public class Promotion {
    /** The page the promotion goes on, from 1. */
    public int position;
    public String link;
}
