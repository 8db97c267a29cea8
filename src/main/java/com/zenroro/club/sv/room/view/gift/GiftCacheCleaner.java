package com.zenroro.club.sv.room.view.gift;

import android.content.Context;

import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.helper.common.GiftCache2;
import com.zenroro.club.sv.message.AppContext;

/**
 * The user's gift settings kept on the device: whether an expensive gift asks for confirmation
 * ("never remind" switches that off), and the gift files cached for the user. clean() forgets
 * both, for the user who logs out.
 */
public class GiftCacheCleaner {
    /** A gift costing this many coins or more asks for confirmation first. */
    public static final int CONFIRM_PRICE = 1000;

    private static final String FILE = "gift_settings";
    private static final String KEY_NEVER_REMIND = "gift_never_remind";

    /** Whether a gift needs confirming, and the text to confirm it with. */
    public static class GiftCheckResult {
        private final boolean needConfirm;
        private final String content;

        GiftCheckResult(boolean needConfirm, String content) {
            this.needConfirm = needConfirm;
            this.content = content;
        }

        public boolean needConfirm() {
            return needConfirm;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * A gift of totalPrice coins needs confirming when it costs CONFIRM_PRICE or more, unless
     * respectNeverRemind is set and the user chose "never remind".
     */
    public static GiftCheckResult check(Context context, boolean respectNeverRemind, int totalPrice) {
        boolean neverRemind = respectNeverRemind && (Boolean) store(context).get(KEY_NEVER_REMIND, false);
        if (neverRemind || totalPrice < CONFIRM_PRICE) {
            return new GiftCheckResult(false, null);
        }
        return new GiftCheckResult(true, "本次赠送将消耗" + totalPrice + "金币，确定赠送吗？");
    }

    public static void setNeverRemind(Context context, boolean neverRemind) {
        store(context).put(KEY_NEVER_REMIND, neverRemind);
    }

    public static void clean() {
        Context context = AppContext.getContext();
        if (context != null) {
            store(context).clear();
            GiftCache2.clear(context);
        }
    }

    private static PreferenceHelper store(Context context) {
        return PreferenceHelper.getInstance(context, FILE);
    }
}
