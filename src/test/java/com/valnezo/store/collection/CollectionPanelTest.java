/*
 * Fills a collection keyboard with collected stickers and GIFs and drives it with raw touch
 * events. Six GIFs are first loaded into image views, which counts as shown, and are then
 * collected. Two known stickers are collected as well, while a repeat, an unshown GIF and an
 * unknown sticker are refused. A CollectionPager in a bare activity then lays out nine cells over
 * two pages. Taps are checked through the keyboard's listener for stickers and through
 * SdkActions.sentGif for GIFs, and a long press is checked through the panel's private popup.
 */
package com.valnezo.store.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixdetec.bqmmsdk.StoreHarness;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.collection.CollectionPager;
import com.ixdetec.bqmmsdk.packages.EmojiManager;
import com.valnezo.sdk.SdkActions;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.ui.settings.CollectionSettingsDialog;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.zenroro.club.sv.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The collected stickers and GIFs fill the collection keyboard eight cells a page after its
 * settings button; a tap sends the item, a long press previews it until the finger lifts; only a
 * known sticker or a shown GIF can be collected, and only once.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CollectionPanelTest {
    @After
    public void stopServer() {
        AppHarness.stopServer();
    }

    /**
     * The one-element array lets the anonymous listener record the outcome, and null means no
     * callback yet. The wait does not move the clock. If neither callback comes within 3 s,
     * unboxing the null throws NullPointerException and fails the test.
     */
    private static boolean collect(boolean sticker, String id) {
        Boolean[] done = {null};
        DTOutcomeListener listener = new DTOutcomeListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
                done[0] = false;
            }
        };
        if (sticker) {
            ValnezoStore.collectSticker(id, listener);
        } else {
            ValnezoStore.collectGif(id, listener);
        }
        AppHarness.waitFor(() -> done[0] != null, 3000);
        return done[0];
    }

    private static void touch(View view, int action, int cell) {
        // Cells are taken as a grid of 4 columns and 2 rows, with the touch at each cell's centre.
        // Cell 5, for example, is column 1 and row 1, so x = width × 1.5 / 4 and y = height × 1.5
        // / 2.
        float x = view.getWidth() * (cell % 4 + 0.5f) / 4;
        float y = view.getHeight() * (cell / 4 + 0.5f) / 2;
        // The down time and the event time are both set to now, so each event looks freshly
        // started to the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, int cell) {
        // Down and up are sent with no looper turn between them, so no long-press timer can fire
        // and the touch counts as a tap.
        touch(view, MotionEvent.ACTION_DOWN, cell);
        touch(view, MotionEvent.ACTION_UP, cell);
    }

    @Test
    public void collectedItemsInPagesSentAndPreviewed() throws Exception {
        StoreHarness.start();
        for (int i = 1; i <= 6; i++) {
            // Each GIF is loaded into a view before it is collected, because only a GIF that has
            // been shown can be collected.
            ValnezoStore.loadImageInto(new ImageView(AppHarness.startApp()), AppServer.baseUrl() + "/images/g" + i + ".gif", "g" + i, 90, 90);
            assertTrue(collect(false, "g" + i));
        }
        // g1 was collected above, so a second collect of it fails.
        assertFalse(collect(false, "g1"));
        assertFalse(collect(false, "never_shown"));
        assertTrue(collect(true, "base_ok"));
        assertTrue(collect(true, "base_bye"));
        assertFalse(collect(true, "nope"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollectionPager pager = new CollectionPager(activity);
        activity.setContentView(pager);
        // waitFor with a condition that never holds idles the main looper for 200 ms without
        // moving the clock, which lets the refreshed items arrive.
        pager.refresh();
        AppHarness.waitFor(() -> false, 200);
        DTStoreKeyboard keyboard = new DTStoreKeyboard(activity);
        List<Emoji> sent = new ArrayList<>();
        // The listener records each sticker the keyboard sends, which lets the long press below be
        // checked for sending nothing.
        keyboard.setListener((emoji, sessionId) -> sent.add(emoji));
        EmojiManager.getInstance().setKeyboard(keyboard);

        // cells: settings, base_bye, base_ok, g6 .. g2 | g1
        assertEquals(2, pager.viewPager.getAdapter().getCount());
        // Nine cells (settings, two stickers, six GIFs) at eight a page make the two pages
        // asserted above, with g1 alone on the second page.
        CollectionPanel first = (CollectionPanel) pager.viewPager.getChildAt(0);
        tap(first, 2);
        assertEquals("base_ok", sent.get(0).getEmoCode());
        tap(first, 3);
        // GIFs go out through SdkActions rather than through the keyboard listener, so they are
        // checked through its sentGif.
        assertEquals("g6", SdkActions.sentGif.imageId);
        tap(first, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CollectionSettingsDialog);

        // The preview popup is a private field, so reflection reads it to check whether it is
        // showing.
        Field field = CollectionPanel.class.getDeclaredField("popup");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(first);
        touch(first, MotionEvent.ACTION_DOWN, 1);
        // A full second of clock time passes with the finger still down on cell 1, which is enough
        // for the long press that shows the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.isShowing());
        // The finger moves to cell 5 and lifts there. This closes the preview and sends nothing,
        // so only the earlier sticker is in the list.
        touch(first, MotionEvent.ACTION_MOVE, 5);
        touch(first, MotionEvent.ACTION_UP, 5);
        assertFalse(popup.isShowing());
        assertEquals(1, sent.size());

        // The page changes without animation, and the looper then idles before the second page's
        // panel is read.
        pager.viewPager.setCurrentItem(1, false);
        AppHarness.waitFor(() -> false, 200);
        tap((CollectionPanel) pager.viewPager.getChildAt(1), 0);
        assertEquals("g1", SdkActions.sentGif.imageId);
    }
}
