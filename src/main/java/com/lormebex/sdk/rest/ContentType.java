/*
 * Holds media-type strings as typed constants whose value goes verbatim into Content-Type and
 * Accept headers; the protected constructor lets subclasses define further types.
 */
package com.lormebex.sdk.rest;

/**
 * Constants for content types.
 * 
 *
 */
public class ContentType {

	public static final ContentType TEXT_JSON = new ContentType("text/json");
	public static final ContentType TEXT_XML = new ContentType("text/xml");
	public static final ContentType TEXT_HTML = new ContentType("text/html");
	public static final ContentType FORM_URLENCODED = new ContentType("application/x-www-form-urlencoded");
	public static final ContentType PROTOBUF = new ContentType("application/protobuf");
	
	
	
	private String value;

	protected ContentType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	public boolean matches(String value) {
		// Case is ignored, so "TEXT/JSON" matches TEXT_JSON; a null argument yields false.
		return this.value.equalsIgnoreCase(value);
	}

	
}
