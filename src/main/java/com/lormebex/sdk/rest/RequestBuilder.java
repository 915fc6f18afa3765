package com.lormebex.sdk.rest;

import java.net.URI;
import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 * Builder for configuring RESTful http request.
 * <p>
 * The "set" header APIs replace the values of a header, the "add" header APIs append values that are not present yet.
 *
 */
public interface RequestBuilder {

	RequestBuilder setContentType(ContentType contentType);

	RequestBuilder setContentType(String contentType);

	RequestBuilder addAccept(ContentType... contentTypes);

	RequestBuilder addAccept(String... contentTypes);

	RequestBuilder setContentLanguage(String language);

	RequestBuilder addAcceptLanguage(String... languages);

	RequestBuilder setContentEncoding(String contentEncoding);

	RequestBuilder addAcceptEncoding(String... contentEncodings);

	/**
	 * When ifNotMatch is true the etag goes to If-None-Match instead of If-Match; either way
	 * earlier values of that header are replaced.
	 */
	RequestBuilder setIfMatch(String etag, boolean ifNotMatch);

	/**
	 * When ifUnModifiedSince is true the date goes to If-Unmodified-Since instead of
	 * If-Modified-Since.
	 */
	RequestBuilder setIfModifiedSince(Date lastModified, boolean ifUnModifiedSince);

	RequestBuilder addCookie(Cookie cookie);

	RequestBuilder addHeader(String name, Object ... values);

	RequestBuilder addHeaders(MultiValueMapInterface headers);
	
	/**
	 * Removes every header, including ones a client factory set up front.
	 */
	RequestBuilder clearHeaders();

	/**
	 * Returns the live map, so changes to it reach the request that is sent.
	 */
	MultiValueMapInterface getHeaders();

	URI getUri();

	URI getBaseUri();

	ApiResponse send();

}
