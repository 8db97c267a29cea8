package com.netease.nim.uikit.common.util.string;

/**
 * String helpers of the chat UI.
 */
public class StringUtil {

    /** 0.425 -> "42%" */
    public static String getPercentString(float fraction) {
        return (int) (fraction * 100) + "%";
    }

    /** The length of the text with each character outside ASCII counted twice (a Chinese character takes two). */
    public static int counterChars(String content) {
        int count = 0;
        for (int i = 0; i < content.length(); i++) {
            count += content.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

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
