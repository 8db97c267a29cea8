/* Stand-in for the emoji SDK's id generator (not served): a random id. */
package com.valnezo.sdk.codec;

import java.util.UUID;

public class IdGenerator {
    public static String create(boolean shortForm, Object seed) {
        String id = UUID.randomUUID().toString().replace("-", "");
        return shortForm ? id.substring(0, 16) : id;
    }
}
