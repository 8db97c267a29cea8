/*
 * Draws one message row. MsgAdapter calls create once: it inflates the shared row frame, puts the
 * subclass's content layout inside it, wires click, long-press and avatar handlers, and then calls
 * inflateContentView so the subclass can find its views. bind runs for each message shown. It
 * stores the message, picks the side from its direction (centred for middle items), and sets the
 * avatar, gravity, bubble background and status marks before calling bindContentView. create must
 * come before bind, because it sets every view that bind uses.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.wealove.chat.R;
import com.zenroro.club.sv.util.CommonUtil;

/**
 * One row of the message list: the sender's avatar on its side, the bubble (the content layout of
 * the subclass), the sending progress and the failed mark. Subclasses inflate and bind the bubble.
 */
public abstract class MsgViewHolderBase {
    protected Context context;
    protected View view;
    protected IMMessage message;
    protected MsgAdapter adapter;
    protected View alertButton;
    protected ProgressBar progressBar;
    protected TextView readReceiptTextView;
    /**
     * A long press counts as handled only when the container's proxy allows long clicks and the
     * subclass's onItemLongClick returns true.
     */
    protected final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return adapter.getContainer().proxy.isLongClickEnabled() && onItemLongClick();
        }
    };

    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private FrameLayout contentContainer;

    public View create(MsgAdapter adapter, ViewGroup parent) {
        this.adapter = adapter;
        context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row itself.
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        leftAvatar = view.findViewById(R.id.message_item_portrait_left);
        rightAvatar = view.findViewById(R.id.message_item_portrait_right);
        contentContainer = view.findViewById(R.id.message_item_content);
        alertButton = view.findViewById(R.id.message_item_alert);
        progressBar = view.findViewById(R.id.message_item_progress);
        readReceiptTextView = view.findViewById(R.id.message_item_read_receipt);
        // The content is attached into contentContainer, so findView from the row root reaches the
        // subclass's views.
        LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        contentContainer.setOnLongClickListener(longClickListener);
        View.OnClickListener avatarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up on each click and gets the message bound at that
                // moment.
                if (NimUIKitImpl.getSessionListener() != null) {
                    NimUIKitImpl.getSessionListener().onAvatarClicked(context, message);
                }
            }
        };
        leftAvatar.setOnClickListener(avatarClick);
        rightAvatar.setOnClickListener(avatarClick);
        // Runs last, so the content layout is already inflated when the subclass looks for its
        // views.
        inflateContentView();
        return view;
    }

    public void bind(IMMessage message) {
        this.message = message;
        boolean middle = isMiddleItem();
        boolean received = isReceivedMessage();
        ImageView avatar = received ? leftAvatar : rightAvatar;
        // Both avatars are hidden first because the holder is reused, and a row may have shown the
        // other side before.
        leftAvatar.setVisibility(View.GONE);
        rightAvatar.setVisibility(View.GONE);
        if (!middle && isShowHeadImage()) {
            avatar.setVisibility(View.VISIBLE);
            // When the provider has no info, a null url is passed and the default face is shown.
            UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
            CommonUtil.loadCenterCropImage(context, info == null ? null : info.getAvatar(), R.drawable.default_newblogface, avatar);
        }
        ((LinearLayout) view).setGravity(middle ? Gravity.CENTER_HORIZONTAL : received ? Gravity.LEFT : Gravity.RIGHT);
        // Example: a received row gets leftBackground(); a middle row gets 0, and its background
        // is cleared.
        int background = middle ? 0 : received ? leftBackground() : rightBackground();
        if (background != 0) {
            contentContainer.setBackgroundResource(background);
        } else {
            contentContainer.setBackground(null);
        }
        // A sending message shows the spinner and a failed one the alert; any other status hides
        // both.
        progressBar.setVisibility(message.getStatus() == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        alertButton.setVisibility(message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        // The read-receipt text is always hidden here.
        readReceiptTextView.setVisibility(View.GONE);
        bindContentView();
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected int leftBackground() {
        return R.drawable.nim_message_item_left_selector;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_item_right_selector;
    }

    /** A row without avatars in the middle of the list (tips). */
    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    protected void onItemClick() {
    }

    /** True when the long press was handled. */
    protected boolean onItemLongClick() {
        return false;
    }

    /** The row leaves the screen. */
    public void reclaim() {
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    protected MsgAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) view.findViewById(id);
    }

    protected <T extends View> T findViewById(int id) {
        return findView(id);
    }

    /** Lines the avatar up with the top of a bubble that has no frame of its own. */
    protected void setAvatarImageTopMargin() {
        // 4 dp in pixels, written into the existing layout params; it takes effect on the next
        // layout.
        int margin = ScreenUtil.dip2px(4);
        ((LinearLayout.LayoutParams) leftAvatar.getLayoutParams()).topMargin = margin;
        ((LinearLayout.LayoutParams) rightAvatar.getLayoutParams()).topMargin = margin;
    }

    /** Sets the gravity of a view inside a LinearLayout or FrameLayout. */
    protected void setGravity(View view, int gravity) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views with other kinds of layout params are left unchanged.
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = gravity;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
        }
    }

    /** The attachments of this build's messages are kept on the device: nothing is fetched. */
    protected void downloadAttachment() {
    }
}
