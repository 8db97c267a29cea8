/* Stand-in for the emoji SDK's display helper (not served): dp to pixels on the context's display. */
package com.valnezo.sdk.common;

import android.content.Context;

public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dpToPxFloat(context, dp));
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
