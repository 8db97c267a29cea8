package com.ixdetec.bqmmsdk.bean;

/**
 * An emoji found on the web, as WebEmojiCallback receives it.
 */
public class WebEmoji {
}
