package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A thin running bar shown while a video loads. */
public class HorizontalLoadingView extends ProgressBar {

    public HorizontalLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
