package com.lormebex.sdk.json;

/**
 * Thrown when text is not the JSON that was expected.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the JSONException as the cause, so its parse message stays reachable.
	 */
	public ApiException(Throwable cause) {
		super(cause);
	}
}
