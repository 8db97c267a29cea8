package com.netease.nim.uikit.event;

import com.netease.nim.uikit.api.model.OnlineStateContentProvider;

/**
 * Online-state texts. No online-state events are subscribed, so nothing is shown.
 */
public class DemoOnlineStateContentProvider implements OnlineStateContentProvider {
    @Override
    public String getSimpleDisplay(String account) {
        return "";
    }

    @Override
    public String getDetailDisplay(String account) {
        return "";
    }
}
