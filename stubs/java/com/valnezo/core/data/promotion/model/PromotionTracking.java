/* Stand-in for the emoji SDK's promotion tracking scenes (not served). */
package com.valnezo.core.data.promotion.model;

public class PromotionTracking {
    public enum Scene {
        KEYBOARD_TAB_RECOMMEND
    }
}
