package com.netease.nim.uikit;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.zenroro.club.sv.common.utils.LogUtil2;

/**
 * Registers the kit's IM observers once the SDK is up: it follows the online status.
 */
public class NIMInitManager {
    private static NIMInitManager instance;

    private StatusCode status = StatusCode.UNLOGIN;

    private final Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            status = code;
            LogUtil2.getInstance().debug("NIMInitManager", "IM status: " + code);
        }
    };

    public static synchronized NIMInitManager getInstance() {
        if (instance == null) {
            instance = new NIMInitManager();
        }
        return instance;
    }

    public void init(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
    }

    /** The IM status last observed. */
    public StatusCode getStatus() {
        return status;
    }
}
