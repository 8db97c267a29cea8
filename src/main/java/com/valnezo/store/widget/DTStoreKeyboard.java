/*
 * Keeps an emoji grid that is built on the first initKeyboard or showKeyboard call. A tap inserts
 * the emoji at the cursor of the target input. The target is the view set with setEditView, or
 * else whichever view has focus in the window when it is a DTStoreEditView. The SendListener is
 * only stored here and handed back through getListener.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.ui.recommend.SendListener;

/**
 * Emoji keyboard panel: a grid of emoji; a tapped emoji is typed into the DTStoreEditView that has
 * the focus in the same window (or the one set with setEditView).
 */
public class DTStoreKeyboard extends FrameLayout {
    /**
     * 32 entries, shown as 4 rows in the 8-column grid. A grid position indexes this array
     * directly.
     */
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05",
            "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE0E", "\uD83D\uDE0F", "\uD83D\uDE12", "\uD83D\uDE14",
            "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31", "\uD83D\uDE21", "\uD83D\uDE34", "\uD83D\uDE37",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\u2764\uFE0F", "\uD83C\uDF39",
            "\uD83C\uDF89", "\uD83D\uDD25"
    };

    /**
     * Null until initKeyboard runs, which also serves as the built-once flag.
     */
    private GridView grid;
    /**
     * When null, taps fall back to the window's focused input.
     */
    private DTStoreEditView editView;
    private SendListener listener;

    public DTStoreKeyboard(Context context) {
        super(context);
    }

    public DTStoreKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTStoreKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The input emoji go to; without one, the focused DTStoreEditView of the window is used. */
    public void setEditView(DTStoreEditView editView) {
        this.editView = editView;
    }

    /** Where the stickers chosen on the store's keyboards (CollectionPanel) are sent. */
    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    public SendListener getListener() {
        return listener;
    }

    /** Builds the emoji grid once. */
    public void initKeyboard() {
        // Calling initKeyboard or showKeyboard again adds no second grid.
        if (grid != null) {
            return;
        }
        grid = new GridView(getContext());
        grid.setNumColumns(8);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, EMOJI) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass builds or reuses a simple_list_item_1 TextView holding the emoji.
                // Only its alignment and a 24 sp size are changed here.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target is looked up at tap time, so focus moving between inputs is followed.
                DTStoreEditView target = findTarget();
                if (target != null) {
                    // The adapter holds this same array, so the clicked position picks the emoji
                    // shown.
                    target.insertText(EMOJI[position]);
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the keyboard panel. */
    public void showKeyboard() {
        // Builds the grid first if needed, so showKeyboard works without an earlier initKeyboard.
        initKeyboard();
        setVisibility(VISIBLE);
    }

    private DTStoreEditView findTarget() {
        if (editView != null) {
            return editView;
        }
        // Searches the whole window from the root view. When focus is on some other kind of view
        // or on nothing, null is returned and the tap is ignored.
        View focused = getRootView().findFocus();
        return focused instanceof DTStoreEditView ? (DTStoreEditView) focused : null;
    }
}
