package com.lormebex.sdk.rest;

/**
 * The answer to a request: the parsed content, the raw body and a short status message.
 */
public interface ApiResponse {

	/**
	 * The content as the response handler parsed it, or null when there is none.
	 */
	Object getData();

	/**
	 * HttpResult returns the same object as getData.
	 */
	Object getJson();

	/**
	 * The body as text, when RestClient.keepBody is on.
	 */
	String getBody();

	/**
	 * HttpResult gives the error code when set, else the status and headers.
	 */
	String getMessage();
}
