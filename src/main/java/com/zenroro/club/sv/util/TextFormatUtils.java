package com.zenroro.club.sv.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Text of the sweet-circle rows: a moment's content, and comment lines made of coloured pieces
 * that each report a tap.
 */
public class TextFormatUtils {

    /** A tap on a piece of a line, with the text of that piece. */
    public interface OnSpanClickListener {
        void onSpanClick(TextView tv, String text);
    }

    /** A moment's content as shown: runs of blank lines fold into one, and the ends are trimmed. */
    public static CharSequence formatContent(String content) {
        return content == null ? "" : content.trim().replaceAll("\\n\\s*\\n+", "\n\n");
    }

    /** Appends text in the colour, tappable on tv; tv is made to pass taps to its pieces. */
    public static void appendClickable(SpannableStringBuilder builder, final String text, final int color,
                                       final TextView tv, final OnSpanClickListener listener) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onSpanClick(tv, text);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
