package com.netease.nim.uikit.business.session.module;

import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * What the input panel and the message list ask of the screen that hosts them.
 */
public interface ModuleProxy {
    /** Sends a message the panel built; false when it was not sent. */
    boolean sendMessage(IMMessage message, File file);

    /** Keeps a message on this device only, as sent. */
    void sendFakeMessage(IMMessage message);

    void onInputPanelExpand();

    boolean isLongClickEnabled();

    void shouldCollapseInputPanel();

    /** A voice message starts playing: the screen shows whether it plays by the ear. */
    void setAudioPlayMode();

    boolean isSendMany();

    void startAudioVideoCall(AVChatType type);

    void sendGiftMessage(String giftId, int giftNum, int giftCoin, String giftName, boolean isBackpack);

    void coinOrBeanTips(int coin, int bean);

    void updateEnergyQMDBeanCoin(int coin);

    void barOnClick();

    void showQuweiLayout();

    /** The balances of this conversation, null until they are loaded. */
    EnergyQMDBean getIMEnergyQMDBean();
}
