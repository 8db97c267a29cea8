/*
 * Opens the video preview for peer 100002 from a logged-in home screen, then checks three things
 * in order: a renderer exists once the screen starts, the beauty button opens BeautyPopupWindow,
 * and the call button sends the call check, starts AVChatActivity and finishes the preview.
 */
package com.zenroro.club.sv.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.message.chat.ChatHarness;
import com.zenroro.club.sv.msg.avchat.activity.AVChatActivity;
import com.zenroro.club.sv.msg.avchat.receiver.AvChatStateControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;


import server.AppServer;

/** The beauty preview before a video call: its beauty panel, then the call check and the call screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AVChatBeautySettingsActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void previewThenVideoCall() throws Exception {
        Activity home = ChatHarness.startAs("13800001471", 1, 100);
        home.startActivity(new Intent(home, AVChatBeautySettingsActivity.class).putExtra("touid", "100002"));
        // The start requested by home is waited on for up to 2000 ms and returned as the running
        // preview activity.
        AVChatBeautySettingsActivity preview = (AVChatBeautySettingsActivity) AppHarness.follow(2000);
        assertNotNull(AvChatStateControl.getInstance().getRenderer());

        preview.findViewById(R.id.to_beauty_setting).performClick();
        assertTrue(shadowOf(preview.getApplication()).getLatestPopupWindow() instanceof BeautyPopupWindow);

        preview.findViewById(R.id.to_avchat).performClick();
        Intent call = AppHarness.started(AVChatActivity.class);
        assertEquals("100002", call.getStringExtra("KEY_ACCOUNT"));
        // Call type 2 on the intent and check type "2" on the server request both come from this
        // single tap.
        assertEquals(2, call.getIntExtra("KEY_CALL_TYPE", 0));
        assertEquals("2", AppServer.store().lastRequest("/social/im/avchat_check").get("type"));
        assertTrue(preview.isFinishing());
    }
}
