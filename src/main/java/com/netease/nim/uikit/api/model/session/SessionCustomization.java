package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a chat screen offers beyond text, gifts and calls: the input panel's actions, and the
 * message list's background (an image uri, else a colour; 0 keeps the layout's).
 */
public class SessionCustomization implements Serializable {
    public ArrayList<BaseAction> actions;
    public String backgroundUri;
    public int backgroundColor;
}
