/*
 * Creates a user whose IM token the server withholds and records the uptime of each PWD_ERROR
 * status the IM client reports. It then logs in through the code screen. Afterwards it checks the
 * failure toast and three attempts spaced 1000 to 1200 ms apart. It also checks a server-side
 * failure count of 3, the last trace-log message and uid, and that no activity started. The
 * observer is registered before the login, so no attempt is missed.
 */
package com.zenroro.club.sv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.wealove.chat.R;
import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.login.activity.CodeLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.Store;

/** The IM refuses the login; it is tried three times, 1 s apart, each failure reported, then toasted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImLoginRetryTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    @Test
    public void refusedImLoginIsRetriedReportedAndToasted() throws Exception {
        AppHarness.startServer();
        String phone = "13800000081";
        Store.User user = AppServer.store().createUser(phone, "1001");
        // With no token, the IM rejects every attempt; the toast and the trace log below expect
        // that refusal as code 302.
        AppServer.store().withholdImToken(user.uid);
        // Each IM login attempt changes the IM status; note when (main-looper clock).
        List<Long> attempts = new ArrayList<>();
        // The second argument true registers the observer; false would unregister it.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(code -> {
            // SystemClock.uptimeMillis follows Robolectric's main-looper clock, so the gaps
            // measure the retry delay, not wall time.
            if (code == StatusCode.PWD_ERROR) attempts.add(SystemClock.uptimeMillis());
        }, true);

        CodeLoginActivity screen = AppHarness.launch(CodeLoginActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.bind_phone)).setText(phone);
        // The code must be requested first; lastCode returns it once the server has handled the
        // request.
        screen.findViewById(R.id.bind_verification_code_tips).performClick();
        assertTrue(AppHarness.loopUntil(() -> AppServer.store().lastCode(phone) != null, 5000));
        ((EditText) screen.findViewById(R.id.bind_verification_code)).setText(AppServer.store().lastCode(phone));
        screen.findViewById(R.id.reg_select_img).performClick();
        screen.findViewById(R.id.bind_btn).performClick();

        assertTrue(AppHarness.loopUntil(() -> "IM登录失败302".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // An extra 1500 ms lets a fourth attempt, which would be due 1 s after the third, happen
        // before counting, so a count of 3 shows the retries stop.
        AppHarness.run(1500);
        assertEquals(3, attempts.size());
        for (int i = 1; i < attempts.size(); i++) {
            long gap = attempts.get(i) - attempts.get(i - 1);
            // For attempts at 0, 1000 and 2005 ms, the gaps of 1000 and 1005 pass; a gap under
            // 1000, or of 1200 or more, fails with the gap in the message.
            assertTrue("gap " + gap, gap >= 1000 && gap < 1200);
        }
        // The server's per-user count is polled because the failure reports may arrive after the
        // toast.
        assertTrue(AppHarness.loopUntil(() -> AppServer.store().user(user.uid).imLoginFailures == 3, 3000));
        assertEquals("onFailed:302", AppServer.store().lastRequest("/trace/log/netease_login_fail").get("msg"));
        assertEquals("" + user.uid, AppServer.store().lastRequest("/trace/log/netease_login_fail").get("uid"));
        // A failed IM login leaves the user on the code screen.
        assertNull(AppHarness.nextStarted());
    }
}
