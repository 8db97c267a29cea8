/*
 * Registering first removes any earlier entry, so an observer is held at most once; passing false
 * only removes it.
 */
package com.netease.nim.uikit.api.model.user;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers of user info changes (NimUIKit.getUserInfoObservable).
 */
public class UserInfoObservable {
    private final List<UserInfoObserver> observers = new ArrayList<>();

    public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    public synchronized void notifyUserInfoChanged(List<String> accounts) {
        // A copy is walked, so an observer may unregister itself in its callback.
        for (UserInfoObserver observer : new ArrayList<>(observers)) {
            observer.onUserInfoChanged(accounts);
        }
    }
}
