/* Stand-in for the FlashAnimation library's FlashView (not served here): no frames are decoded or drawn; play() runs a timed loop on the main thread that reports ONELOOPEND to the callback, as the library does at the end of each loop. */
package com.flashanimation.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class FlashView extends View {

    /** Length of one loop of the stand-in animation. */
    public static final long LOOP_MILLIS = 2000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FlashDataParser.IFlashViewEventCallback eventCallback;
    private volatile String flashName;
    private volatile String flashDir;
    private volatile String animName;
    private volatile boolean playing;
    private int loopTimes;
    private int loopIndex;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            loopIndex++;
            FlashDataParser.IFlashViewEventCallback cb = eventCallback;
            // 0 loops means endless, as in the library: the view keeps playing until stop().
            if (loopTimes > 0 && loopIndex >= loopTimes) {
                playing = false;
                setVisibility(INVISIBLE);
            } else {
                mainHandler.postDelayed(this, LOOP_MILLIS);
            }
            if (cb != null) {
                cb.onEvent(FlashDataParser.FlashViewEvent.ONELOOPEND,
                        new FlashDataParser.FlashViewEventData(animName, loopIndex));
            }
        }
    };

    public FlashView(Context context) {
        super(context);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Selects the animation file flashName in the directory flashDir. The stand-in keeps the names
     * only; it returns false for an empty name.
     */
    public boolean reload(String flashName, String flashDir) {
        this.flashName = flashName;
        this.flashDir = flashDir;
        return flashName != null && flashName.length() > 0;
    }

    /**
     * Plays the animation animName loopTimes times (0: until stop()). Safe to call from any thread.
     */
    public void play(final String animName, final int loopTimes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(loopEnd);
                FlashView.this.animName = animName;
                FlashView.this.loopTimes = loopTimes;
                loopIndex = 0;
                playing = true;
                setVisibility(VISIBLE);
                mainHandler.postDelayed(loopEnd, LOOP_MILLIS);
            }
        });
        playing = true;
    }

    public void stop() {
        playing = false;
        mainHandler.removeCallbacks(loopEnd);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Drops the current frame so the view shows nothing.
     */
    public void clearBitmap() {
        stop();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public void setEventCallback(FlashDataParser.IFlashViewEventCallback callback) {
        this.eventCallback = callback;
    }

    public String getFlashName() {
        return flashName;
    }

    public String getFlashDir() {
        return flashDir;
    }
}
