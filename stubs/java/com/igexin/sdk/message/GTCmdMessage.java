/* Stand-in for the Getui push SDK (not served here): the result of a command. */
package com.igexin.sdk.message;

public class GTCmdMessage {
    private int action;

    public GTCmdMessage() {
    }

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
