package com.zenroro.club.sv.core.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.mission.MissionTipsHelper;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.settings.activity.RechargeActivity;

import java.lang.ref.WeakReference;

/**
 * Opens an app page by its name, as banners and web pages ask for it (pageJump from the web
 * page's script, the task entry of the recharge dialog). Names: "download_file" (param: the file
 * URL, handed to the browser), "task" (missions: MissionTipsHelper opens them), "recharge", "rank" (param: the rank page, e.g.
 * rank_rcost_day) and "web" (param: the URL, in the banner web page). Other names are logged and
 * ignored; nothing happens once the context is gone. A banner leads where its uri type and param
 * name; a room cell opens the room's player.
 */
public class BannerClickHelper {

    public static final String PAGE_DOWNLOAD_FILE = "download_file";
    public static final String PAGE_TASK = "task";
    public static final String PAGE_RECHARGE = "recharge";
    public static final String PAGE_RANK = "rank";
    public static final String PAGE_WEB = "web";

    /**
     * @return true when the page name was known and the page was started
     */
    public static boolean jumpToPage(WeakReference<? extends Context> contextRef, String pageName, String param) {
        Context context = contextRef == null ? null : contextRef.get();
        if (context == null || TextUtils.isEmpty(pageName)) {
            return false;
        }
        Intent intent;
        switch (pageName) {
            case PAGE_DOWNLOAD_FILE:
                if (TextUtils.isEmpty(param)) {
                    return false;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
                break;
            case PAGE_TASK:
                // the speed match opens through its tips, camera and microphone checks
                MissionTipsHelper.requestMission(new WeakReference<>(context));
                return true;
            case PAGE_RECHARGE:
                intent = new Intent(context, RechargeActivity.class);
                break;
            case PAGE_RANK:
                intent = new Intent(context, NewRankingListActivity.class);
                if (!TextUtils.isEmpty(param)) {
                    intent.putExtra("page", param);
                }
                break;
            case PAGE_WEB:
                if (TextUtils.isEmpty(param)) {
                    return false;
                }
                intent = new Intent(context, BannerWebViewActivity.class);
                intent.putExtra("hall_master_data", param);
                break;
            default:
                LogUtil2.getInstance().info("unknown page: " + pageName);
                return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
            return false;
        }
        return true;
    }

    /** A tap on a rolling banner (its position is not needed): the page its uri names. */
    public static void onBannerClick(WeakReference<? extends Activity> activityRef, Banner banner, int position) {
        if (banner != null) {
            jumpToPage(activityRef, banner.getUri_type(), banner.getUri_param());
        }
    }

    /**
     * Opens the room's player with the room under "hall_master_data" (fromWindow: the room comes
     * back from the floating window).
     */
    public static void enterRoom(WeakReference<? extends Context> contextRef, HallMasterData room, boolean fromWindow) {
        Context context = contextRef == null ? null : contextRef.get();
        if (context == null || room == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("hall_master_data", room);
        Intent intent = new Intent(context, RoomPlayerNewActivity.class);
        intent.putExtra("hall_master_bundle", bundle);
        intent.putExtra("fromWindow", fromWindow);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
