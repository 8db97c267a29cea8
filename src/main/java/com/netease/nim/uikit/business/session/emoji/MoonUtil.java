package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows a message text. Emoji codes ("[微笑]") stay as they are written: the emoji pictures belong
 * to the emoji store, which this build does not show.
 */
public class MoonUtil {
    public static void identifyFaceExpression(Context context, TextView textView, String value, int align) {
        textView.setText(value);
    }
}
