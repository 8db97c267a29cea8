/*
 * Callback that receives an action type and code as two strings.
 */
package com.ixdetec.bqmmsdk.packages;

public interface ActionListener {
    void onAction(String type, String code);
}
