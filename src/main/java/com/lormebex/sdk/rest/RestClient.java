package com.lormebex.sdk.rest;

import java.net.URI;

/**
 * Builds and sends one request: a path on the base URI, its params, GET or POST with a
 * form-urlencoded body, and the handler that parses the answer.
 */
public class RestClient extends AbstractRequestBuilder {

	/**
	 * When on, response handlers keep the body text for ApiResponse.getBody.
	 */
	public static boolean keepBody = false;

	/**
	 * GET unless post is called.
	 */
	private HttpExecutor.HttpMethod method = HttpExecutor.HttpMethod.GET;
	/**
	 * Answers are parsed as JSON objects unless another handler is set.
	 */
	private ResponseHandler responseHandler = new JsonResponseParser();
	private RequestConfig config = new RequestConfig();

	public RestClient(String baseUri) {
		super(URI.create(baseUri));
	}

	public RestClient withResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
		return this;
	}

	public void setConfig(RequestConfig config) {
		this.config = config;
	}

	public void setRequestConfig(RequestConfig config) {
		setConfig(config);
	}

	/**
	 * Sets the path, which may carry a query of its own.
	 */
	public RestClient url(String path) {
		spec.setPath(path);
		return this;
	}

	/**
	 * Keeps whatever method was set before.
	 */
	public RestClient request(String path) {
		return url(path);
	}

	public RestClient post(String path) {
		// Sets the method before the path, so a later request or url call still sends POST.
		method = HttpExecutor.HttpMethod.POST;
		return url(path);
	}

	public RestClient addParam(String name, Object value) {
		spec.addParam(name, value);
		return this;
	}

	public RestClient param(String name, Object value) {
		return addParam(name, value);
	}

	@Override
	public ApiResponse send() {
		// A new executor per send; the method, headers and handler at the time of the call apply.
		return new HttpExecutor().execute(spec, method, headers, new RequestBodyProvider(), responseHandler);
	}

	public ApiResponse execute() {
		return send();
	}

	public ApiResponse get() {
		// Overrides a POST chosen earlier with post(path).
		method = HttpExecutor.HttpMethod.GET;
		return send();
	}

	public ApiResponse post() {
		method = HttpExecutor.HttpMethod.POST;
		return send();
	}
}
