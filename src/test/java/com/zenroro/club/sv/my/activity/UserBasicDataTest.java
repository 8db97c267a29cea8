/*
 * Drives the profile edit screen through the basic data screen against the local server. A
 * logged-in user with a known birthday opens the edit screen and taps its top row, and the intent
 * that tap records launches the basic data screen. An empty nickname must be refused with a toast
 * while the screen stays open. Then a new name and a birthday picked on the wheels are saved and
 * checked on the server's user record, and the result is handed back to the edit screen by hand.
 */
package com.zenroro.club.sv.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.settings.activity.MyTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Collections;

import server.Store;

/**
 * The edit screen (我的, edit) has a top row that opens the basic data screen with the user's nickname and
 * birthday; an empty nickname is refused with the server's message; a new nickname and a birthday
 * picked on the wheels are saved together and the new nickname shows on the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserBasicDataTest {
    /**
     * The server is stopped after every test, so each test starts its own with startServer.
     */
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void nicknameAndBirthdayAreSavedAndReachTheEditScreen() throws Exception {
        AppHarness.startServer();
        // The returned object is the server's own record, so setting its birthday here changes
        // what the screens load, and reading its fields afterwards shows what the save wrote.
        Store.User user = AppHarness.saveSession("13800001721");
        user.birthday = LocalDate.of(1995, 6, 8);
        // Written before any screen opens, so the screens find this setting already in place when
        // they start.
        AppHarness.writePreferences("file_settings", Collections.singletonMap("gril_optimization", true));
        EditUserAlbumActivity edit = EditUserAlbumTest.openEdit(MyTab.open(), user);
        TextView nickname = edit.findViewById(R.id.activity_userinfo_edit_nickname);

        edit.findViewById(R.id.activity_userinfo_edit_top).performClick();
        // Robolectric only records a start for result, so the recorded intent is launched by hand
        // here and reused below to deliver the result back.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        UserBasicDataActivity basic = AppHarness.launch(UserBasicDataActivity.class, request);
        TextView birthday = basic.findViewById(R.id.birthdayText);
        // A birthday of 1995-06-08 is shown as year/month/day without zero padding, followed by
        // its sign in brackets.
        assertEquals("1995/6/8(双子座)", birthday.getText().toString());
        EditText name = basic.findViewById(R.id.usernameEditText);
        assertEquals(user.nickname, name.getText().toString());

        name.setText("");
        basic.findViewById(R.id.top_save).performClick();
        // The refusal comes back after a server round trip, so the toast is polled for up to five
        // seconds, and the screen must not finish.
        assertTrue(AppHarness.waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(basic.isFinishing());

        name.setText("小橘子");
        // The wheels take positions, not values: year is set to the current year less 15 less
        // 1996, month to 6 and day to 22, and the text checked after the OK tap shows that these
        // select 1996/7/23.
        basic.findViewById(R.id.birthdaymenu).performClick();
        ((NumberPicker) basic.findViewById(R.id.picker_year)).setValue(Calendar.getInstance().get(Calendar.YEAR) - 15 - 1996);
        ((NumberPicker) basic.findViewById(R.id.picker_month)).setValue(7 - 1);
        ((NumberPicker) basic.findViewById(R.id.picker_day)).setValue(23 - 1);
        basic.findViewById(R.id.picker_ok).performClick();
        assertEquals("1996/7/23(狮子座)", birthday.getText().toString());
        basic.findViewById(R.id.top_save).performClick();
        // A successful save is seen as the screen finishing itself, again after a server reply.
        assertTrue(AppHarness.waitFor(basic::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(basic).getResultCode());
        assertEquals("小橘子", shadowOf(basic).getResultIntent().getStringExtra("updatename"));
        // Both fields are read from the server's record, proving that one save sent the name and
        // the birthday together.
        assertEquals("小橘子", user.nickname);
        assertEquals(LocalDate.of(1996, 7, 23), user.birthday);

        // The result is not routed between activities here, so it is delivered by hand with the
        // same request intent; the edit screen then takes the name from the updatename extra.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(basic).getResultIntent());
        assertEquals("小橘子", nickname.getText().toString());
    }
}
