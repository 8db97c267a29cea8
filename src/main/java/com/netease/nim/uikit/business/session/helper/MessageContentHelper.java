package com.netease.nim.uikit.business.session.helper;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.wealove.chat.R;

/**
 * Tips the app writes into a conversation itself.
 */
public class MessageContentHelper {
    private static final int[] WARN_TIPS = {R.string.im_warn_tips_1, R.string.im_warn_tips_2, 0, R.string.im_warn_tips_4};

    /**
     * A warning in the middle of the conversation with account: type 1, 2 and 4 have their own
     * text, type 3 shows text. With notify an open chat shows it at once.
     */
    public static void createWarnTipsMessage(String account, int type, boolean notify, String text) {
        int res = type >= 1 && type <= WARN_TIPS.length ? WARN_TIPS[type - 1] : 0;
        IMMessage tip = MessageBuilder.createTipMessage(account, SessionTypeEnum.P2P);
        tip.setContent(res != 0 ? NimUIKit.getContext().getString(res) : text);
        tip.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(tip, notify);
    }
}
