package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.zenroro.club.sv.bean.Pickers;

import java.util.List;

/**
 * A scroll wheel of Pickers rows: it shows each row's text and hands back the chosen row.
 */
public class PickerScrollView extends NumberPicker {
    private List<Pickers> data;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<Pickers> list) {
        data = list;
        String[] texts = new String[list.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = list.get(i).getShowContent();
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, texts.length - 1));
        setDisplayedValues(texts.length > 0 ? texts : new String[] {""});
        setWrapSelectorWheel(false);
    }

    /** Shows the row at this index; an index out of the list shows the nearest end. */
    public void setSelected(int index) {
        setValue(index);
    }

    public Pickers getCurrentPickers() {
        return data.get(getValue());
    }
}
