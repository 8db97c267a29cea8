package com.zenroro.club.sv.msg.avchat.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zenroro.club.sv.AppHarness;
import com.zenroro.club.sv.msg.avchat.service.AVChatService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * The call tests' part of Android: the call screen the app starts, with the billing service it binds
 * (AVChatService, which the system creates and keeps until it is stopped), and its end, after which the
 * system destroys it.
 */
public final class CallHarness {
    private static ActivityController<AVChatActivity> screen;
    private static ServiceController<AVChatService> service;

    private CallHarness() {
    }

    /** The call screen the app started within 3 s, created and resumed. */
    public static AVChatActivity screen() {
        Intent intent = AppHarness.started(AVChatActivity.class);
        Application app = AppHarness.startApp();
        if (service == null) {
            service = Robolectric.buildService(AVChatService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AVChatService.class), service.get().onBind(intent));
        }
        screen = Robolectric.buildActivity(AVChatActivity.class, intent).setup();
        AppHarness.run(300);
        return screen.get();
    }

    /**
     * Whether the call screen closes within this long of the device's clock, and the 3 s after it for the answers
     * under way; if so, it is destroyed (and the service it stopped).
     */
    public static boolean closes(long millis) throws InterruptedException {
        for (long waited = 0; !screen.get().isFinishing() && waited < millis; waited += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        if (!AppHarness.loopUntil(() -> screen.get().isFinishing(), 3000)) {
            return false;
        }
        screen.pause().stop().destroy();
        if (service != null && shadowOf(AppHarness.startApp()).getNextStoppedService() != null) {
            service.destroy();
            service = null;
        }
        AppHarness.run(300);
        return true;
    }

    /** What the call screen shows. */
    public static String shows() {
        return AppHarness.describe(screen.get());
    }
}
