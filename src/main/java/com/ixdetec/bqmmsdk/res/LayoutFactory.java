package com.ixdetec.bqmmsdk.res;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.valnezo.sdk.common.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's layouts, built in code. A layout's tag maps the names of its views to their ids.
 */
public class LayoutFactory {
    /** A recommended package's page: its picture, its name and the download button (id 0x17000003). */
    public static View createRecommendItemView(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(context);
        image.setId(0x17000001);
        int size = DisplayUtil.dpToPx(context, 120);
        page.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setId(0x17000002);
        page.addView(name);
        DownloadProgressButton button = new DownloadProgressButton(context);
        button.setId(0x17000003);
        page.addView(button, new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 100), DisplayUtil.dpToPx(context, 32)));
        Map<String, Integer> ids = new HashMap<>();
        ids.put("recommendImageView", image.getId());
        ids.put("recommendTextViewName", name.getId());
        ids.put("recommendButtonDownLoad", button.getId());
        page.setTag(ids);
        return page;
    }
}
