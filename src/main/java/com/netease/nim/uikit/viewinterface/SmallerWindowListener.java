/*
 * Lets a call screen save its call state and close itself.
 */
package com.netease.nim.uikit.viewinterface;

/**
 * 通话界面缩小为悬浮窗时，由通话界面实现：保存通话状态并关闭自己。
 */
public interface SmallerWindowListener {
    void currentFinish();
}
