/* Stand-in for the NetEase IM SDK (not served here): no network; state is kept in memory. */
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();

    /**
     * An observer registered while logged in hears LOGINED at once: the login here completes at
     * the call, before the screens that wait for it are up.
     */
    public void observeOnlineStatus(final Observer<StatusCode> observer, boolean register) {
        if (register) {
            statusObservers.add(observer);
            if (NIMClient.getStatus() == StatusCode.LOGINED) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusObservers.contains(observer)) {
                            observer.onEvent(StatusCode.LOGINED);
                        }
                    }
                });
            }
        } else {
            statusObservers.remove(observer);
        }
    }

    void notifyStatus(final StatusCode code) {
        for (final Observer<StatusCode> observer : new ArrayList<>(statusObservers)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(code);
                }
            });
        }
    }
}
