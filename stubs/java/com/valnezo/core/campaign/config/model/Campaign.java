/* Stand-in for the emoji SDK's campaign (not served): a plain holder. */
package com.valnezo.core.campaign.config.model;

public class Campaign {
    public String id;
}
