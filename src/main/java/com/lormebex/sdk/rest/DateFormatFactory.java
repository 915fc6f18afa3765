package com.lormebex.sdk.rest;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Makes formatters for the date format of http headers.
 */
public class DateFormatFactory {

	/**
	 * A new format per call, because SimpleDateFormat must not be shared between threads.
	 */
	public static SimpleDateFormat createDateFormat() {
		// Locale.US keeps day and month names English whatever the device's locale.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		// With GMT set, zzz prints "GMT".
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
