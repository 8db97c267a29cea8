package com.valnezo.store;

import com.ixdetec.bqmmsdk.packages.EmojiDatabase;
import com.ixdetec.bqmmsdk.utils.TaskExecutor;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

/**
 * The store's statistics: each event is kept in the emoji database (EmojiDatabase.pollEvents
 * takes them off).
 */
public class StoreStats {
    public static void trackEvent(String type) {
        trackEventWithParam(type, null);
    }

    public static void trackEventWithParam(String type, BQMMEventParam param) {
        BQMMEvent event = new BQMMEvent(type, param);
        TaskExecutor.execute(() -> EmojiDatabase.getInstance().saveEvent(event));
    }
}
