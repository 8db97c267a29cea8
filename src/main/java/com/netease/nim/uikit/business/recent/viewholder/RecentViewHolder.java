/*
 * Binds one RecentContact into a row. inflate looks up the five views once, refresh fills them
 * from the contact each time the row is bound, and subclasses supply only the title through
 * getName. The last bound contact is kept in recent so refreshCurrentItem can redraw the row
 * without the adapter passing it again.
 */
package com.netease.nim.uikit.business.recent.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.wealove.chat.R;
import com.zenroro.club.sv.util.CommonUtil;

/**
 * A conversation row: avatar, name, the last message, its time and the unread count.
 */
public abstract class RecentViewHolder extends TViewHolder {
    protected RecentContact recent;
    private ImageView avatar;
    private TextView name;
    private TextView content;
    private TextView time;
    private TextView unread;

    /** The title of the conversation. */
    protected abstract String getName(RecentContact recent);

    @Override
    protected int getResId() {
        return R.layout.nim_recent_contact_list_item;
    }

    @Override
    protected void inflate() {
        avatar = findView(R.id.recent_item_avatar);
        name = findView(R.id.recent_item_name);
        content = findView(R.id.recent_item_content);
        time = findView(R.id.recent_item_time);
        unread = findView(R.id.recent_item_unread);
    }

    @Override
    protected void refresh(Object item) {
        recent = (RecentContact) item;
        name.setText(getName(recent));
        // Text content comes first. A contact with no text but an attachment shows the
        // placeholder, and one with neither shows an empty line.
        content.setText(recent.getContent() != null ? recent.getContent() : recent.getAttachment() != null ? "[消息]" : "");
        // A time of zero or less counts as no last message, so the field is left empty.
        time.setText(recent.getTime() > 0 ? TimeUtil.getTimeShowString(recent.getTime(), true) : "");
        int count = recent.getUnreadCount();
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 collapse, so 150 shows "99+" and 5 shows "5". The text is set even when
        // the badge is hidden.
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        // Avatar loading is skipped while the inherited mutable flag is set.
        if (!mutable) {
            UserInfo info = NimUserInfoCache.getInstance().getUserInfo(recent.getContactId());
            // A missing profile and an empty avatar both pass null, together with the default face
            // drawable.
            String url = info == null || TextUtils.isEmpty(info.getAvatar()) ? null : info.getAvatar();
            CommonUtil.loadImageTransform(context, url, R.drawable.default_newblogfaceico, avatar);
        }
    }

    /** Binds the row's conversation again (its status or count changed). */
    public void refreshCurrentItem() {
        // Nothing to redraw before the first refresh.
        if (recent != null) {
            refresh(recent);
        }
    }
}
