/*
 * Collects request headers and the target URI for a RESTful call, and leaves the actual sending to
 * subclasses through send(). Each header lives in one MultiValueMap keyed by name. The set methods
 * replace a header's whole value list with one value, while the add methods append a value only
 * when that exact string is not already listed. Every configuration method returns this, so calls
 * can be chained before send().
 */
package com.lormebex.sdk.rest;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 * Builder for configuring RESTful http request. It provides most common APIs such as setting content type and language headers.
 *
 */
public abstract class AbstractRequestBuilder implements RequestBuilder {

	RequestTarget spec;
	/**
	 * Keys are matched case-sensitively, so "Accept" and "accept" would become two separate
	 * headers; getHeaders() hands out this same live map.
	 */
	MultiValueMapInterface headers = new MultiValueMap();

	protected AbstractRequestBuilder(URI uri) {
		spec = new RequestTarget(uri);
	}

	public RequestBuilder setContentType(ContentType contentType) {
		return setContentType(contentType.getValue());
	}

	public RequestBuilder setContentType(String contentType) {
		headers.set("Content-Type", contentType);
		return this;
	}

	public RequestBuilder addAccept(ContentType... contentTypes) {
		for (ContentType contentType : contentTypes) {
			headers.addIfAbsent("Accept", contentType.getValue());
		}
		return this;
	}

	public RequestBuilder addAccept(String... contentTypes) {
		for (String contentType : contentTypes) {
			headers.addIfAbsent("Accept", contentType);
		}
		return this;
	}

	public RequestBuilder setContentLanguage(String language) {
		headers.set("Content-Language", language);
		return this;
	}

	public RequestBuilder addAcceptLanguage(String... languages) {
		for (String language : languages) {
			headers.addIfAbsent("Accept-Language", language);
		}
		return this;
	}

	@Override
	public RequestBuilder setContentEncoding(String contentEncoding) {
		headers.set("Content-Encoding", contentEncoding);
		return this;
	}

	@Override
	public RequestBuilder addAcceptEncoding(String... contentEncodings) {
		for (String contentEncoding : contentEncodings) {
			headers.addIfAbsent("Accept-Encoding", contentEncoding);
		}
		return this;
	}

	@Override
	public RequestBuilder setIfMatch(String etag, boolean ifNotMatch) {
		// The flag picks which of the two headers is written; setting one leaves the other
		// untouched if it was set earlier.
		String headerName = ifNotMatch ? "If-None-Match" : "If-Match";
		headers.set(headerName, etag);
		return this;
	}

	@Override
	public RequestBuilder setIfModifiedSince(Date lastModified, boolean ifUnModifiedSince) {
		SimpleDateFormat sdf = DateFormatFactory.createDateFormat();
		String headerName = ifUnModifiedSince ? "If-Unmodified-Since" : "If-Modified-Since";
		headers.set(headerName, sdf.format(lastModified));
		return this;
	}

	@Override
	public RequestBuilder addCookie(Cookie cookie) {
		// Each cookie becomes its own "Cookie" value such as "sid=abc", so two cookies give two
		// values and later two header lines.
		headers.addIfAbsent("Cookie", cookie.getName() + "=" + cookie.getValue());
		return this;
	}

	@Override
	public RequestBuilder addHeader(String name, Object... values) {
		if (values == null) {
			// A null array is rejected here, but a null element inside it fails with
			// NullPointerException at toString().
			throw new IllegalArgumentException();
		}
		for (Object value : values) {
			headers.addIfAbsent(name, value.toString());
		}
		return this;
	}

	public RequestBuilder addHeaders(MultiValueMapInterface headers) {
		// putAll replaces the value list of every key present in the argument rather than
		// appending to it, and stores those lists as given.
		this.headers.putAll(headers);
		return this;
	}

	public RequestBuilder clearHeaders() {
		this.headers.clear();
		return this;
	}

	public MultiValueMapInterface getHeaders() {
		return headers;
	}

	@Override
	public URI getUri() {
		return spec.getUri();
	}

	@Override
	public URI getBaseUri() {
		return spec.getBaseUri();
	}

	@Override
	public abstract ApiResponse send();

}
