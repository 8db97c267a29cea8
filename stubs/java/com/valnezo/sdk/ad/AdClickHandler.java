/* Stand-in for the emoji SDK's ad click handler (not served): reports the click and opens the ad's link. */
package com.valnezo.sdk.ad;

import android.app.Activity;

import com.valnezo.sdk.SdkActions;

import java.util.Map;

public class AdClickHandler {
    public static void handleClick(Activity activity, String link, String adId, String event, Object extra, Map<String, Object> params) {
        SdkActions.reportAdEvent(adId, event, null, extra, params);
        SdkActions.openLink(activity, link);
    }
}
