/*
 * The three modes CallLauncher.getMode picks from a call's origin code.
 */
package com.zenroro.club.sv.message.avchat.mode;

/**
 * 通话来源决定的模式：普通通话、秒聊（快速匹配）、任务（自动接听）。
 */
public enum CallMode {
    Normal,
    Fast,
    Mission
}
