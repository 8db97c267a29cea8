package com.zenroro.club.sv.room;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.live.hall.LiveHomeFragment;
import com.zenroro.club.sv.live.hall.LiveTabHarness;
import com.zenroro.club.sv.live.view.StartLiveTipsDialog;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.room.activity.RoomStartLiveNewActivity;
import com.zenroro.club.sv.room.fragment.RoomFragmentPresenter;
import com.zenroro.club.sv.room.fragment.RoomMainDialogFragment;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.AppServer;
import server.Store;

/**
 * What the anchor's tests share: one server and one anchor for the class (his session saved once, as
 * in one run of the app), a device with a camera, the start-live screen reached from the live tab,
 * going live, and the IM system tips (session "911") that the other side's server would send.
 */
public final class AnchorHarness {
    private static Store.User anchor;

    private AnchorHarness() {
    }

    /** The server and a user of 上海 whose anchor check passes (real name, video verification, WeChat), with a room not on air. */
    public static Store.User anchor() throws Exception {
        if (anchor == null) {
            AppHarness.startServer();
            anchor = AppHarness.newUser("13800002601");
            anchor.verified = true;
            anchor.approve = 1;
            anchor.wechat = "wx2601";
            anchor.region = "上海";
            anchor.sex = 2;
            Store.Room room = AppServer.store().openRoom(anchor, "阿芳的直播间");
            room.live = false;
            room.roombg = "/images/roombg_100004.png";
            room.chatRoomid = "38226001";
            AppHarness.saveSession(anchor);
        }
        return anchor;
    }

    public static Store.Room room() {
        return AppServer.store().room(anchor.uid);
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none; the app hears of the change. */
    public static void network(int type) {
        Application app = AppHarness.startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.run(200);
    }

    /** On Wi-Fi with a camera: the live tab's start button, then the start-live screen with its first-use tips closed. */
    public static RoomStartLiveNewActivity open() throws Exception {
        anchor();
        LiveHomeFragment live = LiveTabHarness.open();
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        network(ConnectivityManager.TYPE_WIFI);
        AppHarness.clearStarted();
        live.getView().findViewById(R.id.home_open_live_img).performClick();
        RoomStartLiveNewActivity screen = (RoomStartLiveNewActivity) AppHarness.follow(5000);
        if (ShadowDialog.getLatestDialog() instanceof StartLiveTipsDialog) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return screen;
    }

    /** Taps start live: the overlay shows and the countdown runs out. */
    public static RoomMainDialogFragment goLive(RoomStartLiveNewActivity screen) {
        screen.findViewById(R.id.tolive_btn1).performClick();
        assertTrue(AppHarness.loopUntil(() -> overlay(screen) != null && room().live
                && screen.findViewById(R.id.room_start_live_time).getVisibility() != android.view.View.VISIBLE, 10000));
        return overlay(screen);
    }

    public static RoomMainDialogFragment overlay(FragmentActivity screen) {
        return (RoomMainDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("RoomMainDialogFragment");
    }

    /** The camera push fragment. */
    public static RoomFragmentPresenter push(FragmentActivity screen) {
        return (RoomFragmentPresenter) screen.getSupportFragmentManager().findFragmentById(R.id.room_main);
    }

    /** An IM system tip arrives from session "911"; json holds its fields, e.g. {"type":223,"applyId":"100001"}. */
    public static void tip(String json) {
        ChatHarness.receive("911", null, new Gson().fromJson(json, CustomMsgAttachment.class));
    }

    /** Waits for a dialog of this type to be the latest shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T dialog(Class<T> type) {
        assertTrue(type.getSimpleName(), AppHarness.loopUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (T) ShadowDialog.getLatestDialog();
    }
}
