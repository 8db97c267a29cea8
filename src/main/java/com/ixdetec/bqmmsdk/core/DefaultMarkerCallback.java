package com.ixdetec.bqmmsdk.core;

import com.ixdetec.bqmmsdk.packages.MarkerCallback;

/**
 * The marker callback EmojiManager uses when the host sets none.
 */
public class DefaultMarkerCallback implements MarkerCallback {
}
