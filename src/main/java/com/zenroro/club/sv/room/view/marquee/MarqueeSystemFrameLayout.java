/*
 * Runs queued messages across a clipped band, one at a time, from the right edge until they have
 * fully left on the left. addMessage starts the queue when it is idle, and each animation's end
 * pulls the next message, so `current` stays non-null while a run is on screen. bind fills the row
 * and can be overridden by subclasses that add views to contentLayout. release stops the band for
 * good.
 */
package com.zenroro.club.sv.room.view.marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.club.sv.room.bean.MarqueeMessage;
import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * A marquee band across the room: messages queue up and run from the right edge out to the left
 * one after another, each on its own background. Empty, the band hides.
 */
public class MarqueeSystemFrameLayout extends FrameLayout {

    /** Pixels per second the text runs. */
    private static final float SPEED_DP = 90f;

    /**
     * Messages run in the order they were added.
     */
    private final LinkedList<MarqueeMessage> queue = new LinkedList<>();
    protected final LinearLayout contentLayout;
    protected final TextView textView;
    private ObjectAnimator animator;
    /**
     * Null means idle, and it is the signal addMessage uses to start a run.
     */
    private MarqueeMessage current;
    /**
     * Once set it is never cleared, so a released band accepts nothing more.
     */
    private boolean released;

    public MarqueeSystemFrameLayout(Context context) {
        this(context, null);
    }

    public MarqueeSystemFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text outside the band's bounds is cut off while it slides in and out.
        setClipChildren(true);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(10);
        contentLayout.setPadding(padding, dp(3), padding, dp(3));
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(contentLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // Hidden until the first message starts.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Queues a message; it runs when those before it have passed.
     */
    public void addMessage(MarqueeMessage message) {
        if (released || message == null) {
            return;
        }
        queue.add(message);
        // While a message is running, the new one waits for the end of that animation to pick it
        // up.
        if (current == null) {
            showNext();
        }
    }

    /**
     * The message on screen now, or null.
     */
    protected MarqueeMessage getCurrent() {
        return current;
    }

    /**
     * Stops the band and drops what is queued; nothing shows afterwards.
     */
    public void release() {
        released = true;
        queue.clear();
        if (animator != null) {
            // Listeners are removed first because cancelling also ends the animation, and the end
            // listener would otherwise start the next message.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        current = null;
        setVisibility(View.INVISIBLE);
    }

    /**
     * Subclasses extend this and call super first, so the text is set before their own views.
     */
    protected void bind(MarqueeMessage message) {
        textView.setText(toText(message.getRichText()));
    }

    private void showNext() {
        // An empty queue leaves current null, so the next addMessage starts the band again.
        current = queue.poll();
        if (current == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        // A background id of 0 keeps whichever background the row already has, such as a
        // subclass's or the previous message's.
        if (current.getBgResId() != 0) {
            contentLayout.setBackgroundResource(current.getBgResId());
        }
        bind(current);
        setVisibility(View.VISIBLE);
        // Measured unspecified so the full single-line width is known even before layout, and the
        // run can end with the row completely off the left edge.
        contentLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Before the band is laid out, its width is 0, so the screen width is used as the starting
        // point.
        float start = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float end = -contentLayout.getMeasuredWidth();
        // The speed is 90 dp per second converted to pixels. Example: start 1080, row width 300
        // and density 3 give (1080 + 300) / 270 × 1000 ≈ 5111 ms.
        long duration = (long) ((start - end) / (SPEED_DP * getResources().getDisplayMetrics().density) * 1000);
        animator = ObjectAnimator.ofFloat(contentLayout, "translationX", start, end);
        animator.setInterpolator(new LinearInterpolator());
        // Very short rows still run for at least one second.
        animator.setDuration(Math.max(duration, 1000));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Released bands do not continue, in case an end arrives after release.
                if (!released) {
                    showNext();
                }
            }
        });
        animator.start();
    }

    /**
     * The rich segments as one line: text segments in their colors; image segments are left out.
     */
    protected static CharSequence toText(List<RichMessage> richText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (richText == null) {
            return builder;
        }
        for (RichMessage part : richText) {
            // Null parts, empty parts and image parts add nothing to the line.
            if (part == null || TextUtils.isEmpty(part.getContent()) || "img".equals(part.getType())) {
                continue;
            }
            int start = builder.length();
            builder.append(part.getContent());
            if (!TextUtils.isEmpty(part.getColor())) {
                // Each colored part spans only its own characters, from the length before it was
                // appended to the length after.
                try {
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor(part.getColor())), start, builder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    // A color the parser doesn't know keeps the default color.
                }
            }
        }
        return builder;
    }

    /**
     * Converts density-independent pixels to whole pixels for this display, truncating any
     * fraction.
     */
    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
