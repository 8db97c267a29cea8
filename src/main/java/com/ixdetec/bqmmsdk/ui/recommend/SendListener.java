package com.ixdetec.bqmmsdk.ui.recommend;

import com.ixdetec.bqmmsdk.bean.Emoji;

/**
 * The keyboard's listener that sends a chosen emoji; the session id ties it to its statistics event.
 */
public interface SendListener {
    void onSendEmoji(Emoji emoji, String sessionId);
}
