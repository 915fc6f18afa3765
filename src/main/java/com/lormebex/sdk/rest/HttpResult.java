package com.lormebex.sdk.rest;

/**
 * The ApiResponse that HttpExecutor fills from an http exchange. A negative error code tells of a
 * request that failed before a status came back.
 */
public class HttpResult implements ApiResponse {

	private final MultiValueMapInterface headers = new MultiValueMap();
	private Object result;
	private String body;
	private int statusCode;
	/**
	 * 0 means no error, so getMessage reports the status.
	 */
	private int errorCode;

	public void addHeader(String name, String value) {
		headers.add(name, value);
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public Object getData() {
		return result;
	}

	@Override
	public Object getJson() {
		return getData();
	}

	@Override
	public String getBody() {
		return body;
	}

	@Override
	public String getMessage() {
		// A nonzero error code wins. For example, -1 gives "error -1", and with no error, status
		// 200 gives "status 200, headers …".
		return errorCode != 0 ? "error " + errorCode : "status " + statusCode + ", headers " + headers;
	}
}
