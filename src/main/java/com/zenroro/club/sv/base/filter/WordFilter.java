package com.zenroro.club.sv.base.filter;

import com.wealove.chat.R;
import com.zenroro.club.sv.message.AppContext;

import java.util.Arrays;
import java.util.List;

/**
 * The words that received texts may not carry (res/values array sensitive_words): whether a text
 * holds one, and the text with each one masked character by character.
 */
public class WordFilter {
    /** At each place the shortest word found is masked. */
    public static final int MIN_MATCH = 1;
    /** At each place the longest word found is masked. */
    public static final int MAX_MATCH = 2;
    /** The match the app uses. */
    public static int matchType = MAX_MATCH;

    private static WordFilter instance;

    private final List<String> words;

    private WordFilter() {
        words = Arrays.asList(AppContext.getContext().getResources().getStringArray(R.array.sensitive_words));
    }

    public static synchronized WordFilter getInstance() {
        if (instance == null) {
            instance = new WordFilter();
        }
        return instance;
    }

    public boolean containsSensitiveWords(String text, int matchType) {
        for (int i = 0; text != null && i < text.length(); i++) {
            if (match(text, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Example: "加我微信" with 微信 and "*" gives "加我**". */
    public String replaceSensitiveWords(String text, int matchType, String replaceChar) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int length = match(text, i, matchType);
            if (length > 0) {
                for (int k = 0; k < length; k++) {
                    out.append(replaceChar);
                }
                i += length;
            } else {
                out.append(text.charAt(i++));
            }
        }
        return out.toString();
    }

    /** The length of the word matched at start, 0 when none. */
    private int match(String text, int start, int matchType) {
        int found = 0;
        for (String word : words) {
            if (text.startsWith(word, start) && (found == 0 || (matchType == MIN_MATCH ? word.length() < found : word.length() > found))) {
                found = word.length();
            }
        }
        return found;
    }
}
