/*
 * Groups integer request-code constants in a class that cannot be instantiated.
 */
package com.telroro.chinesepoker.util;

public abstract class RequestCodes {
	public static final int CHAT_ACTIVITY = 100;
	public static final int PASSCODE_ACTIVITY = 100;
}
