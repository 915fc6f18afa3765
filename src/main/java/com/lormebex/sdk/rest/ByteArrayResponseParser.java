/*
 * Turns a response entity into a byte array, first wrapping it in GzipEntity when the
 * Content-Encoding header names gzip, and stores the bytes as UTF-8 text in the inherited body
 * field when RestClient.keepBody is on.
 */
package com.lormebex.sdk.rest;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Reads the entity as bytes, unzipping a gzip body.
 */
public class ByteArrayResponseParser extends ResponseHandler {

	@Override
	public Object parse(HttpEntity httpEntity) {
		Header contentEncodingHeader = httpEntity.getContentEncoding();
		if (contentEncodingHeader != null && contentEncodingHeader.getValue() != null
				&& contentEncodingHeader.getValue().contains(GZIP_ENCODING)) {
			httpEntity = new GzipEntity(httpEntity);
		}
		try {
			byte[] bytes = EntityUtils.toByteArray(httpEntity);
			if (RestClient.keepBody) {
				this.body = new String(bytes, "UTF-8");
			}
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure yields null, so the answer carries no data instead of an exception.
			return null;
		}
	}
}
