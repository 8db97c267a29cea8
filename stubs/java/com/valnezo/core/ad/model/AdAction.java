/* Stand-in for the emoji SDK's ad action (not served): the ad's id and target link; counts how often it was displayed. */
package com.valnezo.core.ad.model;

import android.content.Context;

public class AdAction {
    public String adId;
    public String target;
    public int displayed;

    public void onDisplayed(Context context) {
        displayed++;
    }
}
