package com.netease.nim.uikit.business.recent.viewholder;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * A group conversation, titled with its id (the app keeps no group names).
 */
public class TeamRecentViewHolder extends RecentViewHolder {

    @Override
    protected String getName(RecentContact recent) {
        return recent.getContactId();
    }
}
