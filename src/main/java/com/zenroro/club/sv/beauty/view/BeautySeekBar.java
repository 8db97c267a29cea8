/*
 * A titled seek bar row that reports progress to one OnLevelChangedListener and widens the touch
 * area around the bar. The constructor reads the title and level attributes, then init inflates
 * the layout, validates both and wires the listeners, so construction throws if either is bad.
 * Touches on the parent view are rebuilt as events on the bar; drag updates are reported with
 * isForce false and the release with isForce true.
 */
package com.zenroro.club.sv.beauty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wealove.chat.R;

import lib.res.attr.StyleableAttrs;

public class BeautySeekBar extends LinearLayout implements View.OnClickListener {

    /**
     * Upper bound for the level attribute; init accepts only 1 through maxLevel, which is 1
     * through 5 here.
     */
    private int maxLevel = 5;
    private int level;
    private String title;
    private View parentView;
    private TextView titleView;
    private SeekBar seekBar;

    private OnLevelChangedListener listener;


    public interface OnLevelChangedListener {
        void onLevelChanged(int level, boolean isForce); //isForce: 强制改变
    }

    public BeautySeekBar(Context context) {
        this(context, null);
    }

    public BeautySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautySeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.BeautyProgressStyle, defStyleAttr, 0);

        // Index 1 of BeautyProgressStyle holds the title and index 0 the level; a missing level
        // defaults to 0, which init then rejects.
        title = array.getString(1);
        level = array.getInteger(0, 0);
        array.recycle();
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.beauty_progress, this, true);
        titleView = view.findViewById(R.id.beauty_progress_title);
        parentView = view.findViewById(R.id.beauty_seekbar_parent);
        seekBar = view.findViewById(R.id.beauty_seekbar);
        seekBar.setProgress(0);

        if (TextUtils.isEmpty(title)) throw new RuntimeException("the title is Empty");
        titleView.setText(title);

        if (level > maxLevel || level <= 0) throw new RuntimeException("the level is illegal");
        parentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                seekBar.getHitRect(rect);
                // Touches within 500 px above or below the bar's hit rect count as bar touches;
                // farther ones return false and are not consumed.
                if(event.getY() >= rect.top - 500 && event.getY() <= rect.bottom + 500){
                    // The forwarded y is the bar's vertical centre, so the bar treats each
                    // accepted touch as on its track.
                    float y = rect.top + rect.height() / 2;

                    float x = event.getX() - rect.left;
                    // Clamps x to the bar: with rect.left 40 and width 600, a touch at x 20
                    // becomes 0 and one at 700 becomes 600.
                    if (x < 0) x = 0;
                    if (x > rect.width()) {
                        x = rect.width();
                    }

                    MotionEvent evt = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    boolean evtFlag = seekBar.onTouchEvent(evt);
                    // The event was obtained from the pool and goes back to it once the bar has
                    // handled it.
                    evt.recycle();
                    return evtFlag;
                }else{
                    return false;
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progressValue, boolean fromUser) {
                // fromUser is ignored, so setProgress calls also reach the listener, with isForce
                // false.
                if (listener != null) {
                    listener.onLevelChanged(progressValue, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final position is sent again, this time with isForce true.
                int progress = seekBar.getProgress();
                if (listener != null) {
                    listener.onLevelChanged(progress, true);
                }
            }


        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    public void setOnLevelChangedListener(OnLevelChangedListener listener) {
        this.listener = listener;
    }

    /**
     * If the value changes, the listener hears it through onProgressChanged with isForce false.
     */
    public void setProgress(int progress){
        seekBar.setProgress(progress);
    }
}
