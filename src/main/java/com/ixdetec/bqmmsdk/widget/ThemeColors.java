package com.ixdetec.bqmmsdk.widget;

import android.content.Context;

import com.ixdetec.bqmmsdk.packages.EmojiManager;

/**
 * The store's colours: a colour resource of the app under the given name, else the default.
 */
public class ThemeColors {
    public static int getColor(String name, int defaultColor) {
        Context context = EmojiManager.getInstance().getContext();
        int id = context == null ? 0 : context.getResources().getIdentifier(name, "color", context.getPackageName());
        return id == 0 ? defaultColor : context.getResources().getColor(id);
    }
}
