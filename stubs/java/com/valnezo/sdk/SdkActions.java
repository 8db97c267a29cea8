/*
 * Stand-in for the emoji SDK's ad, campaign and promotion services (not served; no ad server): a link is opened
 * with the system's viewer, reports are kept in order in `reported` ("id event scene"), a sent GIF in `sentGif`.
 */
package com.valnezo.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.valnezo.content.model.PromotionImage;
import com.valnezo.core.campaign.config.model.Campaign;
import com.valnezo.core.campaign.config.model.Placements;
import com.valnezo.core.data.promotion.model.Promotion;
import com.valnezo.core.data.promotion.model.PromotionTracking;
import com.valnezo.core.message.GifMessage;
import com.valnezo.feed.model.AdContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkActions {
    public static final List<String> reported = new ArrayList<>();
    public static GifMessage sentGif;

    public static void reportAdEvent(String adId, String event, String scene, Object extra, Map<String, Object> params) {
        reported.add(adId + " " + event + " " + scene);
    }

    public static void openLink(Activity activity, String link) {
        if (activity != null && link != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public static void openCampaign(Activity activity, Placements.Position position, Campaign campaign, AdContent content) {
        reportAdEvent(content.link, "click", position.name(), campaign, null);
        openLink(activity, content.link);
    }

    public static void reportCampaignShown(Placements.Position position, Campaign campaign, AdContent content) {
        reportAdEvent(content.link, "show", position.name(), campaign, null);
    }

    public static void reportPromotionShow(PromotionTracking.Scene scene, Promotion promotion, PromotionImage image) {
        reportAdEvent(promotion.link, "show", scene.name(), image, null);
    }

    public static void openPromotion(Activity activity, PromotionTracking.Scene scene, Promotion promotion, PromotionImage image) {
        reportAdEvent(promotion.link, "click", scene.name(), image, null);
        openLink(activity, promotion.link);
    }

    public static void sendGif(boolean fromSearch, Object extra, int width, int height, GifMessage message) {
        sentGif = message;
    }

    public static void show(Dialog dialog) {
        dialog.show();
    }
}
