/*
 * Runs the greeting-reply screen through one ordered scenario against the test server. It turns
 * the switch on, fails a voice recording, and has a text reply refused and then accepted depending
 * on the user's verified flag. It then hits the one-reply limit and deletes the reply by long
 * press. The user record is changed in place partway through, and the next request sees that
 * change; its replies collection is checked at the end. Each step relies on the screen state left
 * by the step before it.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * The greeting switch (type 5); a voice reply needs the recorder, which fails here (no
 * microphone); a text reply needs a verified user (-10015: the verification dialog), then is listed
 * under review and at most one; a long press deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GreetActivityTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Builds one touch event at (1, 1) with the given action and no meta state, and dispatches it
     * straight to the view. Press and release can then be sent separately to a hold-to-record
     * control.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void switchVoiceFailsTextNeedsVerifiedOneAtMostDelete() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001991");
        // Grants microphone and storage permissions first, so the voice path reaches the recorder
        // itself.
        shadowOf(AppHarness.startApp()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity greet = AppHarness.launch(GreetActivity.class, new Intent());
        RecyclerView list = greet.findViewById(R.id.greet_list);

        greet.findViewById(R.id.greet_open_btn).performClick();
        // The default of true makes this wait succeed only once the key has actually been written
        // as false.
        assertTrue(AppHarness.waitFor(() -> !greet.getSharedPreferences("file_settings", Context.MODE_PRIVATE).getBoolean("setting_popularize", true), 5000));
        Map<String, String> set = AppServer.store().lastRequest("/pushsetting/set");
        assertEquals("5", set.get("type"));
        // The request carries type 5 and status 1, matching the pref that is now stored false.
        assertEquals("1", set.get("status"));

        greet.findViewById(R.id.greet_add_btn).performClick();
        View record = greet.findViewById(R.id.greet_input_bottom_text);
        touch(record, MotionEvent.ACTION_DOWN);
        // Pressing down tries to start recording; with no microphone it fails with this error
        // toast.
        assertTrue(AppHarness.toastSays("录音机打开失败(错误码:20006)"));
        touch(record, MotionEvent.ACTION_UP);
        AppHarness.run(100);
        // No recording exists after the release, so the save button stays hidden.
        assertEquals(View.GONE, greet.findViewById(R.id.greet_input_bottom_save).getVisibility());

        // Switches the input to text mode; the same bottom view then sends the typed text on a
        // plain click.
        greet.findViewById(R.id.greet_input_bottom_icon).performClick();
        ((EditText) greet.findViewById(R.id.greet_input_edit)).setText("你好呀");
        record.performClick();
        // An unverified user gets the verification dialog instead of a new reply; the wait polls
        // until a dialog with that prompt appears.
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppHarness.describe(ShadowDialog.getLatestDialog()).contains("完成视频认证后才能设置打招呼"), 5000));
        ShadowDialog.getLatestDialog().dismiss();
        // The dialog is dismissed before the flag is set, so the next click is a fresh request
        // that the server now accepts.
        user.verified = true;
        record.performClick();
        assertTrue(AppHarness.toastSays("添加成功"));
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        // A RecyclerView creates its rows only during layout, so it is measured and laid out at
        // 480 by 800 before its first child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertTrue(AppHarness.describe(row).contains("你好呀"));
        assertTrue(AppHarness.describe(row).contains("审核中"));
        greet.findViewById(R.id.greet_add_btn).performClick();
        // With one reply already listed, the add button is refused on the device at the limit of
        // one.
        assertTrue(AppHarness.toastSays("最多添加1条哦~"));

        row.performLongClick();
        // The long press opens a confirm dialog; its positive button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(AppHarness.toastSays("删除成功"));
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000));
        // The server's copy of the replies is empty as well, not just the adapter.
        assertFalse(user.replies.iterator().hasNext());
    }
}
