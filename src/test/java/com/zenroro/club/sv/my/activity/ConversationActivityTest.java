/*
 * Opens the anti-harassment settings from the settings screen and checks that each switch is
 * stored in the file_settings preferences only after the server's /pushsetting/set accepts it. On
 * success the server's pushSettings map holds 0 for that type. A failure that failNext forces
 * leaves both the stored value and the switch icon off. The user's session is saved before the
 * settings screen launches, and the sub-screen is built from the intent the settings row starts.
 */
package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.settings.activity.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.Store;

/**
 * 防骚扰 (from the settings screen): its switches (/pushsetting/set types 8 voice, 9 video,
 * 14 night; status 0 on) are kept only once the server took them; 防骗提醒 opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConversationActivityTest {
    @After
    public void stopServer() {
        // Stops the server after each test, pass or fail.
        AppHarness.stopServer();
    }

    private static void toggle(ConversationActivity screen, int item) {
        // Each row's switch is its right-hand image inside that row.
        screen.findViewById(item).findViewById(R.id.my_item_right_img).performClick();
    }

    @Test
    public void switchesStickOnlyWhenTheServerTakesThem() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession("13800001601");
        SettingsActivity settings = AppHarness.launch(SettingsActivity.class, new Intent(AppHarness.startApp(), SettingsActivity.class));
        settings.findViewById(R.id.setting_call).performClick();
        // The screen is built from the intent the settings row started, not from a new one.
        ConversationActivity screen = AppHarness.launch(ConversationActivity.class, shadowOf(settings).getNextStartedActivity());
        PreferenceHelper prefs = PreferenceHelper.getInstance(screen, "file_settings");

        toggle(screen, R.id.settings_Strangeseniors_au);
        assertTrue(AppHarness.waitFor(() -> (Boolean) prefs.get("setting_sppedaudio", false), 5000));
        // The voice switch is sent as push type 8 with status 0, which the server stores for this
        // user.
        assertEquals(Integer.valueOf(0), user.pushSettings.get(8));

        AppServer.store().failNext("/pushsetting/set");
        toggle(screen, R.id.settings_Strangeseniors_vu);
        // failNext makes only the next /pushsetting/set fail; the app then shows the fail_to_net
        // toast.
        assertTrue(AppHarness.waitFor(() -> screen.getString(R.string.fail_to_net).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(false, prefs.get("setting_sppedviedo", false));
        ImageView video = screen.findViewById(R.id.settings_Strangeseniors_vu).findViewById(R.id.my_item_right_img);
        // After the failure the video switch is neither stored nor drawn as on; it keeps the off
        // drawable.
        assertEquals(R.drawable.off, shadowOf(video.getDrawable()).getCreatedFromResId());

        toggle(screen, R.id.settings_night);
        assertTrue(AppHarness.waitFor(() -> (Boolean) prefs.get("setting_imdnd_night", false), 5000));
        // The night switch is sent as type 14, and the earlier failure does not affect it.
        assertEquals(Integer.valueOf(0), user.pushSettings.get(14));

        screen.findViewById(R.id.settings_prevent).performClick();
        // The 防骗提醒 row starts PreventActivity.
        assertEquals(PreventActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
