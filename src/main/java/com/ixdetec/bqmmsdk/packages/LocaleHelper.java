package com.ixdetec.bqmmsdk.packages;

import java.util.Locale;

/**
 * The language the store shows its packages in: "English" on an English device, else "Chinese".
 */
class LocaleHelper {
    static String getLanguage() {
        return "en".equals(Locale.getDefault().getLanguage()) ? "English" : "Chinese";
    }
}
