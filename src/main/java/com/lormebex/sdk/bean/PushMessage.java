package com.lormebex.sdk.bean;

/**
 * One push message; intervalMillis is when the next poll is due.
 */
public class PushMessage {
	public int id;
	public String title;
	public String content;
	/**
	 * Filled from the JSON int "interval", so it never exceeds Integer.MAX_VALUE.
	 */
	public long intervalMillis;
}
