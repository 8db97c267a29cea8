/*
 * Holds one process-wide static switch, off until set elsewhere.
 */
package com.zenroro.club.sv.flags;

public class GlobalFlags{
    public static boolean enabled = false;
}
