/*
 * Fourteen enum constants naming message kinds, with no fields or methods.
 */
package com.zenroro.club.sv.room.state;

public enum  MessageType{
	System,SystemNoble,Normal,Gift,Danmu,Thumbsup,Win,Follow,Master,InRoom,Share,WheelSurfAward,RedBagSended,WheelSurfBao
}
