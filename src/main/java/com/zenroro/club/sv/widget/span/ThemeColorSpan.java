/*
 * Base for clickable spans drawn in the color_8290AF colour without underline or shadow.
 * Subclasses supply onClick, which also serves View.OnClickListener.
 */
package com.zenroro.club.sv.widget.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenroro.club.sv.message.AppContext;
import com.wealove.chat.R;

public abstract class ThemeColorSpan extends ClickableSpan implements View.OnClickListener {

    private int colorResId = R.color.color_8290AF;
    /**
     * Resolved once per span at construction, so AppContext must already hold a context.
     */
    private int color = AppContext.getContext().getResources().getColor(colorResId);

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }


}
