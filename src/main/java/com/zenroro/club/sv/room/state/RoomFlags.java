/*
 * Two static, mutable flags shared process-wide; nothing here resets them.
 */
package com.zenroro.club.sv.room.state;

public class RoomFlags {
	public static boolean defaultEnabled = true;

	public static boolean floatWindowShown = false;
}
