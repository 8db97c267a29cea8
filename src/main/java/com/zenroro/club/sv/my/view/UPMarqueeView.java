package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * A one-line marquee that flips upwards through its texts (the anchor's rank tags). isHourRank
 * tells whether the text on show is the hourly rank (it names 小时), so a tap can open that list.
 */
public class UPMarqueeView extends ViewFlipper {

    public UPMarqueeView(Context context) {
        super(context);
        init();
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
    }

    public void setInfos(List<String> infos) {
        stopFlipping();
        removeAllViews();
        if (infos == null) {
            return;
        }
        for (String info : infos) {
            TextView text = new TextView(getContext());
            text.setText(info);
            text.setSingleLine(true);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setGravity(Gravity.CENTER_VERTICAL);
            addView(text);
        }
        if (infos.size() > 1) {
            startFlipping();
        }
    }

    public boolean isHourRank() {
        View current = getCurrentView();
        return current instanceof TextView && ((TextView) current).getText().toString().contains("小时");
    }
}
