package com.lormebex.sdk.rest;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Where a request goes: the base URI, a path that may carry its own query, and the params.
 */
public class RequestTarget {

	private final URI uri;
	private String path = "";
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public RequestTarget(URI uri) {
		this.uri = uri;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void addParam(String name, Object value) {
		// String.valueOf turns a null value into the text "null". Repeated names are all kept.
		params.add(new BasicNameValuePair(name, String.valueOf(value)));
	}

	public List<NameValuePair> getParams() {
		// The live list, not a copy.
		return params;
	}

	/**
	 * The full URI: the base URI, the path and the params as its query.
	 */
	public URI getUri() {
		return getQueryUri();
	}

	/**
	 * The base URI and the path, without the params.
	 */
	public URI getBaseUri() {
		String base = uri.toString();
		if (path.length() > 0 && !base.endsWith("/") && !path.startsWith("/")) {
			base += "/";
		}
		return URI.create(base + path);
	}

	public URI getQueryUri() {
		String baseUri = getBaseUri().toString();
		if (params.isEmpty()) {
			return URI.create(baseUri);
		}
		// A path that already has a query gets "&": path "a?x=1" with param y=2 gives "a?x=1&y=2".
		String separator = baseUri.contains("?") ? "&" : "?";
		return URI.create(baseUri + separator + URLEncodedUtils.format(params, "UTF-8"));
	}
}
