/* Stand-in for the NetEase IM SDK (not served here): the observer list its stand-in services share (not an SDK class). */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Observers of one kind of event: registered once each, every event goes to each of them on the main thread. */
public class ObserverList<T> {
    private final List<Observer<T>> observers = new ArrayList<>();

    public void toggle(Observer<T> observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void post(final T event) {
        for (final Observer<T> observer : new ArrayList<>(observers)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(event);
                }
            });
        }
    }
}
