/*
 * Interface with no methods; EmojiManager defaults it to DefaultMarkerCallback.
 */
package com.ixdetec.bqmmsdk.packages;

public interface MarkerCallback {
}
