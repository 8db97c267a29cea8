/* Stand-in for the emoji SDK base frame's density helper (not served): dp to pixels on the device's display. */
package com.ixdetec.baseframe.utils;

import android.content.res.Resources;

public class DensityUtil {
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
