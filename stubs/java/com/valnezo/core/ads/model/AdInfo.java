/* Stand-in for the emoji SDK's ad model (not served): a plain holder. */
package com.valnezo.core.ads.model;

import com.valnezo.core.ad.model.AdAction;

public class AdInfo {
    public String id;
    public String link;
    public AdImage image;
    /** The page the ad goes on, from 1. */
    public int position;
    public AdAction action;
}
