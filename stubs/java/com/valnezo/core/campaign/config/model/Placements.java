/* Stand-in for the emoji SDK's campaign placements (not served). */
package com.valnezo.core.campaign.config.model;

public class Placements {
    public enum Position {
        KEYBOARD_TAB_COLLECTION
    }
}
