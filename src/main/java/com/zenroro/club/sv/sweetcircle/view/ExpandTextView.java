/*
 * Builds two child TextViews in code: the body and a toggle link below it. setText hides the
 * toggle, then after layout shows it only when the body runs past MAX_LINES. Each toggle tap flips
 * the state through setExpand and reports it to the listener.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A moment's text: folded to MAX_LINES lines with a "全文" link when longer, "收起" folds it again.
 */
public class ExpandTextView extends LinearLayout {
    public static final int MAX_LINES = 6;

    public interface ExpandStatusListener {
        void onExpandStatusChanged(boolean isExpand);
    }

    private final TextView contentText;
    private final TextView toggleText;
    private boolean expand;
    private ExpandStatusListener listener;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextColor(0xFF333333);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        toggleText = new TextView(context);
        toggleText.setTextColor(0xFF5A6E97);
        toggleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleText.setVisibility(GONE);
        toggleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap notifies the listener; a direct setExpand call changes the line limit
                // and label silently.
                setExpand(!expand);
                if (listener != null) {
                    listener.onExpandStatusChanged(expand);
                }
            }
        });
        addView(contentText);
        addView(toggleText);
        setExpand(false);
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        contentText.setMaxLines(expand ? Integer.MAX_VALUE : MAX_LINES);
        toggleText.setText(expand ? "收起" : "全文");
    }

    public void setExpandStatusListener(ExpandStatusListener listener) {
        this.listener = listener;
    }

    /** The toggle shows once the text is laid out and runs past MAX_LINES. */
    public void setText(CharSequence text) {
        contentText.setText(text);
        // The toggle is hidden first so a reused view does not keep the toggle of its previous
        // text while the new text is measured.
        toggleText.setVisibility(GONE);
        // getLineCount is meaningful only after layout, so the check runs in a posted Runnable.
        // setText leaves the expand state as it was.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                toggleText.setVisibility(contentText.getLineCount() > MAX_LINES ? VISIBLE : GONE);
            }
        });
    }
}
