/* Stand-in for the emoji SDK's ad tracker (not served): reports an ad's show and its image load to SdkActions. */
package com.valnezo.sdk.support;

import com.valnezo.core.ads.model.AdInfo;
import com.valnezo.sdk.SdkActions;

import java.util.HashMap;
import java.util.Map;

public class AdTracker {
    public final AdInfo ad;
    private final String scene;

    public AdTracker(AdInfo ad, String scene) {
        this.ad = ad;
        this.scene = scene;
    }

    public Map<String, Object> getTrackExtras() {
        Map<String, Object> extras = new HashMap<>();
        extras.put("scene", scene);
        return extras;
    }

    public void reportShow() {
        SdkActions.reportAdEvent(ad.id, "show", scene, null, getTrackExtras());
    }

    public void onLoadSuccess() {
        SdkActions.reportAdEvent(ad.id, "load", scene, null, getTrackExtras());
    }

    public void onLoadFailure() {
        SdkActions.reportAdEvent(ad.id, "load_failed", scene, null, getTrackExtras());
    }
}
