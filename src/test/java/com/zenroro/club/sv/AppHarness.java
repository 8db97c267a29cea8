package com.zenroro.club.sv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.start.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;
import server.Store;

/**
 * Plays Android's part around the app, for the tests and the start command: the server stand-in
 * on a free port, files in the app's storage before the app starts (tests run with a lazily
 * created Application), the main looper with real time passing, and the activity the system
 * starts next.
 */
public final class AppHarness {
    public static final String PACKAGE = "com.wealove.chat";

    private AppHarness() {
    }

    /** Starts the server stand-in and writes the saved-server settings that ServerConfig and the emoji store read at start. */
    public static int startServer() throws Exception {
        int port = AppServer.start(0);
        String base = AppServer.baseUrl();
        Map<String, Object> hosts = new LinkedHashMap<>();
        for (String key : new String[]{"http", "upload", "gift", "room_msg", "qiniu"}) {
            hosts.put(key, base);
        }
        hosts.put("image", base + "/");
        hosts.put("news", base + "/?");
        writePreferences("server_config_file", hosts);
        writePreferences("bqmm_settings", Map.of("server", base));
        return port;
    }

    public static void stopServer() {
        AppServer.stop();
    }

    /**
     * A device that kept the session of an earlier run: the server knows the user's token, and the
     * app's storage holds the openid, the IM account and the cached user, as the app saved them at
     * login.
     */
    public static Store.User saveSession(String phone) throws IOException {
        return saveSession(newUser(phone));
    }

    /** A new user of this phone on the server, without a session yet (set his fields, then save his session). */
    public static Store.User newUser(String phone) {
        return AppServer.store().createUser(phone, "1001");
    }

    /** The same for a user the server has (one of the data file's); the cached user keeps his sex as versionCode. */
    public static Store.User saveSession(Store.User user) throws IOException {
        AppServer.store().newSession(user);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("openid", "" + user.uid);
        params.put("im_account", "" + user.uid);
        params.put("im_token", user.imToken);
        writePreferences("login_params", params);
        Map<String, Object> cache = new LinkedHashMap<>();
        cache.put("" + user.uid, "{\"platform\":" + user.uid + ",\"appVersion\":\"" + user.token + "\",\"versionCode\":" + user.sex
                + ",\"loggedIn\":true}");
        writePreferences("user_cache", cache);
        return user;
    }

    /** Writes a preferences file in the app's storage as Android keeps it; only before the app starts. */
    public static void writePreferences(String name, Map<String, Object> values) throws IOException {
        Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(dir);
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            String key = escape(entry.getKey());
            if (value instanceof Boolean) {
                xml.append("    <boolean name=\"").append(key).append("\" value=\"").append(value).append("\" />\n");
            } else if (value instanceof Integer) {
                xml.append("    <int name=\"").append(key).append("\" value=\"").append(value).append("\" />\n");
            } else {
                xml.append("    <string name=\"").append(key).append("\">").append(escape(String.valueOf(value))).append("</string>\n");
            }
        }
        xml.append("</map>\n");
        Files.write(dir.resolve(name + ".xml"), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Starts the app from its launcher with the session saved before: StartActivity, then the
     * home screen, which it must reach within 5 s.
     */
    public static HomeActivity startLoggedIn() throws ClassNotFoundException {
        launch(StartActivity.class, launcherIntent());
        Activity home = follow(5000);
        assertTrue("the app did not reach the home screen", home instanceof HomeActivity);
        return (HomeActivity) home;
    }

    /** Creates the Application from the manifest, as the system does when the process starts. */
    public static Application startApp() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper with the clock moving for this long. */
    public static void run(long millis) {
        loopUntil(() -> false, millis);
    }

    /** Runs the main looper, the clock moving with real time, until the condition holds or time is out. */
    public static boolean loopUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long last = System.currentTimeMillis() - 20;
        while (true) {
            // as far as the wall clock went since the last turn, so a loaded machine does not slow the app's
            // timers; at most 200 ms a turn, so no step of a once-a-second countdown is passed unseen
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(200, Math.max(20, now - last))));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Runs the main looper without moving the clock, as on a fast device where no timer fires
     * meanwhile, until the condition holds or time is out.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Launches an activity and brings it to the resumed state. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher's intent for StartActivity. */
    public static Intent launcherIntent() {
        Intent intent = startApp().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        return intent;
    }

    /** The intent the app asked the system to start next, or null; each call takes one. */
    public static Intent nextStarted() {
        return shadowOf(startApp()).getNextStartedActivity();
    }

    /** The class name of the intent the app asked the system to start next, or null; each call takes one. */
    public static String nextStartedName() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The intent the app asked the system to start next, which must be one of this type; each call takes one. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Takes the intents the app asked the system to start so far, so that the next one is new. */
    public static void clearStarted() {
        while (nextStarted() != null) ;
    }

    /** Waits for the app to start an activity and takes its intent, or null when none came in time. */
    public static Intent awaitStarted(long timeoutMillis) {
        Intent[] next = new Intent[1];
        loopUntil(() -> (next[0] = nextStarted()) != null, timeoutMillis);
        return next[0];
    }

    /** Waits up to 3 s for the app to start an activity of this type, which it must; the ones it started before are passed over. */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        loopUntil(() -> {
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, 3000);
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** Waits for the app to start an activity, then starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(long timeoutMillis) throws ClassNotFoundException {
        Intent next = awaitStarted(timeoutMillis);
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether a toast says this text within 5 s (the main looper runs, the clock does not move). */
    public static boolean toastSays(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Whether a shown dialog of the kind LoadingDialog is still showing. */
    public static boolean loadingShows() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    /** A gallery app that the system finds for a pick (ACTION_GET_CONTENT) of this type. */
    public static void installGallery(String type) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(startApp().getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    /** The list's own adapter, inside the refresh, header and footer rows. */
    public static RecyclerView.Adapter<?> rows(LRecyclerView list) {
        return ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter();
    }

    /** The row at this position of the list's own adapter, scrolled onto the screen. */
    public static View row(LRecyclerView list, int position) {
        int at = position + ((LRecyclerViewAdapter) list.getAdapter()).getHeaderViewsCount() + 1;
        list.scrollToPosition(at);
        assertTrue(loopUntil(() -> list.findViewHolderForAdapterPosition(at) != null, 2000));
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    /** What the user sees on an activity: its title, then each shown text, button and field. */
    public static String describe(Activity activity) {
        return activity.getClass().getSimpleName() + '\n' + describe(activity.getWindow().getDecorView());
    }

    /** What a dialog shows: its texts, buttons and fields. */
    public static String describe(Dialog dialog) {
        return describe(dialog.getWindow().getDecorView());
    }

    /** The shown texts, buttons and fields under a view. */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append("  [field] ").append(field.getText()).append(field.length() == 0 && field.getHint() != null ? "(" + field.getHint() + ")" : "").append('\n');
        } else if (view instanceof Button) {
            out.append("  [button] ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(view.isClickable() ? "  [tap] " : "  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
