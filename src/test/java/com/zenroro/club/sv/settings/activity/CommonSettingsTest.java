/*
 * Opens common settings for a seeded user who has a bound phone and covers three parts in turn:
 * app settings (cache size and clearing, the update dialog and its download intent), the inviter
 * form and its server messages, and a password change whose checks run in order before a change
 * logs the user out. rightText reads a settings row's right-hand label, and dialogSays polls the
 * latest dialog's text, because the checks are reported in dialogs rather than toasts. A new
 * server is started per test and stopped after it.
 */
package com.zenroro.club.sv.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.login.activity.UpdatePasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.AppServer;
import server.Store;

/**
 * From 我的's 设置, 通用: app settings (cache size and clearing, the
 * version, the update dialog the server asks for), the inviter's phone (the server's message), and
 * the password row (shown for a bound phone; AccountSafetyTest has it hidden): the checks' messages,
 * then a change that logs out.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CommonSettingsTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * Each settings row is an included layout, so the label is found inside the row by
     * my_item_right_text.
     */
    private static String rightText(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.my_item_right_text)).getText().toString();
    }

    /**
     * Polls for up to 5000 ms until the latest dialog is showing and its text contains the string.
     */
    private static boolean dialogSays(String text) {
        return AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHarness.describe(ShadowDialog.getLatestDialog()).contains(text), 5000);
    }

    @Test
    public void appSettingsInviterAndPassword() throws Exception {
        AppHarness.startServer();
        Store.User user = AppHarness.saveSession(AppServer.store().userByPhone("13900000001"));
        // A 2048-byte file in the cache directory makes the size at least some KB, so the label
        // ends in KB before clearing.
        Files.write(new File(AppHarness.startApp().getCacheDir(), "old.bin").toPath(), new byte[2048]);
        Activity common = MyTab.settingsRow(user, R.id.settings_common);
        assertTrue(common instanceof CommonSettingsActivity);
        assertEquals(View.VISIBLE, common.findViewById(R.id.settings_modify_password_layout).getVisibility());

        common.findViewById(R.id.settings_app).performClick();
        Activity app = AppHarness.follow(1000);
        assertTrue(app instanceof AppSettingsActivity);
        assertTrue(AppHarness.loopUntil(() -> rightText(app, R.id.settings_clear_cache).endsWith("KB"), 5000));
        app.findViewById(R.id.settings_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // After the dialog is confirmed, the cache is cleared in the background and the label
        // settles at "0B".
        assertTrue(AppHarness.loopUntil(() -> "0B".equals(rightText(app, R.id.settings_clear_cache)), 5000));
        app.findViewById(R.id.settings_version_update).performClick();
        // The version the server offers appears in the update dialog; its positive button starts
        // an ACTION_VIEW intent for the APK link and closes the dialog.
        assertTrue(dialogSays("发现新版本 V2.1.0"));
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.dialog_positive_button).performClick();
        Intent download = AppHarness.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/download/app.apk"));
        assertFalse(update.isShowing());

        common.findViewById(R.id.settings_invitation_friends).performClick();
        Activity invite = AppHarness.follow(1000);
        assertTrue(invite instanceof InvitationFridensAcitivity);
        EditText phone = invite.findViewById(R.id.input);
        // The server checks the inviter in order: empty input, an unregistered phone, a success,
        // and then a repeat that is refused because the inviter is already set.
        invite.findViewById(R.id.incitation_btn).performClick();
        assertTrue(AppHarness.toastSays("输入不能为空"));
        phone.setText("13900000009");
        invite.findViewById(R.id.incitation_btn).performClick();
        assertTrue(AppHarness.toastSays("该手机号未注册"));
        phone.setText("13900000002");
        invite.findViewById(R.id.incitation_btn).performClick();
        assertTrue(AppHarness.toastSays("填写成功"));
        invite.findViewById(R.id.incitation_btn).performClick();
        assertTrue(AppHarness.toastSays("你已填写过邀请人"));

        common.findViewById(R.id.settings_modify_password).performClick();
        Activity password = AppHarness.follow(1000);
        assertTrue(password instanceof UpdatePasswordActivity);
        EditText old = password.findViewById(R.id.update_pwd_old);
        EditText pw1 = password.findViewById(R.id.update_pwd_new);
        EditText pw2 = password.findViewById(R.id.update_pwd_new_two);
        // The checks run in order: a missing old password, new passwords that differ, and a wrong
        // old password; only the correct old password with matching new ones succeeds.
        password.findViewById(R.id.update_pwd_btn).performClick();
        assertTrue(dialogSays("请输入旧密码"));
        old.setText("abc123");
        pw1.setText("new456");
        pw2.setText("new457");
        password.findViewById(R.id.update_pwd_btn).performClick();
        assertTrue(dialogSays("两次输入密码不一致"));
        old.setText("wrong1");
        pw2.setText("new456");
        password.findViewById(R.id.update_pwd_btn).performClick();
        assertTrue(dialogSays("原密码错误"));
        old.setText("abc123");
        password.findViewById(R.id.update_pwd_btn).performClick();
        assertTrue(dialogSays("密码修改成功，请重新登录"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // Confirming the success dialog logs out, so the app lands on LoginActivity with the
        // cached uid cleared.
        assertTrue(AppHarness.follow(1000) instanceof LoginActivity);
        assertEquals(0, DeviceInfo.getInstance().getUid());
        assertTrue(password.isFinishing());
        // The edit_password request the server recorded carries the user's uid as a string.
        assertEquals(user.uid + "", AppServer.store().lastRequest("/account/edit_password").get("uid"));
    }
}
