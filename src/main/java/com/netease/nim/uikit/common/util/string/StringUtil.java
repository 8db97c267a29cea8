package com.netease.nim.uikit.common.util.string;

/**
 * String helpers of the chat UI.
 */
public class StringUtil {

    /** The text with all whitespace removed; null stays null. */
    public static String removeBlanks(String content) {
        if (content == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (!Character.isWhitespace(c) && c != '\u3000') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
