package com.netease.nim.uikit.business.recent.viewholder;

import android.text.TextUtils;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenroro.club.sv.common.utils.PreferenceHelper;

/**
 * A one-to-one conversation: titled with the remark the user gave the contact
 * (remark_name_file), else the contact's known name, else the nickname the last message carried.
 */
public class CommonRecentViewHolder extends RecentViewHolder {

    @Override
    protected String getName(RecentContact recent) {
        String remark = String.valueOf(PreferenceHelper.getInstance(context, "remark_name_file").get(recent.getContactId(), ""));
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        String name = UserInfoHelper.getUserDisplayName(recent.getContactId());
        if (TextUtils.equals(name, recent.getContactId()) && !TextUtils.isEmpty(recent.getFromNick())) {
            return recent.getFromNick();
        }
        return name;
    }
}
