/* Stand-in for the emoji SDK's keyboard ad (not served; no ad server): its material and load reports. */
package com.valnezo.sdk.common;

import com.valnezo.core.ads.model.AdImage;
import com.valnezo.core.ads.model.AdInfo;
import com.valnezo.sdk.SdkActions;

import java.util.HashMap;
import java.util.Map;

public class KeyboardAd {
    public final Material material = new Material();

    public static class Material {
        public AdInfo adInfo;
        public AdImage image;
    }

    public Map<String, Object> getReportParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", "keyboard_collection");
        return params;
    }

    public void onLoadSuccess() {
        SdkActions.reportAdEvent(material.adInfo == null ? null : material.adInfo.id, "load", "keyboard_collection", null, getReportParams());
    }

    public void onLoadFailure() {
        SdkActions.reportAdEvent(material.adInfo == null ? null : material.adInfo.id, "load_failed", "keyboard_collection", null, getReportParams());
    }
}
