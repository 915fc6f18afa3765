/*
 * Encodes the target's params as a UTF-8 form body; the headers argument is not read.
 */
package com.lormebex.sdk.rest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Builds the form-urlencoded body of a request's params.
 */
public class RequestBodyProvider {

	public HttpEntity buildEntity(RequestTarget target, MultiValueMapInterface headers) {
		try {
			return new UrlEncodedFormEntity(target.getParams(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8, so this branch only turns the checked exception into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
